/*
 * Shows bank cards in a swipeable list where each row can be dragged from the right to reveal a
 * delete panel. generateView builds each row and fillValues binds it from cardList by position,
 * showing bank name, card type, the last four digits and a background chosen by position. The type
 * given to the constructor turns on a check mark that shows which card is in use. Taps are
 * reported by position through DelOnClickListener and CheckOnClickListener, and removeItem edits
 * the caller's list directly.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.vo.BankCardlist;

import java.util.List;

public class BankCardAdapter extends BaseSwipeAdapter {

    /**
     * Display mode: only 2 is tested, which shows the check mark, and any other value hides it.
     */
    private int type;
    private DelOnClickListener delOnClickListener;
    private CheckOnClickListener checkOnClickListener;

    private List<BankCardlist> cardList;

    public BankCardAdapter(Context mContext, List<BankCardlist> cardList,int type,DelOnClickListener delOnClickListener) {
        this.mContext = mContext;
        this.cardList = cardList;
        this.type = type;
        this.delOnClickListener = delOnClickListener;
    }

    /**
     * Set this before rows are bound, because fillValues attaches the check handler only when it
     * is non-null, so rows bound earlier get no check click.
     */
    public void setCheckOnClickListener(CheckOnClickListener checkOnClickListener){
        this.checkOnClickListener = checkOnClickListener;
    }

    /**
     * Removes the card from the shared list, redraws, then closes every open swipe so no row stays
     * pulled open after positions shift; position must be inside the list.
     */
    public void removeItem(int position) {
        cardList.remove(position);
        notifyDataSetChanged();
        mItemManger.closeAllItems();
    }

    private Context mContext;


    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.sample;
    }

    /**
     * Inflates item_card_del without a parent, uses PullOut mode and makes the view tagged RIGHT
     * the right drag edge, so the layout must contain that tag.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.item_card_del, null);
        SwipeLayout swipeLayout = (SwipeLayout) layout.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewWithTag("RIGHT"));
        swipeLayout.addSwipeListener(new SimpleSwipeListener());
        return layout;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // A new holder is filled on every bind, so each view is looked up again each time.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.contentView = (LinearLayout) convertView.findViewById(R.id.item_surface);
        viewHolder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
        viewHolder.typeText = (TextView) convertView.findViewById(R.id.type_text);
        viewHolder.numberText = (TextView) convertView.findViewById(R.id.number_text);
        viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);

        BankCardlist bankCardlist = cardList.get(position);
        String bankName = bankCardlist.getBankName();
        viewHolder.nameText.setText(bankName);
        // Position picks the background: 0 uses bank1, 1 uses bank2, and 2 or later all use bank3.
        if (position == 0){
            viewHolder.contentView.setBackgroundResource(R.drawable.shape_corner5_bank1);
        }else if (position == 1) {
            viewHolder.contentView.setBackgroundResource(R.drawable.shape_corner5_bank2);
        }else {
            viewHolder.contentView.setBackgroundResource(R.drawable.shape_corner5_bank3);
        }
        viewHolder.typeText.setText(bankCardlist.getCardType());
        // Shows only the last four characters, so a 16-digit number gives characters 12 to 15; a
        // number shorter than four characters throws.
        viewHolder.numberText.setText(bankCardlist.getCardNo().substring(bankCardlist.getCardNo().length()-4) + "");
        //删除
        if (delOnClickListener != null){
            // A tap on the row surface reports its position through the delete listener.
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delOnClickListener.delOnClick(position);
                }
            });
        }
        if (type == 2){
            viewHolder.ivCheck.setVisibility(View.VISIBLE);
            // A cardUse of 1 shows the white check; any other value shows the unchecked image.
            if (bankCardlist.isCardUse() == 1){
                viewHolder.ivCheck.setBackgroundResource(R.mipmap.check_white);
            }else {
                viewHolder.ivCheck.setBackgroundResource(R.mipmap.no_check_bg);
            }
            if (checkOnClickListener != null){
                viewHolder.ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkOnClickListener.checkOnClick(position);
                    }
                });
            }
        }else {
            viewHolder.ivCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when removeItem drops a card.
        return position;
    }


    private class ViewHolder {
        TextView nameText;
        TextView typeText;
        TextView numberText;
        ImageView ivCheck;
        LinearLayout contentView;
        RelativeLayout deleteLayout;
    }

    public  interface DelOnClickListener{
        void delOnClick(int position);
    }

    public interface CheckOnClickListener{
        void checkOnClick(int position);
    }
}
