package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * Reply of packageList (the class packages an application can use), mapped with Gson over the
 * whole body.
 */
public class PackageListStruct {

    private int resCode;
    private String resMsg;
    private List<DataBean> data;

    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String packageName;
        /** "3" for a year card, which shows the days left instead of the hours */
        private String type;
        private double surplusClassHour;
        /** days left */
        private double surplusValidDate;
        /** Local choice state of the row, not sent by the server. */
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getType() {
            return type;
        }

        public double getSurplusClassHour() {
            return surplusClassHour;
        }

        public double getSurplusValidDate() {
            return surplusValidDate;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
