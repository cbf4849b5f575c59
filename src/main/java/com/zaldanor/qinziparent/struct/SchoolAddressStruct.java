/*
 * Holds a school-list reply as Gson fills it. The outer object carries only a list of ListBean.
 * Each ListBean holds one school's id, name, location parts, contact phone, HTML introduction,
 * picture path and map coordinates, all as strings. There are no setters, so values arrive only
 * through Gson's reflection, and the field names must match the JSON keys.
 */
package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * The "data" of schoollist, mapped with Gson. schoolDetail maps its "data" onto ListBean alone.
 */
public class SchoolAddressStruct {

    /**
     * Gson leaves this null when the reply has no "list" key; it is not defaulted to an empty
     * list.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One school.
     */
    public static class ListBean {

        private String id;
        private String name;
        private String province;
        private String city;
        private String region;
        private String address;
        private String contractPhone;
        /** HTML */
        private String introduce;
        private String publicityImage;
        /**
         * Coordinates are kept as text, so any numeric use must parse them and handle empty or
         * malformed values.
         */
        private String longitude;
        private String latitude;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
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

        public String getContractPhone() {
            return contractPhone;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getPublicityImage() {
            return publicityImage;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }
    }
}
