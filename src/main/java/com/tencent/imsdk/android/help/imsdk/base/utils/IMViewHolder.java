/*
 * Caches child-view lookups on a parent view by keeping a SparseArray of them as the view's tag,
 * so later lookups of the same id skip findViewById.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.util.SparseArray;
import android.view.View;

public class IMViewHolder {
    public static <T extends View> T get(View view, int id) {
        // The view's tag must be unset or already this SparseArray; any other tag object causes a
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>)view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T)childView;
    }
}
