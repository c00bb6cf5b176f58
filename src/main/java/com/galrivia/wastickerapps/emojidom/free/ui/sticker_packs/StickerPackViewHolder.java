/*
 * Looks up a row's subviews once, when the row is inflated, so the adapter can rebind recycled
 * rows without searching the view tree again. The fields are package-private and are read directly
 * by the adapter and by StickerPackListActivity, which measures previewImagesContainer to pick the
 * preview count.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.sticker_packs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivia.wastickerapps.emojidom.free.R;

class StickerPackViewHolder extends RecyclerView.ViewHolder {
    View addButton;
    ImageView addButtonImage;
    TextView animatedBadgeView;
    TextView fileSizeView;
    LinearLayout previewImagesContainer;
    TextView publisherView;
    View rootView;
    TextView titleView;

    StickerPackViewHolder(View view) {
        super(view);
        this.rootView = view;
        this.titleView = view.findViewById(R.id.sticker_pack_title);
        this.publisherView = view.findViewById(R.id.sticker_pack_publisher);
        this.fileSizeView = view.findViewById(R.id.sticker_pack_filesize);
        this.addButton = view.findViewById(R.id.add_button_on_list);
        this.addButtonImage = view.findViewById(R.id.add_button_on_list_image);
        this.previewImagesContainer = view.findViewById(R.id.sticker_packs_list_item_image_list);
        this.animatedBadgeView = view.findViewById(R.id.verticalTextView);
    }
}
