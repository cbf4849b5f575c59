package com.zaldanor.qinziparent.struct;

/**
 * Reply of getComment (one lesson rating), mapped with Gson over the whole body.
 */
public class CommentDetailsStruct {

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

        /** stars, 1 to 5 */
        private int value;
        /** the chosen label values, comma-separated */
        private String lable;
        private String reamrk;

        public int getValue() {
            return value;
        }

        public String getLable() {
            return lable;
        }

        public String getReamrk() {
            return reamrk;
        }
    }
}
