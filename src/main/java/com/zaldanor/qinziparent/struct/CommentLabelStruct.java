package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * The sysDictionary reply for groupCode "praise" or "badReview" (the rating labels), kept as raw
 * text in SharedPerUtil and mapped with Gson over the whole body.
 */
public class CommentLabelStruct {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /** shown on the label */
        private String text;
        /** sent in submitComment's lable list */
        private String value;
        /** Local choice state of the label, not sent by the server. */
        private boolean selected;

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
