/*
 * Shows a fixed list of feedback reasons, picked by the launching intent's "type" extra, lets the
 * user select exactly one and sends it as a FeedBack through MainActivity2's socket manager.
 * initWidget registers on RxBus channel 1031, fills and binds the list, subscribes to replies, and
 * keeps the confirm button disabled until a row is tapped. The item listener marks the single
 * selected row and stores its index in position, which the confirm handler reads. A ContentVo
 * reply on the same channel is shown as a toast on the UI thread and closes the screen on code 0;
 * onDestroy unregisters the channel.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.FeedbackSecondAdapter
import com.lorsalin.takingtaxi.model.FeedbackItem
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.FeedBack
import com.showame.setting.utils.SharedPreferencesHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class FeedbackSecondActivity : BaseActivity(){
    private lateinit var pay_pwd_confirm: Button
    private val mData = ArrayList<FeedbackItem>()
     /**
      * Index into mData of the selected reason; written by the item click listener and read when
      * confirm is pressed.
      */
     var position :Int =0
    private var adapter: FeedbackSecondAdapter? = null
    private lateinit var mTitleView: TitleView
    private lateinit var mQuestionList: ListView
    /**
     * The same Observable instance must be handed to unRegister in onDestroy, so it is kept as a
     * field.
     */
    private lateinit var feedBackOb :  Observable<Any>
    override fun initWidget() {
        super.initWidget()
        // 1031: user feedback message
        feedBackOb = RxBus.getInstance().register(1031)
        // The title comes from the "name" extra of the launching intent.
        mTitleView.setTitle(intent.getStringExtra("name"))
        initData()
        adapter = FeedbackSecondAdapter(this,mData)
        mQuestionList.adapter = adapter
        // Subscribes only after feedBackOb was assigned above; calling it earlier would throw
        // because the lateinit field is still unset.
        result()
        // Stays disabled until a row is tapped, so position always refers to a row the user chose
        // instead of the default 0.
        pay_pwd_confirm.setEnabled(false)
        pay_pwd_confirm.setOnClickListener {
            val userId = SharedPreferencesHelper.getInt(this, "userId")
            val userType = SharedPreferencesHelper.getInt(this, "userType")
            val tel = SharedPreferencesHelper.getString(this, "tel")
            // Only the selected item's text is sent; its status flag is used for display alone.
            val content = mData.get(position).content
            val back = FeedBack(userId, userType, tel, 1,content)
            // The !! throws NullPointerException if MainActivity2.getInstance() returns null.
            MainActivity2.getInstance()!!.socketManager.feedBack(back)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1031,feedBackOb )
    }

    private fun result(){
        feedBackOb.subscribe(Consumer<Any> { it: Any ->
            var mResponse = it as ContentVo
            runOnUiThread(Runnable {
                showToast(mResponse.content.toString())
                // Any non-zero code leaves the screen open with the selection intact, so the user
                // can press confirm again.
                if (mResponse.code == 0)  finish()

            })
        } )
    }

    override fun setOnClickListener() {
        // Single selection: every status is reset to 0 and then the tapped row set to 1, so
        // tapping row 2 after row 0 leaves only mData[2].status == 1.
        mQuestionList.onItemClickListener = AdapterView.OnItemClickListener{ _: AdapterView<*>?, _: View, i: Int, _: Long ->

                for (item: FeedbackItem in mData) {
                    item.status=0
                }
                mData[i].status=1
                adapter!!.setData(mData)
            position  =i
            pay_pwd_confirm.setEnabled(true)
            }
        }





    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mQuestionList = findViewById(R.id.question_list) as ListView
        pay_pwd_confirm = findViewById(R.id.pay_pwd_confirm) as Button
    }
    private fun initData(){
        val intent1 = intent
        val bundle = intent1.extras
        // With no extras the !! throws; a type outside 1 to 5 leaves mData empty, so no row can be
        // tapped and confirm never enables.
        val type = bundle!!.getInt("type")
        if (type==1){
            mData.add(FeedbackItem( "无法切换到地图定位模式", 0))
            mData.add(FeedbackItem( "GPS定位不准确", 0))
            mData.add(FeedbackItem( "GPS没有信号或者信号太弱", 0))
            mData.add(FeedbackItem( "没有免费wifi", 0))
            mData.add(FeedbackItem( "免费wifi连接不上", 0))
            mData.add(FeedbackItem( "wifi定位不准确", 0))
            mData.add(FeedbackItem( "人太多无法区分对方", 0))
        }else if (type ==2){
            mData.add(FeedbackItem( "不明白什么是预估价和打表计价", 0))
            mData.add(FeedbackItem( "不知道拼车费用是怎么算出来的", 0))
            mData.add(FeedbackItem( "不知道给多少拼车费用", 0))
            mData.add(FeedbackItem( "拼车费用不知道给谁", 0))
        }else if (type ==3){
            mData.add(FeedbackItem( "抽烟喝酒", 0))
            mData.add(FeedbackItem( "乱扔乱吐", 0))
            mData.add(FeedbackItem( "体味太重", 0))
            mData.add(FeedbackItem( "说脏话", 0))
            mData.add(FeedbackItem( "毛手毛脚", 0))
        }else if (type ==4){
            mData.add(FeedbackItem( "登录注册模块有功能无法使用", 0))
            mData.add(FeedbackItem( "个人中心模块有功能无法使用", 0))
            mData.add(FeedbackItem( "拼车模块有功能无法使用", 0))
        }else if (type ==5){
            mData.add(FeedbackItem( "登录注册模块异常退出", 0))
            mData.add(FeedbackItem( "个人中心模块异常退出", 0))
            mData.add(FeedbackItem( "拼车模块异常退出", 0))
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_feedback_second
    }
}
