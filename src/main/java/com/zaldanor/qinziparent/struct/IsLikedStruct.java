package com.zaldanor.qinziparent.struct;

/**
 * Reply of sourceIsLiked, mapped with Gson over the whole body.
 */
public class IsLikedStruct {

    private int resCode;
    private DataBean data;

    public int getResCode() {
        return resCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private boolean liked;

        public boolean isLiked() {
            return liked;
        }
    }
}
