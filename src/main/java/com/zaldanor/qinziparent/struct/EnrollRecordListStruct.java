/*
 * Holds one page of a member's class applications from enrollRecord: a result code, a last-page
 * flag and the rows. Gson reads only the declared keys, so resMsg or any other key in the reply is
 * dropped. Every value is read-only once mapped, with getters and no setters.
 */
package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * Reply of enrollRecord (a member's class applications of one approval status), mapped with Gson
 * over the whole body.
 */
public class EnrollRecordListStruct {

    private int resCode;
    private DataBean data;

    public int getResCode() {
        return resCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /** true when this page is the last one */
        private boolean lastPageNo;
        /**
         * This is null, not an empty list, when the reply lacks the key, so callers need a null
         * check before iterating.
         */
        private List<ListBean> list;

        public boolean isLastPageNo() {
            return lastPageNo;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /** the class id */
            private String id;
            private String courseName;
            private String startTime;
            private String endTime;
            private String realName;
            private String auxiliaryUserName;
            /**
             * A double, so fractional hours such as 1.5 are kept. memberCanAttendLessons, by
             * contrast, holds only whole numbers.
             */
            private double expendClassHour;
            private int memberCanAttendLessons;
            private String trialAge;
            /** "1" waiting, "2" refused, "3" passed */
            private String approvalStatus;
            /** the reason of a refusal */
            private String remark;
            private String smallIcons;

            public String getId() {
                return id;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getRealName() {
                return realName;
            }

            public String getAuxiliaryUserName() {
                return auxiliaryUserName;
            }

            public double getExpendClassHour() {
                return expendClassHour;
            }

            public int getMemberCanAttendLessons() {
                return memberCanAttendLessons;
            }

            public String getTrialAge() {
                return trialAge;
            }

            public String getApprovalStatus() {
                return approvalStatus;
            }

            public String getRemark() {
                return remark;
            }

            public String getSmallIcons() {
                return smallIcons;
            }
        }
    }
}
