/*
 * Holds at most one progress dialog at a time in a static field. It also shows the dialog that
 * sends the user to the top-up screen, short toasts and dp to pixel conversion.
 */
package com.lorsalin.takingtaxi.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lorsalin.takingtaxi.MyApplication;

/**
 * The shared progress dialog, the "top up first" dialog, toasts and sizes.
 */
public class UIUtils {
    private static Dialog progressDialog;

    public static Context getContext() {
        return MyApplication.getInstance();
    }

    public static void showDialog(Context context, String msg, boolean isOutClick) {
        // Closes any earlier progress dialog first, so two never stack and the field always points
        // to the latest one.
        dismissDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(isOutClick);
        dialog.show();
        progressDialog = dialog;
    }

    public static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clears the field even when the dialog was not showing, so a later call starts fresh.
        progressDialog = null;
    }

    /** Tells that the balance is short and offers the top-up screen. */
    public static void showPayDialog(final Context context, String content, boolean isOutClick) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the screen by class name, so the activity must be declared in this
                        // package's manifest; the context should be an Activity, since no new-task
                        // flag is added.
                        context.startActivity(new Intent().setClassName(context,
                                "com.lorsalin.takingtaxi.activity.WalletTopUpActivity"));
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(isOutClick);
        dialog.show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int dp2px(int dp) {
        // Adds 0.5 so that the cast rounds to the nearest pixel: 10 dp at a density of 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
