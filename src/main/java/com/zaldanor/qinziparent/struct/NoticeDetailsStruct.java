package com.zaldanor.qinziparent.struct;

/**
 * The "data" of noticeDetail (one school notice), mapped with Gson.
 */
public class NoticeDetailsStruct {

    private String title;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String createTime;
    /** HTML */
    private String content;

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
