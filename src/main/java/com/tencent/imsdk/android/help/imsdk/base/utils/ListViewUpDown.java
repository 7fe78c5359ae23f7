package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The conversation list of the Message tab; a plain ListView that layouts inflate by name.
 */
public class ListViewUpDown extends ListView {
    public ListViewUpDown(Context context) {
        super(context);
    }

    public ListViewUpDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewUpDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
