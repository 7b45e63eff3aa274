/*
 * Shows a single text view filled with the name passed to newInstance, which stores it in the
 * fragment arguments for onViewCreated to read.
 */
package com.lorsalin.takingtaxi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;

public class TestFragment extends Fragment {

    public static TestFragment newInstance(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        TestFragment safetyFragment = new TestFragment();
        safetyFragment.setArguments(bundle);
        return safetyFragment;
    }

    private TextView tv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv = (TextView) view.findViewById(R.id.fragment_test_tv);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Assumes the arguments came from newInstance; a missing name key would fail at
            // toString.
            String name = arguments.get("name").toString();
            tv.setText(name);
        }
    }
}
