package com.zaldanor.qinziparent.struct;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of memberSweepCode, mapped with Gson over the whole body: the day's lessons a member can
 * be checked in to, and in extendParams the school the code belongs to.
 */
public class CheckInCourseStruct {

    private int resCode;
    private String resMsg;
    private List<DataBean> data;
    private ExtendParamsStruct extendParams;

    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public ExtendParamsStruct getExtendParams() {
        return extendParams;
    }

    /**
     * One lesson. It travels to Activity_CheckIn_Success inside the "list" extra.
     */
    public static class DataBean implements Serializable {

        private String id;
        private String classLessonsId;
        private int attendenceStatus;
        private String className;
        private String teacherName;
        private String classTime;
        private int formalClass;
        private int giftClass;
        private int remedialClass;
        /** Local choice state of the row, not sent by the server. */
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getClassLessonsId() {
            return classLessonsId;
        }

        public int getAttendenceStatus() {
            return attendenceStatus;
        }

        public String getClassName() {
            return className;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getClassTime() {
            return classTime;
        }

        public int getFormalClass() {
            return formalClass;
        }

        public int getGiftClass() {
            return giftClass;
        }

        public int getRemedialClass() {
            return remedialClass;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Travels to Activity_CheckIn_Success as the "extendParamsStruct" extra.
     */
    public static class ExtendParamsStruct implements Serializable {

        private AppSchoolAddressBean appSchoolAddress;

        public AppSchoolAddressBean getAppSchoolAddress() {
            return appSchoolAddress;
        }

        public static class AppSchoolAddressBean implements Serializable {

            private String id;
            private String name;
            private String publicityImage;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPublicityImage() {
                return publicityImage;
            }
        }
    }
}
