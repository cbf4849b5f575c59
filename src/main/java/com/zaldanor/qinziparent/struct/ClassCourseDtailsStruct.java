/*
 * Gson maps the reply by field name. Apart from approvalStatus, every member has only a getter, so
 * that status is the one value callers can change after parsing. Keys missing from the reply leave
 * 0, 0.0 or null.
 */
package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * Reply of courseDetails (an elective class's details for a member), mapped with Gson over the
 * whole body.
 */
public class ClassCourseDtailsStruct {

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

        private String courseName;
        /** class hours one lesson uses */
        private double expendClassHour;
        /** lessons still open to this member */
        private int memberCanAttendLessons;
        private String trialAge;
        /**
         * Times and dates stay as the server's strings; nothing here parses them.
         */
        private String startTime;
        private String endTime;
        /** "1".."7", Monday to Sunday */
        private String weekDay;
        private String realName;
        private String auxiliaryUserName;
        /** seats of the class */
        private int accommodate;
        /** members already in the class */
        private int maxAttendCount;
        private String startDate;
        private String endDate;
        /** this member's application: "1" waiting, "2" refused, "3" passed, empty for none */
        private String approvalStatus;
        /**
         * Null when the reply carries no lesson list.
         */
        private List<TssClassesLessonListBean> tssClassesLessonList;

        public String getCourseName() {
            return courseName;
        }

        /**
         * A double, so a lesson may use part of a class hour.
         */
        public double getExpendClassHour() {
            return expendClassHour;
        }

        public int getMemberCanAttendLessons() {
            return memberCanAttendLessons;
        }

        public String getTrialAge() {
            return trialAge;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getWeekDay() {
            return weekDay;
        }

        public String getRealName() {
            return realName;
        }

        public String getAuxiliaryUserName() {
            return auxiliaryUserName;
        }

        public int getAccommodate() {
            return accommodate;
        }

        /**
         * With the meanings given above, 20 seats and 18 members leave 2 places open.
         */
        public int getMaxAttendCount() {
            return maxAttendCount;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getApprovalStatus() {
            return approvalStatus;
        }

        public void setApprovalStatus(String approvalStatus) {
            this.approvalStatus = approvalStatus;
        }

        public List<TssClassesLessonListBean> getTssClassesLessonList() {
            return tssClassesLessonList;
        }

        /**
         * One lesson of the class.
         */
        public static class TssClassesLessonListBean {

            private int classIndexTime;
            private String classTime;
            /**
             * An int here while DataBean.weekDay is a String, so comparing the two needs a
             * conversion.
             */
            private int weekDay;

            public int getClassIndexTime() {
                return classIndexTime;
            }

            public String getClassTime() {
                return classTime;
            }

            public int getWeekDay() {
                return weekDay;
            }
        }
    }
}
