// Stand-in for Umeng push (com.umeng.message), which no registry here serves: holds the callback
// type of PushAgent.setAlias.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
