/*
 * Inflates a layout resource without a parent and keeps its root together with the context, for
 * subclasses to fill in.
 */
package com.welrelia.android.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class InflatedLayout {
    protected Context context;
    protected LinearLayout layout;

    public InflatedLayout(Context context, int layoutId) {
        this.context = context;
        // The layout's root element must be a LinearLayout, or this cast throws
        // ClassCastException.
        this.layout = (LinearLayout)LayoutInflater.from (context).inflate (layoutId, null);
    }

    public final LinearLayout getLayout() {
        return layout;
    }
}
