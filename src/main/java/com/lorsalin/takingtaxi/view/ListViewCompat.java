/*
 * Plain ListView subclass with no added behaviour; both constructors end in ListView's
 * two-argument constructor, so XML attributes apply.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView of the bank card list.
 */
public class ListViewCompat extends ListView {

    public ListViewCompat(Context context) {
        this(context, null);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
