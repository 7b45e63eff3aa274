/*
 * Binds TongluList entries into item_tonglu rows, showing the nickname, a profile line, same-way
 * and like percentages, a sex icon and a head image loaded by friend id.
 */
package com.lorsalin.takingtaxi.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.utils.HeadImageUrl;
import com.lorsalin.takingtaxi.vo.TongluList;

import java.util.List;

public class HomeAdapter extends BaseQuickAdapter<TongluList,BaseViewHolder> {
    public HomeAdapter(@Nullable List<TongluList> data) {
        super(R.layout.item_tonglu,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TongluList item) {
        ImageView iv_head = helper.getView(R.id.iv_head);
        ImageView iv_sex = helper.getView(R.id.iv_sex);
        helper.setText(R.id.tv_name,item.getNickName());
        // Joins age, job and city with single spaces, so 28, Teacher and Paris give "28 Teacher
        // Paris".
        helper.setText(R.id.tv_user_info,item.getAge()+ " "+item.getJob()+" "+item.getCity());
        helper.setText(R.id.tv_shun_persent,"与您"+item.getSameWayPercent()+"%顺路");
        helper.setText(R.id.tv_like_persent,item.getLikePercent()+"%的人愿意与TA同行");
        // Sex 0 shows the girl icon; any other value shows the boy icon.
        iv_sex.setImageResource(item.getSex()==0?R.mipmap.sex_girl_bg:R.mipmap.sex_boy_bg);
        // Skipping both the disk and memory caches reloads the head image from its URL on every
        // bind, so a changed image shows at once; a failed load falls back to the default head.
        Glide.with(mContext).load(HeadImageUrl.getUrl(item.getFriendId())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.new_defaut_head_bg).into(iv_head);

    }
}
