/*
 * Pay-password dialog built entirely in its constructor with the WhiteDialog style and the
 * dialog_pay_pass layout. Both completing six digits and tapping close only dismiss it.
 */
package com.lorsalin.takingtaxi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lorsalin.takingtaxi.R;

/**
 * Asks for the six-digit pay password; it closes once six digits are typed or on cancel.
 */
public class PwdInputDialog extends Dialog {

    public PwdInputDialog(Context context) {
        super(context, R.style.WhiteDialog);
        setContentView(R.layout.dialog_pay_pass);
        ((PayPwdEditText) findViewById(R.id.pay_pwd)).setmListener(new PassWordView.OnCompleteInputListener() {
            @Override
            public void onComplete(String passw) {
                // Completion closes the dialog without passing the digits on.
                dismiss();
            }
        });
        findViewById(R.id.pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
