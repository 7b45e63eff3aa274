/*
 * Shows a paged list of wallet bills that are fetched over the socket manager. initWidget
 * registers a bus subscription and then requests page 0. Every request, whether from startup or
 * from a pull gesture, gets its reply asynchronously on the bus, and onResults handles it.
 * onResults replaces or extends billList depending on the shared page counter. It reads page when
 * the reply arrives, so it assumes page still holds the index of the request being answered. The
 * subscription is released in onDestroy.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.widget.ListView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.MyAdapter
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.StringUtils
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.utils.TimeUtil
import com.lorsalin.takingtaxi.view.PullToRefreshBase
import com.lorsalin.takingtaxi.view.PullToRefreshListView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.Bill
import com.lorsalin.takingtaxi.vo.ContentBillList

import io.reactivex.Observable

/**
 * 财务详情界面
 */
class WalletDetailsActivity : BaseActivity() {
    /**
     * Container of the list. It is hidden when the first page comes back empty, and mTvNo is shown
     * in its place.
     */
    private lateinit var rl_list: RelativeLayout
    private lateinit var mListView: PullToRefreshListView
    private lateinit var mTvNo: LinearLayout
    private lateinit var mTitleView: TitleView
    /**
     * Created on the first non-empty page 0 reply and reused afterwards. Later replies only push
     * billList into it through setData.
     */
    var adapter: MyAdapter<Bill>? = null
    /**
     * Rows gathered across all loaded pages. The adapter reads each row from here by position.
     */
    public val billList = ArrayList<Bill>()
    private lateinit var billOb:Observable<Any>
    /**
     * Index of the last requested page. A value of 0 means replies replace the list, and higher
     * values mean replies are appended.
     */
    var page = 0

    override fun setOnClickListener() {

    }

    override fun initWidget() {
        super.initWidget()
        mTitleView.setTitle(getString(R.string.text_wallet_details))
        initView()
        // 1026: bill list message id
        billOb= RxBus.getInstance().register(1026)
        onResults()
        // The page is requested once the bus subscription exists; the reply is handled by onResults.
        MainActivity2.getInstance()!!.socketManager.selectBillList(page)
        showProgressDialog("", true)
    }
    private fun initView() {
        // Turns on the pull-up gesture that loads the next page.
        mListView.pullLoadEnabled = true
        StringUtils.showLastPullTime("walletdetail", mListView)
        mListView.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
               StringUtils.showLastPullTime("walletdetail", mListView)
                // Resetting to 0 makes the next reply replace billList instead of appending to it.
                page = 0
                MainActivity2.getInstance()!!.socketManager.selectBillList(page)
                showProgressDialog("", true)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // Incremented before the request, so page already holds the new index when the
                // reply is handled. No progress dialog is shown on this path.
                page++
                MainActivity2.getInstance()!!.socketManager.selectBillList(page)
            }
        })
    }

    private fun onResults() {
        // Each emission is cast to ContentBillList. UI work is posted with runOnUiThread rather
        // than done directly in the callback.
        billOb.subscribe { billContent ->
            val list = billContent as ContentBillList
            val content = list.content
            // A null content still closes the progress dialog and ends both pull animations, and
            // the list stays untouched.
            if(content==null){
                runOnUiThread {
                    closeProgressDialog()
                    mListView.onPullDownRefreshComplete()
                    mListView.onPullUpRefreshComplete()
                }
                return@subscribe
            }
            Logger.e(Thread.currentThread().name+"---"+billList.toString())
            runOnUiThread {
                closeProgressDialog()
                // Page 0 clears the list and refills it from this reply. For example, after pages
                // 0 and 1 are loaded, a pull-down sets page to 0, and its reply drops the rows of
                // both earlier pages.
                if(page==0) {
                    billList.clear()
                    if (content.size > 0) {
                        billList.addAll(content)
                        if (adapter == null) {
                            adapter = object : MyAdapter<Bill>(billList,R.layout.wallet_details_item) {
                                override fun bindView(position: Int, holder: ViewHolder, obj: Bill?) {
                                    // Rows are read from billList by position; the obj argument is
                                    // not used.
                                    val bill = billList[position]
                                    var img: Int = R.mipmap.travel
                                    var type: String = ""
                                    var typePrefix: String = "+"
                                    val billType = bill.billType
                                    // Maps billType to a label, a sign and an icon. Types 5, 7,
                                    // 11, 12, 13 and 14 keep the travel icon. Unlisted types get
                                    // the wallet icon, an empty label and the default "+" prefix.
                                    when (billType) {
                                        0 -> {
                                            type = "未知"
                                            typePrefix = "- "
                                            img = R.mipmap.wallet
                                        }
                                        2 -> {
                                            type = "提现"
                                            typePrefix = "- "
                                            img = R.mipmap.wallet
                                        }
                                        5 -> {
                                            type = "组团付费"
                                            typePrefix = "- "
                                        }
                                        7 -> {
                                            type = "组团收费"
                                            typePrefix = "+ "
                                        }
                                        11 -> {
                                            type = "删除印象标签"
                                            typePrefix = "- "
                                        }
                                        12 -> {
                                            type = "购买普通类型的同路圈子"
                                            typePrefix = "- "
                                        }
                                        13 -> {
                                            type = "购买高级类型的同路圈子"
                                            typePrefix = "- "
                                        }
                                        14 -> {
                                            type = "升级为高级同路圈子"
                                            typePrefix = "- "
                                        }
                                        else -> {
                                            img = R.mipmap.wallet
                                        }

                                    }
                                    holder.setImageResource(R.id.wallet_details_icon, img);
                                    holder.setText(R.id.wallet_details_billType, type);
                                    holder.setText(R.id.wallet_details_time, TimeUtil.getDateTime(bill.time!!.toLong()));
                                    // The amount is divided by 100 for display. For example,
                                    // billType 7 with amount 1250 shows "+ 12.5".
                                    holder.setText(R.id.wallet_details_money, typePrefix + (bill.amount.toDouble() / 100).toString());
                                    // Only the exact "+ " prefix gets the green color. The else
                                    // branch keeps the default "+" with no space, so unlisted
                                    // types are shown in #333333.
                                    if (typePrefix == "+ ") {
                                        holder.setTextColor(R.id.wallet_details_money, "#15D075")
                                    } else {
                                        holder.setTextColor(R.id.wallet_details_money, "#333333")
                                    }

                                }
                            }
                            val lv = mListView.refreshableView as ListView
                            lv.adapter = adapter
                        } else {
                            adapter!!.setData(billList)
                        }
                    } else {
                        // An empty first page hides the list container and shows the empty-state
                        // view.
                        rl_list.visibility = View.GONE
                        mTvNo.visibility = View.VISIBLE
                    }
                }else{
                    // Later pages append non-empty results to billList. An empty page adds nothing
                    // and shows a toast instead.
                    if(content.size>0){
                        billList.addAll(content)
                        adapter!!.setData(billList)
                    }else{
                        T.showMine("暂无更多数据")
                    }
                }
                // Both completion calls run on every non-null reply, since either gesture may have
                // started the request.
                mListView.onPullDownRefreshComplete()
                mListView.onPullUpRefreshComplete()
            }
        }
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mListView = findViewById(R.id.wallet_details_listView) as PullToRefreshListView
        mTvNo = findViewById(R.id.tv_no) as LinearLayout
        rl_list = findViewById(R.id.rl_list) as RelativeLayout

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters with the same id and Observable that initWidget registered.
        RxBus.getInstance().unRegister(1026,billOb)
    }
    override fun getRootLayoutId(): Int {
        return R.layout.activity_wallet_details
    }

}
