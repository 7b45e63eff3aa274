/*
 * Lets the user set the answer to a security question for either the login or the payment
 * password, as chosen by the questionType extra. findViewsById binds the views, then initWidget
 * registers two RxBus channels (1013 for the question list, 1015 for the save result), subscribes
 * to them and asks the socket manager for all questions. The first question in the reply fills
 * slot one. A question picked in ProblemActivity comes back through onEventMainThread and updates
 * that slot's text and id. Next sends the user id, questionType, slot one's id and an MD5 of the
 * first answer, and a success reply closes the screen.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.MD5
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentQuesAllList
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.Question
import com.lorsalin.takingtaxi.vo.SetQuesAnswer
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class PwdQuestionActivity : BaseActivity() {
    /**
     * Read from the launching intent: 1 picks the login-password title and 2 the pay-password
     * title. It is also sent unchanged with the saved answer.
     */
    private var questionType: Int = 0
    /**
     * Stream of code-1015 events with the server's reply to a saved answer. This same object must
     * be handed back to unRegister in onDestroy.
     */
    private lateinit var setAnswerOb: Observable<Any>
    private lateinit var next_text: Button
    private lateinit var sp3: TextView
    private lateinit var sp2: TextView
    internal lateinit var sp1: TextView
    private lateinit var answer3_edit: EditText
    private lateinit var answer2_edit: EditText
    private lateinit var answer1_edit: EditText
    private lateinit var mTitleView: TitleView
    /**
     * Null until a reply with code 0 arrives on 1013. After that it holds the server's full
     * question list.
     */
    internal var quesList: List<Question>? = null
    /**
     * Stream of code-1013 events carrying the question list. It is paired with unRegister in
     * onDestroy.
     */
    private lateinit var allQuesOb: Observable<Any>

    /**
     * Id of the question shown in sp1, and the id sent with the answer. It stays 0 until the list
     * reply or a ProblemActivity pick sets it.
     */
    internal var flag1 = 0
    /**
     * Ids of the questions chosen for sp2 and sp3. Only onEventMainThread sets them, and they are
     * only forwarded to ProblemActivity.
     */
    private var flag2: Int = 0
    private var flag3: Int = 0
    /**
     * Allocated to the question list's size on each successful list reply, so reading it before
     * that throws.
     */
    internal lateinit var quesArray: Array<String?>

    override fun getRootLayoutId(): Int {
        return R.layout.activity_pwd_question
    }

    override fun initWidget() {

        super.initWidget()
        register()
        // The default of 0 applies when the extra is absent, and then neither branch runs, so the
        // layout's own title stays.
        questionType = intent.getIntExtra("questionType", 0)
        if (questionType == 1) {
            mTitleView.setTitle(getString(R.string.login_pwd_question))
        }
        if (questionType == 2) {
            mTitleView.setTitle(getString(R.string.pay_pwd_question))
        }
        // Starts disabled because every answer field is empty. The text watchers enable it once
        // the first answer has text.
        next_text.setEnabled(false)
        // Subscribed before the request, or a quick reply is posted before anyone listens and is lost.
        result()
        MainActivity2.getInstance()!!.getSocketManager().searchAllQues()
        // Focuses the first answer field and forces the keyboard visible. onDestroy sets the mode
        // back to hidden.
        showSoftInputFromWindow(this, answer1_edit)
    }

    private fun result() {
        allQuesOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                // Throws ClassCastException if anything other than a ContentQuesAllList is posted
                // on code 1013.
                val contentQuesAllList = o as ContentQuesAllList
                // Views are only touched inside runOnUiThread, which works on whichever thread the
                // bus delivers.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        val code = contentQuesAllList.code
                        if (code != null && code == 0) {
                            quesList = contentQuesAllList.content as List<Question>?
                            quesArray = arrayOfNulls<String>(quesList!!.size)
                            // The check is strictly more than three. With 5 questions, sp1 shows
                            // question 0 and flag1 takes its id. With exactly 3, sp1 keeps its
                            // layout text and flag1 stays 0.
                            if (quesList!!.size > 3) {
                                sp1.setText(quesList!!.get(0).content)
                                flag1 = quesList!!.get(0).id
                            }
                        }
                    }
                })
            }
        })
        setAnswerOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                val vo = o as ContentVo
                runOnUiThread(object : Runnable {
                    public override fun run() {
                        showToast(vo.content.toString())
                        // The toast shows the server message for every outcome. Only code 0 closes
                        // the screen, so after a failure the typed answers remain for another try.
                        if (vo.code == 0) {
                            finish()
                        }
                    }
                })
            }
        })
    }
    private fun register() {
        // Codes 1013 and 1015 must match those used in onDestroy's unRegister calls, or the
        // subscriptions outlive the activity.
        allQuesOb = RxBus.getInstance()!!.register(1013)
        setAnswerOb = RxBus.getInstance()!!.register(1015)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消事件订阅
        RxBus.getInstance()!!.unRegister(1013, allQuesOb)
        RxBus.getInstance()!!.unRegister(1015, setAnswerOb)
        // Reverses the ALWAYS_VISIBLE soft-input mode set by showSoftInputFromWindow.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun setOnClickListener() {
        next_text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Answers are trimmed before the check, so an answer made only of spaces counts as
                // empty.
                var pwd1: String = answer1_edit!!.getText().toString()
                pwd1 = pwd1.trim()
                var pwd2: String = answer2_edit!!.getText().toString()
                pwd2 = pwd2.trim()
                var pwd3: String = answer3_edit!!.getText().toString()
                pwd3 = pwd3.trim()
                if (TextUtils.isEmpty(pwd1)) {
                    showToast("答案不能为空")
                    return
                }
                // Only slot one is sent: flag1 and the MD5 digest of the first answer, with the
                // user id stored in shared preferences under "userId". The reply arrives on bus
                // code 1015.
                var answer = SetQuesAnswer(SharedPreferencesHelper.getInt(this@PwdQuestionActivity, "userId"), questionType, flag1, MD5.encod(pwd1))
                MainActivity2.getInstance()!!.getSocketManager().setQuesAnswer(answer)
            }
        })
        // All three watchers apply the same rule: Next is enabled exactly when the trimmed first
        // answer is non-empty, whichever field changed.
        answer1_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable?) {

                val pwd1: String = answer1_edit!!.getText().toString().trim()
                val pwd2: String = answer2_edit!!.getText().toString().trim()
                val pwd3: String = answer3_edit!!.getText().toString().trim()
                if (TextUtils.isEmpty(pwd1)) {
                    next_text.setEnabled(false)
                } else {
                    next_text.setEnabled(true)
                }
            }
        })
        answer2_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable?) {

                val pwd1: String = answer1_edit!!.getText().toString().trim()
                val pwd2: String = answer2_edit!!.getText().toString().trim()
                val pwd3: String = answer3_edit!!.getText().toString().trim()
                if (!TextUtils.isEmpty(pwd1)) {
                    next_text.setEnabled(true)
                } else {
                    next_text.setEnabled(false)
                }
            }
        })
        answer3_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable?) {

                val pwd1: String = answer1_edit!!.getText().toString().trim()
                val pwd2: String = answer2_edit!!.getText().toString().trim()
                val pwd3: String = answer3_edit!!.getText().toString().trim()
                if (!TextUtils.isEmpty(pwd1)) {
                    next_text.setEnabled(true)
                } else {
                    next_text.setEnabled(false)
                }
            }
        })
        // Slot one opens the picker with only its own current id, while slots two and three pass
        // all three ids. The "id" string tells onEventMainThread which slot to fill when a choice
        // returns.
        sp1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val map = Bundle()
                map.putString("id", "1")
                map.putInt("id1", flag1)
                startActivity(ProblemActivity::class.java, map)
            }
        })
        sp2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val map = Bundle()
                map.putString("id", "2")
                map.putInt("id1", flag1)
                map.putInt("id2", flag2)
                map.putInt("id3", flag3)
                startActivity(ProblemActivity::class.java, map)
            }
        })
        sp3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val map = Bundle()
                map.putString("id", "3")
                map.putInt("id1", flag1)
                map.putInt("id2", flag2)
                map.putInt("id3", flag3)
                startActivity(ProblemActivity::class.java, map)
            }
        })
    }


    public override fun onEventMainThread(eventCode: Int, bundle: Bundle) {
        super.onEventMainThread(eventCode, bundle)
        // Code 1 carries a picked question. For example, id "2" with getId 7 sets sp2's text from
        // getContent and flag2 to 7. Any other id string changes nothing.
        if (eventCode == 1) {
            if (bundle.getString("id").equals("1")) {
                sp1.setText(bundle.getString("getContent"))
                flag1 = bundle.getInt("getId")
            } else if (bundle.getString("id").equals("2")) {
                sp2.setText(bundle.getString("getContent"))
                flag2 = bundle.getInt("getId")
            } else if (bundle.getString("id").equals("3")) {
                sp3.setText(bundle.getString("getContent"))
                flag3 = bundle.getInt("getId")
            }
        }
    }


    /**
     * The field is made focusable in both modes before requestFocus, because requestFocus does
     * nothing on a view that cannot take focus. The window mode then keeps the keyboard shown.
     */
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.setFocusable(true)
        editText.setFocusableInTouchMode(true)
        editText.requestFocus()
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Must run before initWidget and setOnClickListener touch these lateinit views, or accessing
     * them throws UninitializedPropertyAccessException.
     */
    override fun findViewsById() {
        mTitleView = this.findViewById(R.id.titleView) as TitleView
        sp1 = this.findViewById(R.id.sp_qusetion1) as TextView
        sp2 = this.findViewById(R.id.sp_qusetion2) as TextView
        sp3 = this.findViewById(R.id.sp_qusetion3) as TextView
        answer1_edit = this.findViewById(R.id.answer1_edit) as EditText
        answer2_edit = this.findViewById(R.id.answer2_edit) as EditText
        answer3_edit = this.findViewById(R.id.answer3_edit) as EditText
        next_text = this.findViewById(R.id.next_text) as Button
    }
}
