/*
 * Fills item_tonglu rows from TongluList records: name, sex icon, a one-line profile summary, the
 * same-way percentage and the share of people willing to travel with the person, plus an avatar
 * loaded with Glide. Rows are recycled through a ViewHolder created when a row is first inflated.
 * setData swaps the list and redraws.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.utils.HeadImageUrl;
import com.lorsalin.takingtaxi.view.RatioImageView;
import com.lorsalin.takingtaxi.vo.TongluList;

import java.util.List;

public class TongluAdapter extends BaseAdapter {
    private Context mContext;
    private List<TongluList> mData;

    public TongluAdapter(Context context, List<TongluList> data) {
        mContext = context;
        mData = data;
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
        // New rows are inflated once and their views cached in the tag; recycled rows skip the
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tonglu, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TongluList tongluList = mData.get(position);
        holder.mTvName.setText(tongluList.getNickName());
        // As in the other friend list, only 0 maps to the girl icon.
        holder.mIvSex.setImageResource(tongluList.getSex() == 0 ? R.mipmap.sex_girl_bg : R.mipmap.sex_boy_bg);
        StringBuilder stringBuilder = new StringBuilder();
        // The profile line joins age, job and company, each followed by a space only when not null
        // or empty, then 已婚 for any non-zero marital status, then the city with no trailing space.
        // Example: age 28, empty job and company, marital status 1 and city C give 28 已婚 C.
        stringBuilder = stringBuilder.append(TextUtils.isEmpty(tongluList.getAge()) ? "" : tongluList.getAge() + " ");
        stringBuilder = stringBuilder.append(TextUtils.isEmpty(tongluList.getJob()) ? "" : tongluList.getJob() + " ");
        stringBuilder = stringBuilder.append(TextUtils.isEmpty(tongluList.getCompany()) ? "" : tongluList.getCompany() + " ");
        stringBuilder = stringBuilder.append(tongluList.getMaritalStatus() == 0 ? "" : "已婚 ");
        stringBuilder = stringBuilder.append(tongluList.getCity());
        holder.mTvUserInfo.setText(stringBuilder.toString());
        // Reads as 与您80%顺路 for a value of 80.
        holder.mTvShunPersent.setText("与您" + tongluList.getSameWayPercent() + "%" + "顺路");
        holder.mTvLikePersent.setText(tongluList.getLikePercent() + "%的人愿意与TA同行");
        // Friend ids 5 and 2 use bundled icons. All other ids load from the URL built from the id,
        // with disk and memory caching turned off, so each bind fetches the image again; a failed
        // load shows the default head image.
        if (tongluList.getFriendId() == 5) {
            Glide.with(mContext).load(R.mipmap.icon_5).into(holder.mIvHead);
        }else if (tongluList.getFriendId()==2){
            Glide.with(mContext).load(R.mipmap.icon_2).into(holder.mIvHead);
        }else {
            Glide.with(mContext)
                    .load(HeadImageUrl.getUrl(tongluList.getFriendId()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache( true )
                    .error(R.mipmap.new_defaut_head_bg)
                    .into(holder.mIvHead);
        }
        return convertView;
    }

    class ViewHolder {
        RatioImageView mIvHead;
        TextView mTvName;
        ImageView mIvSex;
        TextView mTvShunPersent;
        TextView mTvUserInfo;
        TextView mTvLikePersent;

        ViewHolder(View view) {
            mIvHead = (RatioImageView) view.findViewById(R.id.iv_head);
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            mIvSex = (ImageView) view.findViewById(R.id.iv_sex);
            mTvShunPersent = (TextView) view.findViewById(R.id.tv_shun_persent);
            mTvUserInfo = (TextView) view.findViewById(R.id.tv_user_info);
            mTvLikePersent = (TextView) view.findViewById(R.id.tv_like_persent);
        }
    }

    /**
     * Stores the given list reference and makes the list view call getCount and getView again.
     */
    public void setData(List<TongluList> data) {
        mData = data;
        notifyDataSetChanged();
    }
}
