package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * Reply of mycoursesystem (the course systems used as a filter), mapped with Gson over the whole
 * body. DataBean also serves as a filter chip built in code.
 */
public class CourseSystemStruct {

    private int resCode;
    private String resMsg;
    private List<DataBean> data;

    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
