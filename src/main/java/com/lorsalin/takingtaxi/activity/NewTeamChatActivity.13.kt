package com.lorsalin.takingtaxi.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.adapter.FaceAdapter
import com.lorsalin.takingtaxi.model.ChatEmoji
import com.lorsalin.takingtaxi.model.TeamMember
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.FaceConversionUtil
import com.lorsalin.takingtaxi.view.CircleImageView

class NewTeamChatActivity : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    private var memberList: ArrayList<TeamMember>? = ArrayList()
    private var current: Int = 0
    private var faceAdapters: List<FaceAdapter>? = null

    public fun dialogToast(content:String){
        var  inflate= View.inflate(this, R.layout.dialog_toast,null) as LinearLayout
        var contents = inflate.findViewById(R.id.tv_content) as TextView
        contents.text=content
        var  toast=Toast(getApplicationContext())
        toast.setGravity(Gravity.CENTER_HORIZONTAL,0,-500)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setView(inflate)
        toast.show()
    }


    public fun showSelectDialog(payerId:Int,name:String,fre:String){
        var dialog=Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Makes the window frame transparent so only the inflated layout's own background shows.
        dialog.getWindow()!!.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow()!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        var inflate = View.inflate(this, R.layout.dialog_success_pay, null) as LinearLayout
        dialog.setContentView(inflate)
        // The back key cannot close this dialog. Only the confirm button dismisses it.
        dialog.setCancelable(false)
        var headid = inflate.findViewById(R.id.iv_head) as CircleImageView
        var nameid = inflate.findViewById(R.id.tv_name) as TextView
        var contentid = inflate.findViewById(R.id.tv_content) as TextView
        var btn_rel = inflate.findViewById(R.id.btn_sure) as Button
        // For example, fre "12.5" gives "向您支付了合乘费¥12.5元".
        var content = "向您支付了合乘费"+"¥" +("$fre")+"元"
        nameid.text = name
        var listMember: MutableList<TeamMember> = ArrayList<TeamMember>()
        listMember.clear()
        // Throws if memberList is null. The loop reads this copy, not the live list.
        listMember.addAll(memberList!!)
        val size = memberList!!.size
        for (list in 0 until size) {
            val member = listMember[list]
            // If no member matches payerId, the avatar keeps its layout default.
            if (member.memberId == payerId) {
                // Skips the disk cache, and falls back to the default head while loading or on
                // error.
                Glide.with(this).load(member.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.new_defaut_head_bg).error(R.mipmap.new_defaut_head_bg).into(headid)
            }
        }
        contentid.text = content
        btn_rel.text = "确定"
        btn_rel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun setListener() {

    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_new_team_chat
    }

    override fun setStatuGreen() {

    }

    private inner class MyTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Empty text shows mIvTake. Any text swaps it for the send button.
            if (s.toString().length > 0) {
                mIvTake.visibility = View.GONE
                mTvSend.visibility = View.VISIBLE
            } else {
                mIvTake.visibility = View.VISIBLE
                mTvSend.visibility = View.GONE
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    private inner class TCOnItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // The position is relative to the page shown by current, so the adapter must match
            // that page.
            val chatEmoji = faceAdapters!![current].getItem(position) as ChatEmoji
            if (chatEmoji.id == R.drawable.face_del_icon) {
                val selection = mMessageEdit.selectionStart
                val text = mMessageEdit.text.toString()
                if (selection > 0) {
                    val text2 = text.substring(selection - 1)
                    // A trailing "]" closes an emoji code such as "[smile]": remove the whole code
                    if ("]" == text2) {
                        // With the cursor at the end, the last "[" is the nearest one. If there is
                        // none, a single character is deleted below instead.
                        val start = text.lastIndexOf("[")
                        if (start >= 0) {
                            mMessageEdit.text.delete(start, selection)
                            return
                        }
                    }
                    mMessageEdit.text.delete(selection - 1, selection)
                }
            }
            // Only entries with a non-empty character are inserted. The delete entry also reaches
            // this check when no bracketed code was removed.
            if (!TextUtils.isEmpty(chatEmoji.character)) {
                val spannableString = FaceConversionUtil.getInstace().addFace(applicationContext, chatEmoji.id, chatEmoji.character)
                mMessageEdit.append(spannableString)
            }
        }
    }
}
