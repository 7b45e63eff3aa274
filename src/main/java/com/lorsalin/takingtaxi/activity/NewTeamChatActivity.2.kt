package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.model.AuthManager
import com.lorsalin.takingtaxi.model.MemberRole
import com.lorsalin.takingtaxi.model.TeamMember
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.view.TitleView

class NewTeamChatActivity : BaseActivity(), View.OnClickListener, TeamChatContract.View {

    private var member1 = TeamMember()

    internal lateinit var mTitleView: TitleView

    private lateinit var mIvCaptainHead: ImageView
    private lateinit var mCaptainFlag1: TextView
    private lateinit var mIvHead2: ImageView
    private lateinit var mCaptainFlag2: TextView
    private lateinit var mIvHeadZhan2: ImageView
    private lateinit var mIvHead3: ImageView
    private lateinit var mIvHeadZhan3: ImageView
    private lateinit var mIvHead4: ImageView
    private lateinit var mIvHeadZhan4: ImageView
    private lateinit var mTvName1: TextView
    private lateinit var mTvName2: TextView
    private lateinit var mTvName3: TextView
    private lateinit var mTvName4: TextView
    private lateinit var mTvSeat: TextView
    private lateinit var mTvAddr: TextView
    private lateinit var mTvPrice: TextView
    private lateinit var mIvMoney: ImageView
    private lateinit var mTvPoint1: TextView
    private lateinit var mTvPoint2: TextView
    private lateinit var mTvPoint3: TextView
    private lateinit var mTvPoint4: TextView

    private var memberList: ArrayList<TeamMember>? = null
    private var mTourType = -1
    private var mTourId: String? = null
    private var head2Url = ""
    private var head3Url = ""
    private var head4Url = ""
    private var isCaptain = false


    /**
     * 设置成员座位信息

     * @param members 成员列表
     */
    override fun setMember(members: List<TeamMember>) {
        // newMembers ends up holding the three other seats once the current user's entry is
        // removed; memberList keeps the full list for the payment screen.
        val newMembers = ArrayList<TeamMember>()
        memberList = ArrayList()
        memberList!!.addAll(members)
        newMembers.addAll(members)
        // userInfo must be non-null here; every !! on it below throws otherwise.
        val userInfo = AuthManager.instance.userInfo
        var i = 0
        val size = members.size
        while (i < size) {
            val member = members[i]
            // Stops at the first entry whose memberId matches the current user, leaving i at that
            // entry's index.
            if (userInfo!!.userId == member.memberId) {
                // DiskCacheStrategy.NONE writes nothing to Glide's disk cache, so an avatar
                // changed at the same URL is fetched again instead of read from disk.
                Glide.with(this@NewTeamChatActivity).load(member.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvCaptainHead)
                mTvSeat.text = member.seatMsg
                mTvName1.text = member.name
                mTvAddr.text = "目的地：" + member.address
                mTvPrice.text = "¥" + member.price
                Logger.e("i == $i")
                // Index 0 is treated as the captain's seat: only then do the captain flag, the
                // second title icon and the collect-money image show.
                if (i == 0) {
                    mCaptainFlag1.visibility = View.VISIBLE//是队长
                    mTitleView.setRightImg2Visibility(View.VISIBLE)
                    mIvMoney.setImageResource(R.mipmap.team_shouqian_bg)
                    mTvPoint1.setBackgroundResource(R.drawable.shape_point_orange)
                    isCaptain = true
                } else {
                    mCaptainFlag1.visibility = View.GONE//不是队长
                    mTitleView.setRightImg2Visibility(View.GONE)
                    mIvMoney.setImageResource(R.mipmap.team_pay_bg)
                    //按座位信息设置背景
                    if (member.seatMsg.contains("左")) {
                        mTvPoint1.setBackgroundResource(R.drawable.shape_point_yellow)
                    } else if (member.seatMsg.contains("右")) {
                        mTvPoint1.setBackgroundResource(R.drawable.shape_point_blue)
                    } else if (member.seatMsg.contains("中")) {
                        mTvPoint1.setBackgroundResource(R.drawable.shape_point_4)
                    }
                }
                break
            }
            i++
        }
        // current user not in the list: drop the first entry instead
        if (i >= size) {
            i = 0
        }
        // members needs at least four entries, since newMembers[0], [1] and [2] are read after
        // this removal. With four seats and the user at index 2, newMembers keeps entries 0, 1 and
        // 3.
        newMembers.removeAt(i)

        if (members.size > 0) {
            member1 = newMembers[0]
            // Reset to the add icon first, so a role matching none of the branches below still
            // shows a placeholder.
            mIvHead2.setImageResource(R.mipmap.team_add_bg)
            // The badge here is only for a captain who is not the current user; the current user's
            // own captain flag is mCaptainFlag1.
            if (member1.role === MemberRole.Captain && member1.memberId != userInfo!!.userId) {
                Glide.with(this@NewTeamChatActivity).load(member1.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvHead2)
                mTvName2.text = member1.name
                mCaptainFlag2.visibility = View.VISIBLE
                mTvPoint2.setBackgroundResource(R.drawable.shape_point_orange)
            } else {
                mCaptainFlag2.visibility = View.INVISIBLE
            }
            if (member1.role === MemberRole.Member) {
                // Kept so later code can reuse this seat's avatar; Close and Empty seats clear it
                // so a previous occupant's URL does not linger.
                head2Url = member1.headUrl
                Glide.with(this@NewTeamChatActivity).load(member1.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvHead2)
                mTvName2.text = member1.name
                if (userInfo!!.userId == member1.memberId) {
                    mIvHeadZhan2.visibility = View.VISIBLE
                } else {
                    mIvHeadZhan2.visibility = View.GONE
                }
                if (member1.seatMsg.contains("左")) {
                    mTvPoint2.setBackgroundResource(R.drawable.shape_point_yellow)
                } else if (member1.seatMsg.contains("右")) {
                    mTvPoint2.setBackgroundResource(R.drawable.shape_point_blue)
                } else if (member1.seatMsg.contains("中")) {
                    mTvPoint2.setBackgroundResource(R.drawable.shape_point_4)
                }
            } else if (member1.role === MemberRole.Close) {
                head2Url = ""
                mIvHeadZhan2.visibility = View.INVISIBLE
                mIvHead2.setImageResource(R.mipmap.member_close)
                mTvName2.text = ""

            } else if (member1.role === MemberRole.Empty) {
                mIvHeadZhan2.visibility = View.INVISIBLE
                mIvHead2.setImageResource(R.mipmap.team_add_bg)
                mTvName2.text = ""
                head2Url = ""
            }

            val member2 = newMembers[1]
            mIvHead3.setImageResource(R.mipmap.team_add_bg)
            if (member2.role === MemberRole.Member) {
                head3Url = member2.headUrl
                Glide.with(this@NewTeamChatActivity).load(member2.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvHead3)
                // Marked when this seat belongs to the current user or to the same memberId as
                // slot 2, i.e. one person holding more than one seat.
                if (userInfo!!.userId == member2.memberId || member1.memberId == member2.memberId) {
                    mIvHeadZhan3.visibility = View.VISIBLE
                } else {
                    mIvHeadZhan3.visibility = View.GONE
                }
                mTvName3.text = member2.name
                if (member2.seatMsg.contains("左")) {
                    mTvPoint3.setBackgroundResource(R.drawable.shape_point_yellow)
                } else if (member2.seatMsg.contains("右")) {
                    mTvPoint3.setBackgroundResource(R.drawable.shape_point_blue)
                } else if (member2.seatMsg.contains("中")) {
                    mTvPoint3.setBackgroundResource(R.drawable.shape_point_4)
                }

            } else if (member2.role === MemberRole.Close) {
                head3Url = ""
                mIvHead3.setImageResource(R.mipmap.member_close)
                mIvHeadZhan3.visibility = View.INVISIBLE
                mTvName3.text = ""

            } else if (member2.role === MemberRole.Empty) {
                head3Url = ""
                mIvHead3.setImageResource(R.mipmap.team_add_bg)
                mIvHeadZhan3.visibility = View.INVISIBLE
                mTvName3.text = ""

            }


            val member3 = newMembers[2]
            mIvHead4.setImageResource(R.mipmap.team_add_bg)
            if (member3.role === MemberRole.Member) {
                head4Url = member3.headUrl
                Glide.with(this@NewTeamChatActivity).load(member3.headUrl).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.new_defaut_head_bg).into(mIvHead4)
                // Same rule as slot 3, also comparing against slot 3's member.
                if (userInfo!!.userId == member3.memberId || member1.memberId == member3.memberId || member2.memberId == member3.memberId) {
                    mIvHeadZhan4.visibility = View.VISIBLE
                } else {
                    mIvHeadZhan4.visibility = View.GONE
                }
                mTvName4.text = member3.name
                if (member3.seatMsg.contains("左")) {
                    mTvPoint4.setBackgroundResource(R.drawable.shape_point_yellow)
                } else if (member3.seatMsg.contains("右")) {
                    mTvPoint4.setBackgroundResource(R.drawable.shape_point_blue)
                } else if (member3.seatMsg.contains("中")) {
                    mTvPoint4.setBackgroundResource(R.drawable.shape_point_4)
                }

            } else if (member3.role === MemberRole.Close) {
                mIvHead4.setImageResource(R.mipmap.member_close)
                mIvHeadZhan4.visibility = View.INVISIBLE
                mTvName4.text = ""
                head4Url = ""

            } else if (member3.role === MemberRole.Empty) {
                mIvHead4.setImageResource(R.mipmap.team_add_bg)
                mIvHeadZhan4.visibility = View.INVISIBLE
                mTvName4.text = ""

                head4Url = ""
            }

            // These listeners capture this call's members; each later call replaces them with the
            // new list's seats.
            mIvHead2.setOnClickListener {
                operatorMember(member1, getSeatId(member1))
            }
            mIvHead3.setOnClickListener {
                operatorMember(member2, getSeatId(member2))
            }
            mIvHead4.setOnClickListener {
                operatorMember(member3, getSeatId(member3))
            }
            // Opens the payment screen with the full member list, including the current user.
            mIvMoney.setOnClickListener {
                val intent = Intent()
                intent.setClass(this@NewTeamChatActivity, ShouqianActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("tourType", mTourType)
                bundle.putString("tourId", mTourId)
                bundle.putParcelableArrayList("memberlist",memberList)
                intent.putExtras(bundle)
                // Only non-captains get payType 1; the captain opens the screen without it.
                // Request code 110 identifies the result when it comes back.
                if (!isCaptain) {
                    intent.putExtra("payType", 1)
                }
                startActivityForResult(intent, 110)
            }
        }

    }

}
