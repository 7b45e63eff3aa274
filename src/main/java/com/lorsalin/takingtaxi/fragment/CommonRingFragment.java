/*
 * Lets the user enter a name for a common ring, then opens NewPayActivity with a fixed price of
 * 10.00, bill type 8 and the entered name. When a result arrives with result code 106, it
 * refreshes the shared TongluFragment instance if one exists and finishes the host activity. The
 * name passed to newInstance is shown in a text view once the view exists.
 */
package com.lorsalin.takingtaxi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.activity.CreateRingActivity;
import com.lorsalin.takingtaxi.activity.NewPayActivity;
import com.lorsalin.takingtaxi.utils.T;

/**
 * 普通圈子
 */

public class CommonRingFragment extends Fragment {
    private TextView tv;
    private EditText mEtName;
    private Button mBtnPay;

    /**
     * The name is kept in the fragment arguments so that onViewCreated can read it back.
     */
    public static CommonRingFragment newInstance(String name) {
        Bundle args = new Bundle();
        args.putString("name",name);
        CommonRingFragment fragment = new CommonRingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_ring, container, false);
        mEtName = view.findViewById(R.id.et_name);
        mBtnPay = view.findViewById(R.id.btn_pay);

        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name returns here, so the payment screen only opens with a non-empty
                // ring name.
                if (TextUtils.isEmpty(mEtName.getText().toString())) {
                    T.showMine("请填写圈子名称");
                    return;
                }
                Intent intent =new Intent(getActivity(),NewPayActivity.class);
                Bundle b =new Bundle();
                b.putString("nowPrice", "10.00");
                b.putString("desc", "支付创建普通圈子费用");
                b.putInt("billType", 8);
                b.putString("ringName", mEtName.getText().toString());
                intent.putExtras(b);
                // Request code 106 sends the payment outcome back to onActivityResult in this
                // fragment.
                startActivityForResult(intent, 106);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv = view.findViewById(R.id.fragment_test_tv);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // This expects the "name" key that newInstance always sets.
            String name = arguments.get("name").toString();
            tv.setText(name);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success is recognised by the result code 106, not by the request code, so it depends on
        // the payment screen returning 106.
        if (resultCode == 106) {
            if (TongluFragment.instance != null) {
                TongluFragment.instance.getTongluData();
            }
            ((CreateRingActivity)getActivity()).finish();
        }
    }
}
