/*
 * Binds a list of strings into rows of a caller-supplied layout through BaseQuickAdapter; convert
 * is empty, so each row shows its layout unchanged.
 */
package com.lorsalin.takingtaxi.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AddLabelAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public AddLabelAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {

    }
}
