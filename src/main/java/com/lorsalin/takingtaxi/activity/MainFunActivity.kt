/*
 * Shows the signed-in user's profile card (avatar, nickname, signature and like count) and sends
 * each tap either to another screen, to a QR code dialog or to a share sheet. Every profile value
 * comes from SharedPreferencesHelper keys and is read again on each resume and each dialog
 * opening, so nothing is cached in fields. The view fields are lateinit, so findViewsById must run
 * before onResume or any click handler uses them. The same sex code chooses the avatar placeholder
 * on the card and in the dialog.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare

import com.gyf.barlibrary.ImmersionBar
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.QRCode
import com.showame.setting.utils.SharedPreferencesHelper

class MainFunActivity : BaseBarActivity() ,View.OnClickListener{
    /**
     * Bound once in findViewsById; reading any of these before that binding throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mIvHead: ImageView
    private lateinit var mIvFinsh: ImageView
    private lateinit var mRlQrcode:RelativeLayout
    private lateinit var mRlWaller:RelativeLayout
    private lateinit var mRlTour:RelativeLayout
    private lateinit var mRlShare:RelativeLayout
    private lateinit var mRlSet:RelativeLayout
    private lateinit var mTvLikes:TextView
    private lateinit var mTvName: TextView
    private lateinit var mTvSignature: TextView

    /**
     * Assigned a new Dialog on every QR tap, and unset until the first one.
     */
    private lateinit var dialog: Dialog




    override fun initWidget() {
        // reset() clears any bar settings already held for this activity before init() applies
        // them.
        ImmersionBar.with(this).reset().init()
    }


    /**
     * The values are read here, not once at creation, so anything saved while this screen was
     * hidden appears when it returns.
     */
    override fun onResume() {
        super.onResume()
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val sex = SharedPreferencesHelper.getInt(this, "sex")
        // Sex 0 uses the girl placeholder, 1 the boy placeholder, and any other stored value the
        // generic head image.
        if (sex ==0){
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_girl_bg, mIvHead)
        }else if (sex==1){
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_boy_bg, mIvHead)
        }else {
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.main_head_bg, mIvHead)
        }
        val nickname = SharedPreferencesHelper.getString(this, "nickname")
        mTvName.text = nickname
        val signature = SharedPreferencesHelper.getString(this, "signature")
        // TextUtils.isEmpty is true for both null and "", so either one shows the fixed
        // placeholder text instead.
        if (!TextUtils.isEmpty(signature)) {
            mTvSignature.text = signature
        } else {
            mTvSignature.text = "这家伙很懒，什么都没写"
        }

        val likes = SharedPreferencesHelper.getInt(this, "likes")
        // TextView.text needs a CharSequence, so the int is shown as its decimal text, e.g. 12
        // becomes "12".
        mTvLikes.text = likes.toString()
    }

    override fun findViewsById() {
        // Each cast is unchecked, so a missing id or a view of another type throws here.
        mIvHead = findViewById(R.id.iv_head) as ImageView
        mIvFinsh = findViewById(R.id.iv_finsh) as ImageView
        mRlQrcode = findViewById(R.id.rl_qrcode) as RelativeLayout
        mRlWaller = findViewById(R.id.rl_waller) as RelativeLayout
        mRlTour = findViewById(R.id.rl_tour) as RelativeLayout
        mRlShare = findViewById(R.id.rl_share) as RelativeLayout
        mRlSet = findViewById(R.id.rl_set) as RelativeLayout
        mTvLikes = findViewById(R.id.tv_likes) as TextView
        mTvName = findViewById(R.id.tv_name) as TextView
        mTvSignature = findViewById(R.id.tv_signature) as TextView
    }

    override fun setOnClickListener() {
        // All seven views share this activity as their listener, and onClick tells them apart by
        // id.
        mIvHead.setOnClickListener(this)
        mIvFinsh.setOnClickListener(this)
        mRlQrcode.setOnClickListener(this)
        mRlWaller.setOnClickListener(this)
        mRlTour.setOnClickListener(this)
        mRlShare.setOnClickListener(this)
        mRlSet.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view makes v!! throw; an id with no branch below is ignored.
        when (v!!.id) {
            R.id.iv_head -> {
                startActivity(MeActivity::class.java)
            }
            R.id.iv_finsh -> {
                finish()
            }
            R.id.rl_qrcode -> {
                showQrcodeDialog()
            }
            R.id.rl_tour -> {
                startActivity(TourActivity::class.java)
            }

            R.id.rl_share -> {
                showShare()
            }
            R.id.rl_set -> {
                startActivity(SettingActivity::class.java)
            }
            R.id.rl_waller -> {
                startActivity(WalletActivity::class.java)
            }
        }
    }

    /**
     * Each call builds a new untitled dialog from activity_qrcode and fills it with a QR code of
     * the stored phone number, the avatar, the nickname and a sex label.
     */
    private fun showQrcodeDialog() {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val win = dialog.window
        // A transparent window background leaves only the inflated layout's own drawing visible,
        // with the activity dimmed behind it.
        win!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)//背景变暗
        // The layout is inflated with no parent, so its root is returned and cast to
        // RelativeLayout.
        val inflate = View.inflate(this, R.layout.activity_qrcode, null) as RelativeLayout
        dialog.setContentView(inflate)
        val mQrCode = inflate.findViewById(R.id.qr_code) as ImageView
        val mClose = inflate.findViewById(R.id.iv_close) as ImageView
        val mHeadPhoto = inflate.findViewById(R.id.head_photo) as ImageView
        val mQrcodeName = inflate.findViewById(R.id.qrcode_name) as TextView
        val mQrcodeSex = inflate.findViewById(R.id.qrcode_sex) as TextView
        val tel = SharedPreferencesHelper.getString(this, "tel")
        // With no stored phone number no QR bitmap is made, and the image view keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(tel)) {
            val bitmap = QRCode.createQRCode(tel)
            mQrCode.setImageBitmap(bitmap)
        }
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        val nickname = SharedPreferencesHelper.getString(this, "nickname")
        val sex = SharedPreferencesHelper.getInt(this, "sex")
        if (sex ==0){
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_girl_bg, mHeadPhoto)
        }else if (sex==1){
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.fun_boy_bg, mHeadPhoto)
        }else {
            GlideUtils.loadTranSmallPic(this, userId, R.mipmap.main_head_bg, mHeadPhoto)
        }
        mQrcodeName.text = nickname
        // Only 0 gives the female label; every other value, including those that get the generic
        // avatar above, gives the male label.
        mQrcodeSex.text = if (sex==0) "女" else "男"
        // The lambda reads the dialog field when the close button is clicked.
        mClose.setOnClickListener {
            dialog.dismiss()
        }
       dialog.show()
    }

    private fun showShare() {
        // This local name shadows the Dialog field, which stays untouched.
        val dialog = OnekeyShare()
        dialog.setTitle(getString(R.string.share))
        dialog.setTitleUrl("http://www.taxi-share.example/wshare.html")
        dialog.setText("共享打车，新一代的拼车应用。可以线上约车也可以路边拦车，车辆类型不限，包括出租车、快车、专车、顺风车、共享汽车等")
        dialog.setImageUrl("http://www.img-host.example/taxiplus.png")
        dialog.setUrl("http://www.taxi-share.example/wshare.html")
        dialog.setSite(getString(R.string.app_name))
        dialog.setSiteUrl("http://www.taxi-share.example/wshare.html")

        // The three listener methods have empty bodies, so share completion, cancel and error lead
        // to nothing on this screen.
        dialog.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {

            }

            override fun onCancel(platform: Platform, action: Int) {

            }

            override fun onError(platform: Platform, action: Int, throwable: Throwable) {

            }


        })
        dialog.show(this)
    }



    override fun getRootLayoutId(): Int {
        return R.layout.activity_main_fun
    }
}
