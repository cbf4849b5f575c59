package com.zaldanor.qinziparent.struct;

import java.io.Serializable;

/**
 * The payload of a push notice, handed to the screen it opens as the "pushBean" extra (and to
 * MainFragment's "push_atte" broadcast as "bean").
 */
public class PushStruct implements Serializable {

    /** what the notice is about, e.g. 4 select the child, 11/13/15 teacher notices */
    private int pushType;
    private int statusType;
    /** the business id: lesson, class, course, activity or notice */
    private String id;
    private String stuId;
    private String studentId;
    private String courseName;
    private String smallIcons;
    private String classTime;
    /** "1".."7", Monday to Sunday */
    private String weekDay;
    private String startTime;

    public int getPushType() {
        return pushType;
    }

    public int getStatusType() {
        return statusType;
    }

    public String getId() {
        return id;
    }

    public String getStuId() {
        return stuId;
    }

    public String getStudentId() {
        return studentId;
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
}
