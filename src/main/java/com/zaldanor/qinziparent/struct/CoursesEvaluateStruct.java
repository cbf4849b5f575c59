/*
 * Carries the coursesEvaluate reply: a result code and message, then a page of lessons the parent
 * has not yet rated. Gson fills the fields that have only getters. rating, labels, evaluateContent
 * and anonymous also have setters and start at 0, null, null and false until the rating screen
 * stores the parent's input in the same ListBean. color has a setter as well, so a plain ListBean
 * can be turned into the footer row.
 */
package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * Reply of coursesEvaluate (the lessons the parent still has to rate), mapped with Gson over the
 * whole body. ListBean also holds what the parent enters before submitting.
 */
public class CoursesEvaluateStruct {

    /**
     * Gson leaves this at 0 when the reply has no resCode key, so a missing code cannot be told
     * apart from a code of 0.
     */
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

        private int sumCount;
        private List<ListBean> list;

        public int getSumCount() {
            return sumCount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /** the lesson id sent to submitComment */
            private String id;
            private String courseName;
            private String smallIcons;
            private String classTime;
            /** "1".."7", Monday to Sunday */
            private String weekDay;
            private String startTime;
            private String teacherName;
            /** "footer" marks the adapter's footer row, built in code */
            private String color;
            /** Entered by the parent: stars 0..5, label values each followed by ",", remark, anonymous. */
            private int rating;
            /**
             * For example, choosing the values x and y gives "x,y,", with the trailing comma. The
             * field stays null until it is set.
             */
            private String labels;
            private String evaluateContent;
            private boolean anonymous;

            public String getId() {
                return id;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getSmallIcons() {
                return smallIcons;
            }

            public String getClassTime() {
                return classTime;
            }

            public String getWeekDay() {
                return weekDay;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getTeacherName() {
                return teacherName;
            }

            public String getColor() {
                return color;
            }

            /**
             * This is the only setter among the fields the server sends, and it is how code marks
             * a row with "footer".
             */
            public void setColor(String color) {
                this.color = color;
            }

            public int getRating() {
                return rating;
            }

            public void setRating(int rating) {
                this.rating = rating;
            }

            public String getLabels() {
                return labels;
            }

            public void setLabels(String labels) {
                this.labels = labels;
            }

            public String getEvaluateContent() {
                return evaluateContent;
            }

            public void setEvaluateContent(String evaluateContent) {
                this.evaluateContent = evaluateContent;
            }

            public boolean isAnonymous() {
                return anonymous;
            }

            public void setAnonymous(boolean anonymous) {
                this.anonymous = anonymous;
            }
        }
    }
}
