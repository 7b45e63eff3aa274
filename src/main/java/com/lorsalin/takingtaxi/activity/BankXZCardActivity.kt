/*
 * Shows the user's bank cards, which are fetched and changed over the MinaSocketManager
 * connection. onResume asks for the card list and shows a progress dialog. The reply comes back on
 * an RxBus observable, and result() turns it into a BankCardAdapter on the UI thread. Tapping an
 * item's delete callback posts that card's bank name, card type and number as event 36 through
 * EventBusUtil and closes the screen. When type is 2, the check callback asks the server to set
 * the card, and a code-0 reply also finishes. The three observables are registered in initWidget
 * and unregistered in onDestroy.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.BankCardAdapter
import com.lorsalin.takingtaxi.adapter.SlideAdapter
import com.lorsalin.takingtaxi.socket.MinaSocketManager
import com.lorsalin.takingtaxi.utils.EventBusUtil
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.view.ListViewCompat
import com.lorsalin.takingtaxi.view.SlideView
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.view.UpvoteDialog
import com.lorsalin.takingtaxi.vo.BankCardlist
import com.lorsalin.takingtaxi.vo.ContentBankCardlist
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.MessageItem

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.ArrayList

class BankXZCardActivity : BaseActivity(), AdapterView.OnItemClickListener {

    private var mListView: ListViewCompat? = null
    private var mMessageItems: ArrayList<MessageItem>? = null
    private var mLastSlideViewWithStatusOn: SlideView? = null
    private var mTitleView : TitleView? = null
    lateinit private var tv : TextView
    lateinit private var mAdapter: BankCardAdapter
    /**
     * Holds the list from the latest code-0 reply. Positions from adapter callbacks index into it,
     * and the add button reads its size.
     */
    private var mList:List<BankCardlist>? = null
    /**
     * Read from the "type" intent extra and defaults to 0. Only the value 2 installs the check
     * listener.
     */
    private var type = 0

    /**
     * These are assigned in initWidget by registering codes 1027, 1029 and 1033, and result()
     * subscribes to them afterwards.
     */
    private lateinit var selectCardOb: Observable<Any>
    private lateinit var deleteCardOb: Observable<Any>
    private lateinit var setUseredCardOb: Observable<Any>

    /**
     * The adapter index removed when a delete reply has code 0. It starts at -1.
     */
    private var flag = -1
    private var selectPosition = -1


    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Logger.e("4444444444444444 = " + position)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each unRegister pairs a code with the exact observable that register returned for it in
        // initWidget.
        RxBus.getInstance().unRegister(1027, selectCardOb)
        RxBus.getInstance().unRegister(1029, deleteCardOb)
        RxBus.getInstance().unRegister(1033, setUseredCardOb)
    }

    override fun initWidget() {
        super.initWidget()
        // Read before result() runs, so the adapter and the check listener both see the final
        // value.
        type = intent.getIntExtra("type",0)
        selectCardOb = RxBus.getInstance().register(1027)
        deleteCardOb  = RxBus.getInstance().register(1029)
        setUseredCardOb = RxBus.getInstance().register(1033)
        mTitleView!!.setTitle(getString(R.string.text_bank_card))
        mTitleView!!.setRightImg(R.mipmap.add)
        // Must come after the three register calls. Calling it earlier would read uninitialized
        // lateinit observables and throw UninitializedPropertyAccessException.
        result()
        mTitleView!!.setRightImg(R.mipmap.jiahao)
    }


    private fun result() {
        selectCardOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                // The cast throws ClassCastException if anything other than a ContentBankCardlist
                // is posted on this code.
                var t = o as ContentBankCardlist
                Logger.e("code = " + t.code)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // Closes the dialog opened in onResume whatever the reply code is.
                        closeProgressDialog()
                        val code = t.code
                        // Only code 0 replaces mList; a null or nonzero code leaves the list and
                        // views as they were. For example, an empty content list hides the
                        // ListView and shows tv instead.
                        if (code != null && code == 0) {
                            mList = t.content
                            if (mList!!.size > 0) {
                                tv.visibility = View.GONE
                                mListView!!.visibility = View.VISIBLE
                            } else {
                                mListView!!.visibility = View.GONE
                                tv.visibility = View.VISIBLE
                            }

                            // A new adapter is built on every reply, so each refresh from onResume
                            // replaces the previous one.
                            mAdapter = BankCardAdapter(this@BankXZCardActivity, mList,type, object : BankCardAdapter.DelOnClickListener {
                                override fun delOnClick(position: Int) {
                                    val bundle = Bundle()
                                    bundle.putString("bankName", mList!![position].bankName)
                                    bundle.putString("cardType", mList!![position].cardType)
                                    bundle.putString("cardNo", mList!![position].cardNo)
                                    EventBusUtil.postEvent(36,bundle)
                                    // The selected card leaves only through event 36, so finishing
                                    // right away returns to the screen that receives it.
                                    finish()
                                }
                            })
                            mListView!!.setAdapter(mAdapter)
                            if(type == 2){
                                mAdapter.setCheckOnClickListener(object : BankCardAdapter.CheckOnClickListener{
                                    override fun checkOnClick(position: Int) {
                                        Logger.e("1111")
                                        if(type == 2){
                                            Logger.e("2222")
                                            // getInstance()!! throws NullPointerException when no
                                            // MainActivity2 instance exists. The result arrives
                                            // later on code 1033.
                                            var socketManager : MinaSocketManager =MainActivity2.getInstance()!!.getSocketManager();
                                            socketManager.setUseredCard(mList!![position].cardId)
                                        }
                                    }

                                })
                            }
                        }
                    }
                })
            }
        })

        deleteCardOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                var vo = o as ContentVo
                Logger.e("code = " + vo.code)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // On success the item at flag is removed and a dialog is shown. It is
                        // dismissed 1500 ms later by a Handler created here on the UI thread.
                        if (vo.code == 0) {
                            mAdapter.removeItem(flag)
                            val builder = UpvoteDialog.Builder(this@BankXZCardActivity)
                            builder.setContent("删除成功")
                            builder.setResId(R.mipmap.del_card_success)
                            builder.create().show()
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    builder.setDismiss()
                                }
                            }, 1500L)
                        }
                    }
                })
            }
        })

        setUseredCardOb.subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                var vo = o as ContentVo
                Logger.e("code = " + vo.code)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // Only code 0 closes the screen; any other code leaves it open.
                        if (vo.code == 0) {
                            finish()
                        }
                    }
                })
            }
        })
    }


    /**
     * Sends a delete request for the card at position. The reply arrives on code 1029.
     */
    private fun deleteCard(position : Int){
        var socketManager : MinaSocketManager =MainActivity2.getInstance()!!.getSocketManager();
        socketManager.deleteCard(mList!![position].cardId)
    }

    /**
     * Runs every time the screen comes back, for example from AddCardActivity, so the list is
     * fetched again. The progress dialog stays up until the code-1027 reply closes it.
     */
    override fun onResume() {
        super.onResume()
        var socketManager : MinaSocketManager =MainActivity2.getInstance()!!.getSocketManager();
        socketManager.selectBankList()
        showProgressDialog("",true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Fills the ListView with three fixed sample items through SlideAdapter instead of server
     * data.
     */
    private fun TestBankList() {
        mMessageItems = ArrayList<MessageItem>()
        // 测试数据
        for (i in 0..2) {
            val item = MessageItem()
            when {
                i == 0 -> {
                    item.iconRes = R.mipmap.ic_launcher;
                    item.title = "中国建设银行";
                    item.msg = "储蓄卡";
                    item.time = "**** **** **** 1494";

                }
                i == 1 -> {
                    item.iconRes = R.mipmap.ic_launcher;
                    item.title = "招商银行";
                    item.msg = "储蓄卡";
                    item.time = "**** **** **** 9876";
                }
                else -> {
                    item.iconRes = R.mipmap.ic_launcher;
                    item.title = "平安银行";
                    item.msg = "储蓄卡";
                    item.time = "**** **** **** 9876";
                }
            }

            mMessageItems!!.add(item)
        }
        mListView!!.adapter = SlideAdapter(this, mMessageItems)

    }

    override fun setOnClickListener() {
        mTitleView!!.setClickRightImg(object : TitleView.OnRightImgClickListener {
            override fun OnRightImgClick() {
                // Before the first reply mList is null, so the size check is null, not 3, and
                // adding is allowed. Only a list of exactly 3 shows the limit toast.
                if(mList?.size == 3){
                    showToast("最多只能添加3张银行卡")
                }else{
                    startActivity(AddCardActivity::class.java)
                }
            }

        })
    }

    /**
     * These views must be found before initWidget, which dereferences mTitleView with !!.
     */
    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView) as TitleView
        mListView = findViewById(R.id.bank_card_listView) as ListViewCompat
        tv = findViewById(R.id.tv) as TextView

    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_bank_card;
    }


}
