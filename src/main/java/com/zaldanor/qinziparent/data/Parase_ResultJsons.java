package com.zaldanor.qinziparent.data;

import org.json.JSONObject;

/**
 * Unpacks the common server reply of resCode, resMsg and data into a SvrResultStruct.
 */
public class Parase_ResultJsons {

    /**
     * 返回实体类
     */
    public static class SvrResultStruct {
        public int code;
        public String message;
        public String content;

        @Override
        public String toString() {
            return "SvrResultStruct{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }


    /**
     * 返回数据处理【code + msg + content】
     */
    public static SvrResultStruct ProcessResultJsons(JSONObject jsonobject) {

        SvrResultStruct SvrR = null;

        try {
            SvrR = new SvrResultStruct();
            // Missing fields do not fail: code becomes 0 and message and content become "". A
            // nested object or array under "data" comes back as its JSON text, the form the parse
            // methods here take as input.
            SvrR.code = jsonobject.optInt("resCode");
            SvrR.message = jsonobject.optString("resMsg");
            SvrR.content = jsonobject.optString("data");
        } catch (Exception e) {

            e.printStackTrace();
            // The result is null only when an exception is caught, for example the
            // NullPointerException from a null jsonobject.
            SvrR = null;
        }
        return SvrR;

    }
}
