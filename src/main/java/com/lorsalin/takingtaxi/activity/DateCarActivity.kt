/*
 * Lists the car providers returned over the socket and opens DateDetailActivity for the tapped
 * one, forwarding the trip extras. findViewsById registers an RxBus stream under key 1217. Each
 * onResume subscribes to that stream, sends a request carrying the stored userId and shows a
 * progress dialog. A reply is cast to ContentCarKindList and bound to the RecyclerView on the UI
 * thread. onDestroy disposes the subscription and unregisters the same key and observable.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.DateCarAdapter
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.vo.ContentCarKindList
import com.lorsalin.takingtaxi.vo.SearchAllQues
import com.showame.setting.utils.SharedPreferencesHelper

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class DateCarActivity : BaseActivity(), View.OnClickListener {
    private lateinit var titleText: TextView
    private lateinit var shenzhouName: TextView
    private lateinit var shenzhouMoreText: TextView
    private lateinit var shenzhouContentText: TextView
    private lateinit var shouqiName: TextView
    private lateinit var shouqiMoreText: TextView
    private lateinit var shouqiContentText: TextView
    private lateinit var didiName: TextView
    private lateinit var didiMoreText: TextView
    private lateinit var didiContentText: TextView
    /**
     * Registered with key 1217 and unregistered with that same key and instance in onDestroy.
     */
    private lateinit var providerInfoOb: Observable<Any>
    /**
     * Holds the single live subscription, which is replaced on every onResume.
     */
    private var providerDisposable: Disposable? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLayoutManager: LinearLayoutManager
    var startTime: String? = ""
    var fromWhereLon //乘车时经度
            : String? = null
    var fromWhereLat //乘车时纬度
            : String? = null
    var fromWhere: String? = null
    var toWhereLon //目的地经度
            : String? = null
    var toWhereLat //目的地纬度
            : String? = null
    var toWhere: String? = null
    var tel: String? = null

    //神州专车
    private val SHENZHOU = "http://m.10101111.com/index?_=1484223080601"

    //首汽约车
    private val SHOUQI = "http://m.01zhuanche.com/touch/h5Home/wxpub/n_jishi"

    //滴滴打车
    private val DIDI = "http://common.diditaxi.com.cn/general/webEntry?wx=true&biz=3"
    private val MoreContent = ""
    override fun onDestroy() {
        super.onDestroy()
        // Disposing first stops the consumer before the stream is unregistered from the bus.
        providerDisposable?.dispose()
        RxBus.getInstance().unRegister(1217, providerInfoOb)
    }

    override fun initWidget() {
        super.initWidget()
        // This expects the launching Intent to carry extras. A missing or empty startTime becomes
        // "0": for example, an absent extra gives null, and TextUtils.isEmpty(null) is true.
        startTime = intent.extras.getString("startTime")
        if (TextUtils.isEmpty(startTime)) {
            startTime = "0"
        }
        // The remaining extras stay null when absent and are forwarded unchanged when a provider
        // is tapped.
        fromWhereLon = intent.extras.getString("fromWhereLon")
        fromWhereLat = intent.extras.getString("fromWhereLat")
        fromWhere = intent.extras.getString("fromWhere")
        toWhereLon = intent.extras.getString("toWhereLon")
        toWhereLat = intent.extras.getString("toWhereLat")
        toWhere = intent.extras.getString("toWhere")
        tel = intent.extras.getString("tel")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the detail page fetches and rebuilds the list
        // again.
        getProviderInfo()
    }

    /**
     * 获取供应商信息
     */
    private fun getProviderInfo() {
        val userId: Int = SharedPreferencesHelper.getInt(this@DateCarActivity, "userId")
        val searchAllQues = SearchAllQues(userId)
        // Subscribed before the request goes out, so a fast reply is not missed.
        getProviderResult()
        // MainActivity2.getInstance() must be non-null here or !! throws. The reply is expected on
        // bus key 1217.
        MainActivity2.getInstance()!!.getSocketManager().findProviderInfo(searchAllQues)
        // The dialog is closed at the start of the reply handler, whatever the reply's code.
        showProgressDialog("", true)
    }

    private fun getProviderResult() {
        // Dropping the previous subscription keeps repeated onResume calls from stacking consumers
        // that would each rebuild the adapter.
        providerDisposable?.dispose()
        providerDisposable = providerInfoOb!!.subscribe(object : Consumer<Any?> {
            override fun accept(o: Any?) {
                // Anything on key 1217 that is not a ContentCarKindList throws ClassCastException
                // here.
                val list = o as ContentCarKindList
                // runOnUiThread runs at once when already on the main thread and otherwise posts,
                // so the views are touched only from the main thread.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        closeProgressDialog()
                        // Only code == 0 with a non-empty content list binds a new adapter. A null
                        // or nonzero code, or an empty list, leaves the current list as it was.
                        if (list.code != null && list.code == 0) {
                            val carKindList = list.content
                            if (carKindList != null && carKindList.size > 0) {
                                val adapter = DateCarAdapter(this@DateCarActivity, carKindList, object : DateCarAdapter.DateCarOnClickListener {
                                    override fun dateCar(position: Int) {
                                        val intent = Intent(this@DateCarActivity, DateDetailActivity::class.java)
                                        // position indexes the carKindList captured when this
                                        // adapter was built, and its providerWebURL goes out as
                                        // "url".
                                        intent.putExtra("url", carKindList.get(position).providerWebURL)
                                        intent.putExtra("startTime", startTime)
                                        intent.putExtra("fromWhereLon", fromWhereLon)
                                        intent.putExtra("fromWhereLat", fromWhereLat)
                                        intent.putExtra("fromWhere", fromWhere)
                                        intent.putExtra("toWhereLon", toWhereLon)
                                        intent.putExtra("toWhereLat", toWhereLat)
                                        intent.putExtra("toWhere", toWhere)
                                        intent.putExtra("tel", tel)
                                        startActivity(intent)
                                    }
                                })
                                mRecyclerView!!.setAdapter(adapter)
                            }
                        }
                    }
                })
            }

        })
    }

    override fun setOnClickListener() {
        findViewById<View>(R.id.back_layout).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val bundle = Bundle()
        when (v!!.getId()) {
            // back_layout is the only id handled; clicks on any other view do nothing.
            R.id.back_layout -> finish()
        }
    }

    override fun findViewsById() {
        titleText = findViewById<View>(R.id.title_text) as TextView
        titleText.setText("约车")
        initRcyView()
        // getProviderResult reads providerInfoOb, so this registration must have run before the
        // first onResume.
        providerInfoOb = RxBus.getInstance().register(1217)
    }

    private fun initRcyView() {
        mRecyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        mLayoutManager = LinearLayoutManager(this)
        mRecyclerView!!.setLayoutManager(mLayoutManager)
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter content
        // changes.
        mRecyclerView!!.setHasFixedSize(true)
    }

    override fun getRootLayoutId(): Int
        = R.layout.activity_date_car
}
