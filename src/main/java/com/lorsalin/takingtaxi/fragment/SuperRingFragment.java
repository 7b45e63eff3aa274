/*
 * Lets the user name a new circle and pay a fixed fee for it, then reloads the circle list and
 * closes the host activity when the payment screen reports back. newInstance stores a name
 * argument that onViewCreated shows in a text view. The pay button passes the entered name, price
 * and bill type to NewPayActivity and waits for its result.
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

public class SuperRingFragment extends Fragment {

    /**
     * The name argument is read back in onViewCreated.
     */
    public static SuperRingFragment newInstance(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        SuperRingFragment superRingFragment = new SuperRingFragment();
        superRingFragment.setArguments(bundle);
        return superRingFragment;
    }

    private TextView tv;
    private EditText mEtName;
    private Button mBtnPay;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_super_ring, container, false);
        mEtName = (EditText) view.findViewById(R.id.et_name);
        mBtnPay = (Button) view.findViewById(R.id.btn_pay);
        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name stops here with a prompt, so NewPayActivity is only reached with a
                // non-empty ringName.
                if(TextUtils.isEmpty(mEtName.getText().toString())) {
                    T.showMine("请填写圈子名称");
                    return;
                }
                Intent intent = new Intent(getActivity(), NewPayActivity.class);
                Bundle bundle = new Bundle();
                // The fee is fixed at 30.00 and billType 9 tags the payment; the request code is
                // 106.
                bundle.putString("nowPrice", "30.00");
                bundle.putString("desc", "支付创建超级圈子费用");
                bundle.putInt("billType", 9);
                bundle.putString("ringName", mEtName.getText().toString());
                intent.putExtras(bundle);
                startActivityForResult(intent, 106);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv = (TextView) view.findViewById(R.id.fragment_test_tv);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Expects the name key set by newInstance.
            String name = arguments.get("name").toString();
            tv.setText(name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts on result code 106, not on the request code. The host must be a CreateRingActivity
        // for the cast before finish to succeed. The circle list in TongluFragment is reloaded
        // only when an instance exists.
        if(resultCode == 106) {
            if(TongluFragment.instance != null) {
                TongluFragment.instance.getTongluData();
            }
            ((CreateRingActivity)getActivity()).finish();
        }
    }
}
