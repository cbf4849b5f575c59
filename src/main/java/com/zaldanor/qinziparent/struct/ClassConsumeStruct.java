/*
 * Gson fills these private fields by matching field names to JSON keys, so renaming a field breaks
 * the mapping, and keys missing from the reply leave 0 or null.
 */
package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * Reply of getClassConsumeList, mapped with Gson over the whole body: one page of a package's
 * class-hour changes and the total count.
 */
public class ClassConsumeStruct {

    private int resCode;
    private DataBean data;

    public int getResCode() {
        return resCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Total across all pages; list holds only the rows of the requested page.
         */
        private int sumCount;
        private List<ListBean> list;

        public int getSumCount() {
            return sumCount;
        }

        /**
         * Null when the reply has no list key.
         */
        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /** "yyyy-MM-dd HH:mm:ss" */
            private String updateTime;
            private String remarkName;
            private String operatorClassHourType;
            /** signed change, e.g. "-1" or "2" */
            private String operatorClassHour;
            private String realName;

            public String getUpdateTime() {
                return updateTime;
            }

            public String getRemarkName() {
                return remarkName;
            }

            public String getOperatorClassHourType() {
                return operatorClassHourType;
            }

            public String getOperatorClassHour() {
                return operatorClassHour;
            }

            public String getRealName() {
                return realName;
            }
        }
    }
}
