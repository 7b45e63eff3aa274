/*
 * Shows Tour records as rows of the item_tour layout: trip name, member count, departure time,
 * start and end places, a signed fee and up to four passenger avatars. getView recycles rows
 * through a ViewHolder and hands each bind to setTourData. setTourData writes every holder field
 * on every call, so recycled rows carry nothing over. setData replaces the list and triggers a
 * redraw.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.utils.GlideUtils;
import com.lorsalin.takingtaxi.utils.TimeUtil;
import com.lorsalin.takingtaxi.vo.Tour;
import com.showame.setting.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class NewTourAdapter extends BaseAdapter {

    private List<Tour> datas;

    private Context mContext;

    public NewTourAdapter(Context context, List<Tour> datas) {
        mContext = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Tour getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates and caches the view lookups only for new rows; recycled rows take their holder
        // from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_tour, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        setTourData(holder, position);

        return convertView;
    }

    /**
     * 填充行程名称、合乘人数、出发时间、起止地点、费用和乘客头像。
     *
     * @param holder
     * @param position
     */
    private void setTourData(ViewHolder holder, int position) {
        //要显示的数据
        Tour tour = datas.get(position);

        holder.tv_name.setText(tour.getTourName());

        // The fee label is built the same way for every row.
        holder.tv_rmb.setText("拼车费(" + String.valueOf((char) 165) + ")");

        //合乘人数
        holder.tv_type_num.setText(tour.getMemberNum() + "位合乘队友");

        // The trip time arrives as a string and is parsed as a long; an empty or non-numeric value
        // throws NumberFormatException and stops the whole bind.
        holder.tv_end_time.setText(TimeUtil.getDateTime(Long.valueOf(tour.getTime())));

        // 目的地点、出发地点
        holder.tv_towhere.setText(tour.getToWhere());
        holder.tv_fromwhere.setText(tour.getFromWhere());

        SharedPreferencesHelper.Companion.getInt(mContext, "userId", 0);

        //feeType为7表示收入，否则为支出
        if (tour.getFeeType() == 7) {
            //金额要除以100
            holder.tv_minus_price.setText("+ " + Double.parseDouble(tour.getFee()) / 100);
            // The fee string is parsed as a double and divided by 100 using Double's default
            // formatting, so 1250 shows as + 12.5 and 1200 as + 12.0; a non-numeric fee throws
            // NumberFormatException. Income is drawn green.
            holder.tv_minus_price.setTextColor(Color.parseColor("#15D075"));

        } else {

            //金额要除以100
            holder.tv_minus_price.setText("- " + Double.parseDouble(tour.getFee()) / 100);
            // Every other fee type is drawn black, which also resets the green from a recycled
            // income row.
            holder.tv_minus_price.setTextColor(Color.parseColor("#000000"));

        }

        // All four seat slots follow one rule: a non-zero member id shows that avatar and loads it
        // by id, and zero hides it with GONE. Both branches set the visibility, so a recycled row
        // never keeps a previous trip's faces. Example: seats 12, 0, 34, 0 show only the first and
        // third avatars.
        if (tour.getSeat1MemberId()!=0) {
            holder.iv_head.setVisibility(View.VISIBLE);
            GlideUtils.loadSmallPic(mContext, tour.getSeat1MemberId(), holder.iv_head);
        }else {
            holder.iv_head.setVisibility(View.GONE);

        }
        if (tour.getSeat2MemberId() != 0) {
            holder.iv_head2.setVisibility(View.VISIBLE);
            GlideUtils.loadSmallPic(mContext, tour.getSeat2MemberId(), holder.iv_head2);
        }else {
            holder.iv_head2.setVisibility(View.GONE);

        }
        if (tour.getSeat3MemberId() != 0) {
            holder.iv_head3.setVisibility(View.VISIBLE);
            GlideUtils.loadSmallPic(mContext, tour.getSeat3MemberId(), holder.iv_head3);
        }else {
            holder.iv_head3.setVisibility(View.GONE);
        }
        if (tour.getSeat4MemberId() != 0) {
            holder.iv_head4.setVisibility(View.VISIBLE);
            GlideUtils.loadSmallPic(mContext, tour.getSeat4MemberId(), holder.iv_head4);

        }else {
            holder.iv_head4.setVisibility(View.GONE);
        }

    }

    class ViewHolder {

        private final TextView tv_type_num;
        private final TextView tv_end_time;
        private final TextView tv_towhere;
        private final TextView tv_fromwhere;
        private final TextView tv_minus_price;
        private final TextView tv_rmb;
        private final TextView tv_name;
        private final ImageView iv_head;
        private final ImageView iv_head2;
        private final ImageView iv_head3;
        private final ImageView iv_head4;

        public ViewHolder(View convertView) {

            //合乘人数
            tv_type_num = (TextView) convertView.findViewById(R.id.tv_type_num);

            tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);

            //结束地址
            tv_towhere = (TextView) convertView.findViewById(R.id.tv_towhere);
            //开始地址
            tv_fromwhere = (TextView) convertView.findViewById(R.id.tv_fromwhere);

            //如果花钱就是负，是减号，如果挣钱就是正
            tv_minus_price = (TextView) convertView.findViewById(R.id.tv_minus_price);

            //人民币符号
            tv_rmb = (TextView) convertView.findViewById(R.id.tv_rmb);

            //行程名称
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);

            iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            iv_head2 = (ImageView) convertView.findViewById(R.id.iv_head2);
            iv_head3 = (ImageView) convertView.findViewById(R.id.iv_head3);
            iv_head4 = (ImageView) convertView.findViewById(R.id.iv_head4);

        }
    }

    /**
     * Takes an ArrayList, unlike the constructor's List; the reference is stored, not copied.
     */
    public void setData(ArrayList<Tour> tours) {
        datas = tours;
        notifyDataSetChanged();
    }


    /**
     * Maps a car type code to its label: -1 any type, 1 taxi, 2 express, 3 to 5 private car, 6 and
     * 7 hitch ride, 8 and 9 shared car; any other code gives an empty string.
     */
    private String carTypeFromInt(int type) {
        String string = "";
        if (type == -1) {
            string = "车类型不限";
        } else if (type == 1) {

            string = "出租车";
        } else if (type == 2) {

            string = "快车";
        } else if (type == 3 || type == 4 || type == 5) {

            string = "专车";
        } else if (type == 6 || type == 7) {

            string = "顺风车";
        } else if (type == 8 || type == 9) {
            string = "共享汽车";
        }
        return string;

    }

}
