package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * The "data" of mycourseFinishlist (finished or unfinished lessons, grouped by date), mapped with
 * Gson. sumCount counts lessons (dateList rows), not dates.
 */
public class CourseFinishStruct {

    private int sumCount;
    private List<ListBean> list;

    public int getSumCount() {
        return sumCount;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One date and its lessons.
     */
    public static class ListBean {

        /** "yyyy-MM-dd" */
        private String dateTime;
        /** 1..7, Monday to Sunday */
        private int weekDay;
        private List<DateListBean> dateList;

        public String getDateTime() {
            return dateTime;
        }

        public int getWeekDay() {
            return weekDay;
        }

        public List<DateListBean> getDateList() {
            return dateList;
        }

        /**
         * One lesson.
         */
        public static class DateListBean {

            /** the lesson id (check-in lessonsId, rating lessonId) */
            private String id;
            private String attendanceId;
            private String courseName;
            /** text colour, e.g. "#f88866" */
            private String color;
            /** "HH:mm:ss" */
            private String startTime;
            private String endTime;
            private String roomName;
            private String teacherName;
            private String auxiliaryUserName;
            private String bigIcon;
            /** 0 not checked, 1 present, 2..6 the absence kinds */
            private int attendenceStatus;
            /** id of the parent's rating, empty when not rated */
            private String lessonsEvaluationId;
            /** whether the parent may check in from the app */
            private boolean isAllowAppSign;

            public String getId() {
                return id;
            }

            public String getAttendanceId() {
                return attendanceId;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getColor() {
                return color;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getRoomName() {
                return roomName;
            }

            public String getTeacherName() {
                return teacherName;
            }

            public String getAuxiliaryUserName() {
                return auxiliaryUserName;
            }

            public String getBigIcon() {
                return bigIcon;
            }

            public int getAttendenceStatus() {
                return attendenceStatus;
            }

            public void setAttendenceStatus(int attendenceStatus) {
                this.attendenceStatus = attendenceStatus;
            }

            public String getLessonsEvaluationId() {
                return lessonsEvaluationId;
            }

            public void setLessonsEvaluationId(String lessonsEvaluationId) {
                this.lessonsEvaluationId = lessonsEvaluationId;
            }

            public boolean isAllowAppSign() {
                return isAllowAppSign;
            }
        }
    }
}
