/*
 * Shows a consent dialog before login. Its body text holds two tappable agreement titles, and each
 * opens Activity_WebView with a url, a back flag and a title. Two buttons report the user's choice
 * through the DialogCallBack held in callback. onCreate builds the content, the back key is
 * consumed, and show() widens the window once it is displayed.
 */
package com.zaldanor.qinziparent.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldanor.qinziparent.Activity_WebView
import com.zaldanor.qinziparent.R
import com.zaldanor.qinziparent.util.Utils

@SuppressLint("SetTextI18n")
class AuthDialog(ctx: Context) : Dialog(ctx, R.style.dialog) {
    /**
     * Must be assigned before either button is tapped, because reading an unset lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var callback: DialogCallBack

    var ctx = ctx

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_auth_new)
        setCancelable(true)
        // Outside touches are ignored and onKeyDown consumes the back key, so the usual cancel
        // gestures do nothing even though setCancelable is true.
        setCanceledOnTouchOutside(false)

        // Each span runs from 0 to the full length, so the padding spaces around the connecting
        // word are tappable too.
        val userProtocalTitle = SpannableString("《亲子园服务使用协议》 ")
        val contact = SpannableString("和")
        val privateProtocalTitle = SpannableString(" 《亲子园用户隐私政策》")

        userProtocalTitle.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                if (v is TextView) {
                    // Clearing the highlight colour stops the TextView from painting a selection
                    // background over the tapped link.
                    v.highlightColor = Color.TRANSPARENT
                }
                val bundle = Intent(ctx, Activity_WebView::class.java)
                bundle.putExtra("url", "http://parent-portal.example/agreement/qzy-app/parents/service-usage.html")
                bundle.putExtra("showBack", true)
                bundle.putExtra("title", "服务使用协议")
                ctx.startActivity(bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ctx.resources.getColor(R.color.color_ff9334)
                ds.isUnderlineText = false
            }
        }, 0, userProtocalTitle.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        privateProtocalTitle.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                if (v is TextView) {
                    v.highlightColor = Color.TRANSPARENT
                }
                val bundle = Intent(ctx, Activity_WebView::class.java)
                bundle.putExtra("url", "http://parent-portal.example/agreement/qzy-app/parents/personal-information-privacy.html")
                bundle.putExtra("showBack", true)
                bundle.putExtra("title", "用户隐私政策")
                ctx.startActivity(bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ctx.resources.getColor(R.color.color_ff9334)
                ds.isUnderlineText = false
            }
        }, 0, privateProtocalTitle.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The sentence is appended piece by piece: lead-in, service title, connector, privacy
        // title and closing phrase.
        findViewById<TextView>(com.zaldanor.qinziparent.R.id.dialogAuthBottomTv).append("您可阅读完整版")
        findViewById<TextView>(com.zaldanor.qinziparent.R.id.dialogAuthBottomTv).append(userProtocalTitle)
        findViewById<TextView>(com.zaldanor.qinziparent.R.id.dialogAuthBottomTv).append(contact)
        findViewById<TextView>(com.zaldanor.qinziparent.R.id.dialogAuthBottomTv).append(privateProtocalTitle)
        findViewById<TextView>(com.zaldanor.qinziparent.R.id.dialogAuthBottomTv).append("了解全部的条款内容。")
        findViewById<TextView>(com.zaldanor.qinziparent.R.id.dialogAuthBottomTv).apply {
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan
            // objects, so the titles would open nothing.
            movementMethod = LinkMovementMethod.getInstance()
        }

        findViewById<TextView>(com.zaldanor.qinziparent.R.id.dialogAuthNoAgree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Neither button dismisses the dialog here, so closing it is left to the callback.
                callback.onCloseLogin()
            }
        })

        findViewById<TextView>(com.zaldanor.qinziparent.R.id.dialogAuthAgree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callback.onEnterLogin()
            }

        })
    }

    // Swallow the back key so the dialog can only be closed through its buttons
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun dismiss() {
        super.dismiss()

    }

    override fun show() {
        super.show()
        // The attributes are read after super.show(), set to full width and written back. With
        // 28dp of padding on each side, a 360dp-wide screen leaves 304dp for the content.
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.decorView?.setPadding(Utils.dp2px(ctx, 28f), 0, Utils.dp2px(ctx, 28f), 0)
        window?.attributes = params
    }
}
