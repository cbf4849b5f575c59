/*
 * Maps the data object of homePage into five independent parts: a forced-rating flag, banner
 * activities, notice titles, coming lessons and class packages. Each list has its own nested type,
 * and nothing here links one part to another. Numeric values from the server are mostly kept as
 * text, so screens compare or parse strings; packageStatus is the only int field. Apart from the
 * public isAllowAppSign field, attendenceStatus is the only value that can change after mapping,
 * through its setter.
 */
package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * The "data" of homePage (a member child's home page), mapped with Gson: banner activities,
 * notices, the coming lessons, the class packages, and whether ratings are owed.
 */
public class HomePageStruct {

    /**
     * This is false when the reply omits the key, because Gson leaves primitives at their
     * defaults.
     */
    private boolean forceEvaluation;
    /**
     * Each of these lists is null, not empty, when the reply lacks its key, so each needs its own
     * null check.
     */
    private List<ListForActivityBean> listForActivity;
    private List<ListForMsgNoticeBean> listForMsgNotice;
    private List<ListForCourseBean> listForCourse;
    private List<ListFormemberPackageBean> listFormemberPackage;

    public boolean isForceEvaluation() {
        return forceEvaluation;
    }

    public List<ListForActivityBean> getListForActivity() {
        return listForActivity;
    }

    public List<ListForMsgNoticeBean> getListForMsgNotice() {
        return listForMsgNotice;
    }

    public List<ListForCourseBean> getListForCourse() {
        return listForCourse;
    }

    public List<ListFormemberPackageBean> getListFormemberPackage() {
        return listFormemberPackage;
    }

    /**
     * A banner activity.
     */
    public static class ListForActivityBean {

        private String id;
        private String publicityImage;

        public String getId() {
            return id;
        }

        public String getPublicityImage() {
            return publicityImage;
        }
    }

    /**
     * A school notice title.
     */
    public static class ListForMsgNoticeBean {

        private String title;

        public String getTitle() {
            return title;
        }
    }

    /**
     * A coming lesson.
     */
    public static class ListForCourseBean {

        /** "1".."7" (or "0") */
        private String weekDay;
        private String classTime;
        private String courseName;
        private String color;
        /** "HH:mm:ss" */
        private String startTime;
        private String endTime;
        private String roomName;
        private String empRealName;
        private String auxiliaryUserName;
        private String icon;
        private String lessionId;
        private String attendanceId;
        /** "0" not checked, "1" present, "2".."6" the absence kinds */
        private String attendenceStatus;
        /** whether the parent may check in from the app; read as a field */
        public boolean isAllowAppSign;

        public String getWeekDay() {
            return weekDay;
        }

        public String getClassTime() {
            return classTime;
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

        public String getEmpRealName() {
            return empRealName;
        }

        public String getAuxiliaryUserName() {
            return auxiliaryUserName;
        }

        public String getIcon() {
            return icon;
        }

        public String getLessionId() {
            return lessionId;
        }

        public String getAttendanceId() {
            return attendanceId;
        }

        public String getAttendenceStatus() {
            return attendenceStatus;
        }

        /**
         * Takes the same text form as the field, such as "1" for present. Nothing here limits the
         * value to "0".."6".
         */
        public void setAttendenceStatus(String attendenceStatus) {
            this.attendenceStatus = attendenceStatus;
        }
    }

    /**
     * A class package of the child.
     */
    public static class ListFormemberPackageBean {

        private String name;
        /** "1" class hours, "2" attendance days, "3" year card */
        private String type;
        /** 1 in use, 2 not activated, 3 cancelled, 4 invalid, 5 stopped */
        private int packageStatus;
        /** days left, a whole number */
        private String surplusValidDate;
        /**
         * The class-hour counters from here to surplusClassHour, and the attendance-day counters
         * after them, are all text. Summing or comparing them requires parsing, and Gson leaves
         * any absent one null.
         */
        private String remediationClassHour;
        private String totalClassHour;
        private String presentClassHour;
        private String positiveConsumptionClassHour;
        private String giftConsumptionClassHour;
        private String surplusPresentClassHour;
        private String unusedClassHour;
        private String surplusClassHour;
        private String attendanceDay;
        private String giftAttendanceDay;
        private String positiveConsumptionAttendanceDay;
        private String giftConsumptionAttendanceDay;
        private String surplusPresentAttendanceDay;
        private String unusedAttendanceDay;
        /** months */
        private String packageValidDate;
        private String presentMonth;
        /**
         * ueffectiveStartTime and ueffectiveEndTime are kept under these spellings as unparsed
         * text, and no date format is fixed here.
         */
        private String ueffectiveStartTime;
        private String ueffectiveEndTime;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getPackageStatus() {
            return packageStatus;
        }

        public String getSurplusValidDate() {
            return surplusValidDate;
        }

        public String getRemediationClassHour() {
            return remediationClassHour;
        }

        public String getTotalClassHour() {
            return totalClassHour;
        }

        public String getPresentClassHour() {
            return presentClassHour;
        }

        public String getPositiveConsumptionClassHour() {
            return positiveConsumptionClassHour;
        }

        public String getGiftConsumptionClassHour() {
            return giftConsumptionClassHour;
        }

        public String getSurplusPresentClassHour() {
            return surplusPresentClassHour;
        }

        public String getUnusedClassHour() {
            return unusedClassHour;
        }

        public String getSurplusClassHour() {
            return surplusClassHour;
        }

        public String getAttendanceDay() {
            return attendanceDay;
        }

        public String getGiftAttendanceDay() {
            return giftAttendanceDay;
        }

        public String getPositiveConsumptionAttendanceDay() {
            return positiveConsumptionAttendanceDay;
        }

        public String getGiftConsumptionAttendanceDay() {
            return giftConsumptionAttendanceDay;
        }

        public String getSurplusPresentAttendanceDay() {
            return surplusPresentAttendanceDay;
        }

        public String getUnusedAttendanceDay() {
            return unusedAttendanceDay;
        }

        public String getPackageValidDate() {
            return packageValidDate;
        }

        public String getPresentMonth() {
            return presentMonth;
        }

        public String getUeffectiveStartTime() {
            return ueffectiveStartTime;
        }

        public String getUeffectiveEndTime() {
            return ueffectiveEndTime;
        }
    }
}
