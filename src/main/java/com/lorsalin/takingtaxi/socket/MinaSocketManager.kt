/*
 * Keeps one connection to a server and exchanges JSON messages with it, one object per line, so
 * the app can make requests and get typed replies. Each request method wraps its payload in a
 * ContentVo with a numeric type code and passes it to the synchronized send. send either writes to
 * the channel held in session or, while isCause marks the link as broken, starts a NettyRunnable
 * and retries the write a second later. onReceived reads the type code of each incoming line,
 * parses the line into the class chosen for that code and posts the result to RxBus under the same
 * code. init must run before any other call, because start, send and onOpened all use the stored
 * Context.
 */
package com.lorsalin.takingtaxi.socket

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.lorsalin.takingtaxi.MyApplication
import com.lorsalin.takingtaxi.netty.NettyRunnable
import com.lorsalin.takingtaxi.utils.GsonHelper
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.utils.NetWorkHelper
import com.lorsalin.takingtaxi.utils.RxBus
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils
import com.lorsalin.takingtaxi.utils.ThreadManager
import com.lorsalin.takingtaxi.utils.Tools
import com.lorsalin.takingtaxi.utils.T
import com.lorsalin.takingtaxi.vo.AcceptFriend
import com.lorsalin.takingtaxi.vo.AccessInvite
import com.lorsalin.takingtaxi.vo.AddBlack
import com.lorsalin.takingtaxi.vo.AddBlack1
import com.lorsalin.takingtaxi.vo.AddFriendTo
import com.lorsalin.takingtaxi.vo.AddFriendTo1
import com.lorsalin.takingtaxi.vo.AddLabel
import com.lorsalin.takingtaxi.vo.AddMember
import com.lorsalin.takingtaxi.vo.AutoLogin
import com.lorsalin.takingtaxi.vo.ChangeAge
import com.lorsalin.takingtaxi.vo.ChangeAllFee
import com.lorsalin.takingtaxi.vo.ChangeCompany
import com.lorsalin.takingtaxi.vo.ChangeEmail
import com.lorsalin.takingtaxi.vo.ChangeJob
import com.lorsalin.takingtaxi.vo.ChangeMarital
import com.lorsalin.takingtaxi.vo.ChangeNickName
import com.lorsalin.takingtaxi.vo.ChangeSex
import com.lorsalin.takingtaxi.vo.ChangeSignature
import com.lorsalin.takingtaxi.vo.CloseMember
import com.lorsalin.takingtaxi.vo.ContentAllTonglu
import com.lorsalin.takingtaxi.vo.ContentBalance
import com.lorsalin.takingtaxi.vo.ContentBankCardlist
import com.lorsalin.takingtaxi.vo.ContentBillList
import com.lorsalin.takingtaxi.vo.ContentBlacklist
import com.lorsalin.takingtaxi.vo.ContentCarKindList
import com.lorsalin.takingtaxi.vo.ContentFilterInfo
import com.lorsalin.takingtaxi.vo.ContentInvite
import com.lorsalin.takingtaxi.vo.ContentLabel
import com.lorsalin.takingtaxi.vo.ContentNo
import com.lorsalin.takingtaxi.vo.ContentPay
import com.lorsalin.takingtaxi.vo.ContentQuesAllList
import com.lorsalin.takingtaxi.vo.ContentSingleAudioMsg
import com.lorsalin.takingtaxi.vo.ContentSingleInvite
import com.lorsalin.takingtaxi.vo.ContentSingleTextMsg
import com.lorsalin.takingtaxi.vo.ContentString
import com.lorsalin.takingtaxi.vo.ContentTeamInfo
import com.lorsalin.takingtaxi.vo.ContentTongluDetail
import com.lorsalin.takingtaxi.vo.ContentTongluList
import com.lorsalin.takingtaxi.vo.ContentTour
import com.lorsalin.takingtaxi.vo.ContentUpdateInfo
import com.lorsalin.takingtaxi.vo.ContentUser
import com.lorsalin.takingtaxi.vo.ContentUserPoint
import com.lorsalin.takingtaxi.vo.ContentUserQues
import com.lorsalin.takingtaxi.vo.ContentVo
import com.lorsalin.takingtaxi.vo.ContentWxpay
import com.lorsalin.takingtaxi.vo.DeleteAMember
import com.lorsalin.takingtaxi.vo.DeleteFlag
import com.lorsalin.takingtaxi.vo.DeleteFriend
import com.lorsalin.takingtaxi.vo.FeedBack
import com.lorsalin.takingtaxi.vo.FindFilterInfo
import com.lorsalin.takingtaxi.vo.FindFriend
import com.lorsalin.takingtaxi.vo.FindMemberInfo
import com.lorsalin.takingtaxi.vo.FindOldTeam
import com.lorsalin.takingtaxi.vo.FindTeam
import com.lorsalin.takingtaxi.vo.FindTeamNoTime
import com.lorsalin.takingtaxi.vo.GetAllTonglu
import com.lorsalin.takingtaxi.vo.GetFriendDetail
import com.lorsalin.takingtaxi.vo.GetNewTonglu
import com.lorsalin.takingtaxi.vo.GetTongLuPath
import com.lorsalin.takingtaxi.vo.GetTonglu
import com.lorsalin.takingtaxi.vo.GetTongluDetail
import com.lorsalin.takingtaxi.vo.GetTongluFriend
import com.lorsalin.takingtaxi.vo.GetUpdate
import com.lorsalin.takingtaxi.vo.GetUserNear
import com.lorsalin.takingtaxi.vo.GetVCode
import com.lorsalin.takingtaxi.vo.GroupInvite
import com.lorsalin.takingtaxi.vo.GroupVoiceMsg
import com.lorsalin.takingtaxi.vo.IdentityPayPwd
import com.lorsalin.takingtaxi.vo.Label
import com.lorsalin.takingtaxi.vo.Level
import com.lorsalin.takingtaxi.vo.LoginVo
import com.lorsalin.takingtaxi.vo.LookFlag
import com.lorsalin.takingtaxi.vo.NewCloseMember
import com.lorsalin.takingtaxi.vo.PayDeleteFlag
import com.lorsalin.takingtaxi.vo.PayFee
import com.lorsalin.takingtaxi.vo.PayRingFee
import com.lorsalin.takingtaxi.vo.PaySuccessBack
import com.lorsalin.takingtaxi.vo.PayWal
import com.lorsalin.takingtaxi.vo.QuesAnswer
import com.lorsalin.takingtaxi.vo.QuesAnswer1
import com.lorsalin.takingtaxi.vo.Recharge
import com.lorsalin.takingtaxi.vo.Register
import com.lorsalin.takingtaxi.vo.ResetPwd
import com.lorsalin.takingtaxi.vo.SCCommSelect
import com.lorsalin.takingtaxi.vo.SCDelBankCard
import com.lorsalin.takingtaxi.vo.SCDeleteBlack
import com.lorsalin.takingtaxi.vo.SCLoginPwd
import com.lorsalin.takingtaxi.vo.SCNewBankCard
import com.lorsalin.takingtaxi.vo.SCSelect
import com.lorsalin.takingtaxi.vo.SearchAllQues
import com.lorsalin.takingtaxi.vo.SearchUserQues
import com.lorsalin.takingtaxi.vo.SetFilterInfo
import com.lorsalin.takingtaxi.vo.SetQuesAnswer
import com.lorsalin.takingtaxi.vo.SetTongLuPath
import com.lorsalin.takingtaxi.vo.SetUseredCard
import com.lorsalin.takingtaxi.vo.SingleFindOffline
import com.lorsalin.takingtaxi.vo.SingleInvite
import com.lorsalin.takingtaxi.vo.SingleTextMsg
import com.lorsalin.takingtaxi.vo.SingleVoiceMsg
import com.lorsalin.takingtaxi.vo.TextMsg
import com.lorsalin.takingtaxi.vo.ToPay
import com.lorsalin.takingtaxi.vo.TourAndFriend
import com.lorsalin.takingtaxi.vo.UpdateCity
import com.lorsalin.takingtaxi.vo.UserFlag
import com.lorsalin.takingtaxi.vo.VerifyEmail
import com.lorsalin.takingtaxi.vo.VerifyVCode
import com.lorsalin.takingtaxi.vo.VoiceMsg
import com.lorsalin.takingtaxi.vo.Withdraw
import com.lorsalin.takingtaxi.vo.sendEmailVcode
import com.showame.setting.utils.SharedPreferencesHelper

import io.netty.channel.ChannelFuture

import java.util.Timer
import java.util.TimerTask

/**
 * The constructor is private, so Holder creates the only instance and every caller shares the same
 * connection, timers and login fields.
 */
class MinaSocketManager private constructor() {

    companion object {
        /**
         * Both the lazy delegate and the Holder object are initialized on first access, and both
         * give back the same object.
         */
        val instance: MinaSocketManager by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = MinaSocketManager()
    }

    /**
     * Set only by init. start, send and onOpened pass it on with !!, so calling them before init
     * throws a NullPointerException.
     */
    private var mContext: Context? = null

    /**
     * Heartbeat timer and task. startHeard builds them and stopTimer cancels them and sets them to
     * null, so the next startHeard makes new ones.
     */
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    /**
     * Set to true on the no-network branches of start and send, and set back to false each time a
     * message arrives in onReceived.
     */
    var networkTip = false

    /**
     * Holds the ChannelFuture passed to the last onOpened. Until then it is null, and writes made
     * through `?.` do nothing.
     */
    var session: ChannelFuture? = null
    /**
     * Used as the owner id in many request payloads below. This class never assigns it, so it
     * stays 0 until a caller sets it.
     */
    var userId = 0
    var tourId = ""
    /**
     * While this is true, send drops messages on a broken link instead of reconnecting. login and
     * autoLogin set it back to false.
     */
    var loginOut = false
    /**
     * tel and token are reloaded from SharedPreferencesHelper on every onOpened. login clears
     * token before it sends.
     */
    var tel = ""
    var token = ""
    /**
     * onOpened sets this to true and nothing in this class clears it. The timeout tip (what == 2)
     * therefore only shows before the first successful open.
     */
    private var isLink = false //是否已经连接上

    /**
     * Stores the context, makes one connection attempt and returns the singleton so calls can be
     * chained. Each call starts another NettyRunnable.
     */
    fun init(mContext: Context): MinaSocketManager {
        this.mContext = mContext
        start()
        return instance
    }

    /**
     * Does nothing when no heartbeat is scheduled. Both fields are cleared because a cancelled
     * java.util.Timer cannot schedule again.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimer = null
        mTimerTask?.cancel()
        mTimerTask = null
    }

    /**
     * onOpened calls stopTimer just before this method, so a new Timer and TimerTask are built
     * each time. Scheduling a TimerTask that is already scheduled throws IllegalStateException, so
     * that order must be kept.
     */
    private fun startHeard() {
        if (mTimer == null) {
            mTimer = Timer()
        }
        if (mTimerTask == null) {
            mTimerTask = object : TimerTask() {
                override fun run() {
                    test()
                }
            }
        }

        if (mTimer != null && mTimerTask != null)
            // The first beat comes 8000 ms after open and later beats come every 4000 ms, at 8 s,
            // 12 s, 16 s and so on. test runs on the timer thread, not the main thread.
            mTimer?.schedule(mTimerTask, 8000, 4000) //每隔4秒发送一个心跳包
    }

    /**
     * Checks the network and then runs a NettyRunnable. It does not touch isCause or
     * isReconnecting, so it can run at the same time as a reconnect started by send.
     */
    fun start() {
        if (NetWorkHelper.isNetworkConnected(mContext)) {
            Logger.e("================socket开始初始化==================")
            var runnable = NettyRunnable(mContext!!, onReceived, onOpened,
                    onCauseed
            )
            // The connection work runs on ThreadManager's pool, so the thread that calls this is
            // not blocked.
            ThreadManager.getPoolProxy().execute(runnable)
        } else {
            Logger.e("是否已经提示过 = $networkTip")
            if (!networkTip) {
                networkTip = true
            }
            // With no network, message what == 1 goes to handler, which shows the "network
            // unavailable" tip on the handler's Looper thread.
            val msg = Message()
            msg.what = 1
            handler.sendMessage(msg)
        }
    }

    /**
     * onCauseed sets this to true and onOpened sets it to false. send uses it to choose between
     * writing directly and reconnecting.
     */
    private var isCause = false//是否断开
    @Volatile
    private var isReconnecting = false

    /**
     * Synchronized on the instance, so heartbeat calls from the timer thread and UI calls cannot
     * both pass the isReconnecting check. The whole object is serialized to JSON before any branch
     * runs.
     */
    @Synchronized
    private fun <T> send(obj: T) {
        var info = GsonHelper.toJson(obj)
        Logger.e("session = $session")
        Logger.e("是否已经提示过 = $networkTip")
        // While the link is marked broken, a call starts a NettyRunnable unless one is already
        // running. It then writes 1000 ms later, but only if the link has been reopened by then.
        // When loginOut is true the message is dropped without any tip.
        if (!isCause) {
            // If `session` has not yet been set by onOpened, the message is dropped. Messages are
            // framed as one JSON object per line, ending in
            // "\n".
            session?.channel()?.writeAndFlush(info + "\n")
        } else {
            if (!loginOut)
                if (NetWorkHelper.isNetworkAvailable(mContext)) {
                    Logger.e("================socket重新初始化==================")
                    if (!isReconnecting) {
                        isReconnecting = true
                        val runnable = NettyRunnable(mContext!!, onReceived, onOpened,
                                onCauseed
                        )
                        // The wrapper clears isReconnecting in finally, so a run that throws does
                        // not block every later reconnect.
                        ThreadManager.getPoolProxy().execute(Runnable {
                            try {
                                runnable.run()
                            } finally {
                                isReconnecting = false
                            }
                        })
                    }
                    // A new main-Looper Handler is made on each call. The delayed write runs on
                    // the main thread and checks isCause again. For example, if onOpened runs 600
                    // ms after the call, the message is written at 1000 ms. If onOpened runs at
                    // 1200 ms, the message is lost and not retried.
                    var handler = Handler(Looper.getMainLooper())
                    //等待重新连接后再发送
                    handler.postDelayed({
                        if (!isCause)
                            session?.channel()?.writeAndFlush(info + "\n")
                    }, 1000)
                } else {
                    Logger.e("是否已经提示过 = $networkTip")
                    if (!networkTip) {
                        networkTip = true
                    }
                    // Shows the same what == 1 tip as start when no network is available during a
                    // reconnect.
                    val msg = Message()
                    msg.what = 1
                    handler.sendMessage(msg)
                }
        }
    }

    /**
     * Written by the counter's timer thread, and read and reset by test on the heartbeat timer
     * thread.
     */
    private var mCount = 0 //未收到心跳回复的计时（秒）

    /**
     * A second timer pair that counts seconds. It is separate from the heartbeat, so stopping one
     * leaves the other running.
     */
    private var mTimers: Timer? = null
    private var mTimerTasks: TimerTask? = null

    /**
     * Order matters here. session is set and isCause is cleared first, so the getUpdate call at
     * the end goes through send's direct-write branch. The heartbeat is restarted and the
     * credentials are reloaded before that call.
     */
    val onOpened = { future: ChannelFuture ->
        session = future
        isCause = false
        isLink = true
        Logger.e("!!!!!!!!!!!!!!!!已连接上了!!!!!!!!!!!!!!!!!")
        stopTimer()
        startHeard()
        tel = SharedPreferencesHelper.getString(mContext!!, "tel")
        token = SharedPreferencesHelper.getString(mContext!!, "token")
        var version = Tools.getVersion(mContext!!)
        getUpdate(version)
    }
    /**
     * Expects msg to be a String, and any other type throws ClassCastException at the cast. The
     * line is parsed once as ContentVo to read its type. For most codes it is parsed a second time
     * into the class chosen below.
     */
    val onReceived = { msg: Any? ->
        //下面代码处理从服务发送过来的对象
        networkTip = false
        Logger.e("请求结果:$msg")
        if (!Tools.isAppOnForeground(MyApplication.instance)) {
            // When the app is not in the foreground and the "share" preference is false (its
            // default), every activity is finished and the process is killed. The rest of the
            // handler never runs.
            val isLauncherActivity = SharedPreferencesUtils.getParam(MyApplication.instance, "share", false) as Boolean
            if (!isLauncherActivity) {
                Tools.finishAll()
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
        val content = msg as String
        val vo = GsonHelper.fromJson(content, ContentVo::class.java)

        val reCode = vo.type
        val response: Any? = when (reCode) {
            1000 -> {
                // Reply to the heartbeat (type 1000). Stopping the counter does not set mCount to
                // 0. This branch returns null, so nothing is posted.
                stopCount()
                mCount
                null
            }
            // These codes are posted as the raw JSON string, and their subscribers parse it. Login
            // replies (type 1006) and the 1113 trip lists take this path.
            1006, 1107, 1112, 1113, 1114 -> {
                //直接转发原始字符串
                msg
            }
            1005 -> {
                GsonHelper.fromJson(content, ContentUser::class.java)
            }
            // These codes need nothing beyond the envelope, so they are parsed again as plain
            // ContentVo.
            1001, 1002, 1003, 1004, 1007, 1008, 1009, 1010 -> {
                GsonHelper.fromJson(content, ContentVo::class.java)
            }
            1013 -> {
                GsonHelper.fromJson(content, ContentQuesAllList::class.java)
            }
            1014 -> {
                GsonHelper.fromJson(content, ContentUserQues::class.java)
            }
            1015, 1016, 1017, 1018, 1020, 1021, 1022 -> {
                GsonHelper.fromJson(content, ContentVo::class.java)
            }
            1023 -> {
                GsonHelper.fromJson(content, ContentBalance::class.java)
            }
            1024 -> {
                GsonHelper.fromJson(content, ContentWxpay::class.java)
            }
            1025 -> {
                GsonHelper.fromJson(content, ContentVo::class.java)

            }
            1026 -> {
                GsonHelper.fromJson(content, ContentBillList::class.java)
            }
            1027 -> {
                GsonHelper.fromJson(content, ContentBankCardlist::class.java)
            }
            1028, 1029 -> {
                GsonHelper.fromJson(content, ContentVo::class.java)
            }
            1030 -> {
                Logger.e("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk")
                GsonHelper.fromJson(content, ContentTour::class.java)
            }
            // Profile edits, feedback, blacklist removal, team actions and fees (1210–1214, 1216)
            // all reply with a plain ContentVo.
            1031, 1032, 1033, 1034, 1035, 1036, 1037, 1038, 1039, 1040
                , 1088, 1089, 1210, 1211, 1212, 1213, 1214, 1216
            -> {
                GsonHelper.fromJson(content, ContentVo::class.java)
            }
            // Payment-type replies, including wallet pay (1218), annual fee (1110) and level fee
            // (1094), share ContentPay.
            1090, 1094, 1110, 1218 -> {
                GsonHelper.fromJson(content, ContentPay::class.java)
            }
            1217 -> {
                GsonHelper.fromJson(content, ContentCarKindList::class.java)
            }
            1302 -> {
                GsonHelper.fromJson(content, ContentUpdateInfo::class.java)
            }
            1303 -> {
                GsonHelper.fromJson(content, ContentUserPoint::class.java)
            }
            1304 -> {
                GsonHelper.fromJson(content, ContentTongluList::class.java)
            }
            1305 -> {
                GsonHelper.fromJson(content, ContentTongluDetail::class.java)
            }
            // Team creation (1201, 1202) and filter setting (1203) reply with ContentTeamInfo. So
            // do member changes, team pushes (2001, 3011) and fee changes (1219) further down.
            1201, 1202, 1203 -> {
                GsonHelper.fromJson(content, ContentTeamInfo::class.java)
            }
            1204 -> {
                GsonHelper.fromJson(content, ContentFilterInfo::class.java)
            }
            1205 -> {
                GsonHelper.fromJson(content, ContentTongluDetail::class.java)
            }
            1206, 1207, 1208, 1209 -> {
                GsonHelper.fromJson(content, ContentTeamInfo::class.java)
            }
            1103, 1104, 1105, 1106, 1109 -> {
                GsonHelper.fromJson(content, ContentVo::class.java)
            }
            1116 -> {
                GsonHelper.fromJson(content, ContentString::class.java)
            }
            //消息通道
            3001, 3003, 3004, 3005 -> {
                // Text and image messages, single (3001, 3003) and group (3004, 3005), are parsed
                // into the same ContentSingleTextMsg class.
                GsonHelper.fromJson(content, ContentSingleTextMsg::class.java)
            }
            3002 -> {
                GsonHelper.fromJson(content, ContentSingleAudioMsg::class.java)
            }
            3006 -> {
                GsonHelper.fromJson(content, GroupVoiceMsg::class.java)

            }
            3007 -> {
                GsonHelper.fromJson(content, ContentVo::class.java)
            }
            3008, 3009
                , 3010, 3014->  {
                // Replies to single-chat (3009) and group-chat (3010) invites, along with 3008 and
                // 3014, are parsed as ContentSingleInvite.
                GsonHelper.fromJson(content, ContentSingleInvite::class.java)

            }
            3011 -> {
                GsonHelper.fromJson(content, ContentTeamInfo::class.java)
            }
            3012 -> {
                GsonHelper.fromJson(content, ContentInvite::class.java)
            }
            3013 -> {
                GsonHelper.fromJson(content, AcceptFriend::class.java)
            }
            2001 -> {
                GsonHelper.fromJson(content, ContentTeamInfo::class.java)
            }
            2002 -> {
                GsonHelper.fromJson(content, PaySuccessBack::class.java)
            }
            2003 -> {
                GsonHelper.fromJson(content, ContentNo::class.java)
            }
            2004 -> {
                GsonHelper.fromJson(content, ContentVo::class.java)
            }
            1101 -> {
                GsonHelper.fromJson(content, TourAndFriend::class.java)
            }
            1102 -> {
                GsonHelper.fromJson(content, ContentTongluDetail::class.java)
            }
            1108 -> {
                GsonHelper.fromJson(content, ContentAllTonglu::class.java)
            }
            1111, 1215 -> {
                GsonHelper.fromJson(content, ContentBlacklist::class.java)
            }
            1219 -> {
                GsonHelper.fromJson(content, ContentTeamInfo::class.java)
            }
            1115 -> {
                GsonHelper.fromJson(content, ContentLabel::class.java)
            }
            1117 -> {
                GsonHelper.fromJson(content, UserFlag::class.java)
            }

            else -> {
                // Unknown codes give null and are dropped without any log beyond the one at the
                // top.
                null
            }
        }
        if (response != null) {
            // Subscribers pick replies by code. For example, a searchBalance reply with type 1023
            // is posted under 1023 as a ContentBalance.
            RxBus.getInstance().post(reCode, response)
        }
    }
    //    重连
    val onCauseed = { msg: Any? ->
        isCause = true
    }

    //*******************计时，每秒加一****************//
    private fun startCount() {
        // test is the only caller, and it calls this only when mCount is 0. Any existing timer or
        // task is reused as it is.
        if (mTimers == null) {
            mTimers = Timer()
        }
        if (mTimerTasks == null) {
            mTimerTasks = object : TimerTask() {
                override fun run() {
                    mCount++
                }
            }
        }

        if (mTimers != null && mTimerTasks != null)
            // The first increment comes one second after start, and one more comes each second
            // after that.
            mTimers?.schedule(mTimerTasks, 1000, 1000) //每秒计数一次
    }


    /**
     * Cancels the counter but leaves mCount unchanged. test is the only place that resets mCount
     * to 0, and it does so at 14.
     */
    private fun stopCount() {
        mTimers?.cancel()
        mTimers = null
        mTimerTasks?.cancel()
        mTimerTasks = null
    }

    //设置计时
    var tasks: TimerTask = object : TimerTask() {
        override fun run() {
            test()
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
     * so instance must first be reached on a Looper thread such as the main thread.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg?.what == 1) {
                T.showMine("当前网络不可用，请打开移动数据或wifi")
            } else if (msg?.what == 2) {
                // The timeout tip is shown only while isLink is false.
                if (!isLink)
                    T.showMine("网络请求超时~！请重新打开网络数据连接")
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Runs on every heartbeat. With no replies, the count starts at the 8 s beat. At 12 s and 16 s
     * the count is about 4 and 8, so only a beat is sent. At 20 s it is about 12, so the timeout
     * tip is posted and a beat is sent. At 24 s it is about 16, so the count is reset and that
     * tick returns without sending.
     */
    fun test() {
        if (mCount == 0) {
            startCount()
        } else if (mCount >= 9) {
                Logger.e("mCount = $mCount")
                if (mCount >= 14) {
                    mCount = 0
                    stopCount()
                    return
                }
                val msg = Message()
                msg.what = 2
                handler.sendMessage(msg)
        }

        // Each heartbeat goes through send(), so while isCause is set every tick also starts a
        // reconnect attempt, unless one is already running.
        send(ContentVo("", 1000))
    }


    //***********************发送********************************
    fun balance(payDeleteFlag: ToPay) {

    }

    /**
     * Clears token and loginOut, then sends type 1006. onReceived posts the 1006 reply as the raw
     * string.
     */
    fun login(loginVo: LoginVo) {
        token = ""
        loginOut = false
        send(ContentVo(loginVo, 1006))
    }
    fun loginout(){
        // Sends type 1034 with a payload that carries only userId. It does not set loginOut
        // itself.
        send(ContentVo(SearchAllQues(userId), 1034))
    }

    //获得版本更新
    fun getUpdate(version: String) {
        // onOpened also calls this on every open. The version string is sent with the constant 2,
        // and the 1302 reply is parsed as ContentUpdateInfo.
        send(ContentVo(GetUpdate(version, 2), 1302))
    }

    fun autoLogin(autoLogin: AutoLogin) {
        // Uses the same type 1006 as login, but keeps the token that onOpened loaded.
        loginOut = false
        send(ContentVo(autoLogin, 1006))
    }

    fun getVCode(getVCode: GetVCode) {
        send(ContentVo(getVCode, 1001))
    }

    fun getPwdVCode(getVCode: GetVCode) {
        send(ContentVo(getVCode, 1032))
    }

    fun accessInvite(accessInvite: AccessInvite) {
        // The reply shares the type code 3011, which onReceived parses as ContentTeamInfo.
        send(ContentVo(accessInvite, 3011))
    }

    fun verifyVCode(verifyVCode: VerifyVCode) {
        send(ContentVo(verifyVCode, 1002))
    }

    fun register(register: Register) {
        send(ContentVo(register, 1005))
    }
    // 设置昵称
    fun changeNickName(nickName: ChangeNickName) {
        send(ContentVo(nickName, 1007))
    }

    // 设置个性签名
    fun changeSignature(signature: ChangeSignature) {
        send(ContentVo(signature, 1008))
    }

    // 设置性别
    fun changeSex(changeSex: ChangeSex) {
        send(ContentVo(changeSex, 1009))
    }
    // 设置婚姻状态
    fun changeMarital(changeSex: ChangeMarital) {
        send(ContentVo(changeSex, 1040))
    }
    // 设置年龄
    fun changeAge(changeAge: ChangeAge) {
        send(ContentVo(changeAge, 1035))
    }
    // 设置公司
    fun changeCompany(changeCompany: ChangeCompany) {
        send(ContentVo(changeCompany, 1036))
    }
    // 设置工作
    fun changeJob(changeJob: ChangeJob) {
        send(ContentVo(changeJob, 1037))
    }

    // 设置关闭新标签
    fun deleteFlag(deleteFlag: DeleteFlag) {
        send(ContentVo(deleteFlag, 1038))
    }
    // 设置所在地
    fun updateCity(updateCity: UpdateCity) {
        send(ContentVo(updateCity, 1039))
    }
    // 获得标签
    fun lookFlag(updateCity: LookFlag) {
        send(ContentVo(updateCity, 1117))
    }
    // 支付删除新标签
    fun wxPayDeleteFlag(payDeleteFlag: PayDeleteFlag) {
        send(ContentVo(payDeleteFlag, 1090))
    }
    // 设置邮箱
    fun changeEmail(email: String) {
        // The payload is built here from userId, so userId must already be set.
        send(ContentVo(ChangeEmail(userId, email), 1010))
    }
    // 验证邮箱
    fun verifyEmail(verifyEmail: VerifyEmail) {
        send(ContentVo(verifyEmail, 1004))
    }
    //发送邮箱验证码
    fun sendEmailVcode(tel: String, email: String) {
        send(ContentVo(sendEmailVcode(userId, tel, email), 1003))
    }
    // 获取我的行程
    fun selectTour(page: Int) {
        // The page size is fixed at 20. The 1030 reply is parsed as ContentTour.
        send(ContentVo(SCSelect(userId, 0, page, 20), 1030))
    }

    //获取我的黑名单
    fun selectBlacklist(page: Int) {
        // Uses the same page size of 20. The 1215 reply is parsed as ContentBlacklist, like
        // findBlack's 1111.
        send(ContentVo(SCCommSelect(userId, page, 20), 1215))
    }
    //删除黑名单
    fun delelteBlacklist(id: Int) {
        send(ContentVo(SCDeleteBlack(id), 1216))
    }


    // 修改密码
    fun changeLoginPwd(scLoginPwd: SCLoginPwd) {
        send(ContentVo(scLoginPwd, 1017))
    }
    // 修改支付密码
    fun changePayPwd(oldPwd: String, pwd: String) {
        send(ContentVo(SCLoginPwd(userId, oldPwd, pwd), 1020))
    }
    // 查询所有问题
    fun searchAllQues() {
        send(ContentVo(SearchAllQues(userId), 1013))
    }
    // 查询自己的问题
    fun searchUserQues(searchUserQues: SearchUserQues) {
        send(ContentVo(searchUserQues, 1014))
    }
    // 重置密码
    fun reSetPwd(reSetPwd: ResetPwd) {
        send(ContentVo(reSetPwd, 1022))
    }
    // 设置哪种答案
    fun setQuesAnswer(setQuesAnswer: SetQuesAnswer) {
        send(ContentVo(setQuesAnswer, 1015))
    }
    // 验证答案
    fun quesAnswer(quesAnswer: QuesAnswer) {
        send(ContentVo(quesAnswer, 1016))
    }
    // 验证答案
    fun quesAnswer(quesAnswer: QuesAnswer1) {
        send(ContentVo(quesAnswer, 1016))
    }
    //意见反馈
    fun feedBack(feedBack: FeedBack) {
        send(ContentVo(feedBack, 1031))
    }
    // 查询我加的银行卡
    fun selectBankList() {
        // Only userId is sent. The 1027 reply arrives as ContentBankCardlist.
        send(ContentVo(SCSelect(userId), 1027))
    }
    //添加银行卡
    fun addBankCard(cardNo: String, userName: String) {
        send(ContentVo(SCNewBankCard(userId, cardNo, userName), 1028))
    }
    //删除银行卡
    fun deleteCard(cardId: Int = 0) {
        // cardId defaults to 0 when the caller leaves it out.
        send(ContentVo(SCDelBankCard(userId, cardId), 1029))
    }
    //设置默认支付
    fun setUseredCard(cardId: Int = 0) {
        send(ContentVo(SetUseredCard(userId, cardId), 1033))
    }
    //查询账单
    fun selectBillList(page: Int) {
        // Bills are paged 20 at a time, and the 1026 reply is parsed as ContentBillList.
        send(ContentVo(SCCommSelect(userId, page, 20), 1026))
    }
    //充值接口
    fun recharge(recharge: Recharge) {
        send(ContentVo(recharge, 1024))
    }
    //支付
    fun pay(recharge: ToPay) {
        send(ContentVo(recharge, 1218))
    }
    //提现
    fun withdraw(withdraw: Withdraw) {
        send(ContentVo(withdraw, 1025))
    }
    //创建组队房间
    fun findTeam(findTeam: FindTeam) {
        send(ContentVo(findTeam, 1201))
    }
    //创建组房间无时间限制
    fun findTeamNoTime(findTeamNoTime: FindTeamNoTime) {
        // Shares type 1201 with findTeam, and only the payload class differs.
        send(ContentVo(findTeamNoTime, 1201))
    }
    //创建成为预定的组队房间
    fun findOldTeam(findOldTeam: FindOldTeam) {
        send(ContentVo(findOldTeam, 1202))
    }
    //获取筛选人
    fun findFilterInfo(findFilterInfo: FindFilterInfo) {
        send(ContentVo(findFilterInfo, 1204))
    }
    //设置筛选根据老房间
    fun setFilterInfo(setFilterInfo: SetFilterInfo) {
        send(ContentVo(setFilterInfo, 1203))
    }
    //查看房间会员信息
    fun findMemberInfo(findMemberInfo: FindMemberInfo) {
        send(ContentVo(findMemberInfo, 1205))
    }

    //删除好友
    fun deleteFriend(deleteFriend: DeleteFriend) {
        send(ContentVo(deleteFriend, 1105))
    }

    //点赞
    fun toUpvote(findMemberInfo: FindMemberInfo) {
        send(ContentVo(findMemberInfo, 1213))
    }

    //拉黑
    fun toDeFriend(addBlack: AddBlack) {
        send(ContentVo(addBlack, 1214))
    }
    //拉黑
    fun toDeFriend(addBlack: AddBlack1) {
        send(ContentVo(addBlack, 1214))
    }
    //拉黑
    fun toDeFriend(findMemberInfo: FindMemberInfo) {
        send(ContentVo(findMemberInfo, 1214))
    }
    //房间删除会员
    fun deleteDeMember(deleteMember: DeleteAMember) {
        // Type 1206 is also sent by deleteMember, with a CloseMember payload.
        send(ContentVo(deleteMember, 1206))
    }
    //根据司机关注的信息
    fun findProviderInfo(searchAllQues: SearchAllQues) {
        send(ContentVo(searchAllQues, 1217))
    }
    // 关闭房间会员
    fun closeMember(closeMember: CloseMember) {
        send(ContentVo(closeMember, 1207))
    }
    // 关闭房间会员
    fun newCloseMember(newCloseMember: NewCloseMember) {
        send(ContentVo(newCloseMember, 1207))
    }
    // 开通房间会员
    fun openMember(closeMember: CloseMember) {
        send(ContentVo(closeMember, 1208))
    }
    // 开通房间会员
    fun newOpenMember(newCloseMember: NewCloseMember) {
        send(ContentVo(newCloseMember, 1208))
    }
    //删除房间会员
    fun deleteMember(deleteMember: CloseMember) {
        send(ContentVo(deleteMember, 1206))
    }
    //加入房间
    fun addMember(addMember: AddMember) {
        send(ContentVo(addMember, 1209))
    }
    //离开房间
    fun goOutTeam(goOutTeam: FindOldTeam) {
        send(ContentVo(goOutTeam, 1210))
    }
    //出发
    fun teamStart(teamStart: FindOldTeam) {
        send(ContentVo(teamStart, 1211))
    }

    //聊天消息通道
    //文字群聊
    fun textMsg(textMsg: TextMsg) {
        send(ContentVo(textMsg, 3004))
    }
    //文字单聊
    fun textMsgSingle(textMsg: SingleTextMsg) {
        send(ContentVo(textMsg, 3001))
    }
    //图片群聊
    fun imageMsg(imageMsg: TextMsg) {
        send(ContentVo(imageMsg, 3005))
    }
    //图片单聊
    fun imageMsgSingle(imageMsg: SingleTextMsg) {
        send(ContentVo(imageMsg, 3003))
    }
    //语音群聊
    fun voiceMsg(voiceMsg: VoiceMsg) {
        send(ContentVo(voiceMsg, 3006))
    }
    //语音单聊
    fun voiceMsgSingle(voiceMsg: SingleVoiceMsg) {
        send(ContentVo(voiceMsg, 3002))
    }
    //查找私聊消息
    fun offlineMsgSingle(offlineMsg: SingleFindOffline) {
    }
    //查找群聊消息
    fun offlineMsg(offlineMsg: FindOldTeam) {
        // The 3007 reply is parsed only as plain ContentVo.
        send(ContentVo(offlineMsg, 3007))
    }
    //开启身份验证支付密码
    fun identityPayPwd(identityPayPwd: IdentityPayPwd) {
        send(ContentVo(identityPayPwd, 1021))
    }

    //验证登录密码
    fun verifyLoginPwd(identityPayPwd: IdentityPayPwd) {
        send(ContentVo(identityPayPwd, 1018))
    }

    //支付群费
    fun payFee(payFee: PayFee) {
        send(ContentVo(payFee, 1212))
    }
    //群费充值
    fun payWal(payWal: PayWal) {
        // Shares type 1212 with payFee, and the server tells them apart only by payload.
        send(ContentVo(payWal, 1212))
    }

    //查询余额
    fun searchBalance() {
        // Reuses SearchAllQues just to carry userId. The 1023 reply is parsed as ContentBalance.
        send(ContentVo(SearchAllQues(userId), 1023))
    }
    //附近的人
    fun getUserNear(lat: String, lon: String) {
        // Coordinates are sent as strings. The 1303 reply is parsed as ContentUserPoint.
        send(ContentVo(GetUserNear(lat, lon), 1303))
    }

    //获得我的同路
    fun getTonglu(getTonglu: GetTonglu) {
        send(ContentVo(getTonglu, 1304))
    }
    //获得我的预定同路行程
    fun getNewTonglu(getTonglu: GetTonglu) {
        send(ContentVo(getTonglu, 1113))
    }

    //获得我的同路行程
    fun getNewTonglu(getTonglu: GetNewTonglu) {
        // Both getNewTonglu overloads send 1113, whose reply is posted as the raw string.
        send(ContentVo(getTonglu, 1113))
    }
    //获得熟人列表
    fun getTongluFriend(getTongluFriend: GetTongluFriend) {
        send(ContentVo(getTongluFriend, 1101))
    }
    //获得朋友圈
    fun getAllTonglu(getAllTonglu: GetAllTonglu) {
        send(ContentVo(getAllTonglu, 1108))
    }
    //获得行程
    fun getTongluDetail(getTongluDetail: GetTongluDetail) {
        send(ContentVo(getTongluDetail, 1305))
    }

    //查看同路人信息
    fun getFriendInfo(getFriendDetail: GetFriendDetail) {
        send(ContentVo(getFriendDetail, 1102))
    }
    //查看朋友信息
    fun getFriendDetail(getFriendDetail: GetFriendDetail) {
        send(ContentVo(getFriendDetail, 1112))
    }
    //拉黑朋友
    fun addFriendBlack(getFriendDetail: GetFriendDetail) {
        send(ContentVo(getFriendDetail, 1106))
    }


    //添加好友
    fun addFriendTo(addFriendTo: AddFriendTo) {
        send(ContentVo(addFriendTo, 1103))
    }
    //添加好友
    fun addFriendTo(addFriendTo: AddFriendTo1) {
        // The two addFriendTo overloads differ only in payload class and both send 1103.
        // passAddFriend does the same with 1104.
        send(ContentVo(addFriendTo, 1103))
    }
    //通过好友
    fun passAddFriend(addFriendTo: AddFriendTo) {
        send(ContentVo(addFriendTo, 1104))
    }
    //通过好友
    fun passAddFriend(addFriendTo: AddFriendTo1) {
        send(ContentVo(addFriendTo, 1104))
    }
    //修改费用
    fun changeAllFee(changeAllFee: ChangeAllFee) {
        send(ContentVo(changeAllFee, 1219))
    }
    //设置同路设置哪些属于
    fun setTongLuPath(setTongLuPath: SetTongLuPath) {
        send(ContentVo(setTongLuPath, 1109))
    }
    //获取同路设置哪些属于
    fun getTongLuPath(getTongLuPath: GetTongLuPath) {
        send(ContentVo(getTongLuPath, 1114))
    }
    //查看第一个页面有权限
    fun setFindFriend(findFriend: FindFriend) {
        send(ContentVo(findFriend, 1107))
    }

    //修改标签
    fun setChangeLabel(label: Label) {
        send(ContentVo(label, 1115))
    }

    //添加标签
    fun setAddLabel(label: AddLabel) {
        // The 1116 reply is parsed as ContentString.
        send(ContentVo(label, 1116))
    }
    //查询黑名单
    fun findBlack(page: Int) {
        // The blacklist is paged 20 at a time. The 1111 reply uses ContentBlacklist, like
        // selectBlacklist's 1215.
        send(ContentVo(SCCommSelect(userId, page, 20), 1111))
    }
    //查询支付年费
    fun payRingFee(payRingFee: PayRingFee) {
        send(ContentVo(payRingFee, 1110))
    }
    //查询支付等级
    fun payLevelFee(payRingFee: Level) {
        send(ContentVo(payRingFee, 1094))
    }

    //同路单聊邀请
    fun singleInvite(singleInvite: SingleInvite) {
        send(ContentVo(singleInvite, 3009))
    }
    //同路群聊邀请
    fun groupInvite(groupInvite: GroupInvite) {
        // Group invites use 3010 and single invites use 3009. Replies to both are parsed as
        // ContentSingleInvite.
        send(ContentVo(groupInvite, 3010))
    }

}
