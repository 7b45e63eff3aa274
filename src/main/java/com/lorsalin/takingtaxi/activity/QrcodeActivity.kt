/*
 * Shows the signed-in user's card from values stored in SharedPreferences: a QR code made from the
 * phone number, an avatar, the nickname and a sex label. initWidget fills the views that
 * findViewsById looks up, and the close icon finishes the activity.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.QRCode
import com.showame.setting.utils.SharedPreferencesHelper

class QrcodeActivity : BaseActivity() {

    private lateinit var mViewQRCode: ImageView

    private lateinit var mViewHead: ImageView

    private lateinit var mViewName: TextView

    private lateinit var mViewClose: ImageView

    private lateinit var mViewSex: TextView

    private lateinit var tel: String

    override fun initWidget() {
        super.initWidget()

        tel = SharedPreferencesHelper.getString(this, "tel")
        // With no stored phone number, no QR bitmap is generated and the image view keeps whatever
        // the layout gives it.
        if (!TextUtils.isEmpty(tel)) {
            val qrCode = QRCode.createQRCode(tel)
            mViewQRCode.setImageBitmap(qrCode)
        }

        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val nickName = SharedPreferencesHelper.getString(this, "nickname")

        // 性别，0 女 1 男
        val sex = SharedPreferencesHelper.getInt(this, "sex")

        // GlideUtils loads the avatar with a placeholder picked by sex: 0 uses the girl image, 1
        // the boy image and any other value the default head.
        if (sex == 0) {
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_girl_bg, mViewHead)
        } else if (sex == 1) {
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_boy_bg, mViewHead)
        } else {
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.main_head_bg, mViewHead)
        }

        mViewName.text = nickName
        // The label has only two cases, so any value other than 0 shows 男 ("male"), even one that
        // got the neutral avatar above.
        mViewSex.text = if (sex == 0) "女" else "男"
    }

    override fun setOnClickListener() {
        mViewClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    override fun findViewsById() {
        mViewQRCode = findViewById(R.id.qr_code)
        mViewClose = findViewById(R.id.iv_close)
        mViewHead = findViewById(R.id.head_photo)
        mViewName = findViewById(R.id.qrcode_name)
        mViewSex = findViewById(R.id.qrcode_sex)

    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_qrcode
    }
}
