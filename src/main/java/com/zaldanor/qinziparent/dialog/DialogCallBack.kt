/*
 * Declares the two choices that AuthDialog reports when its buttons are tapped.
 */
package com.zaldanor.qinziparent.dialog

interface DialogCallBack {
    fun onCloseLogin()
    fun onEnterLogin()
}
