/*
 * Payment screen whose title bar carries a right-hand link that opens the help page with type 4.
 * result() subscribes to getUpdateOb and turns any reply with a non-zero code into a toast.
 * getUpdateOb is lateinit and must be assigned before result() runs.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.view.View

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class MemberPayActivity :BaseActivity(),View.OnClickListener {
    private lateinit var mTitleView: TitleView
    private lateinit var getUpdateOb: Observable<Any>
    /**
     * One Bundle is kept for the activity's lifetime; each right-hand click writes "type" again,
     * so the key holds only 4.
     */
    private val bundle = Bundle()
    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle("支付")
        mTitleView.setRightText("如何计费")
        mTitleView.setRightTextColor(R.color.text_999)
    }

    /**
     * Each emitted value is cast to String, which throws for any other type, and parsed as
     * ContentVo. The toast is posted through runOnUiThread because the subscription may deliver
     * off the main thread.
     */
    private fun result(){
        getUpdateOb.subscribe(object :Consumer<Any>{
            override fun accept(t: Any?) {
                val fromJson = GsonHelper.fromJson(t as String,ContentVo::class.java)
                runOnUiThread(object :Runnable{
                    override fun run() {
                        // A code of 0 shows nothing; any other code shows the server's content
                        // text.
                        if (fromJson.code != 0) showToast("${fromJson.content}")
                    }

                })
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setOnClickListener() {
        mTitleView.setRight(object :TitleView.OnRightClickListener{
            override fun OnRightClick() {
                bundle.putInt("type",4)
                startActivity(HelpContentActivity::class.java,bundle)
            }

        })
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
    }

    override fun onClick(v: View) {
        when (v.id) {

        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_member_pay
    }
}
