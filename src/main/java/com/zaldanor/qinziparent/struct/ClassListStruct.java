/*
 * Gson fills each ListBean by field name from one entry of data.list. A row carries the same
 * schedule, hour, seat and approval fields as ClassCourseDtailsStruct.DataBean, plus an id and an
 * icon string. Keys absent from the reply stay 0 or null.
 */
package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * Reply of classList (the elective classes a member may apply for), mapped with Gson over the
 * whole body.
 */
public class ClassListStruct {

    private int resCode;
    private String resMsg;
    private DataBean data;

    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null when the reply has no list key.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * The only per-row identifier in this class.
             */
            private String id;
            private String courseName;
            /** "1".."7", Monday to Sunday */
            private String weekDay;
            private String startTime;
            private String endTime;
            private String realName;
            private String auxiliaryUserName;
            /**
             * A double, so fractional class hours are possible.
             */
            private double expendClassHour;
            private int accommodate;
            private int maxAttendCount;
            private int memberCanAttendLessons;
            private String trialAge;
            /**
             * Kept as the server's string; nothing here turns it into an address.
             */
            private String smallIcons;
            /** "1" waiting, "2" refused, "3" passed, empty for none */
            private String approvalStatus;

            public String getId() {
                return id;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getWeekDay() {
                return weekDay;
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

            public int getAccommodate() {
                return accommodate;
            }

            public int getMaxAttendCount() {
                return maxAttendCount;
            }

            public int getMemberCanAttendLessons() {
                return memberCanAttendLessons;
            }

            public String getTrialAge() {
                return trialAge;
            }

            public String getSmallIcons() {
                return smallIcons;
            }

            public String getApprovalStatus() {
                return approvalStatus;
            }

            /**
             * The only setter in the row, so approvalStatus is the one value that can change after
             * parsing.
             */
            public void setApprovalStatus(String approvalStatus) {
                this.approvalStatus = approvalStatus;
            }
        }
    }
}
