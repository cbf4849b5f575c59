/*
 * Maps the courselist reply into a result code, a message and a page of featured courses. Each
 * ListBean carries the course's image, trial age, HTML details, contact phone and location. The
 * title is not a field of ListBean; it sits one level down in SysCourseSystemBean, so a reader
 * calls getSysCourseSystem().getName(). Every value is read-only after Gson fills it.
 */
package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * Reply of courselist (featured courses), mapped with Gson over the whole body. courseDetail maps
 * its "data" onto ListBean alone.
 */
public class JpCourseStruct {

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

            private String id;
            /**
             * This is null when the reply lacks the object, so getName needs a null check first.
             */
            private SysCourseSystemBean sysCourseSystem;
            private String trialAge;
            private String publicityImage;
            /** HTML */
            private String activityDetails;
            private String contractPhone;
            private String province;
            private String city;
            private String region;
            private String address;
            /**
             * Longitude and latitude are kept as text. Any map or distance use needs
             * Double.parseDouble, which throws on null or non-numeric input.
             */
            private String longitude;
            private String latitude;

            public String getId() {
                return id;
            }

            public SysCourseSystemBean getSysCourseSystem() {
                return sysCourseSystem;
            }

            public String getTrialAge() {
                return trialAge;
            }

            public String getPublicityImage() {
                return publicityImage;
            }

            public String getActivityDetails() {
                return activityDetails;
            }

            public String getContractPhone() {
                return contractPhone;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getRegion() {
                return region;
            }

            public String getAddress() {
                return address;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getLatitude() {
                return latitude;
            }

            /**
             * The course system the course belongs to; its name is the course's title.
             */
            public static class SysCourseSystemBean {

                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
