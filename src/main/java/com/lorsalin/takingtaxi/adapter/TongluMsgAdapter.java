package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.activity.LoginActivity;
import com.lorsalin.takingtaxi.activity.RouteSetActivity;
import com.lorsalin.takingtaxi.greendao.MessageDBDao;
import com.lorsalin.takingtaxi.model.MessageDB;
import com.lorsalin.takingtaxi.utils.FaceConversionUtil;
import com.lorsalin.takingtaxi.utils.HeadImageUrl;
import com.lorsalin.takingtaxi.utils.T;
import com.lorsalin.takingtaxi.utils.TimeUtils;
import com.lorsalin.takingtaxi.utils.UIUtils;
import com.lorsalin.takingtaxi.vo.AllTongluType;
import com.lorsalin.takingtaxi.vo.RouteInfo;
import com.showame.setting.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 同路消息适配器
 */
public class TongluMsgAdapter extends BaseAdapter {
    /**
     * mData supplies one row per entry. mMap maps a sameway id to its RouteInfo. That lookup runs
     * after the row's own start time is set, so a mapped route's start time wins.
     */
    private List<AllTongluType> mData;
    private Context mContext;
    private MessageDBDao messageDBDao;
    private int type = 1;
    private HashMap<Integer, RouteInfo> mMap;

    /**
     * The message DAO is fetched once here and reused for every row's query.
     */
    public TongluMsgAdapter(Context context, List<AllTongluType> data, HashMap<Integer, RouteInfo> map) {
        mContext = context;
        mData = data;
        mMap = map;
        messageDBDao = MyApplication.Companion.getDaoSession().getMessageDBDao();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_tonglu_msg, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AllTongluType tongluList = mData.get(position);

        // The last row, or any position past it, is 100dp tall and every other row is 130dp. Both
        // branches set the height because a recycled view keeps the height of the row it last
        // showed.
        if (position >= (mData.size() - 1)) {
            ViewGroup.LayoutParams params = holder.mRlbg.getLayoutParams();
            params.height = UIUtils.dp2px(100);
            holder.mRlbg.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = holder.mRlbg.getLayoutParams();
            params.height = UIUtils.dp2px(130);
            holder.mRlbg.setLayoutParams(params);
        }

        // The route is cleared first so a recycled view shows no stale route when this row lacks
        // either endpoint.
        holder.mTvRoute.setText("");
        holder.mTvName.setText(tongluList.getName());

        holder.mTvStartTime.setText(tongluList.getStartTime());

        if (!TextUtils.isEmpty(tongluList.getFromWhere()) && !TextUtils.isEmpty(tongluList.getToWhere())) {
            holder.mTvRoute.setText(tongluList.getFromWhere() + "-" + tongluList.getToWhere());
        }

        // With no latest message the row shows a prompt. A route counts as set only when both the
        // sameway id and the way address id are non-zero. Blocks further down may still overwrite
        // this text, the visibility and the background.
        if (tongluList.getLastestMsg() == null) {
            holder.mTvTime.setVisibility(View.GONE);
            holder.mIvHead.setVisibility(View.GONE);
            holder.mIvRedPoint.setVisibility(View.GONE);
            if (tongluList.getSamewayId() != 0 && tongluList.getWayAddrId() != 0) {
                holder.mIvToSet.setVisibility(View.VISIBLE);
                holder.mTvDesc.setText("路线已设置，快去添加同路好友吧");
                holder.mTvStartTime.setVisibility(View.VISIBLE);
                holder.mTvTime.setVisibility(View.GONE);
                holder.mIvHead.setVisibility(View.GONE);
                holder.mIvRedPoint.setVisibility(View.GONE);
                holder.mTvDesc.setMaxEms(14);
                holder.mTvDesc.setLines(1);
                holder.mTvDesc.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.mIvToSet.setVisibility(View.VISIBLE);
                holder.mTvDesc.setText("您还未设置路线，点击设置");
                holder.mTvStartTime.setVisibility(View.GONE);
                holder.mTvDesc.setMaxEms(14);
                holder.mTvDesc.setLines(1);
                holder.mTvDesc.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // Only rows with a start place and a non-zero type read local messages, matched by this
        // row's sameway id against FriendSamewayId. The last element of the result is treated as
        // the newest message.
        if (!TextUtils.isEmpty(tongluList.getFromWhere()) && tongluList.getType() != 0) {
            List<MessageDB> list = messageDBDao.queryBuilder()
                    .where(MessageDBDao.Properties.FriendSamewayId.eq(tongluList.getSamewayId()))
                    .list();
            Log.e("22222222222222222222222", "" + tongluList.getSamewayId());
            Log.e("22222222222222222222222", "" + tongluList.getFriendSamewayId());
            if (list.size() > 0) {
                // Counts messages with read status 0. Any non-zero count shows the red dot.
                int readCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getReadStatus() == 0) {
                        readCount++;
                    }
                }
                if (list.size() > 0) {
                    SpannableString content = FaceConversionUtil.getInstace().getExpressionString(mContext, list.get(list.size() - 1).getContent());
                    // Types 3 and 2 show fixed labels. Type 4 appends the route name to the
                    // content. Type 6 shows a bundled icon instead of the sender's avatar. Every
                    // other type shows the content with emoji conversion.
                    if (list.get(list.size() - 1).getMessageType() == 3) {
                        holder.mTvDesc.setText("[图片]");
                        setImageHead(list, holder.mIvHead);
                    } else if (list.get(list.size() - 1).getMessageType() == 2) {
                        holder.mTvDesc.setText("[语音]");
                        setImageHead(list, holder.mIvHead);
                    } else if (list.get(list.size() - 1).getMessageType() == 4) {
                        holder.mTvDesc.setText(content + "您的" + tongluList.getName() + "圈");
                        setImageHead(list, holder.mIvHead);
                    } else if (list.get(list.size() - 1).getMessageType() == 5) {
                        holder.mTvDesc.setText(content);
                        setImageHead(list, holder.mIvHead);
                    } else if (list.get(list.size() - 1).getMessageType() == 6) {
                        holder.mTvDesc.setText(content);
                        holder.mIvHead.setImageResource(R.mipmap.new_tongluren);
                    } else {
                        holder.mTvDesc.setText(content);
                        setImageHead(list, holder.mIvHead);
                    }
                    // Read status 1 uses the lighter grey; any other status uses the darker one.
                    if (list.get(list.size() - 1).getReadStatus() == 1) {
                        holder.mTvTime.setTextColor(Color.parseColor("#999999"));
                        holder.mTvDesc.setTextColor(Color.parseColor("#999999"));
                    } else {
                        holder.mTvTime.setTextColor(Color.parseColor("#666666"));
                        holder.mTvDesc.setTextColor(Color.parseColor("#666666"));
                    }
                    holder.mTvTime.setText(TimeUtils.getNewChatTime(list.get(list.size() - 1).getTime()));
                    holder.mTvTime.setVisibility(View.VISIBLE);
                    holder.mIvHead.setVisibility(View.VISIBLE);
                } else {
                    holder.mTvTime.setVisibility(View.GONE);
                    holder.mIvHead.setVisibility(View.GONE);
                }
                if (readCount > 0) {
                    holder.mIvRedPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.mIvRedPoint.setVisibility(View.GONE);
                }
                holder.mTvTime.setVisibility(View.VISIBLE);
                holder.mIvHead.setVisibility(View.VISIBLE);
                // Rows with messages allow a 12 em preview, while prompt rows allow 14.
                holder.mTvDesc.setMaxEms(12);
                holder.mTvDesc.setLines(1);
                holder.mTvDesc.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.mTvTime.setVisibility(View.GONE);
                holder.mIvHead.setVisibility(View.GONE);
                holder.mIvRedPoint.setVisibility(View.GONE);
                holder.mTvDesc.setMaxEms(14);
                holder.mTvDesc.setLines(1);
                holder.mTvDesc.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // Type picks the background. Any type other than 1, 2 or 3, including 0, hides the
        // set-route button and replaces the preview with fixed text, overriding everything set
        // above.
        if (tongluList.getType() == 1) {

            holder.mTvDesc.setTextSize(14);
            holder.mRlbg.setBackgroundResource(R.mipmap.item_green_bg);
        } else if (tongluList.getType() == 2) {
            holder.mRlbg.setBackgroundResource(R.mipmap.item_blue_bg);
        } else if (tongluList.getType() == 3) {
            holder.mRlbg.setBackgroundResource(R.mipmap.item_purple_bg);
        } else {
            holder.mIvToSet.setVisibility(View.INVISIBLE);
            holder.mTvDesc.setText("您不希望一起同行的人");
            holder.mRlbg.setBackgroundResource(R.mipmap.item_black_bg);
        }
        // Ids of 0 or less are never looked up. An id missing from mMap leaves the row's own start
        // time in place.
        if (tongluList.getSamewayId() > 0) {
            RouteInfo routeInfo = mMap.get(tongluList.getSamewayId());
            if (routeInfo != null) {
                holder.mTvStartTime.setText(routeInfo.getStartTime());
            }
        }

        // The listener is replaced on every bind, so it captures this row's position and data. A
        // logged-in user opens route setup with the position sent as "type" and "from" set to 1.
        // Otherwise a toast asks for login and the login screen opens.
        holder.mIvToSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.Companion.getInstance().isLogin()) {
                    Intent intent1 = new Intent(mContext, RouteSetActivity.class);
                    intent1.putExtra("type", position);
                    intent1.putExtra("from", 1);
                    intent1.putExtra("name", tongluList.getName());
                    intent1.putExtra("samewayId", tongluList.getSamewayId());
                    mContext.startActivity(intent1);
                } else {
                    T.showMine("请先登录");
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
        return convertView;
    }

    /**
     * No refresh is triggered here, so the caller must notify the adapter after replacing the
     * list.
     */
    public void setData(List<AllTongluType> data) {
        mData = data;
    }

    class ViewHolder {
        ImageView mIvHead;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvRoute;
        TextView mTvDesc;
        TextView mTvStartTime;
        RelativeLayout mRlbg;
        ImageView mIvRedPoint;
        ImageView mIvToSet;

        ViewHolder(View view) {
            mIvHead = view.findViewById(R.id.iv_head);
            mTvName = view.findViewById(R.id.tv_name);
            mTvTime = view.findViewById(R.id.tv_time);
            mTvRoute = view.findViewById(R.id.tv_route);
            mTvStartTime = view.findViewById(R.id.tv_start_time);
            mTvDesc = view.findViewById(R.id.tv_desc);
            mRlbg = view.findViewById(R.id.rl_bg);
            mIvRedPoint = view.findViewById(R.id.iv_red_point);
            mIvToSet = view.findViewById(R.id.iv_to_set);
        }
    }

    /**
     * Loads the avatar of the sender of the list's last message, so list must be non-empty. Disk
     * caching is always off. The memory cache is skipped only for the first avatar bound after
     * "headPic" becomes "1", because the flag is cleared right after that load.
     */
    private void setImageHead(List<MessageDB> list, ImageView head) {
        //headPic 为 "1" 时跳过内存缓存重新加载头像，并清除该标记
        if (TextUtils.equals(SharedPreferencesHelper.Companion.getString(mContext, "headPic", ""), "1")) {
            Glide.with(mContext)
                    .load(HeadImageUrl.getSmallUrl(list.get(list.size() - 1).getSendId()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)//禁用磁盘缓存
                    .skipMemoryCache(true)
                    .placeholder(R.mipmap.new_defaut_head_bg)
                    .into(head);
            SharedPreferencesHelper.Companion.putString(mContext, "headPic", "");
        } else {
            Glide.with(mContext)
                    .load(HeadImageUrl.getSmallUrl(list.get(list.size() - 1).getSendId()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)//禁用磁盘缓存
                    .placeholder(R.mipmap.new_defaut_head_bg)
                    .into(head);
        }
    }

    public void setType(int type) {
        this.type = type;
    }
}
