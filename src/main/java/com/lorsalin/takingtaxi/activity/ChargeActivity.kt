/*
 * Shows the driver-side "collect money" screen for a shared taxi team: it reads a serialized
 * TeamInfo from the launching intent, shows the seat-1 price and counts which other occupied seats
 * have or have not paid. A first pass over the four seats fills the paid and unpaid counters and
 * picks the summary text. A second pass makes visible only the seat rows 2 to 4 whose passengers
 * still owe, loading each avatar by member id. findViewsById must run before initWidget, because
 * every view field is lateinit.
 */
package com.lorsalin.takingtaxi.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.GlideUtils
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

class ChargeActivity : BaseActivity() {

    private lateinit var mTitleView: TitleView
    private lateinit var tv_money: TextView
    private lateinit var tv_charge_count: TextView
    private lateinit var rl_seat2: RelativeLayout
    private lateinit var iv_seat2: ImageView
    private lateinit var tv_seat2: TextView
    private lateinit var rl_seat3: RelativeLayout
    private lateinit var iv_seat3: ImageView
    private lateinit var rl_help: RelativeLayout
    private lateinit var tv_seat3: TextView
    private lateinit var rl_seat4: RelativeLayout
    private lateinit var iv_seat4: ImageView
    private lateinit var tv_seat4: TextView
    /**
     * Counters filled by the first loop in initWidget; they only ever increase and are read once
     * to build the summary text.
     */
    private var isPayed: Int = 0
    private var noPayed: Int = 0
    private lateinit var teamInfo: TeamInfo
    private var seat1price:String? = null
    /**
     * Indexes 0 to 3 stand for seats 1 to 4, while mIsPayed starts at seat 2, so a seat index i
     * reads its paid flag at i-1.
     */
    private lateinit var memberIdList:List<Int?>
    private lateinit var memberNameList:List<String?>
    private lateinit var mIsPayed:List<Int?>


    override fun getRootLayoutId(): Int {
        return R.layout.activity_charge
    }

    override fun findViewsById() {
        mTitleView = findViewById(R.id.titleView)
        tv_money = findViewById(R.id.tv_money)
        tv_charge_count = findViewById(R.id.tv_charge_count)
        rl_seat2 = findViewById(R.id.rl_seat2)
        iv_seat2 = findViewById(R.id.iv_seat2)
        tv_seat2 = findViewById(R.id.tv_seat2)
        rl_seat3 = findViewById(R.id.rl_seat3)
        rl_help = findViewById(R.id.rl_help)
        iv_seat3 = findViewById(R.id.iv_seat3)
        tv_seat3 = findViewById(R.id.tv_seat3)
        rl_seat4 = findViewById(R.id.rl_seat4)
        iv_seat4 = findViewById(R.id.iv_seat4)
        tv_seat4 = findViewById(R.id.tv_seat4)
    }

    override fun setOnClickListener() {
        // The help row opens HelpContentActivity with type 4 in the bundle.
        rl_help.setOnClickListener({
            val bundle = Bundle()
            bundle.putInt("type",4)
            startActivity(HelpContentActivity::class.java,bundle)
        })
    }

    override fun initWidget() {
        mTitleView.setTitle("收钱")
        // The intent must carry a serialized TeamInfo under "teamInfo"; with no extras at all, the
        // !! throws.
        teamInfo = intent.extras!!.getSerializable("teamInfo") as TeamInfo
        if (teamInfo != null){
            seat1price = teamInfo.seat1NewPrice
            memberIdList = listOf(teamInfo.seat1MemberId,teamInfo.seat2MemberId,teamInfo.seat3MemberId,teamInfo.seat4MemberId)
            memberNameList = listOf(teamInfo.seat1MemberNickName,teamInfo.seat2MemberNickName,teamInfo.seat3MemberNickName,teamInfo.seat4MemberNickName)
            mIsPayed = listOf(teamInfo.seat2Payed,teamInfo.seat3Payed,teamInfo.seat4Payed)
            // This is an exact string match, so "0" or "0.00 " would not return early. On a match,
            // the money text, the count text and the seat rows keep their layout defaults.
            if("0.00".equals(seat1price))//如果没有价格就不需要显示信息了
                return
            else
            {
                tv_money.text = "¥$seat1price"
                // The logged-in user's id is compared with each seat's member id, so the user's
                // own seat is left out of both loops.
                val memberId: Int = SharedPreferencesHelper.getInt(this, "userId")

                // Example: ids [5, 7, 7, 0], user 5, seat2Payed 0, seat3Payed 0. Index 0 is the
                // user and is skipped, indexes 1 and 2 each add to noPayed, and index 3 holds id
                // 0. The result is isPayed 0 and noPayed 2.
                for(i in memberIdList.indices)
                {
                    if(memberId == memberIdList[i])//跳过自己，统计其他已入座乘客的支付情况
                        continue
                    else
                        if(memberIdList[i] != 0)
                        {
                            if(1 == mIsPayed[i-1])
                                isPayed++
                            else
                                noPayed++
                            }
                    }

                // The "all paid" text is chosen only when no other occupied seat is unpaid,
                // including when no one else is seated.
                if(noPayed == 0)
                    tv_charge_count.text = "当前已支付${isPayed}人，所有队员都完成了支付！"//如果全员已支付，就显示全员完成支付
                else
                    tv_charge_count.text = "当前已支付${isPayed}人，还剩下面的${noPayed}位乘客尚未支付，请在下车前口头催收："
                //如果有人没支付，循环显示这些没支付的人
                for(i in memberIdList.indices)
                {
                    if(memberId == memberIdList[i])
                        continue
                    else
                        if(memberIdList[i] == 0)
                            continue
                        else
                            if(0 == mIsPayed[i-1])
                            {
                                Logger.e("i = $i")
                                // Indexes 1, 2 and 3 map to the fixed rows for seats 2, 3 and 4.
                                if(i==1)
                                {
                                    rl_seat2.visibility = View.VISIBLE
                                    GlideUtils.loadTranSmallPic(this, memberIdList[i]!!, R.mipmap.fun_boy_bg, iv_seat2)
                                    tv_seat2.text = memberNameList[i]
                                }
                                if(i==2)
                                {
                                    Logger.e("i = $i, 走到这了")
                                    rl_seat3.visibility = View.VISIBLE
                                    GlideUtils.loadTranSmallPic(this, memberIdList[i]!!, R.mipmap.fun_boy_bg, iv_seat3)

                                    // In the example above, seats 2 and 3 both hold id 7, so seat
                                    // 3 is labelled as a held seat.
                                    if(memberIdList[1] == memberIdList[2])
//                                        第二个的会员ID与第3个的会员ID是一样的，说明两个是合拼的乘客
                                        tv_seat3.text = memberNameList[i] +  "(占座)"
                                    else
                                        tv_seat3.text = memberNameList[i]
                                }
                                if(i==3)
                                {
                                    rl_seat4.visibility = View.VISIBLE
                                    GlideUtils.loadTranSmallPic(this, memberIdList[i]!!, R.mipmap.fun_boy_bg, iv_seat4)
                                    // Seat 4 counts as held if its id matches either seat 2 or
                                    // seat 3.
                                    if((memberIdList[1] == memberIdList[3]) || (memberIdList[3] == memberIdList[2]))
                                        tv_seat4.text = memberNameList[i] +  "(占座)"
                                    else
                                        tv_seat4.text = memberNameList[i]
                                }
                        }
                }
            }
        }
    }

}
