package com.zaldanor.qinziparent.struct;

/**
 * Reply of checkVersion, which MainFragment maps with Gson over the whole body.
 */
public class VersionStruct {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /** a whole number, compared with the app's versionCode */
        private String versionCode;
        /** what the update brings */
        private String remark;
        private String apkDownloadUrl;
        /** the user may not skip the update */
        private boolean isFoceUpdate;

        public String getVersionCode() {
            return versionCode;
        }

        public String getRemark() {
            return remark;
        }

        public String getApkDownloadUrl() {
            return apkDownloadUrl;
        }

        public boolean isIsFoceUpdate() {
            return isFoceUpdate;
        }
    }
}
