/*
 * Binds a list of Friend records to rows of the item_tonglu_new layout, showing each person's
 * name, sex icon, route, times and a same-way percentage. The row's action button and description
 * depend on the friend status: -2 shows an invite prompt and -1 shows a request to approve. Taps
 * on that button go to the inviteAndPassListener registered through setTodoListener. That listener
 * is read only at tap time, so it may be set before or after rows are drawn. setData swaps the
 * backing list and redraws, while mType is fixed at construction and picks the trip-purpose label
 * used in approve rows.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.utils.GlideUtils;
import com.lorsalin.takingtaxi.utils.StringUtils;
import com.lorsalin.takingtaxi.utils.TimeUtils;
import com.lorsalin.takingtaxi.view.CircleImageView;
import com.lorsalin.takingtaxi.vo.Friend;

import java.util.List;

public class NewTongluAdapter extends BaseAdapter {
    private Context mContext;
    private List<Friend> mData;
    /**
     * Trip-purpose code for the whole list, turned into a label inside getView and shown only in
     * status -1 rows.
     */
    private int mType;

    public NewTongluAdapter(Context context, List<Friend> data, int type) {
        mContext = context;
        mData = data;
        mType = type;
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
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once into a ViewHolder kept as the tag; recycled rows reuse that
        // holder instead of repeating the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tonglu_new, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Friend tongluList = mData.get(position);
        holder.mTvName.setText(tongluList.getNickName());
        // Sex 0 picks the girl icon; every other value, not only 1, picks the boy icon.
        holder.mIvSex.setImageResource(tongluList.getSex() == 0 ? R.mipmap.sex_girl_bg : R.mipmap.sex_boy_bg);
        // The same-way percentage goes to the bar unchanged, so it is read against the bar's max
        // (100 unless the layout sets another).
        holder.mPb.setProgress(tongluList.getSameWayPercent());
        holder.mTvTime.setText(TimeUtils.getTime(tongluList.getAddTime(), TimeUtils.FORMAT_DATE_MINUTE));
        holder.mTvStartTime.setText(tongluList.getStartTime());
        holder.mTvFromWhere.setText(tongluList.getFromWhere());
        holder.mTvToWhere.setText(tongluList.getToWhere());
        // Codes 0 to 5 map to going to work, leaving work, going out, going home for the holidays,
        // going to school and leaving school; any other code leaves the label empty. Example:
        // mType 1 gives 下班, and an 80 percent row reads 下班顺路80%.
        String type="";
        if (mType==0){
            type="上班";
        }else if (mType==1){
            type="下班";
        }else if (mType==2){
            type="去玩";
        }else if (mType==3){
            type="回家过节";
        }else if (mType==4){
            type="上学";
        }else if (mType==5){
            type="放学";
        }
        // Only statuses -2 and -1 write the button, percentage and description; any other status
        // leaves those views with whatever a recycled row last showed.
        if (tongluList.getFriendStatus() == -2){
            holder.mTvPass.setText("邀请");
            holder.mTvPass.setBackgroundResource(R.drawable.shape_corner5_ff5e0b);
            String same = tongluList.getSamewayName();
            // Strips the word 同路 so the name fits inside the sentences; getSamewayName must be
            // non-null or replace throws NullPointerException. Example: 上班同路 becomes 上班, giving
            // 上班顺路80% and 您可以邀请TA为上班同路人.
            String snew = same.replace("同路", "");
            holder.mTvShunPersent.setText(snew + "顺路" + tongluList.getSameWayPercent() + "%");
            String str = String.format("您可以邀请TA为%s同路人", snew);
            // 8 is the length of the fixed text 您可以邀请TA为 before %s, so the range 8 to 8 +
            // snew.length() covers exactly the inserted name; for 上班 that is characters 8 to 10.
            // Rewording the sentence means changing this offset.
            CharSequence spannableString = StringUtils.getHighLightText(str, Color.parseColor("#15D075"), 8, 8 + snew.length());
            holder.mTvDesc.setText(spannableString);
        }else if (tongluList.getFriendStatus() == -1){
            holder.mTvPass.setText("通过");
            holder.mTvPass.setBackgroundResource(R.drawable.shape_corner5_50ad3a);
            // Unlike the invite case, this percentage text starts with the adapter-wide trip
            // label, not with the row's own name.
            holder.mTvShunPersent.setText(type + "顺路" + tongluList.getSameWayPercent() + "%");
            String str = String.format("申请加您为%s同路人", tongluList.getSamewayName().replace("同路", ""));
            // 5 is the length of 申请加您为, the text before %s, so the range again spans just the
            // stripped name.
            CharSequence spannableString = StringUtils.getHighLightText(str, Color.parseColor("#15D075"), 5, 5 + tongluList.getSamewayName().replace("同路", "").length());
            holder.mTvDesc.setText(spannableString);
        }

        GlideUtils.loadSmallMainPic(mContext, tongluList.getFriendId(), holder.mIvHead);

        // A new listener is set on each bind, replacing the one left from the row's previous
        // position. It captures this row's Friend, so the callback reports the tapped row, and it
        // passes the status as the tag so the receiver can tell invite (-2) from approve (-1).
        holder.mTvPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.todo(tongluList.getFriendStatus(),tongluList.getFriendId(),tongluList.getUserId(),tongluList.getSamewayId(),tongluList.getFriendSamewayId(),tongluList.getSamewayName());
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        CircleImageView mIvHead;
        TextView mTvName;
        ImageView mIvSex;
        TextView mTvPass;
        TextView mTvShunPersent;
        TextView mTvClear;
        TextView mTvTime;
        TextView mTvDesc;
        TextView mTvStartTime;
        TextView mTvToWhere;
        TextView mTvFromWhere;
        ProgressBar mPb;

        ViewHolder(View view) {
            mIvHead = (CircleImageView) view.findViewById(R.id.iv_head);
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            mIvSex = (ImageView) view.findViewById(R.id.iv_sex);
            mTvPass = (TextView) view.findViewById(R.id.tv_pass);
            mTvShunPersent = (TextView) view.findViewById(R.id.tv_shun_persent);
            mTvClear = (TextView) view.findViewById(R.id.tv_clear);
            mTvTime = (TextView) view.findViewById(R.id.tv_time);
            mTvDesc = (TextView) view.findViewById(R.id.tv_desc);
            mTvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
            mTvToWhere = (TextView) view.findViewById(R.id.tv_to_where);
            mTvFromWhere = (TextView) view.findViewById(R.id.tv_from_where);
            mPb = (ProgressBar) view.findViewById(R.id.pb);
        }
    }

    /**
     * Stores the given list reference without copying and makes the list view call getCount and
     * getView again.
     */
    public void setData(List<Friend> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Arguments arrive in the click handler's order: friend status, friend id, user id, same-way
     * id, friend same-way id, and the same-way name with 同路 still in it.
     */
    public interface inviteAndPassListener {
        void todo(int tag,int pasId,int userId,int samewayId,int friendSamewayId,String sameWayName);
    }

    private inviteAndPassListener mListener;

    public void setTodoListener(inviteAndPassListener listener) {
        mListener = listener;
    }

    private String getWayType(int type){
        String typeString = "";
        if (type == 2) {
            typeString = "上班";
        } else if (type == 3) {
            typeString = "下班";
        } else if (type == 4) {
            typeString = "上学";
        } else if (type == 5) {
            typeString = "放学";
        } else if (type == 6) {
            typeString = "其他";
        }
        return typeString;
    }

}
