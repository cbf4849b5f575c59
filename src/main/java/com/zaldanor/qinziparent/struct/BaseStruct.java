package com.zaldanor.qinziparent.struct;

/**
 * The bare server reply {"resCode":..,"resMsg":..}, mapped with Gson over the whole body (enroll).
 */
public class BaseStruct {

    private int resCode;
    private String resMsg;

    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }
}
