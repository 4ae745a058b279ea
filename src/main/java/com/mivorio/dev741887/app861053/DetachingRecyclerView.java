/*
 * Keeps a list from holding its adapter once the view leaves the window: each detach swaps the
 * adapter out for null, and the constructors only pass through to the base class.
 */
package com.mivorio.dev741887.app861053;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that releases its adapter when detached from the window.
 */
 
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the views already laid out, so no holder stays
        // attached to the old adapter after detach.
        swapAdapter(null, true);
    }
}
