/*
 * Shows the questions returned by the socket's search-all request, minus the question whose id
 * came in as the extra id1. initWidget registers an RxBus observable under key 1013, subscribes to
 * it and only then sends the request. Each reply replaces the list contents and builds a new
 * adapter on the UI thread. onDestroy unregisters the observable under the same key.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.view.WindowManager
import android.widget.ListView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.ProblemAdapter
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentQuesAllList
import com.lorsalin.takingtaxi.vo.Question

import io.reactivex.Observable

import java.util.ArrayList

class ProblemActivity : BaseActivity() {

    var mListView: ListView? = null
    var mList: ArrayList<Question>? = null
    lateinit var mAdapter: ProblemAdapter
    var id1 = 0
    private var id2 = 0
    private var id3 = 0

    private var mTitleView: TitleView? = null
    private lateinit var allQuesOb: Observable<Any>

    override fun getRootLayoutId(): Int {
        return R.layout.activity_problem
    }

    override fun setOnClickListener() {

    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mListView = findViewById<View>(R.id.bank_card_listView) as ListView
    }

    override fun initWidget() {
        mTitleView!!.setTitle("问题")
        register()
        // A missing id1 gives 0, which then filters out any question whose id is 0.
        id1 = intent.extras.getInt("id1", 0)

        // Subscribed before the request, or a quick reply is posted before anyone listens and is lost.
        result()
        val instance = MainActivity2.getInstance()
        instance!!.socketManager.searchAllQues()

    }

    private fun result() {
        allQuesOb.subscribe {
            val allQuesList = it as ContentQuesAllList
            runOnUiThread {
                mList = allQuesList.content
                val baseList = java.util.ArrayList<Question>()
                mList!!.forEach {
                    // Keeps every question except the one matching id1; for example, ids 3, 5 and
                    // 7 with id1 = 5 leave 3 and 7.
                    if (!(it.id == id1)) {
                        baseList.add(it)
                    }
                }
                // The filtered copy is written back into the same list object, which the new
                // adapter then receives.
                mList!!.clear()
                mList!!.addAll(baseList)
                mAdapter = ProblemAdapter(this, intent.getStringExtra("id"), mList!!)
                mListView!!.adapter = mAdapter
            }
        }
    }

    private fun register() {
        allQuesOb = RxBus.getInstance().register(1013)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The key has to match the 1013 used in register so the bus releases this exact
        // observable.
        RxBus.getInstance().unRegister(1013, allQuesOb)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

}
