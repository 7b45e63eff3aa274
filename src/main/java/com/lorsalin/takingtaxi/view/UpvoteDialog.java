/*
 * Shows a message with an image in a dialog assembled by the nested Builder. Callers set the
 * content text and an image resource id, then create() inflates the upvote layout into a new
 * dialog styled WhiteDialog and fills both views. The Builder keeps the last dialog it created so
 * setDismiss can close it; before create has run, setDismiss does nothing.
 */
package com.lorsalin.takingtaxi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;

public class UpvoteDialog extends Dialog {

	private Context context;
	private String content;

	/**
	 * theme is a style resource id passed straight to Dialog.
	 */
	public UpvoteDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public UpvoteDialog(Context context, int theme,String content) {
		this(context, theme);
		this.content=content;
	}


	public static class Builder {
		private UpvoteDialog dialog;
		private Context context;
		private DialogInterface.OnClickListener clickListener;
		private int resId;

		public Builder(Context context){
			this.context = context;
		}

		public Builder setClickListener(DialogInterface.OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		private String content;

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setResId(int resId){
			this.resId = resId;
			return this;
		}

		/**
		 * Each call builds a new dialog and replaces the one setDismiss targets; content and resId
		 * are read now, so later setter calls leave an existing dialog unchanged.
		 */
		public UpvoteDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new UpvoteDialog(context, R.style.WhiteDialog);
			View layout = inflater.inflate(R.layout.dialog_upvote, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.content_text))
					.setText(content);
			((ImageView) layout.findViewById(R.id.flag_image))
					.setImageResource(resId);

			dialog.setContentView(layout);
			return dialog;
		}

		public void setDismiss() {
			if( dialog != null)
				dialog.dismiss();
		}

	}

	public interface ClickListener{
		public void onClick(View view);
	}
}
