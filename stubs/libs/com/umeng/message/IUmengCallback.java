// Stand-in for Umeng push (com.umeng.message), which no registry here serves: the answer to
// PushAgent.enable and disable.
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String s, String s1);
}
