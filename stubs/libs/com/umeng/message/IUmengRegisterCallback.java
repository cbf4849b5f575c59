// Stand-in for Umeng push (com.umeng.message), which no registry here serves: the answer to
// PushAgent.register, with the device token.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
