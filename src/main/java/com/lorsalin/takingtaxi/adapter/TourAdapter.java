/*
 * Shows a list of Tour records as RecyclerView rows built from item_tour, with the route, start
 * time, car type label and member count in each row. The fee is shown with a plus sign in green
 * when the stored user id equals the tour's leader id, and with a minus sign in orange otherwise.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.vo.Tour;
import com.showame.setting.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class TourAdapter extends RecyclerView.Adapter<TourAdapter.ViewHolder> {
    /**
     * This empty list is replaced by the caller's list in the constructor, so the adapter reads
     * whatever list it was given.
     */
    private List<Tour> datas = new ArrayList<Tour>();
    private final Context mContent;

    public TourAdapter(Context context,List<Tour> datalist){
        this.mContent=context;
        this.datas=datalist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tour, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Tour tour = datas.get(position);
        holder.tv_rmb.setText("拼车费("+"¥"+")");
        holder.tv_type_num.setText(carTypeFromInt(tour.getCarType())+" | "+tour.getMemberNum()+ "人");
        holder.tv_end_time.setText(tour.getStartTime());
        holder.tv_towhere.setText(tour.getToWhere());
        holder.tv_fromwhere.setText(tour.getFromWhere());
        // Reads the current user id from shared preferences, falling back to 0 when the key is
        // absent.
        int theFrom= SharedPreferencesHelper.Companion.getInt(mContent,"userId",0);
        if(tour.getLeaderId()==theFrom){
            // The fee is stored as a string and divided by 100 before display, so a fee of "1250"
            // shows as "+12.5". A fee that is not a number makes parseDouble throw
            // NumberFormatException while binding.
            holder.tv_minus_price.setText("+"+(Double.parseDouble(tour.getFee()) / 100));
            holder.tv_minus_price.setTextColor(Color.parseColor("#50ad3a"));
        }else{
            holder.tv_minus_price.setText("-"+(Double.parseDouble(tour.getFee()) / 100));
            holder.tv_minus_price.setTextColor(Color.parseColor("#ed6d34"));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView tv_type_num;
        private final TextView tv_end_time;
        private final TextView tv_towhere;
        private final TextView tv_fromwhere;
        private final TextView tv_minus_price;
        private final TextView tv_rmb;


        public ViewHolder(View view){
            super(view);
            tv_type_num =view.findViewById(R.id.tv_type_num);
            tv_end_time =view.findViewById(R.id.tv_end_time);
            tv_towhere =view.findViewById(R.id.tv_towhere);
            tv_fromwhere =view.findViewById(R.id.tv_fromwhere);
            tv_minus_price =view.findViewById(R.id.tv_minus_price);
            tv_rmb=view.findViewById(R.id.tv_rmb);
        }
    }

    /**
     * Several codes share one label: 3, 4 and 5 all give "专车", and 6 and 7 both give "顺风车". Any
     * code outside 0 to 9 falls through every branch and returns the empty string, which leaves
     * the row with an empty label before " | ".
     */
    private String carTypeFromInt(int type) {
        String result = "";
        if (type == 0) {
            result = "车类型不限";
        } else if (type == 1) {
            result = "出租车";
        } else if (type == 2) {
            result = "快车";
        } else if (type == 3 || type == 4 || type == 5) {
            result = "专车";
        } else if (type == 6 || type == 7) {
            result = "顺风车";
        } else if (type == 8 || type == 9) {
            result = "共享汽车";
        }
        return result;
    }
}
