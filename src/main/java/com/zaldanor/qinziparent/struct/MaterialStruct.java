/*
 * Maps the getMaterial reply: a result code and message, a list of materials, and extendParams
 * with the type of the category they came from. The outer class and every nested class implement
 * Serializable, so the whole reply can be put into a Bundle and read back by the handler. A nested
 * type without Serializable would make that serialization fail. Apart from likeCount, which has a
 * setter, each value stays as Gson mapped it.
 */
package com.zaldanor.qinziparent.struct;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of getMaterial (the materials of a category), mapped with Gson over the whole body. It
 * travels to the screen's handler in a Bundle.
 */
public class MaterialStruct implements Serializable {

    private int resCode;
    private String resMsg;
    private DataBean data;
    /**
     * This sits beside data rather than inside it, so the category type is read once for the whole
     * list. It is null if the reply omits it.
     */
    private ExtendParamsBean extendParams;

    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public DataBean getData() {
        return data;
    }

    public ExtendParamsBean getExtendParams() {
        return extendParams;
    }

    public static class DataBean implements Serializable {

        /**
         * Gson builds a List field as an ArrayList, which is itself Serializable, so the list
         * survives the trip through the Bundle.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One material: an audio track (type 1) or a page (type 4).
         */
        public static class ListBean implements Serializable {

            private String id;
            /**
             * Defaults to 0 when absent, which matches neither 1 nor 4.
             */
            private int type;
            private String name;
            private String pic;
            /** the page for type 4 */
            private String content;
            private String filePath;
            private String sharePlayUrl;
            private String lrcPath;
            private String size;
            /**
             * size and length are stored as text, so any size or duration arithmetic must parse
             * them first.
             */
            private String length;
            private String code;
            private String tag;
            private String salePrice;
            /**
             * playCount and likeCount are ints that default to 0 when the reply lacks them.
             */
            private int playCount;
            private int likeCount;

            public String getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public String getContent() {
                return content;
            }

            public String getFilePath() {
                return filePath;
            }

            public String getSharePlayUrl() {
                return sharePlayUrl;
            }

            public String getLrcPath() {
                return lrcPath;
            }

            public String getSize() {
                return size;
            }

            public String getLength() {
                return length;
            }

            public String getCode() {
                return code;
            }

            public String getTag() {
                return tag;
            }

            public String getSalePrice() {
                return salePrice;
            }

            public int getPlayCount() {
                return playCount;
            }

            public int getLikeCount() {
                return likeCount;
            }

            /**
             * The only setter on a material. It changes just this held object; nothing here sends
             * the new count to the server.
             */
            public void setLikeCount(int likeCount) {
                this.likeCount = likeCount;
            }
        }
    }

    public static class ExtendParamsBean implements Serializable {

        /**
         * An int, like MaterialCategoryStruct's type, and 0 when the reply lacks the key.
         */
        private int materialCategoryType;

        public int getMaterialCategoryType() {
            return materialCategoryType;
        }
    }
}
