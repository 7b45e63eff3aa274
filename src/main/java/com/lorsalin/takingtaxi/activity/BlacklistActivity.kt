/*
 * Shows the user's blacklist in a pull-to-refresh list and loads pages through the socket manager,
 * filling the list as replies arrive on the RxBus. A request sets page and the loading flag.
 * Replies on keys 1111 and 1215 go to one consumer, which on the UI thread clears the flag,
 * replaces the list for page 0 or appends for later pages, and ends both refresh animations.
 * Tapping a row opens a bottom dialog that asks the socket manager to delete that entry. The reply
 * on key 1216 reloads from page 0 when its code is 0. The three bus subscriptions are made in
 * initWidget and released in onDestroy under the same keys.
 */
package com.lorsalin.takingtaxi.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.BlackAdapter
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.Utils
import com.lorsalin.takingtaxi.view.PullToRefreshBase
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.Blacklist
import com.lorsalin.takingtaxi.vo.ContentBlacklist
import com.lorsalin.takingtaxi.vo.ContentVo

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class BlacklistActivity : BaseActivity() {
    private lateinit var rl_list: RelativeLayout
    private lateinit var rl_no: RelativeLayout
    private var flag = -1
    var mAdapter: BlackAdapter? = null
    val blacklist = ArrayList<Blacklist>()
    /**
     * Zero-based page last requested; onResults reads it when a reply arrives to choose between
     * replacing the list (0) and appending to it.
     */
    var page = 0
    /**
     * True from sending a request until its reply is handled; while true a pull-up ends at once
     * without asking for another page.
     */
    private var loading = false
    private lateinit var mTitleView: TitleView
    private lateinit var mListview: PullToRefreshListView
    private lateinit var mTvNo: TextView
    private lateinit var blackOb: Observable<Any>
    private lateinit var removeBlackOb: Observable<Any>
    private lateinit var pullBlackOb: Observable<Any>

    /**
     * initView reads mListview, so findViewsById must already have assigned the lateinit views, or
     * the access throws.
     */
    public override fun initWidget() {
        super.initWidget()
        initView()
        blackOb = RxBus.getInstance().register(1111)
        // The pulls ask with selectBlacklist, whose reply comes on 1215.
        pullBlackOb = RxBus.getInstance().register(1215)
        removeBlackOb = RxBus.getInstance().register(1216)
        // The consumers are attached before the first request is sent below.
        onResults()
        removeResults()
        mTitleView.setTitle(getString(R.string.text_blacklist))
        // Set before the first request so a pull-up during the initial load sends nothing.
        loading = true
        MainActivity2.getInstance()!!.socketManager.findBlack(page)
        showProgressDialog("", true)
    }

    private fun initView() {
        mListview.setPullLoadEnabled(true)
        StringUtils.showLastPullTime("blacklist", mListview)
        mListview.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                StringUtils.showLastPullTime("blacklist", mListview)
                // Resetting to the first page makes the reply replace the whole list rather than
                // append to it.
                page = 0
                loading = true
                MainActivity2.getInstance()!!.socketManager.selectBlacklist(page)
                showProgressDialog("", true)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // While a request is outstanding, only the pull-up animation is ended, so page is
                // not advanced twice for one reply.
                if (loading) {
                    mListview.onPullUpRefreshComplete()
                    return
                }
                // For example, after page 0 is shown, the first pull-up asks for page 1 and its
                // reply is appended.
                page++
                loading = true
                MainActivity2.getInstance()!!.socketManager.selectBlacklist(page)
            }
        })
    }

    /**
     * @Desc: 移除黑名单的结果
     */
    @SuppressLint("CheckResult")
    private fun removeResults() {
        // The cast expects a ContentVo, and all UI work is moved onto the main thread.
        removeBlackOb.subscribe { `object` ->
            val contentVo = `object` as ContentVo
            this@BlacklistActivity.runOnUiThread {
                if (contentVo.code == 0) {
                    // Code 0 means the removal succeeded: reload from the first page and
                    // post event 9. The toast shows in every case.
                    page = 0
                    loading = true
                    MainActivity2.getInstance()!!.socketManager.findBlack(page)
                    RxBus1.get().post(PaySuccessEvent(9))
                }
                showToast(contentVo.content.toString())
            }
        }
    }

    /**
     * @Desc: 查询黑名单的结果
     */
    private fun onResults() {
        // One consumer serves both query observables, so the initial load and the pulls share the
        // same page and loading handling.
        val onResult = Consumer<Any> { `object` ->
            val result = (`object` as ContentBlacklist).content!!.toMutableList()
            this@BlacklistActivity.runOnUiThread {
                this@BlacklistActivity.closeProgressDialog()
                loading = false
                // Example: page 0 with 3 entries clears and fills 3 rows; page 1 with 2 entries
                // appends to make 5; an empty later page leaves the 5 rows unchanged.
                if (page == 0) {
                    blacklist.clear()
                    if (result.isNotEmpty()) {
                        blacklist.addAll(result)
                        // The adapter is created on the first non-empty page 0 and afterwards
                        // reused through setData with the same backing list.
                        if (mAdapter == null) {
                            mAdapter = BlackAdapter(this@BlacklistActivity, blacklist, object : BlackAdapter.RemoveOnClickListener {
                                override fun removeOnClick(position: Int) {
                                    flag = position
                                }
                            })
                            mListview.refreshableView.adapter = mAdapter
                        } else {
                            mAdapter!!.setData(blacklist)
                        }
                    } else {
                        rl_list.visibility = View.GONE
                        rl_no.visibility = View.VISIBLE
                    }
                } else {
                    if (result.isNotEmpty()) {
                        blacklist.addAll(result)
                        mAdapter!!.setData(blacklist)
                    } else {
                        T.showMine("暂无更多数据")
                    }
                }
                // Both completions are called because the reply may answer either pull direction
                // or the initial load.
                mListview.onPullDownRefreshComplete()
                mListview.onPullUpRefreshComplete()
            }
        }
        blackOb.subscribe(onResult)
        pullBlackOb.subscribe(onResult)
    }


    override fun setOnClickListener() {
        // The click position i is used directly as the index into blacklist in selectDialog.
        mListview.refreshableView.onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, i, l ->
                    selectDialog(i)
                }
    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mListview = findViewById<View>(R.id.blacklist_listView) as PullToRefreshListView
        mTvNo = findViewById<View>(R.id.tv_no) as TextView
        rl_list = findViewById<View>(R.id.rl_list) as RelativeLayout
        rl_no = findViewById<View>(R.id.rl_no) as RelativeLayout
    }

    public override fun getRootLayoutId(): Int {
        return R.layout.activity_blacklist
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each observable is released under the same key it was registered with in initWidget.
        RxBus.getInstance().unRegister(1111, blackOb)
        RxBus.getInstance().unRegister(1215, pullBlackOb)
        RxBus.getInstance().unRegister(1216, removeBlackOb)
    }

    /**
     * Opens a bottom dialog offering to remove the entry at position, which is read from blacklist
     * when the dialog opens.
     */
    fun selectDialog(position: Int) {
        val bottomDialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null)
        val XiCe_pickPhoto = contentView.findViewById<View>(R.id.XiCe_pickPhoto) as TextView
        val black = blacklist[position]
        XiCe_pickPhoto.text = "把" + black.nickName + "从黑名单中移除"
        bottomDialog.setContentView(contentView)
        // Read after setContentView, which attaches the inflated view and gives it layout params;
        // the width is the screen width less 16 dp.
        val params = contentView.layoutParams
        params.width = resources.displayMetrics.widthPixels - Utils.dp2px(this, 16f)
        contentView.layoutParams = params
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
        bottomDialog.show()
        XiCe_pickPhoto.setOnClickListener {
            // The entry is the one named when the dialog opened.
            MainActivity2.getInstance()!!.socketManager.delelteBlacklist(black.id)
            bottomDialog.dismiss()
        }
        contentView.findViewById<View>(R.id.cancel_TextView).setOnClickListener {
            bottomDialog.dismiss()
        }
    }
}
