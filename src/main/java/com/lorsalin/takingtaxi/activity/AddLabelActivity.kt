/*
 * Lets the user tag another member with labels, drawing on a paged batch of suggested labels and
 * on free text. The screen shows the member's profile from the intent extras and listens on two
 * RxBus channels for socket replies. It sends requests through MainActivity2's socketManager: one
 * for a label batch and one to submit the chosen labels. Suggested picks in labelsView and typed
 * labels are both shown as chips in addLabelView, and the submit button is enabled only while
 * chips exist. initWidget reads labelList and the views, so it needs findViewsById to have run
 * first.
 */
package com.lorsalin.takingtaxi.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.donkingliang.labels.LabelsView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.SoftKeyInputHidWidget
import com.lorsalin.takingtaxi.utils.ViewFindUtils
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.AddLabel
import com.lorsalin.takingtaxi.vo.ContentLabel
import com.lorsalin.takingtaxi.vo.ContentString
import com.lorsalin.takingtaxi.vo.Label
import com.lorsalin.takingtaxi.vo.LabelInfo
import com.lorsalin.takingtaxi.vo.TongluDetail

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class AddLabelActivity : BaseActivity() {
    private var memberId: Int =0
    private lateinit var mTitleView: TitleView
    private lateinit var mBtnAddLabel: Button
    private lateinit var mIvHead: ImageView
    private lateinit var mIvSex: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvUserInfo: TextView
    lateinit var labelsView: LabelsView

    /**
     * 用户选择的标签
     */
    private lateinit var addLabelView: LabelsView
    private lateinit var mTvSignature: TextView
    private lateinit var tongluDetail: TongluDetail
    private lateinit var changeLabelOb: Observable<Any>
    private lateinit var addLabelOb: Observable<Any>
    /**
     * Current batch of suggested labels shown in labelsView; each reply on channel 1115 replaces
     * it.
     */
    var labelList: ArrayList<LabelInfo>? = null
    /**
     * Suggested labels currently picked in labelsView; custom typed labels are never stored here.
     */
    private var addLabelList: ArrayList<LabelInfo>? = null

    /**
     * Batch page requested from the socket; starts at 0 and only grows.
     */
    private  var pageNumber=0
    private lateinit var tv_change: TextView
    /**
     * Chip texts shown in addLabelView, each a label name followed by five spaces and a × mark,
     * for both picked and typed labels.
     */
    private var addLabelListString: ArrayList<String>? = null
    private lateinit var tvAdd: TextView
    private lateinit var rv: RecyclerView
    private lateinit var etLabel:EditText
    override fun getRootLayoutId(): Int {
        return R.layout.activity_add_label
    }

    /**
     * Fills the profile header from the extras and subscribes to both reply channels before
     * sending the first page-0 batch request, so the reply finds a subscriber waiting.
     */
    override fun initWidget() {
        memberId=intent.extras.getInt("memberId")
        tongluDetail=intent.extras.getSerializable("tongluDetail") as TongluDetail
        mBtnAddLabel.isEnabled=false

        GlideUtils.loadSmallPic(this@AddLabelActivity, memberId, mIvHead)
        //昵称
        mTvName.text = tongluDetail.nickName
        //性别
        mIvSex.setImageResource(if (tongluDetail.sex == 0) R.mipmap.sex_girl_bg else R.mipmap.sex_boy_bg)
        //年龄，职业，城市
        mTvUserInfo.text = "${tongluDetail.age ?: ""} ${tongluDetail.job ?: ""} ${tongluDetail.city ?: ""}"
        //签名
        mTvSignature.text = tongluDetail.signature ?: "这家伙很懒，什么都没有留下"

        //1115：换一批标签的结果，1116：添加标签的结果
        changeLabelOb=RxBus.getInstance().register(1115)
        addLabelOb=RxBus.getInstance().register(1116)

        // Replies may arrive off the main thread, so the view update is posted with runOnUiThread.
        changeLabelOb.subscribe(object :Consumer<Any>{
            override fun accept(t: Any) {
                val changeLabel = t as ContentLabel
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // The old list is cleared and then swapped for the reply's content, which
                        // keeps labelList aligned with the positions shown in labelsView.
                        labelList!!.clear();
                        labelList=  changeLabel.content as ArrayList<LabelInfo>?
                        labelsView.setLabels(changeLabel.content,object :LabelsView.LabelTextProvider<LabelInfo>{
                            override fun getLabelText(label: TextView?, position: Int, labelInfo: LabelInfo): String {
                               return labelInfo.name
                            }

                        })
                    }

                })
            }

        })


        // Handles the submit reply: on code 0 the screen closes, and otherwise it stays open so
        // the user can retry.
        addLabelOb.subscribe(object :Consumer<Any>{
            override fun accept(t: Any) {
                val addLabel = t as ContentString
                runOnUiThread(object : Runnable {
                    override fun run() {
                       if (addLabel.code==0)
                       {
                           showToast("添加标签成功")
                           finish()
                       }else{
                           showToast("添加标签失败")
                       }
                    }

                })
            }

        })

        // Initial request for page 0; its answer arrives through the 1115 subscriber above.
        val label = Label(memberId, pageNumber)
        MainActivity2.getInstance()!!.socketManager.setChangeLabel(label)
    }

    /**
     * Creates the three lists and binds every view before any listener can fire.
     */
    override fun findViewsById() {
        SoftKeyInputHidWidget.assistActivity(this);
        addLabelList=ArrayList()
        labelList=ArrayList()
        addLabelListString=ArrayList()
        mTitleView=findViewById(R.id.titleView) as TitleView
        mIvHead = ViewFindUtils.find(window.decorView, R.id.iv_head)
        mIvSex = ViewFindUtils.find(window.decorView, R.id.iv_sex)
        mTvName = ViewFindUtils.find(window.decorView, R.id.tv_name)
        mTvUserInfo = ViewFindUtils.find(window.decorView, R.id.tv_user_info)
        mTvSignature = ViewFindUtils.find(window.decorView, R.id.tv_signature)
        mBtnAddLabel = ViewFindUtils.find(window.decorView, R.id.btn_add_label)
        labelsView = ViewFindUtils.find(window.decorView, R.id.labels)
        tv_change = ViewFindUtils.find(window.decorView, R.id.tv_change)
        addLabelView= ViewFindUtils.find(window.decorView,R.id.add_label)
        tvAdd=ViewFindUtils.find(window.decorView,R.id.tv_add)
        rv= ViewFindUtils.find(window.decorView,R.id.rv)
        etLabel=ViewFindUtils.find(window.decorView,R.id.et_diy_label)
        rv.layoutManager=object :LinearLayoutManager(this){
        }
        // Keeps the picked suggestions in addLabelView in step with labelsView's current
        // selection.
        labelsView.setOnLabelClickListener(object : LabelsView.OnLabelClickListener {
            override fun onLabelClick(label: TextView?, data: Any?, position: Int) {
                // Strips the chips for the previous picks by their exact chip text, so chips for
                // typed labels stay in place.
                for (i in addLabelList!!) {
                    addLabelListString!!.remove(i.name+"     \u00d7")
                }
                addLabelList!!.clear()
                // The suggested chips are rebuilt from the current selection in labelsView, while
                // custom chips are kept.
                addLabelList=labelsView.selectLabelDatas as ArrayList<LabelInfo>?
                for (i in addLabelList!!)
                {
                    addLabelListString!!.add(i.name+"     \u00d7")
                }
                addLabelView.setLabels(addLabelListString)
                mBtnAddLabel.isEnabled = addLabelListString!!.size>0
            }
        })
        // Indices in labelList to re-highlight in labelsView after a chip is removed; reused on
        // each click.
        val selectA = ArrayList<Int>()
        addLabelView.setOnLabelClickListener(object : LabelsView.OnLabelClickListener {
            override fun onLabelClick(label: TextView?, data: Any?, position: Int) {
                //在数据中删除选中的填加的标签
                val iterator = addLabelListString!!.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    // data is the clicked chip's text, suffix included, so it matches entries of
                    // addLabelListString directly.
                    if (TextUtils.equals(next,data.toString())) {
                        iterator.remove()
                    }
                }
                addLabelView.setLabels(addLabelListString)
                //用来删除addLabelList中前面选中的标签
                val deleteLabel=ArrayList<LabelInfo>()
                for (i in addLabelList!!)
                {
                    // Compares without the suffix because LabelInfo names are stored bare; every
                    // pick except the clicked one is kept.
                    if (!TextUtils.equals(data.toString().replace("     \u00d7", ""),i.name))
                    {
                        deleteLabel.add(i)
                    }
                }
                //增加标签刷新数据
                addLabelList!!.clear()
                addLabelList!!.addAll(deleteLabel)
                selectA.clear()
                //当用户删除自定义的标签的时候，如果labelList里面有同样的标签是选中的状态的话，在labelsView中设置刷新高亮
                var key=0
                // key is reset after each outer pass, so it acts as the index into labelList. For
                // example, with labelList A,B,C and remaining picks [C], selectA becomes [2] and
                // only C stays highlighted.
                for (i in addLabelList!!) {


                    for (j in labelList!!) {
                        if (TextUtils.equals(i.name.replace("     \u00d7",""),j.name))
                        {
                            selectA.add(key)
                        }
                        ++key
                    }
                    key=0
                }
                labelsView.setSelects(selectA)

                mBtnAddLabel.isEnabled = addLabelListString!!.size>0||key!=0
            }
        })



        etLabel.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The add action shows only while there is text; an empty field hides it but
                // leaves addEtLabel unchanged.
                if (TextUtils.isEmpty(s.toString()))
                {
                    tvAdd.visibility=View.GONE
                }else{

                    tvAdd.visibility=View.VISIBLE
                    addEtLabel=s.toString()
                }
            }

        })

    }
    /**
     * Last non-empty text typed in etLabel; tvAdd turns it into a chip.
     */
    private var addEtLabel=""
    override fun setOnClickListener() {
        mBtnAddLabel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Joins the chips by turning each suffix into a comma and then cutting the final
                // comma. For example, "A" and "B" chips give "A,B," and then "A,B". The result
                // comes back on channel 1116.
                val str=StringBuffer()
                val userInfo = AuthManager.instance.userInfo
                for (i in addLabelListString!!) {
                    str.append(i.replace("     \u00d7", ","))
                }
               val addLabel=AddLabel(userInfo.userId,memberId, str.toString().substring(0,str.toString().length-1))
                MainActivity2.getInstance()!!.socketManager.setAddLabel(addLabel)

            }

        })
        tv_change.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Asks for the next page; the 1115 subscriber swaps labelList and labelsView when
                // it arrives.
                pageNumber++
                val label = Label(memberId, pageNumber)
                MainActivity2.getInstance()!!.socketManager.setChangeLabel(label)
            }
        })
        tvAdd.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Clearing the field first is safe, because the empty-text callback hides tvAdd
                // but does not overwrite addEtLabel, which is read on the next line.
                etLabel.setText("")
                addLabelListString!!.add(addEtLabel+"     \u00d7")
                addLabelView.setLabels(addLabelListString)
                mBtnAddLabel.isEnabled = addLabelListString!!.size>0
            }
        })

    }

    /**
     * Unregisters both RxBus observables so no reply is handled after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unRegister(1116,addLabelOb)
        RxBus.getInstance().unRegister(1115,changeLabelOb)
    }
}
