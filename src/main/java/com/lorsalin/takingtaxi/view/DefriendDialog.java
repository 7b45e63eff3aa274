/*
 * Builds the blacklist confirmation as a Dialog styled WhiteDialog with the dialog_defriend
 * layout. Callers give Builder an optional DialogInterface.OnClickListener and then call create,
 * which wires the layout's two buttons to the dialog it returns. The listener field is read at tap
 * time, so a listener set later on the same Builder still takes effect.
 */
package com.lorsalin.takingtaxi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lorsalin.takingtaxi.R;

/**
 * Asks whether to blacklist a member. Confirm closes the dialog and calls the click listener
 * with BUTTON_POSITIVE; cancel only closes it.
 */
public class DefriendDialog extends Dialog {

    public DefriendDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public DefriendDialog create() {
            final DefriendDialog dialog = new DefriendDialog(context, R.style.WhiteDialog);
            dialog.setContentView(R.layout.dialog_defriend);
            dialog.findViewById(R.id.defriend_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback, so the dialog is already closed when the
                    // listener runs.
                    dialog.dismiss();
                    if (clickListener != null) {
                        // The dialog itself is passed as the DialogInterface, with BUTTON_POSITIVE
                        // as the which argument.
                        clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            dialog.findViewById(R.id.defriend_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
