/*
 * Offers two password-recovery entries, one for the login password and one for the payment
 * password, with the activity itself as click listener for both rows. Each entry opens
 * ForgetForgetActivity with a "type" extra (1 for login, 2 for pay) and an empty "tel". The pay
 * entry first asks AuthManager whether the current user has a payPwd; if not, it shows a
 * confirmation dialog that leads to ChangeZJPwdActivity instead.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.view.TitleView

class ForgetActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mTitleView: TitleView
    private lateinit var mViewPwdGuardLogin: RelativeLayout
    private lateinit var mViewPwdGuardPay: RelativeLayout
    override fun getRootLayoutId(): Int {
        return R.layout.activity_pwd_forget
    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_pwd_forget))
    }

    /**
     * bundle can be a val because each branch assigns it at most once before use.
     */
    override fun onClick(v: View) {
        val bundle: Bundle
        when (v.id) {
            R.id.pwd_guard_login -> {
                bundle = Bundle()
                bundle.putInt("type", 1)
                bundle.putString("tel", "")
                startActivity(ForgetForgetActivity::class.java, bundle)
            }
            // TextUtils.isEmpty is true for both null and an empty string, so either case opens
            // the dialog instead of the reset screen.
            R.id.pwd_guard_pay -> if (TextUtils.isEmpty(AuthManager.instance.getUserInfo().payPwd)) {
                selectDialog()
            } else {
                bundle = Bundle()
                bundle.putInt("type", 2)
                bundle.putString("tel", "")
                startActivity(ForgetForgetActivity::class.java, bundle)
            }
        }
    }

    override fun setOnClickListener() {
        mViewPwdGuardLogin.setOnClickListener(this)
        mViewPwdGuardPay.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, so the soft keyboard stays hidden when returning from the
        // opened screens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mViewPwdGuardLogin = findViewById(R.id.pwd_guard_login) as RelativeLayout
        mViewPwdGuardPay = findViewById(R.id.pwd_guard_pay) as RelativeLayout
    }

    /**
     * Builds a new dialog on each call; nothing keeps a reference after it is dismissed.
     */
    fun selectDialog() {
        val context = this@ForgetActivity
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only the two buttons (or the back key) close it; taps outside are ignored.
        dialog.setCanceledOnTouchOutside(false)
        // The transparent background lets the inflated layout's own shape show, while
        // FLAG_DIM_BEHIND darkens the activity behind it.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val layout = View.inflate(context, R.layout.dialog_delete_mima, null) as LinearLayout
        dialog.setContentView(layout)
        val btn_sure = layout.findViewById(R.id.btn_sure) as Button
        val btn_cancel = layout.findViewById(R.id.btn_cancel) as Button
        val tv_content = layout.findViewById(R.id.tv_content) as TextView
        // Set in code, replacing whatever text the layout gives tv_content.
        tv_content.text = "您尚未设置支付密码，是否现在去设置？"
        btn_cancel.setOnClickListener {
            dialog.dismiss()
        }
        btn_sure.setOnClickListener(
                View.OnClickListener {
                    val intent = Intent(this@ForgetActivity, ChangeZJPwdActivity::class.java)
                    startActivity(intent)
                    // Dismissed after startActivity so the dialog is gone when the user comes back
                    // to this screen.
                    dialog.dismiss()
                })
        dialog.show()
    }
}
