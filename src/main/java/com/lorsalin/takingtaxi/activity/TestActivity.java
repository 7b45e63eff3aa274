/*
 * Empty test screen whose onCreate only builds a local array and sets no layout.
 */
package com.lorsalin.takingtaxi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean arr[] = {true,true,true,true,true};

    }
}
