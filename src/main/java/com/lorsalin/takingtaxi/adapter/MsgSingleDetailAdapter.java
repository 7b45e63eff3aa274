/*
 * Binds a chat conversation's IMMessage list to a RecyclerView and picks an incoming, outgoing or
 * time-title row from each message's direction. Incoming and outgoing rows share one holder class
 * over two layouts. onBindViewHolder switches on the message type to show one of the text, image,
 * voice or invite areas. Voice rows play through the shared MediaManager player. voicePlayPosition
 * records the active animation view's id, so stopPlayVoice can pause an earlier clip before a new
 * one starts. Item, invite and avatar callbacks come through setters, and each holder captures the
 * item listener when it is created, so that listener must be set before holders exist.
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

public class MsgSingleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	private InviteClickListener inviteListener;

	/**
	 * After the constructor runs, this is the caller's own list, not a copy. addAllFirst and
	 * addAllLast change that same list, so any change the caller makes outside them needs its own
	 * notify call.
	 */
	private List<IMMessage> mDatas = new ArrayList<>();

	/**
	 * View types returned by getItemViewType; onCreateViewHolder inflates any value other than
	 * TYPE_IN or TYPE_OUT as a title row.
	 */
	private static final int TYPE_IN = 0;
	private static final int TYPE_OUT = 1;
	private static final int TYPE_TITLE = 2;
	private static final int TYPE_MATCH = 3;

	/**
	 * Id of the voice animation view that last started playback, or -1 when nothing is recorded as
	 * playing; stopPlayVoice pauses only when this is not -1.
	 */
	private int voicePlayPosition = -1;

	private ChatHeadIvListener mHeadIvListener;

	public MsgSingleDetailAdapter(Context context, List<IMMessage> data) {
		mContext = context;
		mDatas = data;
	}

	/**
	 * Handed to each MsgViewHolder at creation, so replacing it later does not reach holders that
	 * already exist.
	 */
	HeaderClickListener mListener;

	public void setOnItemClickListener(HeaderClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * Prepends records; every existing position shifts, so the whole list is refreshed instead of
	 * announcing a range insert.
	 */
	public void addAllFirst(List<IMMessage> records) {
		mDatas.addAll(0, records);
		notifyDataSetChanged();
	}

	/**
	 * Appends and reports only the new range: with 10 rows and 3 records added, the size becomes
	 * 13 and positions 10 to 12 are announced as inserted.
	 */
	public void addAllLast(List<IMMessage> records) {
		mDatas.addAll(records);
		notifyItemRangeInserted(mDatas.size() - records.size(), records.size());
	}

	public IMMessage getIMMessage(int position) {
		return mDatas.get(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		if (viewType == TYPE_IN) {
			view = LayoutInflater.from(mContext).inflate(R.layout.part_msg_in, parent, false);
			holder = new MsgViewHolder(view, mListener);
		} else if (viewType == TYPE_OUT) {
			view = LayoutInflater.from(mContext).inflate(R.layout.part_msg_out, parent, false);
			holder = new MsgViewHolder(view, mListener);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.part_msg_title, parent, false);
			holder = new TitleViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// Holders are recycled, so each message-type branch below sets the visibility of every
		// content area; otherwise a reused row could keep showing the previous message's image,
		// voice or invite block.
		final IMMessage msg = mDatas.get(position);
		if (getItemViewType(position) == TYPE_IN) {
			final MsgViewHolder viewHolder = (MsgViewHolder)holder;

			if (msg.getMsgType() == MsgTypeEnum.text) {
				viewHolder.llIn.setVisibility(View.VISIBLE);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, msg.getContent());
				viewHolder.contentText.setText(spannableString);
				viewHolder.nameText.setText(msg.getName());
				viewHolder.contentText.setVisibility(View.VISIBLE);
				viewHolder.imageGroup.setVisibility(View.GONE);
				viewHolder.voiceGroup.setVisibility(View.GONE);
				viewHolder.rlInvite.setVisibility(View.GONE);
			} else if (msg.getMsgType() == MsgTypeEnum.image) {
				viewHolder.llIn.setVisibility(View.VISIBLE);
				// Incoming image content is a file name on the server: the URL is the host plus
				// /imagemsg/ plus that name. The bubble drawable serves as both placeholder and
				// error image.
				String imageUrl = "http://" + Constants.INSTANCE.getHOST() + "/imagemsg/" + msg.getContent();
				Logger.INSTANCE.e("图片地址 = " + imageUrl);
				viewHolder.msgImage.load(imageUrl, R.drawable.chatfrom_bg_focused1,
					R.drawable.chatfrom_bg_focused1);
				viewHolder.imageGroup.setVisibility(View.VISIBLE);
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.voiceGroup.setVisibility(View.GONE);
				viewHolder.rlInvite.setVisibility(View.GONE);
				viewHolder.nameText.setText(msg.getName());
			} else if (msg.getMsgType() == MsgTypeEnum.audio) {
				viewHolder.llIn.setVisibility(View.VISIBLE);
				viewHolder.voiceGroup.setVisibility(View.VISIBLE);
				viewHolder.imageGroup.setVisibility(View.GONE);
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.rlInvite.setVisibility(View.GONE);
				viewHolder.nameText.setText(msg.getName());
				// Shows the voice length followed by a double-quote sign, so a value of 5 displays
				// as 5".
				viewHolder.voiceTime.setText(msg.getVoiceTime() + "\"");
			} else if (msg.getMsgType() == MsgTypeEnum.friend) {
				viewHolder.llIn.setVisibility(View.VISIBLE);
				viewHolder.voiceGroup.setVisibility(View.GONE);
				viewHolder.imageGroup.setVisibility(View.GONE);
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.rlInvite.setVisibility(View.GONE);
				viewHolder.nameText.setVisibility(View.GONE);

			} else if (msg.getMsgType() == MsgTypeEnum.invite) {
				// The invite title is the start time followed by a fixed group-taxi label. Tapping
				// the whole invite block passes that start time to onAcceptClick.
				viewHolder.llIn.setVisibility(View.VISIBLE);
				viewHolder.voiceGroup.setVisibility(View.GONE);
				viewHolder.imageGroup.setVisibility(View.GONE);
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.rlInvite.setVisibility(View.VISIBLE);
				viewHolder.tvTitle.setText(msg.getStartTime() + "组团打车");
				viewHolder.tvContent.setText(msg.getContent());
				viewHolder.tvAccept.setText(msg.getSameWayNameInfo());
				// The refuse view is hidden here; its listener below still forwards to
				// onRefuseClick if the view is shown and tapped.
				viewHolder.tvRefuse.setVisibility(View.GONE);

				viewHolder.tvRefuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (inviteListener != null) {
							inviteListener.onRefuseClick(view);
						}
					}
				});

				viewHolder.rlInvite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (inviteListener != null) {
							inviteListener.onAcceptClick(view, msg.getStartTime());
						}
					}
				});
			} else {
				// Message types not handled above hide the whole incoming bubble.
				viewHolder.llIn.setVisibility(View.GONE);
			}
			// Hides the sender name on every incoming row, whatever the branches above set.
			viewHolder.nameText.setVisibility(View.GONE);
			viewHolder.tvTime.setText(TimeUtil.getLineTime(msg.getTime()));
			viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			viewHolder.msgImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens MyHeadActivity with the same server URL built for display and with
					// "from" set to 2.
					Intent intent = new Intent(mContext, MyHeadActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("head", "http://" + Constants.INSTANCE.getHOST() + "/imagemsg/" + msg.getContent());
					bundle.putInt("from", 2);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			viewHolder.voiceGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles playback. If the shared player is already playing, the tap stops it
					// and resets this row's icon. Otherwise any earlier clip is paused, this row's
					// animation starts and the resolved clip plays.
					voicePlayPosition = viewHolder.voiceAnim.getId();
					viewHolder.voiceAnim.setBackgroundResource(R.drawable.voice_play_receiver);
					AnimationDrawable voiceAnim2 = (AnimationDrawable) viewHolder.voiceAnim.getBackground();
					if (MediaManager.getPlayer().isPlaying()) {
						stopPlayVoice();
						voiceAnim2.stop();// 停止语音动画
						viewHolder.voiceAnim.setBackgroundResource(R.mipmap.receiver_voice_node_playing3);
					} else {
						stopPlayVoice();
						voicePlayPosition = viewHolder.voiceAnim.getId();
						voiceAnim2.start();// 开始语音动画
						// Picks the clip source: content if non-null, else voiceUrl. If that path
						// is empty or no file exists there, it falls back to voiceUrl, or to an
						// empty string when voiceUrl is null. Example: content naming a deleted
						// local file plus a non-null voiceUrl plays voiceUrl.
						String voicePath;
						if (msg.getContent() == null) {
							voicePath = msg.getVoiceUrl();
						} else {
							voicePath = msg.getContent();
						}
						Log.e("1111111111", "onClick: voicePath = " + voicePath);
						File voiceFile = new File(voicePath);
						if (voicePath.equals("")
							|| !FileSaveUtil.isFileExists(voiceFile)) {
							if (msg.getVoiceUrl() == null) {
								voicePath = "";
							} else {
								voicePath = msg.getVoiceUrl();
							}
						}
						// On completion, clears the active position and swaps the animation back
						// to the static icon so the row stops animating.
						MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								voicePlayPosition = -1;
								// 播放结束停止播放语音动画
								viewHolder.voiceAnim
									.setBackgroundResource(R.mipmap.receiver_voice_node_playing3);
							}
						});
					}
				}
			});

			// Avatars skip the disk cache and are cropped to a circle with a 1-unit border in
			// main_d3. If loading fails, the default head image is shown.
			Glide.with(mContext).load(msg.getHeadUrl()).diskCacheStrategy(DiskCacheStrategy.NONE)
				.transform(new GlideCircleTransform(mContext, 1,
					mContext.getResources().getColor(R.color.main_d3)))
				.error(R.mipmap.new_defaut_head_bg).into(viewHolder.headImage);

		} else if (getItemViewType(position) == TYPE_OUT) {
			final MsgViewHolder viewHolder = (MsgViewHolder)holder;
			if (msg.getMsgType() == MsgTypeEnum.text) {
				SpannableString spannableString =
					FaceConversionUtil.getInstace().getExpressionString(mContext, msg.getContent());
				viewHolder.contentText.setText(spannableString);
				viewHolder.nameText.setText(msg.getName());
				viewHolder.contentText.setVisibility(View.VISIBLE);
				viewHolder.imageGroup.setVisibility(View.GONE);
				viewHolder.voiceGroup.setVisibility(View.GONE);
				viewHolder.rlInvite.setVisibility(View.GONE);
			} else if (msg.getMsgType() == MsgTypeEnum.image) {
				// Outgoing images with empty content load imageUrl directly; otherwise the same
				// /imagemsg/ server URL as for incoming images is built.
				if (TextUtils.isEmpty(msg.getContent())) {
					viewHolder.msgImage.load(msg.getImageUrl(), R.drawable.chatto_bg_focused1,
						R.drawable.chatto_bg_focused1);
				} else {
					String imageUrl = "http://" + Constants.INSTANCE.getHOST() + "/imagemsg/" + msg.getContent();
					viewHolder.msgImage.load(imageUrl, R.drawable.chatto_bg_focused1,
						R.drawable.chatto_bg_focused1);
				}
				viewHolder.imageGroup.setVisibility(View.VISIBLE);
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.voiceGroup.setVisibility(View.GONE);
				viewHolder.rlInvite.setVisibility(View.GONE);
				viewHolder.nameText.setText(msg.getName());
			} else if (msg.getMsgType() == MsgTypeEnum.audio) {
				viewHolder.voiceGroup.setVisibility(View.VISIBLE);
				viewHolder.imageGroup.setVisibility(View.GONE);
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.rlInvite.setVisibility(View.GONE);
				viewHolder.nameText.setText(msg.getName());
				viewHolder.voiceTime.setText(msg.getVoiceTime() + "\"");
			} else if (msg.getMsgType() == MsgTypeEnum.invite) {
				viewHolder.voiceGroup.setVisibility(View.GONE);
				viewHolder.imageGroup.setVisibility(View.GONE);
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.rlInvite.setVisibility(View.VISIBLE);
				viewHolder.tvTitle.setText(msg.getSameWayNameInfo());
				viewHolder.tvContent.setText(msg.getContent());
				viewHolder.tvTitle.setText(msg.getStartTime() + "组团打车");
				viewHolder.rlInvite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
			// Reads the stored "sex" preference before loading the avatar, defaulting to 1 when
			// none is saved.
			final int sex = SharedPreferencesHelper.Companion.getInt(mContext, "sex", 1);
			if(sex == 0) {
				Glide.with(mContext).load(msg.getHeadUrl()).diskCacheStrategy(DiskCacheStrategy.NONE)
					.transform(new GlideCircleTransform(mContext, 1,
						mContext.getResources().getColor(R.color.main_d3)))
					.error(R.mipmap.new_defaut_head_bg).into(viewHolder.headImage);
			} else {
				Glide.with(mContext).load(msg.getHeadUrl()).diskCacheStrategy(DiskCacheStrategy.NONE)
					.transform(new GlideCircleTransform(mContext, 1,
						mContext.getResources().getColor(R.color.main_d3)))
					.error(R.mipmap.new_defaut_head_bg).into(viewHolder.headImage);
			}

			viewHolder.msgImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, MyHeadActivity.class);
					Bundle bundle = new Bundle();
					// The viewer gets imageUrl when it is non-empty, otherwise the server URL
					// built from content.
					bundle.putString("head", TextUtils.isEmpty(msg.getImageUrl()) ? "http://" + Constants.INSTANCE.getHOST() + "/imagemsg/" + msg.getContent() : msg.getImageUrl());
					bundle.putInt("from", 2);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			// INVISIBLE hides the name but keeps its space in the outgoing layout, unlike the GONE
			// used for incoming rows.
			viewHolder.nameText.setVisibility(View.INVISIBLE);
			viewHolder.tvTime.setText(TimeUtil.getLineTime(msg.getTime()));
			// Same toggle and path fallback as the incoming voice handler, but with the send-side
			// animation and the white static icon.
			viewHolder.voiceGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					voicePlayPosition = viewHolder.voiceAnim.getId();
					viewHolder.voiceAnim.setBackgroundResource(R.drawable.voice_play_send);
					AnimationDrawable voiceAnim2 = (AnimationDrawable) viewHolder.voiceAnim.getBackground();
					if (MediaManager.getPlayer().isPlaying()) {
						stopPlayVoice();
						voiceAnim2.stop();// 停止语音动画
						viewHolder.voiceAnim.setBackgroundResource(R.mipmap.icon_voice_white);
					} else {
						stopPlayVoice();
						voicePlayPosition = viewHolder.voiceAnim.getId();
						voiceAnim2.start();// 开始语音动画
						String voicePath;
						if (msg.getContent() == null) {
							voicePath = msg.getVoiceUrl();
						} else {
							voicePath = msg.getContent();
						}
						Log.e("1111111111", "onClick: voicePath = " + voicePath);
						File voiceFile = new File(voicePath);
						if (voicePath.equals("")
							|| !FileSaveUtil.isFileExists(voiceFile)) {
							if (msg.getVoiceUrl() == null) {
								voicePath = "";
							} else {
								voicePath = msg.getVoiceUrl();
							}
						}
						MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								voicePlayPosition = -1;
								// 播放结束停止播放语音动画
								viewHolder.voiceAnim.setBackgroundResource(R.mipmap.icon_voice_white);
							}
						});
					}
				}
			});
		} else {
			TitleViewHolder titleHolder = (TitleViewHolder)holder;
			// The first ten characters of the formatted time are compared with today's and
			// yesterday's date strings. On a match, a today or yesterday label is shown plus
			// characters 11 to 18; otherwise characters 5 to 18 are shown. A formatted time
			// shorter than 19 characters throws StringIndexOutOfBoundsException.
			String time = TimeUtil.getDateTime(msg.getTime());
			if (TimeUtil.getTodayDate().equals(time.substring(0, 10))) {
				titleHolder.timeText.setText("今天 " + time.substring(11, 19));
			} else if (TimeUtil.getYesterdayDate().equals(time.substring(0, 10))) {
				titleHolder.timeText.setText("昨天 " + time.substring(11, 19));
			} else {
				titleHolder.timeText.setText(time.substring(5, 19));
			}
		}
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public int getItemViewType(int position) {
		// In maps to TYPE_IN, Out to TYPE_OUT, and any other direction, null included, to
		// TYPE_TITLE.
		IMMessage msg = mDatas.get(position);
		if (msg.getDirection() == MsgDirectionEnum.In) {
			return TYPE_IN;
		} else if (msg.getDirection() == MsgDirectionEnum.Out) {
			return TYPE_OUT;
		} else {
			return TYPE_TITLE;
		}
	}

	/**
	 * Looks up every sub-view of a message row once. A click on the whole row reports the holder's
	 * current adapter position, which RecyclerView gives as NO_POSITION while a layout change is
	 * pending.
	 */
	class MsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		LinearLayout llIn;
		BubbleImageView msgImage;
		CircleImageView headImage;
		TextView contentText, nameText, voiceTime, tvTitle, tvContent, tvRefuse, tvAccept, tvTime;
		LinearLayout imageGroup, voiceGroup;
		RelativeLayout voiceImage, rlTime, rlInvite;
		View voiceAnim, voiceUnread;

		HeaderClickListener mListener;

		public MsgViewHolder(View view, HeaderClickListener listener) {
			super(view);
			llIn = view.findViewById(R.id.ll_in);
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
			rlTime = view.findViewById(R.id.rl_time);
			voiceUnread = view.findViewById(R.id.voice_unread);
			rlInvite = view.findViewById(R.id.rl_invite);
			mListener = listener;
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

	/**
	 * Holds only the time label of a title row.
	 */
	class TitleViewHolder extends RecyclerView.ViewHolder {
		TextView timeText;

		public TitleViewHolder(View itemView) {
			super(itemView);
			timeText = itemView.findViewById(R.id.time_text);
		}
	}

	/**
	 * Pauses the shared player only when a row is recorded as playing, then clears the record, so
	 * a second call does nothing.
	 */
	public void stopPlayVoice() {
		if (voicePlayPosition != -1) {
			((Activity) mContext).findViewById(voicePlayPosition);
			MediaManager.pause();
			voicePlayPosition = -1;
		}
	}

	/**
	 * Callback contract that receives a name and an avatar ImageView.
	 */
	public interface ChatHeadIvListener {
		void chatHeadIv(String mName, ImageView mHead);
	}

	public void setChatHeadIvListener(ChatHeadIvListener listener) {
		mHeadIvListener = listener;
	}

	/**
	 * Receives accept and refuse taps from invite rows; while this is null, those taps are
	 * ignored.
	 */
	public void setInviteListener(InviteClickListener inviteListener) {
		this.inviteListener = inviteListener;
	}
}
