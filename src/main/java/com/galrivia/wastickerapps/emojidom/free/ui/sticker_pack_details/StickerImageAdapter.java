/*
 * Shows the stickers of one pack as equal-sized image tiles in a RecyclerView. Each tile is
 * inflated once per holder, sized to a square of stickerSize with even padding, and then rebound
 * to a sticker by position. Binding loads that sticker's asset URI, looked up from the pack
 * identifier and the sticker's file name.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPackLoader;

public class StickerImageAdapter extends RecyclerView.Adapter<StickerImageViewHolder> {

    private final int stickerSize;
    private final int placeholderResId;
    private final LayoutInflater inflater;
    private StickerPack stickerPack;
    private int padding;
    /**
     * Caps the item count only when above zero; the constructor sets it to zero.
     */
    private int maxCount;

    public StickerImageAdapter(LayoutInflater inflater, int placeholderResId, int stickerSize, int padding, StickerPack stickerPack) {
        this.stickerSize = stickerSize;
        this.padding = padding;
        this.maxCount = 0;
        this.inflater = inflater;
        this.placeholderResId = placeholderResId;
        this.stickerPack = stickerPack;
    }

    @Override
    public StickerImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sticker_image, parent, false);
        StickerImageViewHolder holder = new StickerImageViewHolder(view);
        ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
        // The square size is set here on the layout params, so every recycled holder keeps it and
        // binding does not need to resize.
        layoutParams.width = layoutParams.height = stickerSize;
        holder.imageView.setLayoutParams(layoutParams);
        holder.imageView.setPadding(padding, padding, padding, padding);
        return holder;
    }

    @Override
    public void onBindViewHolder(final StickerImageViewHolder holder, final int position) {
        // The placeholder is set first, then the image URI of the sticker at this position in the
        // pack's list.
        holder.imageView.setImageResource(placeholderResId);
        holder.imageView.setImageURI(StickerPackLoader.getStickerAssetUri(
                stickerPack.identifier,
                stickerPack.getStickers().get(position).fileName
        ));
    }

    @Override
    public int getItemCount() {
        int total = stickerPack.getStickers().size();
        // For example, 40 stickers with maxCount 12 gives 12 tiles, and maxCount 0 gives all 40.
        return maxCount > 0 ? Math.min(total, maxCount) : total;
    }
}
