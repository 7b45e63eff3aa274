/*
 * Binds a list of IMMessage items to a RecyclerView chat screen. getItemViewType sorts each
 * message by direction into an incoming row, an outgoing row or a timestamp title row,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it according to the
 * message type (text, image, audio or invite). The message list is shared with the caller and
 * grows through addAllFirst and addAllLast. Audio rows share one playback state,
 * voicePlayPosition, with stopPlayVoice and the static MediaManager player, so starting one clip
 * pauses whatever was playing. Image taps open MyHeadActivity, and invite buttons and whole-row
 * taps are forwarded to listeners set on the adapter.
 */
package com.lorsalin.takingtaxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.activity.MyHeadActivity;
import com.lorsalin.takingtaxi.model.HeaderClickListener;
import com.lorsalin.takingtaxi.model.IMMessage;
import com.lorsalin.takingtaxi.model.InviteClickListener;
import com.lorsalin.takingtaxi.model.MsgDirectionEnum;
import com.lorsalin.takingtaxi.model.MsgTypeEnum;
import com.lorsalin.takingtaxi.utils.Constants;
import com.lorsalin.takingtaxi.utils.FaceConversionUtil;
import com.lorsalin.takingtaxi.utils.FileSaveUtil;
import com.lorsalin.takingtaxi.utils.GlideCircleTransform;
import com.lorsalin.takingtaxi.utils.Logger;
import com.lorsalin.takingtaxi.utils.MediaManager;
import com.lorsalin.takingtaxi.utils.TimeUtil;
import com.lorsalin.takingtaxi.view.BubbleImageView;
import com.lorsalin.takingtaxi.view.CircleImageView;
import com.showame.setting.utils.SharedPreferencesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MsgDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private List<IMMessage> mDatas = new ArrayList<>();
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder gives a title row to any
     * code other than TYPE_IN and TYPE_OUT.
     */
    private final static int TYPE_IN = 0;
    private final static int TYPE_OUT = 1;
    private final static int TYPE_TITLE = 2;
    private final static int TYPE_MATCH = 3;
    private ChatHeadIvListener mHeadIvListener;
    private InviteClickListener inviteListener;
    /**
     * Each MsgViewHolder copies this listener when it is created, so it must be set before the
     * RecyclerView first creates holders; a later change reaches only holders created afterwards.
     */
    HeaderClickListener mListener;
    public MsgDetailAdapter(Context context, List<IMMessage> msgList) {
        this.mContext = context;
        // The adapter keeps the caller's list reference in place of the empty ArrayList from the
        // field initializer, so the add methods below change the caller's list, and the caller's
        // own changes show up after a notify call.
        this.mDatas = msgList;
    }

    public void setOnItemClickListener(HeaderClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Prepends older messages; inserting at index 0 shifts every existing position, and
     * notifyDataSetChanged makes the RecyclerView rebind all rows.
     */
    public void addAllFirst(List<IMMessage> msgList) {
        mDatas.addAll(0, msgList);
        notifyDataSetChanged();
    }

    public void addAllLast(List<IMMessage> msgList) {
        mDatas.addAll(msgList);
        // The inserted range starts at the old size: with 10 messages and 3 appended, the size
        // becomes 13, so start is 13 - 3 = 10 and count is 3. An empty list notifies a zero-length
        // range.
        notifyItemRangeInserted(mDatas.size() - msgList.size(), msgList.size());
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1, as List.get does.
     */
    public IMMessage getIMMessage(int position) {
        return mDatas.get(position);
    }

    /**
     * Picks the layout from the view type. Incoming and outgoing rows share MsgViewHolder, which
     * looks up the same ids in either layout, and every other type gets a TitleViewHolder; the
     * current mListener goes to each new MsgViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_IN) {
            View view;
            view = LayoutInflater.from(mContext).inflate(R.layout.part_msg_in, parent, false);
            holder = new MsgViewHolder(view, mListener);
        } else if (viewType == TYPE_OUT) {
            View view;
            view = LayoutInflater.from(mContext).inflate(R.layout.part_msg_out, parent, false);
            holder = new MsgViewHolder(view, mListener);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.part_msg_title, parent, false);
            holder = new TitleViewHolder(view);
        }
        return holder;
    }

    /**
     * Runs on every bind of a recycled holder, so each branch resets visibility and replaces click
     * listeners for this message; a listener left from an earlier bind would act on the earlier
     * message.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final IMMessage msg = mDatas.get(position);
        if (getItemViewType(position) == TYPE_IN) {//来信
            final MsgViewHolder viewHolder = (MsgViewHolder) holder;
            // Each message type shows exactly one of the four content groups and hides the other
            // three. A type outside these four leaves the groups as the recycled holder last had
            // them.
            if(msg.getMsgType() == MsgTypeEnum.text){//文本消息
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext,msg.getContent() );
                viewHolder.contentText.setText(spannableString);
                viewHolder.nameText.setText(msg.getName());
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.imageGroup.setVisibility(View.GONE);
                viewHolder.voiceGroup.setVisibility(View.GONE);
                viewHolder.rlInvite.setVisibility(View.GONE);
            }else if(msg.getMsgType() == MsgTypeEnum.image){//图片消息
                String url = "http://" + Constants.INSTANCE.getHOST() + "/imagemsg/"+msg.getContent();
                Logger.INSTANCE.e("图片地址 = " + url);
                viewHolder.msgImage.load(url, R.drawable.chatfrom_bg_focused1, R.drawable.chatfrom_bg_focused1);
                viewHolder.imageGroup.setVisibility(View.VISIBLE);
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.voiceGroup.setVisibility(View.GONE);
                viewHolder.rlInvite.setVisibility(View.GONE);

                viewHolder.nameText.setText(msg.getName());
            }else if(msg.getMsgType() == MsgTypeEnum.audio){//语音消息
                viewHolder.voiceGroup.setVisibility(View.VISIBLE);
                viewHolder.imageGroup.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.rlInvite.setVisibility(View.GONE);

                viewHolder.nameText.setText(msg.getName());
                // Appends a double-quote mark to the stored duration; for example, 5 shows as 5".
                viewHolder.voiceTime.setText(msg.getVoiceTime() + "\"");
            }else if(msg.getMsgType() == MsgTypeEnum.invite){
                viewHolder.voiceGroup.setVisibility(View.GONE);
                viewHolder.imageGroup.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.rlInvite.setVisibility(View.VISIBLE);

                viewHolder.tvTitle.setText(msg.title);
                viewHolder.tvContent.setText(msg.getContent());

                // The invite buttons read inviteListener at click time, so setInviteListener can
                // be called after rows are bound, and taps do nothing while it is null. Accept
                // also passes the message's start time.
                viewHolder.tvRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(inviteListener != null){
                            inviteListener.onRefuseClick(view);
                        }
                    }
                });
                viewHolder.tvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(inviteListener != null){
                            inviteListener.onAcceptClick(view, msg.getStartTime());
                        }
                    }
                });
            }

            // Long.valueOf converts msg.getTime() for getLineTime; if getTime yields a string,
            // that string must be numeric or a NumberFormatException is thrown.
            viewHolder.tvTime.setText(TimeUtil.getLineTime(Long.valueOf(msg.getTime())));
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Opens MyHeadActivity with the full image URL under "head" and "from" set to 2. The
            // listener is attached for every message type, not only images.
            viewHolder.msgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(mContext, MyHeadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("head", "http://" + Constants.INSTANCE.getHOST() + "/imagemsg/"+msg.getContent());
                    bundle.putInt("from", 2);
                    it.putExtras(bundle);
                    mContext.startActivity(it);
                }
            });

            // Toggles playback. If the shared player is playing, the tap stops it and resets this
            // row's icon; otherwise it stops any tracked clip, animates this row and plays its
            // audio.
            viewHolder.voiceGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the id before stopPlayVoice makes that call see a value other than
                    // -1, so MediaManager.pause() runs in both branches. stopPlayVoice then resets
                    // the id to -1, which is why the play branch sets it again.
                    voicePlayPosition = viewHolder.voiceAnim.getId();
                    viewHolder.voiceAnim.setBackgroundResource(R.drawable.voice_play_receiver);
                    // The cast needs voice_play_receiver to be an animation-list drawable; setting
                    // it as the background just above supplies the frame animation that is started
                    // or stopped.
                    final AnimationDrawable drawable = (AnimationDrawable) viewHolder.voiceAnim.getBackground();
                    // isPlaying is true for any clip on the shared player, not just this row's,
                    // and in that case the tap only stops playback.
                    if(MediaManager.getPlayer().isPlaying()){
                        stopPlayVoice();
                        drawable.stop();
                        viewHolder.voiceAnim.setBackgroundResource(R.mipmap.receiver_voice_node_playing3);
                    }else{
                        stopPlayVoice();
                        voicePlayPosition = viewHolder.voiceAnim.getId();
                        drawable.start();
                        String voicePath;
                        // Content is tried first as a local file path, and voiceUrl is used when
                        // content is null, is empty, or names a file that
                        // FileSaveUtil.isFileExists reports missing. For example, a missing local
                        // file with a non-null voiceUrl plays voiceUrl, and with a null voiceUrl
                        // the path becomes the empty string.
                        if(msg.getContent() == null){
                            voicePath = msg.getVoiceUrl();
                        }else{
                            voicePath = msg.getContent();
                        }
                        Log.e("1111111111", "onClick: voicePath = " + voicePath);
                        File file = new File(voicePath);
                        if(voicePath.equals("") || !FileSaveUtil.isFileExists(file)){
                            if(msg.getVoiceUrl() == null){
                                voicePath = "";
                            } else {
                                voicePath = msg.getVoiceUrl();
                            }
                        }
                        // On completion the tracked id goes back to -1 and the icon returns to its
                        // idle frame, so a later stopPlayVoice has nothing to pause.
                        MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                voicePlayPosition = -1;
                                viewHolder.voiceAnim.setBackgroundResource(R.mipmap.receiver_voice_node_playing3);
                            }
                        });
                    }
                }
            });
            // Incoming rows always show the sender name; outgoing rows below use INVISIBLE, which
            // hides the name but keeps its layout space.
            viewHolder.nameText.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.NONE stops Glide from keeping the avatar in its disk cache, so a
            // changed image at the same URL is downloaded again. A failed load shows
            // new_defaut_head_bg.
            Glide.with(mContext).load(msg.getHeadUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GlideCircleTransform(mContext,1, mContext.getResources().getColor(R.color.main_d3)))//圆形
                    .error(R.mipmap.new_defaut_head_bg).into(viewHolder.headImage);
        } else if (getItemViewType(position) == TYPE_OUT) {//发件
            // Outgoing rows follow the incoming logic with these differences: images load from
            // getImageUrl, the invite buttons get no handlers, and voice playback uses the
            // send-side drawables.
            MsgViewHolder viewHolder = (MsgViewHolder) holder;
            if(msg.getMsgType() == MsgTypeEnum.text){//文本消息
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext,msg.getContent() );
                viewHolder.contentText.setText(spannableString);
                viewHolder.nameText.setText(msg.getName());
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.imageGroup.setVisibility(View.GONE);
                viewHolder.voiceGroup.setVisibility(View.GONE);
                viewHolder.rlInvite.setVisibility(View.GONE);
            }else if(msg.getMsgType() == MsgTypeEnum.image){//图片消息
                // Loads the URL stored on the message instead of a server path built from content.
                viewHolder.msgImage.load(msg.getImageUrl(), R.drawable.chatto_bg_focused1, R.drawable.chatto_bg_focused1);
                viewHolder.imageGroup.setVisibility(View.VISIBLE);
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.voiceGroup.setVisibility(View.GONE);
                viewHolder.rlInvite.setVisibility(View.GONE);

                viewHolder.nameText.setText(msg.getName());
            }else if(msg.getMsgType() == MsgTypeEnum.audio){//语音消息
                viewHolder.voiceGroup.setVisibility(View.VISIBLE);
                viewHolder.imageGroup.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.rlInvite.setVisibility(View.GONE);

                viewHolder.nameText.setText(msg.getName());
                viewHolder.voiceTime.setText(msg.getVoiceTime() + "\"");
            }else if(msg.getMsgType() == MsgTypeEnum.invite){
                viewHolder.voiceGroup.setVisibility(View.GONE);
                viewHolder.imageGroup.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.rlInvite.setVisibility(View.VISIBLE);

                viewHolder.tvTitle.setText(msg.title);
                viewHolder.tvContent.setText(msg.getContent());
            }

            // Reads the stored "sex" value, which defaults to 1; both branches load the avatar
            // with the same Glide settings as incoming rows.
            int sex = SharedPreferencesHelper.Companion.getInt(mContext, "sex", 1);
            if(sex == 0){
                Glide.with(mContext).load(msg.getHeadUrl())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new GlideCircleTransform(mContext,1, mContext.getResources().getColor(R.color.main_d3)))//圆形
                        .error(R.mipmap.new_defaut_head_bg).into(viewHolder.headImage);
            }else{
                Glide.with(mContext).load(msg.getHeadUrl())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new GlideCircleTransform(mContext,1, mContext.getResources().getColor(R.color.main_d3)))//圆形
                        .error(R.mipmap.new_defaut_head_bg).into(viewHolder.headImage);
            }
            viewHolder.msgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(mContext, MyHeadActivity.class);
                    Bundle bundle = new Bundle();
                    // Uses the message's image URL when it is non-empty; TextUtils.isEmpty is true
                    // for both null and "", and either case falls back to the server path built
                    // from content.
                    bundle.putString("head", TextUtils.isEmpty(msg.getImageUrl())
                            ? "http://" + Constants.INSTANCE.getHOST() + "/imagemsg/"+msg.getContent() : msg.getImageUrl());
                    bundle.putInt("from", 2);
                    it.putExtras(bundle);
                    mContext.startActivity(it);
                }
            });
            viewHolder.tvTime.setText(TimeUtil.getLineTime(Long.valueOf(msg.getTime())));
            // INVISIBLE keeps the name's space in the outgoing layout while hiding it.
            viewHolder.nameText.setVisibility(View.INVISIBLE);

            // Uses the same toggle and path fallback as the incoming handler, with voice_play_send
            // as the animation and icon_voice_white as the idle frame.
            viewHolder.voiceGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voicePlayPosition = viewHolder.voiceAnim.getId();
                    viewHolder.voiceAnim.setBackgroundResource(R.drawable.voice_play_send);
                    final AnimationDrawable drawable = (AnimationDrawable) viewHolder.voiceAnim.getBackground();
                    if(MediaManager.getPlayer().isPlaying()){
                        stopPlayVoice();
                        drawable.stop();
                        viewHolder.voiceAnim.setBackgroundResource(R.mipmap.icon_voice_white);
                    }else{
                        stopPlayVoice();
                        voicePlayPosition = viewHolder.voiceAnim.getId();
                        drawable.start();
                        String voicePath;
                        if(msg.getContent() == null){
                            voicePath = msg.getVoiceUrl();
                        }else{
                            voicePath = msg.getContent();
                        }
                        Log.e("1111111111", "onClick: voicePath = " + voicePath);
                        File file = new File(voicePath);
                        if(voicePath.equals("") || !FileSaveUtil.isFileExists(file)){
                            if(msg.getVoiceUrl() == null){
                                voicePath = "";
                            } else {
                                voicePath = msg.getVoiceUrl();
                            }
                        }
                        MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                voicePlayPosition = -1;
                                viewHolder.voiceAnim.setBackgroundResource(R.mipmap.icon_voice_white);
                            }
                        });
                    }
                }
            });
        } else {
            // Title rows show the message time with a day label. The string from getDateTime must
            // be at least 19 characters long: characters 0–9 are compared with the today and
            // yesterday strings, and characters 11–18 are the time shown after the label.
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            String time = TimeUtil.getDateTime(msg.getTime());
            // Today shows "今天 " plus characters 11–18, and yesterday shows "昨天 " plus the same
            // slice. Any other day shows characters 5–18, which drops the first five characters.
            if(TimeUtil.getTodayDate().equals(time.substring(0, 10))){
                viewHolder.timeText.setText("今天 " + time.substring(11, 19));
            } else if (TimeUtil.getYesterdayDate().equals(time.substring(0, 10))){
                viewHolder.timeText.setText("昨天 " + time.substring(11, 19));
            }else {
                viewHolder.timeText.setText(time.substring(5, 19));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Direction In maps to TYPE_IN and Out to TYPE_OUT; any other direction, including null, maps
     * to TYPE_TITLE.
     */
    @Override
    public int getItemViewType(int position) {
        IMMessage msg = mDatas.get(position);
        if(msg.getDirection() == MsgDirectionEnum.In){
            return TYPE_IN;
        }else if(msg.getDirection() == MsgDirectionEnum.Out){
            return TYPE_OUT;
        }
        return TYPE_TITLE;
    }

    //记录正在播放的语音动画View的id，-1表示没有在播放
    private int voicePlayPosition = -1;
    //停止语音
    public void stopPlayVoice(){
        // Does nothing when no clip is tracked; otherwise it pauses the shared player and resets
        // the tracked id to -1.
        if(voicePlayPosition != -1){
            ((Activity)mContext).findViewById(voicePlayPosition);
            MediaManager.pause();
            voicePlayPosition = -1;
        }
    }

    /**
     * Serves both the incoming and outgoing layouts. onBindViewHolder calls methods on these
     * fields, so both layouts need every id used there, or the matching field is null.
     */
    class MsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CircleImageView headImage;
        BubbleImageView msgImage;
        TextView contentText;
        TextView nameText;
        TextView voiceTime;
        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;
        TextView tvRefuse;
        TextView tvAccept;
        LinearLayout imageGroup;
        LinearLayout voiceGroup;
        RelativeLayout voiceImage;
        RelativeLayout rlInvite;
        View voiceAnim;
        View voiceUnread;
        HeaderClickListener mListener;

        public MsgViewHolder(View view, HeaderClickListener listener) {
            super(view);
            headImage = view.findViewById(R.id.header_image);
            msgImage = view.findViewById(R.id.msg_image);
            contentText = view.findViewById(R.id.msg_content);
            nameText = view.findViewById(R.id.msg_name);
            voiceTime = view.findViewById(R.id.voice_time);
            tvTitle = view.findViewById(R.id.tv_title);
            tvTime = view.findViewById(R.id.time_text);
            tvContent = view.findViewById(R.id.tv_content);
            tvRefuse = view.findViewById(R.id.tv_refuse);
            tvAccept = view.findViewById(R.id.tv_accept);
            imageGroup = view.findViewById(R.id.image_group);
            voiceGroup = view.findViewById(R.id.voice_group);
            voiceImage = view.findViewById(R.id.voice_image);
            voiceAnim = view.findViewById(R.id.id_recorder_anim);
            voiceUnread = view.findViewById(R.id.voice_unread);
            rlInvite = view.findViewById(R.id.rl_invite);
            this.mListener = listener;
            // The whole row is clickable. Taps report getAdapterPosition(), which RecyclerView
            // returns as NO_POSITION (-1) while the item's position is pending after a data
            // change.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for title rows, which have only a time text.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder{
        TextView timeText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.time_text);
        }
    }

    public void setChatHeadIvListener(ChatHeadIvListener listener){
        this.mHeadIvListener = listener;
    }

    /**
     * Callback that receives an image URL together with an ImageView.
     */
    public interface ChatHeadIvListener{
        void chatHeadIv(String url, ImageView imageView);
    }

    public void setInviteListener(InviteClickListener inviteListener) {
        this.inviteListener = inviteListener;
    }

}
