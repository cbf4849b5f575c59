/*
 * Maps the materialCategory reply into a result code and a two-level tree of categories. Each
 * DataBean may hold SubCategoryBeans with the same id, name, description, type and hasMaterial
 * fields. SubCategoryBean has no subCategory list of its own, so Gson drops any deeper level the
 * reply might send.
 */
package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * Reply of materialCategory (the family-material categories granted to the user), mapped with
 * Gson over the whole body.
 */
public class MaterialCategoryStruct {

    private int resCode;
    private List<DataBean> data;

    public int getResCode() {
        return resCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A top-level category.
     */
    public static class DataBean {

        private String id;
        private String name;
        /** HTML shown when the category has no materials */
        private String categoryDescribe;
        /** 1 audio, 4 pages */
        private int type;
        /**
         * Defaults to false when absent, which looks the same as a category reported to have no
         * materials.
         */
        private boolean hasMaterial;
        private List<SubCategoryBean> subCategory;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCategoryDescribe() {
            return categoryDescribe;
        }

        public int getType() {
            return type;
        }

        public boolean isHasMaterial() {
            return hasMaterial;
        }

        public List<SubCategoryBean> getSubCategory() {
            return subCategory;
        }

        public static class SubCategoryBean {

            private String id;
            private String name;
            private String categoryDescribe;
            private int type;
            private boolean hasMaterial;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getCategoryDescribe() {
                return categoryDescribe;
            }

            public int getType() {
                return type;
            }

            public boolean isHasMaterial() {
                return hasMaterial;
            }
        }
    }
}
