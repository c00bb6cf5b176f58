/*
 * A RecyclerView whose top fading edge strength is forced to zero, so only the bottom edge can
 * fade when fading edges are enabled.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class BottomFadingRecyclerView extends RecyclerView {

    public BottomFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0f;
    }
}
