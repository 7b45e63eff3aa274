/*
 * Presents a team taxi chat screen by turning incoming text, image, voice and invite payloads into
 * one-item IMMessage lists for the view's setMsg, and by laying out four seats from a TeamInfo for
 * setMember. Voice clips are downloaded on a worker thread and handed back through a Handler that
 * builds the message on the thread that created the presenter. obtainMember also gathers seat
 * coordinates into the public map lists, which calculateDriveRoute converts into AMapNavi start,
 * end and waypoint lists. The route result comes back through onCalculateRouteSuccess(int[]),
 * which hands the path to the view. Calls must follow the order setData, obtainMember,
 * calculateDriveRoute, and removeAMapNaviListener only after a route request has created
 * mAMapNavi.
 */
package com.lorsalin.takingtaxi.socket;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.model.IMMessage;
import com.lorsalin.takingtaxi.model.MemberRole;
import com.lorsalin.takingtaxi.model.MsgDirectionEnum;
import com.lorsalin.takingtaxi.model.MsgTypeEnum;
import com.lorsalin.takingtaxi.model.TeamMember;
import com.lorsalin.takingtaxi.utils.FileDownloadUtil;
import com.lorsalin.takingtaxi.utils.HeadImageUrl;
import com.lorsalin.takingtaxi.utils.Logger;
import com.lorsalin.takingtaxi.view.dialog.ActionSheetDialog;
import com.lorsalin.takingtaxi.view.dialog.OnOperItemClickL;
import com.lorsalin.takingtaxi.vo.SingleInvite;
import com.lorsalin.takingtaxi.vo.SingleTextMsg;
import com.lorsalin.takingtaxi.vo.SingleVoiceMsg;
import com.lorsalin.takingtaxi.vo.TeamInfo;
import com.showame.setting.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Of all the AMapNaviListener callbacks, only onCalculateRouteSuccess(int[]) does anything; every
 * other one has an empty body.
 */
public class TeamChatPresenter implements TeamChatContract.Presenter,AMapNaviListener {
    private TeamChatContract.View teamChatView;
    private View popView;
    private PopupWindow popup;
    /**
     * Holds the view cast to Activity, so the constructor throws ClassCastException if the view is
     * not an Activity.
     */
    private Context mContext;
    private TeamInfo teamInfo ;
    /**
     * Stays null until calculateDriveRoute runs, which is why removeAMapNaviListener depends on
     * that call.
     */
    private AMapNavi mAMapNavi;

    /**
     * 出发地
     */
    protected List<NaviLatLng> mStartList = new ArrayList<NaviLatLng>();
    /**
     * 目的地
     */
    protected List<NaviLatLng> mEndList = new ArrayList<NaviLatLng>();
    /**
     * 途径点
     */
    protected List<NaviLatLng> mWayList = new ArrayList<NaviLatLng>();
    /**
     * Filled by obtainMember: the start list gets seat 1's start first, the end list gets only
     * seat 1's end, and the way list gets seat 1's start and end plus the end of each occupied
     * back seat.
     */
    public List<LatLng> mapStartList = new ArrayList<LatLng>();
    public List<LatLng> mapEndList = new ArrayList<LatLng>();
    public List<LatLng> mapWayList = new ArrayList<LatLng>();

    /**
     * initPop runs here, so the layout is inflated and the popup built as soon as the presenter is
     * created.
     */
    public TeamChatPresenter(TeamChatContract.View view){
        teamChatView = view;
        mContext = (Activity)teamChatView;
        initPop();
    }
    /**
     * 接收服务器返回消息
     * @param singleTextMsg 消息对象
     * @param type 是文本还是图片
     * @param userName 消息发送者的名字
     */
    @Override
    public void obtainMsg(SingleTextMsg singleTextMsg, int type, String userName) {
        // A fresh one-element list is sent on each call, so the view receives messages one at a
        // time.
        List<IMMessage> imMessageList = new ArrayList<>();
        IMMessage imMessage = new IMMessage();
        imMessage.setContent(singleTextMsg.getContent());
        imMessage.setDirection(MsgDirectionEnum.In);
        imMessage.setUserId(singleTextMsg.getUserId());
        imMessage.setFriendId(singleTextMsg.getFriendId());
        imMessage.setTime(singleTextMsg.getTime());
        // Type 0 maps to text and 1 to image; any other value leaves the message type unset.
        if(type == 0){
            imMessage.setMsgType(MsgTypeEnum.text);
        }else if(type == 1){
            imMessage.setMsgType(MsgTypeEnum.image);
        }
        imMessage.setName(userName);
        imMessage.setResId(R.mipmap.team_member2);
        // userId is the sender (friendId is this user), so the head image is the sender's.
        imMessage.setHeadUrl(HeadImageUrl.getUrl(singleTextMsg.getUserId()));
        imMessageList.add(imMessage);
        teamChatView.setMsg(imMessageList);
    }

    /**
     * 组团打车时收到队友消息
     * @param imMessage
     * @param type
     * @param name
     */
    @Override
    public void obtainMsgTeam(SingleTextMsg imMessage, int type, String name){
        // Builds the same message as obtainMsg but picks the head image differently, as the branch
        // below shows.
        List<IMMessage> imMessageList = new ArrayList<>();
        IMMessage msg = new IMMessage();
        msg.setContent(imMessage.getContent());
        msg.setDirection(MsgDirectionEnum.In);
        msg.setUserId(imMessage.getUserId());
        msg.setFriendId(imMessage.getFriendId());
        msg.setTime(imMessage.getTime());
        if(type == 0){
            msg.setMsgType(MsgTypeEnum.text);
        }else if(type == 1){
            msg.setMsgType(MsgTypeEnum.image);
        }
        msg.setName(name);
        msg.setResId(R.mipmap.team_member2);
        // Uses friendId when it is non-zero and otherwise userId; for example friendId 0 and
        // userId 12 gives the head image of user 12.
        if(imMessage.getFriendId() != 0){
            msg.setHeadUrl(HeadImageUrl.getUrl(imMessage.getFriendId()));
        }else{
            msg.setHeadUrl(HeadImageUrl.getUrl(imMessage.getUserId()));
        }
        imMessageList.add(msg);
        teamChatView.setMsg(imMessageList);
    }

    /**
     * These fields are written on every audioMsg call.
     */
    private SingleVoiceMsg voiceMsg;
    private String userName;
    /**
     * 下载服务器传来的语音
     * @param voiceMsg
     * @param userName
     */
    @Override
    public void audioMsg(SingleVoiceMsg voiceMsg,String userName){
        // The handler reads the data sent with each result, not these fields, which only keep
        // the most recent call.
        this.voiceMsg = voiceMsg;
        this.userName = userName;
        // The download runs on a new thread per call, so several voice messages can download at
        // once and finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = FileDownloadUtil.downloadFile(voiceMsg.getContent());
                Logger.INSTANCE.e("下载路径 = " + path);
                Message msg = new Message();
                msg.what = 1;
                // The array order must match the indexes the handler reads: 0 path, 1 message, 2
                // sender name.
                msg.obj = new Object[]{path, voiceMsg, userName};
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * presenter, so the presenter must be built on a thread with a Looper, such as the main
     * thread, and setMsg then runs there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, the voice download result, is handled; other codes go straight to
            // the superclass.
            if(msg.what == 1){
                Object[] data = (Object[]) msg.obj;
                String voiceUrl = (String) data[0];
                SingleVoiceMsg voiceMsg = (SingleVoiceMsg) data[1];
                String userName = (String) data[2];
                List<IMMessage> imMessageList = new ArrayList<>();
                IMMessage imMessage = new IMMessage();
                Logger.INSTANCE.e("最后路径 = " + voiceUrl);
                // The value stored as the voice URL is whatever downloadFile returned, logged just
                // above.
                imMessage.setVoiceUrl(voiceUrl);
                imMessage.setDirection(MsgDirectionEnum.In);
                imMessage.setMsgType(MsgTypeEnum.audio);
                imMessage.setName(userName);
                imMessage.setTime(voiceMsg.getTime());
                imMessage.setUserId(voiceMsg.getUserId());
                imMessage.setFriendId(voiceMsg.getFriendId());
                // Same head image rule as obtainMsgTeam: friendId when non-zero, otherwise userId.
                if(imMessage.getFriendId() != 0){
                    imMessage.setHeadUrl(HeadImageUrl.getUrl(voiceMsg.getFriendId()));
                }else{
                    imMessage.setHeadUrl(HeadImageUrl.getUrl(voiceMsg.getUserId()));
                }
                imMessage.setResId(R.mipmap.team_member2);
                // The speaking time comes from the original voice message, not from the downloaded
                // file.
                imMessage.setVoiceTime(voiceMsg.getSpeakingTime());
                imMessageList.add(imMessage);
                teamChatView.setMsg(imMessageList);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 组团打车时收到的邀请消息
     * @param invite
     * @param userName
     */
    public void inviteMsg(SingleInvite invite,String userName){
        // Invites are sent to the view as their own message type, carrying the route names and
        // start time from the invite.
        List<IMMessage> imMessageList = new ArrayList<>();
        IMMessage imMessage = new IMMessage();
        imMessage.setContent(invite.getContent());
        imMessage.setDirection(MsgDirectionEnum.In);
        imMessage.setMsgType(MsgTypeEnum.invite);
        imMessage.setName(userName);
        imMessage.setSameWayNameInfo(invite.getSameWayNameInfo());
        imMessage.setTime(invite.getTime());
        imMessage.setStartTime(invite.getStartTime());
        // This overwrites the content set from the invite above. The shown text is built from the
        // sender's name and the stored nickname, an empty string if none is saved.
        imMessage.setContent(userName +"邀请"+SharedPreferencesHelper.Companion.getString(mContext,"nickname","")+"组团打车");
        imMessage.setResId(R.mipmap.team_member2);
        // Here the test is on userId: when it is 0 the friendId picks the head image, otherwise
        // userId does.
        if(invite.getUserId() == 0){
            //是别人
            imMessage.setHeadUrl(HeadImageUrl.getUrl(invite.getFriendId()));
        }else {//是自己
            imMessage.setHeadUrl(HeadImageUrl.getUrl(invite.getUserId()));
        }
        imMessageList.add(imMessage);
        teamChatView.setMsg(imMessageList);
    }

    /**
     * Must be called before obtainMember, which reads teamInfo without a null check.
     */
    public void setData(TeamInfo teamInfo){
        this.teamInfo = teamInfo;
    }

    /**
     * 根据队伍信息生成成员列表
     */
    @Override
    public void obtainMember() {
        // Clearing first keeps repeated calls from piling up points from earlier team states.
        mapStartList.clear();
        mapEndList.clear();
        mapWayList.clear();
        // The current user's id comes from shared preferences, defaulting to 0 when none is
        // stored.
        int userId = SharedPreferencesHelper.Companion.getInt(mContext,"userId",0);
        List<TeamMember> member = new ArrayList<>();

        // Seat 1 is always built as the captain, whatever its id, and always adds its points to
        // the route lists.
        TeamMember member1 = new TeamMember();
        if(!TextUtils.isEmpty(teamInfo.getSeat1MemberFromWhereLat())){
            // Only the latitude string is checked for emptiness; both strings go to
            // Double.parseDouble, which throws on text that is not a number.
            member1.setStartPoint(new LatLng(Double.parseDouble(teamInfo.getSeat1MemberFromWhereLat()),
                    Double.parseDouble(teamInfo.getSeat1MemberFromWhereLon())));
        }
        if(!TextUtils.isEmpty(teamInfo.getSeat1MemberToWhereLat())){
            member1.setEndPoint(new LatLng(Double.parseDouble(teamInfo.getSeat1MemberToWhereLat()),
                    Double.parseDouble(teamInfo.getSeat1MemberToWhereLon())));
        }
        member1.setName(teamInfo.getSeat1MemberNickName());
        member1.setAddress(teamInfo.getSeat1MemberToWhere());
        // roles mirrors the role enum as a number: 0 captain, 1 member, 2 empty, 3 closed.
        member1.setRole(MemberRole.Captain);
        member1.roles = 0;
        member1.setResId(R.mipmap.member_empty);
        member1.setFromWhere(teamInfo.getFromWhere());
        member1.setHeadUrl(HeadImageUrl.getUrl(teamInfo.getSeat1MemberId()));
        member1.setMemberId(teamInfo.getSeat1MemberId());
        member1.setSeatMsg("副驾驶位");
        //添加价格
        member1.setOpera(0);//无操作
        member1.price = teamInfo.getSeat1NewPrice();
        // A missing old price becomes "0.00" for seat 1 only; the other seats copy theirs as they
        // are.
        if(!TextUtils.isEmpty(teamInfo.getSeat1OldPrice())){
            member1.oldPrice = teamInfo.getSeat1OldPrice();
        }else{
            member1.oldPrice = "0.00";
        }
        member.add(member1);
        //把座位1的人加到路线里
        mapStartList.add(member1.getStartPoint());
        mapEndList.add(member1.getEndPoint());
        // Seat 1's start and end are also added as waypoints, so any non-null ones are passed
        // again as intermediate points.
        mapWayList.add(member1.getStartPoint());
        mapWayList.add(member1.getEndPoint());

        TeamMember member2 = new TeamMember();
        // A positive id means the seat is taken, -1 means closed, and anything else counts as
        // empty.
        if (teamInfo.getSeat2MemberId() > 0) {
            // When this seat's id repeats seat 1's and matches the current user, opera becomes 1;
            // for example ids 7 and 7 with user 7 set it, while user 8 leaves it unset. The name
            // is set in both branches.
            if(teamInfo.getSeat2MemberId() == teamInfo.getSeat1MemberId()){
                member2.setName(teamInfo.getSeat2MemberNickName());
                if(userId == teamInfo.getSeat2MemberId()){
                    member2.setOpera(1);
                }
            }else{
                member2.setName(teamInfo.getSeat2MemberNickName());
            }
            member2.setFromWhere(teamInfo.getSeat2MemberFromWhere());
            member2.setAddress(teamInfo.getSeat2MemberToWhere());

            if(!TextUtils.isEmpty(teamInfo.getSeat2MemberFromWhereLat())){
                member2.setStartPoint(new LatLng(Double.parseDouble(teamInfo.getSeat2MemberFromWhereLat()),
                        Double.parseDouble(teamInfo.getSeat2MemberFromWhereLon())));
            }
            if(!TextUtils.isEmpty(teamInfo.getSeat2MemberToWhereLat()))
                member2.setEndPoint(new LatLng(Double.parseDouble(teamInfo.getSeat2MemberToWhereLat()),
                        Double.parseDouble(teamInfo.getSeat2MemberToWhereLon())));
            member2.setRole(MemberRole.Member);
            member2.roles = 1;
            member2.setMemberId(teamInfo.getSeat2MemberId());
            member2.setDistance(teamInfo.getSeat2MemberDistance());
            member2.price = teamInfo.getSeat2NewPrice();
            member2.oldPrice = teamInfo.getSeat2OldPrice();
            member2.payed = teamInfo.getSeat2Payed();
            // The back seat's start goes into the start list, which the route does not read past
            // index 0; only its end becomes a waypoint.
            mapStartList.add(member2.getStartPoint());
            mapWayList.add(member2.getEndPoint());
            //有人
            member2.setHeadUrl(HeadImageUrl.getUrl(teamInfo.getSeat2MemberId()));
        } else if (teamInfo.getSeat2MemberId() == -1) {
            //关闭
            member2.setRole(MemberRole.Close);
            member2.roles = 3;
        } else {//空
            member2.setRole(MemberRole.Empty);
            member2.roles = 2;
        }
        member2.setSeatMsg("后排左座");
        member2.setResId(R.mipmap.member_empty);
        member.add(member2);

        TeamMember member3 = new TeamMember();
        if (teamInfo.getSeat3MemberId() > 0) {
            // Seat 3 is compared with seats 1 and 2 to decide whether opera can become 1.
            if(teamInfo.getSeat3MemberId() == teamInfo.getSeat2MemberId() || teamInfo.getSeat3MemberId() == teamInfo.getSeat1MemberId()){
                member3.setName(teamInfo.getSeat3MemberNickName());
                if(userId == teamInfo.getSeat3MemberId()){
                    member3.setOpera(1);
                }
            }else{
                member3.setName(teamInfo.getSeat3MemberNickName());
            }
            member3.setFromWhere(teamInfo.getSeat3MemberFromWhere());
            member3.setAddress(teamInfo.getSeat3MemberToWhere());

            if(!TextUtils.isEmpty(teamInfo.getSeat3MemberFromWhereLat()))
                member3.setStartPoint(new LatLng(Double.parseDouble(teamInfo.getSeat3MemberFromWhereLat()),
                        Double.parseDouble(teamInfo.getSeat3MemberFromWhereLon())));
            if(!TextUtils.isEmpty(teamInfo.getSeat3MemberToWhereLat()))
                member3.setEndPoint(new LatLng(Double.parseDouble(teamInfo.getSeat3MemberToWhereLat()),
                        Double.parseDouble(teamInfo.getSeat3MemberToWhereLon())));
            member3.setRole(MemberRole.Member);
            member3.roles = 1;
            member3.setMemberId(teamInfo.getSeat3MemberId());
            member3.setDistance(teamInfo.getSeat3MemberDistance());
            member3.price = teamInfo.getSeat3NewPrice();
            member3.oldPrice = teamInfo.getSeat3OldPrice();
            member3.payed = teamInfo.getSeat3Payed();
            // As with seat 2, only this end point reaches the route as a waypoint.
            mapStartList.add(member3.getStartPoint());
            mapWayList.add(member3.getEndPoint());
            //有人
            member3.setHeadUrl(HeadImageUrl.getUrl(teamInfo.getSeat3MemberId()));
        } else if (teamInfo.getSeat3MemberId() == -1) {//关闭
            member3.setRole(MemberRole.Close);
            member3.roles = 3;
        } else {//空
            member3.setRole(MemberRole.Empty);
            member3.roles = 2;
        }
        member3.setSeatMsg("后排右座");
        member3.setResId(R.mipmap.member_empty);
        member.add(member3);

        TeamMember member4 = new TeamMember();
        if (teamInfo.getSeat4MemberId() > 0) {
            // Seat 4 is compared with all three earlier seats before opera can become 1.
            if(teamInfo.getSeat4MemberId() == teamInfo.getSeat3MemberId() || teamInfo.getSeat4MemberId() == teamInfo.getSeat2MemberId() || teamInfo.getSeat4MemberId() == teamInfo.getSeat1MemberId()){
                member4.setName(teamInfo.getSeat4MemberNickName());
                if(userId == teamInfo.getSeat4MemberId()){
                    member4.setOpera(1);

                }
            }else{
                member4.setName(teamInfo.getSeat4MemberNickName());
            }
            member4.setFromWhere(teamInfo.getSeat4MemberFromWhere());
            member4.setAddress(teamInfo.getSeat4MemberToWhere());

            if(!TextUtils.isEmpty(teamInfo.getSeat4MemberFromWhereLat()))
                member4.setStartPoint(new LatLng(Double.parseDouble(teamInfo.getSeat4MemberFromWhereLat()),
                        Double.parseDouble(teamInfo.getSeat4MemberFromWhereLon())));
            if(!TextUtils.isEmpty(teamInfo.getSeat4MemberToWhereLat()))
                member4.setEndPoint(new LatLng(Double.parseDouble(teamInfo.getSeat4MemberToWhereLat()),
                        Double.parseDouble(teamInfo.getSeat4MemberToWhereLon())));
            member4.setRole(MemberRole.Member);
            member4.roles = 1;
            member4.setMemberId(teamInfo.getSeat4MemberId());
            member4.setDistance(teamInfo.getSeat4MemberDistance());
            member4.price = teamInfo.getSeat4NewPrice();
            member4.oldPrice = teamInfo.getSeat4OldPrice();
            member4.payed = teamInfo.getSeat4Payed();
            mapStartList.add(member4.getStartPoint());
            mapWayList.add(member4.getEndPoint());
            //有人
            member4.setHeadUrl(HeadImageUrl.getUrl(teamInfo.getSeat4MemberId()));
        } else if (teamInfo.getSeat4MemberId() == -1) {//关闭
            member4.setRole(MemberRole.Close);
            member4.roles = 3;
            // Of the closed seats, only seat 4 sets status to 1.
            member4.setStatus(1);
        } else {//空
            member4.setRole(MemberRole.Empty);
            member4.roles = 2;
        }
        member4.setSeatMsg("后排中座");
        member4.setResId(R.mipmap.member_empty);
        member.add(member4);
        // The view always receives exactly four entries, in seat order 1 to 4, including empty and
        // closed seats.
        teamChatView.setMember(member);
    }

    //算路
    @Override
    public void calculateDriveRoute() {
        // Must run after obtainMember. Index 0 of the start and end lists must exist and be
        // non-null, or this throws. Only the first start and first end are used; every other
        // collected non-null point goes in as a waypoint. The listener is registered here, so route results
        // come back to onCalculateRouteSuccess.
        mAMapNavi = AMapNavi.getInstance(mContext);
        // The listener is added on each call, and the route result arrives later through
        // onCalculateRouteSuccess.
        mAMapNavi.addAMapNaviListener(this);
        // The index stays 0, so only the first collected start and end point are used.
        int i = 0;
        mStartList.clear();
        mStartList.add(new NaviLatLng(mapStartList.get(i).latitude,mapStartList.get(i).longitude));
        mEndList.clear();
        mEndList.add(new NaviLatLng(mapEndList.get(i).latitude,mapEndList.get(i).longitude));
        mWayList.clear();
        // Null points are skipped here, but the start and end reads above have no such check.
        for (LatLng lng : mapWayList) {
            if (lng != null)
                mWayList.add(new NaviLatLng(lng.latitude,lng.longitude));
        }
        mAMapNavi.calculateDriveRoute(mStartList,
                mEndList,
                mWayList,
                0);
    }

    /**
     * Builds a full-screen focusable popup; each of its three buttons calls setStatuGreen before
     * doing its work and then dismisses the popup.
     */
    private void initPop() {
        popView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.pop_add_image,null);
        popup = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // ARGB colour with partial alpha, giving a translucent dark backdrop behind the popup
        // content.
        ColorDrawable dw = new ColorDrawable(0xb5333333);
        popup.setBackgroundDrawable(dw);
        popView.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamChatView.setStatuGreen();
                popup.dismiss();
            }
        });
        popView.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamChatView.setStatuGreen();
                teamChatView.startCamera();
                popup.dismiss();
            }
        });
        popView.findViewById(R.id.select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamChatView.setStatuGreen();
                teamChatView.selectPhoto();
                popup.dismiss();
            }
        });
    }

    @Override
    public void showPhotoPop() {
        showTakeDialog();
    }

    private void showTakeDialog() {
        String[]  mItemText= {"拍照","从手机相册选择"};
        final ActionSheetDialog dialog = new ActionSheetDialog(mContext, mItemText, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow mItemText: 0 opens the camera and 1 opens the photo picker.
                switch (position) {
                    case 0://拍照
                        teamChatView.startCamera();
                        break;
                    case 1:
                        teamChatView.selectPhoto();
                        break;
                    default:
                        break;
                }
                // The dialog is dismissed after any item, including an unexpected position.
                dialog.dismiss();
            }
        });
    }

    //移除监听
    @Override
    public void removeAMapNaviListener() {
        // Throws NullPointerException if calculateDriveRoute has not run, since mAMapNavi is only
        // assigned there.
        mAMapNavi.removeAMapNaviListener(this);
    }

    /**
     * Init, navigation progress and guidance callbacks from here on are left empty, as the
     * listener interface requires them.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        // Sends the current path to the view without checking it for null, unlike the overload
        // below.
        teamChatView.setRoutePath(mAMapNavi.getNaviPath());
    }
    /**
     * This no-argument overload is not part of the listener interface, so AMapNavi does not call
     * it; it only sends the path when it is non-null.
     */
    public void onCalculateRouteSuccess() {
        if(mAMapNavi.getNaviPath() != null) {
            teamChatView.setRoutePath(mAMapNavi.getNaviPath());
        }
    }

    /**
     * Failures are ignored, so the view gets no route and no error when route calculation fails.
     */
    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    /**
     * The traffic facility, camera and service area updates are all ignored.
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    /**
     * Junction and lane display callbacks do nothing, so no cross or lane views are shown.
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    /**
     * Per-tick navigation info is discarded.
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {

    }


    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    /**
     * Automatic recalculations do not refresh the view here; only onCalculateRouteSuccess(int[])
     * passes a path on.
     */
    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    /**
     * GPS status changes are ignored.
     */
    @Override
    public void onGpsOpenStatus(boolean b) {

    }

}
