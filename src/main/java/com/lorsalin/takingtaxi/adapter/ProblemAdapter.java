/*
 * Lists Question items as swipeable rows for the daimajia swipe library, which creates rows
 * through generateView and binds them through fillValues. Tapping a question's text posts its
 * content and id, together with the id given to the constructor, through EventBusUtil. It then
 * closes the hosting activity, so one tap both reports the choice and leaves the screen.
 */
package com.lorsalin.takingtaxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.utils.EventBusUtil;
import com.lorsalin.takingtaxi.vo.Question;

import java.util.List;

public class ProblemAdapter extends BaseSwipeAdapter {
    //上下文
    private Context mContext;
    //数据源
    private List<Question> cardList;
    /**
     * Caller's id, kept unchanged and sent back under the key id with every selection.
     */
    String string;

    public ProblemAdapter(Context context, String id, List<Question> card) {
        //页面上下文
        this.mContext = context;
        //数据组
        this.cardList = card;
        string = id;


    }


    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_proble, null);
    }

    @Override
    public void fillValues(final int position, View convertView) {

        // A fresh holder is built on every bind, so the view lookup is repeated each time a row is
        // filled.
        ViewHolder holder = new ViewHolder();
        holder.nameText = (TextView) convertView.findViewById(R.id.name_text);


        holder.nameText.setText(cardList.get(position).getContent());
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Bundle bundle = new Bundle();

                bundle.putString("id", string);
                bundle.putString("getContent", cardList.get(position).getContent());
                bundle.putInt("getId", cardList.get(position).getId());
                // Event code 1 and the three bundle keys must match what the receiver reads. The
                // event is posted before finish, and the cast requires the constructor's context
                // to be an Activity; otherwise the tap throws ClassCastException.
                EventBusUtil.postEvent(1, bundle);
                ((Activity) mContext).finish();
            }
        });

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
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Id of the SwipeLayout inside each row, which the library uses to attach its swipe
        // handling.
        return R.id.sample;
    }

    private class ViewHolder {
        TextView nameText;
    }
}
