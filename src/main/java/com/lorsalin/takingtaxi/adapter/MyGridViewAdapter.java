/*
 * Feeds a grid of named type options and marks one as selected with a checked icon, all others
 * unchecked. setData supplies the list and the initial selected index. setSeclection moves the
 * selection without refreshing the view, so the caller must notify the adapter afterwards.
 */
package com.lorsalin.takingtaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.vo.AllTongluType;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	// 填充数据的list
	private List<AllTongluType> types = null;
	private Context mContext;
	/**
	 * Index of the checked cell; a value outside 0 to count-1 leaves every cell unchecked.
	 */
	private int lastPosition;

	public MyGridViewAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setData(List<AllTongluType> list, int type) {
		this.types = list;
		this.lastPosition = type;
	}
	
	public void setSeclection(int position){
		this.lastPosition = position;
	}

	@Override
	public int getCount() {
		// types stays null until setData is called, so the grid must not query the adapter before
		// then.
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the AllTongluType at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the two views only for a fresh cell; recycled cells reuse the holder
		// stored in the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_item_gridview, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.idGridviewTextview);
			holder.check = (ImageView) convertView.findViewById(R.id.idGridviewCheck);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置textView显示的内容
		holder.text.setText(""+ types.get(position).getName());
		// 选中的条目显示勾选图标
		if (lastPosition == position) {
			holder.check.setBackgroundResource(R.mipmap.feedback_checked);
		} else {
			holder.check.setBackgroundResource(R.mipmap.feedback_unchecked);
		}
		return convertView;
	}
	
	class ViewHolder{
		private TextView text;
		private ImageView check;
	}

}
