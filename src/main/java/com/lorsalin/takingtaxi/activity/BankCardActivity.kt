/*
 * Shows the user's bank cards fetched over the socket connection and lets them add a card, delete
 * one, or, when started with type 2, choose the card to use. Each onResume asks the socket manager
 * for the list and shows a progress dialog. The reply comes back on an RxBus channel, is handled
 * on the UI thread, closes the dialog and rebuilds the adapter. A delete goes through a bottom
 * dialog: the tapped row is kept in flag, and the delete reply removes that row. The channels are
 * registered in initWidget and unregistered in onDestroy.
 */
package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.BankCardAdapter
import com.lorsalin.takingtaxi.adapter.SlideAdapter
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.Utils
import com.lorsalin.takingtaxi.view.ListViewCompat
import com.lorsalin.takingtaxi.view.SlideView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.BankCardlist
import com.lorsalin.takingtaxi.vo.ContentBankCardlist
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.MessageItem
import io.reactivex.Observable

class BankCardActivity : BaseActivity(), AdapterView.OnItemClickListener {

    private var mMessageItems: ArrayList<MessageItem>? = null
    private var mListView: ListViewCompat? = null
    private var mTitleView: TitleView? = null
    /**
     * Read from the "type" intent extra, defaulting to 0; only the value 2 lets a tap on a card
     * send the set-used-card request.
     */
    private var type = 0
    /**
     * Null until the first successful list reply; the adapter positions passed to the delete and
     * check callbacks index into it.
     */
    private var mList: List<BankCardlist>? = null
    /**
     * Assigned in initWidget before result() subscribes; touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectCardOb: Observable<Any>
    private lateinit var deleteCardOb: Observable<Any>
    private lateinit var setUseredCardOb: Observable<Any>
    private lateinit var mAdapter: BankCardAdapter
    private lateinit var tv: TextView

    /**
     * Only logs; delete and select actions reach this screen through the adapter callbacks
     * instead.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Logger.e("4444444444444444 = " + position)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_bank_card
    }

    override fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mListView = findViewById<View>(R.id.bank_card_listView) as ListViewCompat
        tv = findViewById<View>(R.id.tv) as TextView
    }

    override fun initWidget() {
        super.initWidget()
        type = intent.getIntExtra("type", 0)
        // socket message ids: get bank cards, delete bank card, set used card
        selectCardOb = RxBus.getInstance().register<Any>(1027)
        deleteCardOb = RxBus.getInstance().register<Any>(1029)
        setUseredCardOb = RxBus.getInstance().register<Any>(1033)

        mTitleView!!.setTitle(getString(R.string.text_bank_card))
        mTitleView!!.setRightImg(R.mipmap.add)

        // Must run after the three register calls above, since it subscribes to the observables
        // they return.
        result()
        mTitleView!!.setRightImg(R.mipmap.jiahao)
    }

    private fun result() {
        selectCardOb.subscribe { o ->
            val contentBankCardlist = o as ContentBankCardlist
            Logger.e("code = " + contentBankCardlist.code)
            // The bus may deliver on a background thread, so all view changes are posted to the UI
            // thread.
            runOnUiThread {
                closeProgressDialog()
                val code = contentBankCardlist.code
                // A null or non-zero code still closes the progress dialog but keeps the previous
                // list and adapter.
                if (code != null && code == 0) {
                    mList = contentBankCardlist.content
                    // An empty list hides the ListView and shows the tv placeholder instead.
                    if (mList!!.size > 0) {
                        tv.visibility = View.GONE
                        mListView!!.visibility = View.VISIBLE
                    } else {
                        mListView!!.visibility = View.GONE
                        tv.visibility = View.VISIBLE
                    }
                    // A new adapter is built on every reply, so a position held in flag refers to
                    // the most recent list.
                    mAdapter = BankCardAdapter(this@BankCardActivity, mList, type, object : BankCardAdapter.DelOnClickListener {
                        override fun delOnClick(position: Int) {
                            selectDialog(position)
                            // Set as soon as the dialog opens, so the delete reply later removes
                            // the same row that deleteCard sent.
                            flag = position
                        }
                    })
                    mListView!!.adapter = mAdapter
                    if (type == 2) {
                        mAdapter.setCheckOnClickListener(object : BankCardAdapter.CheckOnClickListener {
                            override fun checkOnClick(position: Int) {
                                Logger.e("1111")
                                if (type == 2) {
                                    Logger.e("2222")
                                    // Sends the cardId of the tapped row; the outcome arrives on
                                    // the set-used-card channel.
                                    MainActivity2.getInstance()!!.socketManager.setUseredCard(mList!![position].cardId)
                                }
                            }
                        })
                    }
                }
            }
        }

        deleteCardOb.subscribe { o ->
            val contentBankCardlist = o as ContentVo
            Logger.e("code = " + contentBankCardlist.code)
            runOnUiThread {
                if (contentBankCardlist.code == 0) {
                    // Removes the row recorded in flag from the adapter, and the server's content
                    // text is shown as a toast.
                    mAdapter.removeItem(flag)
                    showToast("${contentBankCardlist.content}")
                }
            }
        }

        setUseredCardOb.subscribe { o ->
            val contentBankCardlist = o as ContentVo
            Logger.e("code = " + contentBankCardlist.code)
            runOnUiThread {
                if (contentBankCardlist.code == 0) {
                    // Once the server accepts the chosen card, the screen closes and returns to
                    // its caller.
                    finish()
                }
            }
        }
    }

    private fun deleteCard(position: Int) {
        // Requires mList to be loaded; position comes from the adapter built on that list.
        MainActivity2.getInstance()!!.socketManager.deleteCard(mList!![position].cardId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters with the same ids and observable instances that were registered in
        // initWidget.
        RxBus.getInstance().unRegister(1027, selectCardOb)
        RxBus.getInstance().unRegister(1029, deleteCardOb)
        RxBus.getInstance().unRegister(1033, setUseredCardOb)
    }

    override fun onResume() {
        super.onResume()
        // Requests a fresh list on every resume, so a card added in AddCardActivity appears on
        // return.
        MainActivity2.getInstance()!!.socketManager.selectBankList()
        showProgressDialog("", true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Stays -1 until a row's delete button is tapped.
     */
    private var flag = -1


    private fun TestBankList() {
        // Builds three fixed sample rows and shows them through SlideAdapter, not the socket data.
        mMessageItems = ArrayList()
        for (i in 0..2) {
            val item = MessageItem()
            if (i == 0) {
                item.iconRes = R.mipmap.ic_launcher
                item.title = "中国建设银行"
                item.msg = "储蓄卡"
                item.time = "**** **** **** 1494"
            } else if (i == 1) {
                item.iconRes = R.mipmap.ic_launcher
                item.title = "招商银行"
                item.msg = "储蓄卡"
                item.time = "**** **** **** 9876"
            } else {
                item.iconRes = R.mipmap.ic_launcher
                item.title = "平安银行"
                item.msg = "储蓄卡"
                item.time = "**** **** **** 9876"
            }
            mMessageItems!!.add(item)
        }

        // set MessageItemAdapter
        mListView!!.adapter = SlideAdapter(this, mMessageItems)
    }

    private var mLastSlideViewWithStatusOn: SlideView? = null


    override fun setOnClickListener() {

        mTitleView!!.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                // Caps the list at three cards. While mList is still null, size is null and not 3,
                // so the add screen opens.
                if (mList?.size == 3) {
                    showToast("最多只能添加3张银行卡")
                } else {
                    startActivity(AddCardActivity::class.java)
                }

            }
        })
    }

    fun selectDialog(position: Int) {
        val bottomDialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null)
        bottomDialog.setContentView(contentView)
        val params = contentView.layoutParams
        // Widens the dialog to the screen width less 16dp, converted to pixels by Utils.dp2px.
        params.width = resources.displayMetrics.widthPixels - Utils.dp2px(this, 16f)
        contentView.layoutParams = params
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
        bottomDialog.show()

        // This button confirms the delete: it sends the request, then closes the dialog. The
        // cancel button below only closes the dialog.
        contentView.findViewById<View>(R.id.XiCe_pickPhoto).setOnClickListener {
            deleteCard(position)
            bottomDialog.dismiss()
        }

        contentView.findViewById<View>(R.id.cancel_TextView).setOnClickListener {
            bottomDialog.dismiss()
        }
    }
}
