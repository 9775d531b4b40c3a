/*
 * A plain RecyclerView with only the (Context, AttributeSet) constructor, which the layout
 * inflater uses to create it from XML.
 */
package com.belderix.bta.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of RefreshLeftWipeRecycleView.
 */
public class LeftWipeRecyclerView extends RecyclerView {
    public LeftWipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
