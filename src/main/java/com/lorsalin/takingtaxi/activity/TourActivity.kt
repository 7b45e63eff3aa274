/*
 * Shows a paged tour list in a pull-to-refresh list view. Pages are requested through
 * MainActivity2's socketManager.selectTour, and replies arrive on RxBus code 1030. The page field
 * is shared by both sides: pulling down resets it to 0, pulling up increments it before asking,
 * and a failed reply steps it back. A reply for page 0 replaces the list, and later pages append
 * to it. The bus registration is dropped in onDestroy.
 */
package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.NewTourAdapter
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.view.PullToRefreshBase
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.ContentTour
import com.lorsalin.takingtaxi.vo.Tour
import io.reactivex.Observable

class TourActivity : BaseActivity() {
    /**
     * Single backing list handed to NewTourAdapter; page 0 replies clear it, and later pages
     * append to it.
     */
    private val datas = ArrayList<Tour>()
    private var newTourAdapter: NewTourAdapter?= null
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Zero-based index of the last requested page; the reply handler reads it to choose between
     * replacing and appending.
     */
    private var page = 0
    /**
     * Registered in initWidget and unregistered in onDestroy with the same instance.
     */
    private lateinit var getTourListOb:Observable<Any>

    private lateinit var mTvOrder: TextView
    private lateinit var mTvNo: LinearLayout
    private lateinit var rl_list:RelativeLayout
    private lateinit var mListview: PullToRefreshListView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mTitleView: TitleView

    override fun initWidget() {
        super.initWidget()
        // Must precede result(), which subscribes to this lateinit field and would throw if it
        // were unset.
        getTourListOb = RxBus.getInstance().register(1030)
        // Subscribed before the first request, so a quick reply is not lost.
        result()

        mTitleView.setTitle(getString(R.string.text_tour))

        initView()

        val instance = MainActivity2.getInstance()!!
        instance.socketManager.selectTour(page)
        showProgressDialog("",true)
    }

    private fun initView() {
        mListview.setPullLoadEnabled(true)
        StringUtils.showLastPullTime("tourlist", mListview)
        mListview.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                //更新上次刷新时间
                StringUtils.showLastPullTime("tourlist", mListview)
                // Resetting to 0 makes the reply replace the list instead of appending to it.
                page = 0
                val instance = MainActivity2.getInstance()!!
                instance.socketManager.selectTour(page)
                showProgressDialog("",true)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                val instance = MainActivity2.getInstance()!!
                // The prefix increment means the field already holds the requested page when the
                // reply arrives; for example, from 0 it requests 1.
                instance.socketManager.selectTour(++page)
            }
        })
    }

    private fun initRecycView() {
        mLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.setHasFixedSize(true)
    }

    @SuppressLint("CheckResult")
    private fun result() {
        getTourListOb.subscribe( { t ->
            Logger.e("code ========================== ")
            val tour = t as ContentTour
                runOnUiThread {
                closeProgressDialog()
                val code = tour.code
                // A null or non-zero code, or null content, resets the pull indicators and
                // steps back a pulled-up page before returning early.
                val rowsBeans = tour.content
                if (code == null || code != 0 || rowsBeans == null) {
                    // For example, a failed request for page 3 leaves page at 2, so the next
                    // pull-up asks for 3 again.
                    if (page > 0) page--
                    mListview.onPullDownRefreshComplete()
                    mListview.onPullUpRefreshComplete()
                    return@runOnUiThread
                }
                // First page: the list is rebuilt; the adapter is created on the first non-empty
                // reply and reused afterwards.
                if (page == 0) {
                    datas.clear()
                    if (rowsBeans.size > 0) {
                        datas.addAll(rowsBeans)
                        if (newTourAdapter == null) {
                            newTourAdapter = NewTourAdapter(this@TourActivity, datas)
                            mListview.refreshableView.adapter = newTourAdapter
                        } else {
                            newTourAdapter!!.setData(datas)
                        }
                    } else {
                        // An empty first page hides the order header and the list container and
                        // shows the tv_no layout.
                        mTvOrder.visibility=View.GONE
                        mTvNo.visibility=View.VISIBLE
                        rl_list.visibility=View.GONE
                    }
                } else {
                    // Later pages append; newTourAdapter!! relies on an earlier non-empty page 0
                    // having created the adapter.
                    if (rowsBeans.size > 0) {
                        datas.addAll(rowsBeans)
                        newTourAdapter!!.setData(datas)
                    } else {
                        // An empty later page only shows a no-more-data notice and keeps page at
                        // its incremented value.
                        T.showMine("暂无更多数据")
                    }
                }
                // Both indicators are cleared after every accepted reply, whichever pull started
                // it.
                mListview.onPullDownRefreshComplete()
                mListview.onPullUpRefreshComplete()

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes the same observable that initWidget registered, so RxBus can remove this
        // subscriber.
        RxBus.getInstance().unRegister(1030,getTourListOb)
    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mRecyclerView = findViewById<View>(R.id.tour_recyclerView) as RecyclerView
        mListview = findViewById<View>(R.id.listview) as PullToRefreshListView
        mTvOrder = findViewById<View>(R.id.tv_order) as TextView
        mTvNo = findViewById<View>(R.id.tv_no) as LinearLayout
        rl_list = findViewById<View>(R.id.rl_list) as RelativeLayout
    }

    override fun getRootLayoutId(): Int = R.layout.activity_tour

    override fun setOnClickListener() {
    }
}
