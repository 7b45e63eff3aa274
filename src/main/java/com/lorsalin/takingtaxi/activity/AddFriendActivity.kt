/*
 * Looks up another user by phone number, either typed in or read from a scanned QR code, and opens
 * that user's detail screen when the lookup succeeds. Each lookup wraps the stored userId and the
 * number in a FindFriend and sends it through MainActivity2's socket manager. The reply comes back
 * later, not as a return value, on an RxBus observable that initWidget registers and subscribes to
 * and that onDestroy unregisters. The view fields are lateinit, so findViewsById must run before
 * initWidget or setOnClickListener touch them.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.ClearEditText
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentTongluDetail
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.FindFriend
import com.showame.setting.utils.SharedPreferencesHelper
import io.github.xudaojie.qrcodelib.CaptureActivity
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.Serializable

class AddFriendActivity : BaseActivity() {
    private lateinit var mTitleView: TitleView
    private lateinit var mEtPhone: ClearEditText
    private lateinit var mTvSearch: TextView
    private lateinit var mLlLayout: LinearLayout
    private lateinit var mTvTel: TextView
    /**
     * Request code passed to the scanner and matched in onActivityResult to recognise its reply.
     */
    private val REQUEST_QR_CODE = 1
    /**
     * Kept as a field so onDestroy can unregister the exact observable that was registered.
     */
    private lateinit var findFriendOb: Observable<Any>
    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle("添加路友")
        mTitleView.setRightImg(R.mipmap.scan_icon_bg)
        // 1107: find-user message code (TPMsg.APP_FIND_USER)
        findFriendOb = RxBus.getInstance().register(1107)
        // Subscribing here means replies to searches started later from the text field, the row or
        // the scanner all land in result().
        result()
    }

    private fun result() {
        findFriendOb.subscribe(Consumer { any ->
            val vo = GsonHelper.fromJson(any as String, ContentVo::class.java)
            // Toasts and activity starts are wrapped so they run on the main thread, whichever
            // thread delivers the bus event.
            runOnUiThread {
                if (vo.code == 0) {
                    // On code 0 the same JSON is parsed again as ContentTongluDetail to get the
                    // typed content, which must be Serializable to go into the bundle under
                    // "friendInfo".
                    val vo = GsonHelper.fromJson(any, ContentTongluDetail::class.java)
                    val des = vo.content
                    val bundle = Bundle()
                    bundle.putSerializable("friendInfo", des as Serializable)
                    this@AddFriendActivity.startActivity(FriendDetailActivity::class.java, bundle)
                    // Finishing here means Back from the detail screen skips this search screen.
                    this@AddFriendActivity.finish()
                } else {
                    this@AddFriendActivity.showToast(vo.content.toString())
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1107, findFriendOb)
    }

    override fun setOnClickListener() {
        mTitleView.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                val myapp = MyApplication.getInstance()
                // The !! throws if the application instance is null.
                val islogin = myapp!!.isLogin
                if (islogin) {
                    val intent = Intent(this@AddFriendActivity, CaptureActivity::class.java)
                    // The scan result comes back in onActivityResult under REQUEST_QR_CODE.
                    startActivityForResult(intent, REQUEST_QR_CODE)
                } else {
                    //未登录
                    T.showMine("请先登录")
                    this@AddFriendActivity.startActivity(Intent(this@AddFriendActivity, LoginActivity::class.java))
                }
            }
        })

        mEtPhone.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true means the editor action is consumed. doDone returns true after a
                // rejected number and false after a search is sent.
                return doDone()
            }
        })

        // Mirrors the typed text into the tappable row, which then starts the same search as the
        // keyboard action.
        mEtPhone.addTextChangedListener(MyTextWatcher())

        mLlLayout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val phone = mEtPhone.text.trim().toString()
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this@AddFriendActivity, "号码不能为空", Toast.LENGTH_LONG).show()
                    return
                }

                // Only a minimum length is checked. For example, "1380013800" (10 characters) is
                // rejected, while 12 characters pass.
                if (phone.length < 11) {
                    Toast.makeText(this@AddFriendActivity, "输入号码有误！", Toast.LENGTH_LONG).show()
                    return
                }

                val userId = SharedPreferencesHelper.getInt(this@AddFriendActivity, "userId")
                val friend = FindFriend(userId, phone)
                // Nothing is returned here. The outcome arrives later through the subscription
                // made in result().
                MainActivity2.getInstance()!!.socketManager.setFindFriend(friend)
            }
        })
    }

    private fun doDone(): Boolean {
        val phone = mEtPhone.text.trim().toString()
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this@AddFriendActivity, "号码不能为空", Toast.LENGTH_LONG).show()
            return true
        }

        if (phone.length < 11) {
            Toast.makeText(this@AddFriendActivity, "输入号码有误！", Toast.LENGTH_LONG).show()
            return true
        }
        val userId = SharedPreferencesHelper.getInt(this@AddFriendActivity, "userId")
        val friend = FindFriend(userId, phone)
        MainActivity2.getInstance()!!.socketManager.setFindFriend(friend)
        return false
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mEtPhone = findViewById(R.id.et_phone) as ClearEditText
        mTvSearch = findViewById(R.id.tv_search) as TextView
        mLlLayout = findViewById(R.id.ll_layout) as LinearLayout
        mTvTel = findViewById(R.id.tv_tel) as TextView
    }
    override fun getRootLayoutId(): Int {
        return R.layout.activity_add_friend
    }
    private inner class MyTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // The row is shown whenever any text is present and is hidden again once the field is
            // emptied.
            if (s.toString().length > 0) {
                mLlLayout.visibility = View.VISIBLE
                mTvTel.setText(s.toString())
            } else {
                mLlLayout.visibility = View.GONE
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_QR_CODE) {
            if (data != null) {
                val result = data.getStringExtra("result")
                // A scanned string of exactly 11 characters is treated as a phone number and
                // searched. Any other length, e.g. 8 characters, is treated as a tour id and opens
                // ZutuanFromCodeActivity.
                if (result.length == 11) {
                    val userId = SharedPreferencesHelper.getInt(this, "userId")
                    val friend = FindFriend(userId, result)
                    MainActivity2.getInstance()!!.socketManager.setFindFriend(friend)
                } else {
                    val intent = Intent(this@AddFriendActivity, ZutuanFromCodeActivity::class.java)
                    intent.putExtra("tourId", result)
                    startActivity(intent)
                }
            }
        }
    }
}
