/*
 * Runs the last steps of password recovery for the phone number and type passed in the intent. It
 * registers three RxBus streams by tag and subscribes to them. Then, unless type is 0, it asks the
 * socket manager for the user's security questions. Each reply is cast and applied on the UI
 * thread. With questions, the first one is shown and its MD5-hashed answer is sent, and success
 * opens the reset panel. With no questions it goes straight to reset, and a successful reset shows
 * the result panel.
 */
package com.lorsalin.takingtaxi.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentUserQues
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.QuesAnswer1
import com.lorsalin.takingtaxi.vo.ResetPwd
import com.lorsalin.takingtaxi.vo.SearchUserQues
import com.lorsalin.takingtaxi.vo.UserQues
import io.reactivex.Observable

class ForgetThirdActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mNextText: TextView
    private lateinit var mConfirmText: TextView
    private lateinit var mResetText: TextView

    lateinit var mTitleView: TitleView
    lateinit var mLlQuestion: LinearLayout
    lateinit var mLlResult: LinearLayout
    lateinit var mLlReset: LinearLayout

    private lateinit var answer1_edit: EditText
    private lateinit var answer2_edit: EditText
    private lateinit var answer3_edit: EditText

    private lateinit var reset_pwd_new: EditText
    private lateinit var reset_pwd_again: EditText

    /**
     * Kept as fields so onDestroy can hand the same stream instances back to unRegister under
     * their tags.
     */
    private lateinit var getUserQuestionOb: Observable<Any>
    private lateinit var resetPwdOb: Observable<Any>
    private lateinit var answersOb: Observable<Any>

    private var tel: String? = null
    /**
     * With type 0 no question search is sent, so the panels stay as the layout defines them.
     */
    private var type: Int = 0

    /**
     * Null until a successful question reply arrives; while null or empty, the next button sends
     * nothing.
     */
    var quesList: List<UserQues>? = null

    lateinit var tv_qusetion1: TextView
    private lateinit var tv_qusetion2: TextView
    private lateinit var tv_qusetion3: TextView

    override fun getRootLayoutId(): Int {
        return R.layout.activity_forget_result
    }

    override fun initWidget() {
        super.initWidget()
        register()
        mTitleView.setTitle(getString(R.string.text_forget_pwd))
        // Fails if the activity is started with no extras at all; a missing "type" key gives 0.
        type = intent.extras!!.getInt("type")
        tel = intent.getStringExtra("tel")
        // Subscribed before the request, or a quick reply is posted before anyone listens and is lost.
        result()
        if (type != 0) {
            // Needs MainActivity2.instance to be set, or the !! throws before any request is sent.
            MainActivity2.instance!!.socketManager.searchUserQues(SearchUserQues(tel, type))
        }

    }


    private fun result() {
        // Each reply is cast, and the view changes are put in runOnUiThread so they run on the
        // main thread whichever thread posts to the bus.
        getUserQuestionOb.subscribe { obj ->
            val forgetQues = obj as ContentUserQues
            runOnUiThread {
                // A null or nonzero code leaves the screen unchanged, with no message shown.
                if (forgetQues.code != null) {
                    if (forgetQues.code == 0) {
                        //获取密保取列表，若为空，为未设置密保问题，为空跳转为重置界面，若不为空，取第一个问题
                        quesList = forgetQues.content
                        if (quesList!!.isEmpty()) {
                            mTitleView.setTitle("重置密码")
                            mLlQuestion.visibility = View.GONE
                            mLlReset.visibility = View.VISIBLE
                        } else {
                            // Only the first question is shown, and its id is the one sent with
                            // the answer from the next button.
                            tv_qusetion1.text = quesList!![0].content
                            mLlQuestion.visibility = View.VISIBLE
                            mLlReset.visibility = View.GONE
                        }


                        hintKeyBoard()
                    }
                }
            }
        }

        resetPwdOb.subscribe { obj ->
            val vo = obj as ContentVo
            runOnUiThread {
                // The server message is shown on both success and failure; only code 0 moves on to
                // the result panel.
                showToast(vo.content.toString())
                if (vo.code == 0) {
                    mLlReset.visibility = View.GONE
                    mLlResult.visibility = View.VISIBLE
                    hintKeyBoard()
                }
            }
        }

        answersOb.subscribe { obj ->
            val vo = obj as ContentVo
            runOnUiThread {
                showToast(vo.content.toString())
                // Code 0 means the answer was accepted, so the question panel is swapped for the
                // reset panel.
                if (vo.code == 0) {
                    mLlQuestion.visibility = View.GONE
                    mLlReset.visibility = View.VISIBLE
                }
            }
        }

    }

    //1014 获取密保问题，1022 重置密码，1016 密保答案确认
    private fun register() {
        getUserQuestionOb = RxBus.getInstance().register(1014)
        resetPwdOb = RxBus.getInstance().register(1022)
        answersOb = RxBus.getInstance().register(1016)
    }

    /**
     * Uses the same tag and observable pairs as register(), so this activity's streams are removed
     * from the bus.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1014, getUserQuestionOb)
        RxBus.getInstance().unRegister(1022, resetPwdOb)
        RxBus.getInstance().unRegister(1016, answersOb)
    }

    override fun setOnClickListener() {
        mNextText.setOnClickListener(this)
        mConfirmText.setOnClickListener(this)
        mResetText.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.confirm_text -> {
                finish()
                hintKeyBoard()
            }
            R.id.next_text -> {
                val answer1 = answer1_edit.text.toString().trim()
                val answer2 = answer2_edit.text.toString().trim()
                val answer3 = answer3_edit.text.toString().trim()
                // Only the first answer is required, since only the first question is shown.
                if (TextUtils.isEmpty(answer1)) {
                    showToast("请输入答案")
                    return
                }

                // The answer is hashed with MD5.encod before sending. If quesList is null or
                // empty, the elvis return leaves onClick without a request.
                MainActivity2.instance!!.socketManager.quesAnswer(QuesAnswer1(tel, type, (quesList?.firstOrNull() ?: return).id, MD5.encod(answer1)))
            }
            R.id.reset_pwd_btn -> {
                val pwdNew = reset_pwd_new.text.toString().trim()    //第一次密码
                val pwdAgain = reset_pwd_again.text.toString().trim()    //第二次密码

                if (TextUtils.isEmpty(pwdNew)) {
                    showToast("新密码不能为空")
                    return
                }
                // The check runs on the trimmed text, so " 12345 " becomes "12345" (5 characters)
                // and is rejected.
                if (pwdNew.length < 6) {
                    showToast("密码不能少于6位")
                    return
                }
                // On a mismatch only the confirmation field is cleared, so the first entry is
                // kept.
                if (pwdNew != pwdAgain) {
                    showToast("两次密码不一致，请重新输入！")
                    reset_pwd_again.setText("")
                    return
                }
                // The password is sent hashed, and the reply comes back through resetPwdOb in
                // result().
                MainActivity2.instance!!.socketManager.reSetPwd(ResetPwd(tel, type, MD5.encod(pwdNew)))

            }
        }
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)

        mNextText = findViewById(R.id.next_text)
        mConfirmText = findViewById(R.id.confirm_text)
        mResetText = findViewById(R.id.reset_pwd_btn)

        mLlQuestion = findViewById(R.id.ll_question)
        mLlResult = findViewById(R.id.ll_result)
        mLlReset = findViewById(R.id.ll_reset)

        answer1_edit = findViewById(R.id.answer1_edit)
        answer2_edit = findViewById(R.id.answer2_edit)
        answer3_edit = findViewById(R.id.answer3_edit)

        reset_pwd_new = findViewById(R.id.reset_pwd_new)
        // The confirmation field's view id is reset_pwd_new_again, not reset_pwd_again.
        reset_pwd_again = findViewById(R.id.reset_pwd_new_again)

        tv_qusetion1 = findViewById(R.id.tv_qusetion1)
        tv_qusetion2 = findViewById(R.id.tv_qusetion2)
        tv_qusetion3 = findViewById(R.id.tv_qusetion3)
    }
}
