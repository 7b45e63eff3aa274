package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.greendao.MessageDBDao;
import com.lorsalin.takingtaxi.model.MessageDB;
import com.lorsalin.takingtaxi.utils.FaceConversionUtil;
import com.lorsalin.takingtaxi.utils.GlideUtils;
import com.lorsalin.takingtaxi.utils.TimeUtils;
import com.lorsalin.takingtaxi.vo.Friend;

import java.util.List;

/**
 * 同路好友列表适配器
 */
public class TongluTypeAdapter extends BaseAdapter {

    /**
     * Row 0 is always drawn as the fixed new-traveller entry, whatever mData holds at index 0, so
     * friends are read from index 1 on.
     */
    private List<Friend> mData;
    private Context mContext;
    private String type;
    private int samewayId;
    private MessageDBDao messageDBDao;
    private String name;

    /**
     * samewayId picks which route's messages row 0 reads. name is inserted into row 0's preview.
     */
    public TongluTypeAdapter(Context context, List<Friend> data, int samewayId, String name) {
        mContext = context;
        this.samewayId = samewayId;
        mData = data;
        this.name = name;
        messageDBDao = MyApplication.Companion.getDaoSession().getMessageDBDao();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_tonglu_type, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Friend friend = mData.get(position);
        if (position == 0) {
            holder.mTvName.setText("新的同路人");
            holder.mTvDesc.setText("路线已设置，快去添加同路好友吧");
            holder.mTvTime.setVisibility(View.GONE);
            holder.mTvTimes.setVisibility(View.GONE);
            holder.mRlBg.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.mIvHead.setImageResource(R.mipmap.new_tonglu_head);
            holder.mTvCount.setVisibility(View.GONE);
            // Type 4 and type 6 messages for this route are read separately. The type 6 block runs
            // second, so its preview text overrides whatever the type 4 block set.
            List<MessageDB> list = messageDBDao.queryBuilder().where(MessageDBDao.Properties.MessageType.eq(4),
                    MessageDBDao.Properties.FriendSamewayId.eq(samewayId)).list();
            List<MessageDB> list1 = messageDBDao.queryBuilder().where(MessageDBDao.Properties.MessageType.eq(6),
                    MessageDBDao.Properties.FriendSamewayId.eq(samewayId)).list();
            holder.mTvCount.setVisibility(View.GONE);
            if (list.size() > 0) {
                int readCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    // Only unread type 4 messages whose content contains 申请加入 count toward the
                    // badge. For example, three unread messages with one containing it shows 1.
                    if (list.get(i).getReadStatus() == 0 && list.get(i).getContent().contains("申请加入")) {
                        readCount++;
                    }
                }
                if (readCount > 0) {
                    holder.mTvCount.setVisibility(View.VISIBLE);
                    holder.mTvCount.setText(readCount + "");
                } else {
                    holder.mTvCount.setVisibility(View.GONE);
                }
                // If the newest type 4 message contains 同意加入, the default prompt is restored.
                // Otherwise the row shows its time and content followed by the route name.
                if (list.get(list.size() - 1).getContent().contains("同意加入")) {
                    holder.mTvDesc.setText("路线已设置，快去添加同路好友吧");
                } else {
                    holder.mTvDesc.setText(TimeUtils.getNewChatTime(list.get(list.size() - 1).getTime()) + "   " + list.get(list.size() - 1).getContent() + "您的" + name + "圈");
                }
            }
            if (list1.size() > 0) {
                int readCount = 0;
                for (int i = 0; i < list1.size(); i++) {
                    if (list1.get(i).getReadStatus() == 0) {
                        readCount++;
                    }
                }
                // If any type 6 message is unread, the newest one's content and the red dot are
                // shown. With none unread the default prompt returns, even when the type 4 block
                // set other text.
                if (readCount > 0) {
                    holder.mTvDesc.setText(list1.get(list1.size() - 1).getContent());
                    holder.mIvRed.setVisibility(View.VISIBLE);
                } else {
                    holder.mTvDesc.setText("路线已设置，快去添加同路好友吧");
                    holder.mIvRed.setVisibility(View.GONE);
                }
            } else {
                holder.mIvRed.setVisibility(View.GONE);
            }
        } else {
            // The badge starts from friend.getCount(). Friend rows hide it with INVISIBLE, which
            // keeps its space, while row 0 uses GONE.
            holder.mIvRed.setVisibility(View.GONE);
            holder.mTvName.setText(friend.getNickName());
            holder.mTvDesc.setText("邀请您明天上午8:00一起同行");
            if (friend.getCount() == 0) {
                holder.mTvCount.setVisibility(View.INVISIBLE);
            } else {
                holder.mTvCount.setVisibility(View.VISIBLE);
                holder.mTvCount.setText(friend.getCount() + "");
            }
            // Messages are matched by friend id as sender or receiver, across all routes. The last
            // element is treated as the newest.
            List<MessageDB> list = messageDBDao.queryBuilder().whereOr(MessageDBDao.Properties.SendId.eq(friend.getFriendId()),
                    MessageDBDao.Properties.ReceiveId.eq(friend.getFriendId())).list();
            if (list.size() > 0) {
                holder.mTvDesc.setVisibility(View.VISIBLE);
                holder.mTvTimes.setVisibility(View.VISIBLE);
                SpannableString content = FaceConversionUtil.getInstace().getExpressionString(mContext, list.get(list.size() - 1).getContent());
                if (list.get(list.size() - 1).getMessageType() == 3) {
                    holder.mTvDesc.setText("[图片]");
                } else if (list.get(list.size() - 1).getMessageType() == 2) {
                    holder.mTvDesc.setText("[语音]");
                } else if (list.get(list.size() - 1).getMessageType() == 4) {
                    holder.mTvDesc.setText("您已经添加对方为好友了,可以开始聊天了");
                    // When the newest message is type 4, the badge instead counts unread messages
                    // containing 同意加入 across the whole conversation, replacing friend.getCount().
                    int readCount = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getReadStatus() == 0 && list.get(i).getContent().contains("同意加入")) {
                            readCount++;
                        }
                    }
                    if (readCount == 0) {
                        holder.mTvCount.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mTvCount.setVisibility(View.VISIBLE);
                        holder.mTvCount.setText(readCount + "");
                    }
                } else if (list.get(list.size() - 1).getMessageType() == 5) {
                    holder.mTvDesc.setText(list.get(list.size() - 1).getContent());
                } else {
                    holder.mTvDesc.setText(content);
                }
                holder.mTvTimes.setText(TimeUtils.getNewChatTime(list.get(list.size() - 1).getTime()));
            } else {
                // With no messages, the time shown is when the friend was added.
                holder.mTvDesc.setText("您已经添加对方为好友了,可以开始聊天了");
                holder.mTvDesc.setVisibility(View.VISIBLE);
                holder.mTvTimes.setVisibility(View.VISIBLE);
                holder.mTvTimes.setText(TimeUtils.getNewChatTime(friend.getAddTime()));
            }
            holder.mRlBg.setBackgroundColor(Color.parseColor("#ffffff"));
            GlideUtils.loadSmallPic2(mContext, friend.getFriendId(), holder.mIvHead);
        }

        return convertView;
    }

    /**
     * Unlike the message adapter, this refreshes the list at once.
     */
    public void setData(List<Friend> data) {
        mData = data;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView mIvHead;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvTimes;
        TextView mTvDesc;
        RelativeLayout mRlBg;
        ImageView mIvRed;
        TextView mTvCount;

        ViewHolder(View view) {
            mTvName = view.findViewById(R.id.tv_name);
            mTvTime = view.findViewById(R.id.tv_time);
            mTvTimes = view.findViewById(R.id.tv_times);
            mTvCount = view.findViewById(R.id.tv_count);
            mIvRed = view.findViewById(R.id.iv_red_point);
            mTvDesc = view.findViewById(R.id.tv_desc);
            mRlBg = view.findViewById(R.id.rl_bg);
            mIvHead = view.findViewById(R.id.iv_head);
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    private String getName(int position) {
        String name = "";
        if (position == 1) {
            name = "小妮子";
        } else if (position == 2) {
            name = "小李子";
        } else if (position == 3) {
            name = "美丽花仙子";
        } else if (position == 4) {
            name = "小幸运";
        } else if (position == 5) {
            name = "小妮子";
        } else if (position == 6) {
            name = "小李子";
        } else if (position == 7) {
            name = "美丽花仙子";
        } else if (position == 8) {
            name = "小幸运";
        } else if (position == 9) {
            name = "小妮子";
        }
        return name;
    }


    private int getUserId(int friendId) {
        int userType = 0;
        switch (friendId) {
            case 0:
                userType = 5;
                break;
            case 1:
                userType = 4;
                break;
            case 2:
                userType = 3;
                break;
            case 3:
                userType = 2;
                break;
            case 4:
                userType = 5;
                break;
            case 5:
                userType = 4;
                break;
            case 6:
                userType = 3;
                break;
            case 7:
                userType = 2;
                break;
            case 8:
                userType = 5;
                break;
            case 9:
                userType = 4;
                break;
        }
        return userType;
    }
}
