/*
 * Payment password dialog assembled by Builder. The Builder inflates dialog_pay_pass when it is
 * constructed, so setPrice and getPayPwdEditText work on that view before create is called. create
 * puts the same view into a dialog styled WhiteDialog and attaches the completion and close
 * handlers. Each Builder has one inflated layout, which goes into the dialog its create call
 * makes.
 */
package com.lorsalin.takingtaxi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;

import java.util.Locale;

/**
 * Asks for the six-digit pay password of a payment. Built through Builder; once six digits are
 * typed the dialog closes and hands the password to the ClickListener.
 */
public class PayPassDialog extends Dialog {

    public PayPassDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        /**
         * Inflated with a null parent; the dialog becomes its parent in create.
         */
        private final View layout;
        private final PayPwdEditText payPwdEditText;
        private ClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
            layout = LayoutInflater.from(context).inflate(R.layout.dialog_pay_pass, null);
            payPwdEditText = (PayPwdEditText) layout.findViewById(R.id.pay_pwd);
        }

        /**
         * The kind of payment. The dialog asks for the password the same way for every kind.
         */
        public Builder setType(int type) {
            // The value is not used; the method only returns the Builder so the call chain can go
            // on.
            return this;
        }

        public Builder setPrice(double price) {
            TextView priceText = (TextView) layout.findViewById(R.id.pay_price);
            // Two decimals after a yuan sign, e.g. 12.5 becomes "￥12.50"; Locale.CHINA fixes the
            // decimal separator. The price line is switched to VISIBLE each time a price is set.
            priceText.setText(String.format(Locale.CHINA, "￥%.2f", price));
            priceText.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Gives callers the same field the dialog listens to.
         */
        public PayPwdEditText getPayPwdEditText() {
            return payPwdEditText;
        }

        public PayPassDialog create() {
            final PayPassDialog dialog = new PayPassDialog(context, R.style.WhiteDialog);
            dialog.setContentView(layout);
            // Replaces any completion listener set on the field earlier through getPayPwdEditText.
            payPwdEditText.setmListener(new PassWordView.OnCompleteInputListener() {
                @Override
                public void onComplete(String passw) {
                    // Closed before the callback, which then receives the six digits as a String.
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(passw);
                    }
                }
            });
            layout.findViewById(R.id.pay_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing this way never calls clickListener.
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }

    public interface ClickListener {
        void onClick(String pass);
    }
}
