/*
 * Groups plain data holders for course schedules, notices, course packages, activities and lookup
 * lists as public static nested classes with public fields and no logic. Coursetitle, Course,
 * SchoolNotice, CoursePackage and Activitys implement Serializable; CourseSystem, Province,
 * RelationShip and BindSchool do not, so Java serialization of those four throws
 * NotSerializableException. A Coursetitle groups a list of Course entries under one heading.
 */
package com.zaldanor.qinziparent.struct;

import java.io.Serializable;
import java.util.List;

public class ZDStruct {

    /**
     * Serializing a Coursetitle also serializes courselist, which works only when the List
     * implementation itself is Serializable; its Course elements already are. count is a separate
     * field and is not computed from the list here.
     */
    public static class Coursetitle implements Serializable {
        public int count;
        public String title;
        public String dayOfWeek;
        public List<Course> courselist;
    }

    public static class Course implements Serializable {
        public String id;
        public String memberId;
        public String startTime;
        public String endTime;
        public String courseName;
        public String roomName;
        public String type;
        /**
         * This is the only boolean flag in Course. The other is-prefixed fields, isReturnSection
         * and isAttendClass, are Strings, so callers must compare their text rather than test a
         * boolean.
         */
        public boolean isAllowAppSign;
        public String isReturnSection;
        public String color;
        public String isAttendClass;
        public String version;
        public String classTime;
        public String status;
        public String attendenceStatus;
        public String lessonsId;
        public String attendanceId;
        public String memberPackageId;
        public String createTime;
        public String classPic;
        public String className;
        public String formalClass;
        public String giftClass;
        public String remedialClass;
        public String auxiliaryUserName;
        public String empRealName;
    }

    public static class SchoolNotice implements Serializable {
        public String id;
        public String title;
        public String content;
        public String adminUserId;
        public String version;
        public String createTime;
        public String updateTime;
        public String issue;
        public String acceptObject;
    }

    public static class CoursePackage implements Serializable {

        public String id;
        public String type;
        public String name;
        /**
         * Class hours and attendance days in this class are all Strings, so any arithmetic on them
         * needs parsing first; packageStatus is the only int field.
         */
        public String totalClassHour;
        public String presentClassHour;
        public String ueffectiveStartTime;
        public String ueffectiveEndTime;
        public int packageStatus;
        public String surplusClassHour;
        public String surplusFormalClassHour;
        public String surplusPresentClassHour;
        public String surplusValidDate;
        public String presentMonth;
        public String packageValidDate;
        public String attendanceDay;
        public String unusedClassHour;
        public String positiveConsumptionClassHour;
        public String giftConsumptionClassHour;
        public String unusedAttendanceDay;
        public String positiveConsumptionAttendanceDay;
        public String giftConsumptionAttendanceDay;
        public String surplusAttendanceDay;
        public String surplusPresentAttendanceDay;
        public String surplusFormalAttendanceDay;
        public String giftAttendanceDay;
        public String remediationClassHour;
    }

    /**
     * Coordinates, charges and deduction hours are held as Strings, so they must be parsed before
     * any numeric use.
     */
    public static class Activitys implements Serializable {

        public String id;
        public String name;
        public String issue;
        public String longitude;
        public String latitude;
        public String address;
        public String participationObjecct;
        public String activityDetails;
        public String versionid;
        public String createTime;
        public String updateTime;
        public String activityBeginDate;
        public String activityEndDate;
        public String status;
        public String pushPlace;
        public String nonMemberCharge;
        public String vipCharge;
        public String contractPhone;
        public String publicityImage;
        public String deductionClassHour;
        public String isApply;
        public String adminUserId;
        public String city;
        public String province;
        public String region;
    }

    public static class CourseSystem {
        public String id;
        public String name;
    }

    public static class Province {
        public String id;
        public String name;
    }

    public static class RelationShip {
        /**
         * The id is an int here, whereas the other nested classes keep their ids as Strings.
         */
        public int id;
        public String relation;
    }

    public static class BindSchool {
        public String id;
        public String studentId;
        public String schoolName;
    }

}
