package com.zaldanor.qinziparent.struct;

/**
 * Reply of submitComment, mapped with Gson over the whole body. data is the id of the lesson
 * rating just saved (the lessonsEvaluationId the finished-lesson rows keep).
 */
public class CommentSubmitStruct {

    private int resCode;
    private String resMsg;
    private String data;

    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public String getData() {
        return data;
    }
}
