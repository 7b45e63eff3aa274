/*
 * Runs the last step of password recovery on one screen, moving between a security-question panel,
 * a new-password panel and a result panel. Requests go out through MainActivity2's socketManager.
 * Replies arrive later on RxBus channels 1014, 1016 and 1022, which register opens and onDestroy
 * closes. Each reply handler switches to the UI thread and changes panels only when the reply's
 * code is 0. The phone number and type come from the intent and are copied into every request.
 */
package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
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
import io.reactivex.functions.Consumer

class ForgetThirdNewActivity : BaseActivity(), View.OnClickListener {
    lateinit var mTitleView: TitleView
    private lateinit var mNextText: TextView
    private lateinit var mConfirmText: TextView
    private lateinit var mResetText: TextView
    lateinit var llQuestion: LinearLayout
    lateinit var mLlResult: LinearLayout
    lateinit var mLlReset: LinearLayout

    /**
     * Read once in initWidget and passed unchanged into every request object.
     */
    private var tel: String? = null
    private var type: Int = 0


    private lateinit var answer1_edit: EditText
    private lateinit var answer2_edit: EditText
    private lateinit var answer3_edit: EditText
    private lateinit var reset_pwd_new: EditText
    private lateinit var reset_pwd_again: EditText

    /**
     * register creates these streams, and onDestroy passes the same instances to unRegister, so
     * they must not be reassigned in between.
     */
    private lateinit var getUserQuestionOb: Observable<Any>
    private lateinit var resetPwdOb: Observable<Any>
    private lateinit var answersOb: Observable<Any>

    /**
     * Stays null until the 1014 reply arrives; until then the next button returns without sending
     * anything.
     */
    var quesList: List<UserQues>? = null
    lateinit var tv_qusetion1: TextView
    private lateinit var tv_qusetion2: TextView
    private lateinit var tv_qusetion3: TextView
    /**
     * register must run before result, because result subscribes to the lateinit streams and would
     * throw if they were unset.
     */
    override fun initWidget() {
        super.initWidget()
        register()
        mTitleView.setTitle(getString(R.string.text_forget_pwd))

        // The extras!! throws if the activity was started with no extras; a missing "type" key
        // reads as 0.
        type = intent.extras!!.getInt("type")

        tel = intent.getStringExtra("tel")

        // Subscribed before the request, or a quick reply is posted before anyone listens and is lost.
        result()
        // Only a non-zero type sends the question lookup; with 0 no lookup is sent and the panels
        // keep the visibility they start with.
        if (type != 0) {
            //请求用户问题
            val ques = SearchUserQues(tel, type)
            MainActivity2.getInstance()!!.socketManager.searchUserQues(ques)
        }
    }

    @SuppressLint("CheckResult")
    private fun result() {
        // Handles the question lookup. An empty list skips straight to the reset panel; otherwise
        // only the first question's text is shown. A non-zero code changes nothing on screen.
        this.getUserQuestionOb.subscribe(Consumer { any ->
            val contentVo = any as ContentUserQues
            runOnUiThread {
                if (contentVo.code == 0) {
                    quesList = contentVo.content
                    // The !! throws if a code-0 reply carries null content.
                    if (quesList!!.size == 0) {
                        mTitleView.setTitle("重置密码")
                        mLlReset.visibility = View.VISIBLE
                        llQuestion.visibility = View.GONE
                    } else {
                        tv_qusetion1.text = quesList!![0].content
                        mLlReset.visibility = View.GONE
                        llQuestion.visibility = View.VISIBLE
                    }
                }
            }
        })
        // Handles the reset reply: the server message is toasted whatever the code, and only code
        // 0 shows the result panel.
        this.resetPwdOb.subscribe(Consumer { any ->
            val contentVo = any as ContentVo
            runOnUiThread {
                showToast("" + contentVo.content)
                if (contentVo.code == 0) {
                    mLlReset.visibility = View.GONE
                    mLlResult.visibility = View.VISIBLE
                    llQuestion.visibility = View.GONE

                    hintKeyBoard()
                }
            }
        })
        // Handles the answer check: code 0 opens the new-password panel.
        this.answersOb.subscribe(Consumer { any ->
            val contentVo = any as ContentVo
            runOnUiThread {
                showToast("" + contentVo.content)
                if (contentVo.code == 0) {
                    mLlReset.visibility = View.VISIBLE
                    llQuestion.visibility = View.GONE
                    mLlResult.visibility = View.GONE
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Each number must match the channel the socket layer posts that reply on: 1014 questions,
     * 1022 reset, 1016 answer check.
     */
    private fun register() {
        this.getUserQuestionOb = RxBus.getInstance().register(1014)
        this.resetPwdOb = RxBus.getInstance().register(1022)
        this.answersOb = RxBus.getInstance().register(1016)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1014, this.getUserQuestionOb)
        RxBus.getInstance().unRegister(1022, this.resetPwdOb)
        RxBus.getInstance().unRegister(1016, this.answersOb)
    }

    override fun setOnClickListener() {
        mNextText.setOnClickListener(this)
        mConfirmText.setOnClickListener(this)
        mResetText.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.next_text -> {
                val trim1 = answer1_edit.text.toString().trim()
                val trim2 = answer2_edit.text.toString().trim()
                val trim3 = answer3_edit.text.toString().trim()
                // Only the first answer is checked and sent, matching the single question shown.
                if (TextUtils.isEmpty(trim1)) {
                    showToast("请输入答案")
                    return
                }


                //答案
                val id = (quesList?.firstOrNull() ?: return).id
                // Only the MD5.encod form of the answer goes into the request, never the typed
                // text.
                val quesAnswer1 = QuesAnswer1(tel, type, id, MD5.encod(trim1))

                MainActivity2.getInstance()!!.socketManager.quesAnswer(quesAnswer1)
            }
            R.id.reset_pwd_btn -> {
                val newPWD = reset_pwd_new.text.toString().trim()
                val newAgainPWD = reset_pwd_again.text.toString().trim()
                if (TextUtils.isEmpty(newPWD)) {
                    showToast("新密码不能为空")
                    return
                }
                // Checks run in order: empty, then length, then match. Length is counted after
                // trimming, so "12345 " becomes 5 characters and is rejected.
                if (newPWD.length < 6) {
                    showToast("密码不能少于6位")
                    return
                }
                if (newPWD != newAgainPWD) {
                    showToast("两次密码不一致，请重新输入！")
                    // Only the confirmation field is cleared, so the user retypes just that one.
                    reset_pwd_again.setText("")
                    return
                }
                //密码
                val pwd = MD5.encod(newPWD)
                val resetPwd = ResetPwd(tel, type, pwd)

                MainActivity2.getInstance()!!.socketManager.reSetPwd(resetPwd)


            }

            // The confirm button sits on the result panel, so it closes the screen once the reset
            // has succeeded.
            R.id.confirm_text -> {
                finish()
                hintKeyBoard()
            }
        }
    }

    /**
     * Every cast throws if the layout's view under that id has a different type.
     */
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mNextText = findViewById(R.id.next_text) as TextView
        mConfirmText = findViewById(R.id.confirm_text) as TextView

        mResetText = findViewById(R.id.reset_pwd_btn) as TextView

        mLlResult = findViewById(R.id.ll_result) as LinearLayout
        mLlReset = findViewById(R.id.ll_reset) as LinearLayout

        answer1_edit = findViewById(R.id.answer1_edit) as EditText
        answer2_edit = findViewById(R.id.answer2_edit) as EditText
        answer3_edit = findViewById(R.id.answer3_edit) as EditText

        reset_pwd_new = findViewById(R.id.reset_pwd_new) as EditText
        reset_pwd_again = findViewById(R.id.reset_pwd_new_again) as EditText
        tv_qusetion1 = findViewById(R.id.tv_qusetion1) as TextView
        tv_qusetion2 = findViewById(R.id.tv_qusetion2) as TextView
        tv_qusetion3 = findViewById(R.id.tv_qusetion3) as TextView
        llQuestion = findViewById(R.id.ll_question) as LinearLayout
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_forget_forget
    }
}
