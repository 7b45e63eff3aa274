/*
 * Lists ride providers in a RecyclerView and adds one footer row after them. getItemCount and
 * getItemViewType agree that the footer is at index datas.size(), and onCreateViewHolder inflates
 * part_date_didi for data rows and item_foot for the footer. Each data row shows the provider
 * name, logo, promotion image and text, plus a more label that expands on tap and then becomes a
 * disabled end marker. Binding restores that label from values each holder captured when it was
 * created. Taps on the date view report the row position through DateCarOnClickListener.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.vo.CarKind;

import java.util.List;

public class DateCarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private  final Context mContent;
    private  List<CarKind> datas;
    private DateCarOnClickListener dateCarOnClickListener;
    public DateCarAdapter(Context mContent, List<CarKind> datas , DateCarAdapter.DateCarOnClickListener dateCarOnClickListener) {
        this.mContent = mContent;
        this.datas = datas;
        this.dateCarOnClickListener = dateCarOnClickListener;
    }
    /*FooterView*/
     private SparseArray<View> footerViews = new SparseArray<View>();

    /*FooterView的类型*/
    private static final int FOOTER_TYPE = 1;

    /*根据不同的类型 返回不同的viewType*/
    @Override
    public int getItemViewType(int position) {
        // With three cars, positions 0 to 2 are data rows and position 3 is the footer.
        if (position == datas.size()) {
            return FOOTER_TYPE;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.part_date_didi,parent,false);
                ViewHolder viewHolder = new ViewHolder(view);
                return viewHolder;
            case FOOTER_TYPE:
                View footer = inflater.inflate(R.layout.item_foot,parent,false);
                FootViewHolder footViewHolder = new FootViewHolder(footer);
                return footViewHolder;
        }
        // Reached only for view types this adapter never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Footer holders fail this check and are left unbound.
        if (viewHolder instanceof ViewHolder){
            final ViewHolder holder = (ViewHolder) viewHolder;
            CarKind carKind = datas.get(position);
            holder.didi_name.setText(carKind.getProviderName());
            // Glide loads both images asynchronously into the holder's image views, tied to
            // mContent.
            Glide.with(mContent).load(carKind.getProviderLogoURL()).into(holder.didi_image);
            Glide.with(mContent).load(carKind.getPromotionInfoImage()).into(holder.didi_info_image);
             holder.didi_content_text.setText(carKind.getPromotionInfo());
            Drawable[] moreDrawables = holder.moreDrawables;
            // Resets the more label from the holder's snapshot, because a recycled holder may
            // still carry the expanded, disabled state set by the click below.
            holder.didi_more_text.setMaxLines(holder.moreMaxLines);
            holder.didi_more_text.setCompoundDrawables(moreDrawables[0], moreDrawables[1], moreDrawables[2], moreDrawables[3]);
            holder.didi_more_text.setText(holder.moreText);
            holder.didi_more_text.setTextColor(holder.moreTextColors);
            holder.didi_more_text.setEnabled(holder.moreEnabled);
            // The position is captured at bind time, so it goes stale if items move without a
            // rebind.
            holder.didi_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dateCarOnClickListener != null){
                        dateCarOnClickListener.dateCar(position);
                    }

                }
            });
            holder.didi_more_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expands to ten lines, removes the compound drawables, shows a fixed end
                    // message in light grey and disables the label so further taps do nothing.
                    holder.didi_more_text.setMaxLines(10);
                    holder.didi_more_text.setCompoundDrawables(null,null,null,null);
                    holder.didi_more_text.setText("没有更多了");
                    holder.didi_more_text.setTextColor(Color.parseColor("#d2d2d2"));
                    holder.didi_more_text.setEnabled(false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer, so an empty list still shows a single footer row.
        return datas.size() +1;
    }
    static  class  FootViewHolder extends RecyclerView.ViewHolder{
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Holds the row views plus a snapshot of the more label's starting max lines, drawables, text,
     * colours and enabled flag.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView didi_name;
        private final TextView  didi_content_text;
        private final TextView  didi_more_text;
        private final ImageView didi_image;
        private final TextView  didi_date;
        private final ImageView didi_info_image;
        private final int moreMaxLines;
        private final Drawable[] moreDrawables;
        private final CharSequence moreText;
        private final ColorStateList moreTextColors;
        private final boolean moreEnabled;


        public ViewHolder(View itemView) {
            super(itemView);
            didi_image = (ImageView) itemView.findViewById(R.id.didi_image);
            didi_name = (TextView) itemView.findViewById(R.id.didi_name);
            didi_date = (TextView) itemView.findViewById(R.id.didi_date);
            didi_info_image = (ImageView) itemView.findViewById(R.id.didi_info_image);
            didi_content_text = (TextView) itemView.findViewById(R.id.didi_content_text);
            didi_more_text = (TextView) itemView.findViewById(R.id.didi_more_text);
            // These are read right after lookup, so they are the layout's starting values, which
            // onBindViewHolder restores.
            moreMaxLines = didi_more_text.getMaxLines();
            moreDrawables = didi_more_text.getCompoundDrawables();
            moreText = didi_more_text.getText();
            moreTextColors = didi_more_text.getTextColors();
            moreEnabled = didi_more_text.isEnabled();
        }
    }
    public  interface DateCarOnClickListener{
        void  dateCar(int position);
    }
}
