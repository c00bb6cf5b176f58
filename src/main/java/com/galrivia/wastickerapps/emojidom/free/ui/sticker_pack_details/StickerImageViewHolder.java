/*
 * Holds one sticker tile and forwards taps on the whole item to an optional listener, passing the
 * image view and the adapter position.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galrivia.wastickerapps.emojidom.free.R;

public class StickerImageViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView imageView;
    public StickerSelectionAdapter.OnStickerClickListener clickListener;

    StickerImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.sticker_preview);
        itemView.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
        // The listener is set by the selection adapter, so tiles from the plain image adapter
        // ignore taps.
        if (clickListener != null) {
            clickListener.onClick(imageView, getAdapterPosition());
        }
    }
}
