package adapters;

import android.view.LayoutInflater;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPackLoader;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerImageAdapter;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerImageViewHolder;

/**
 * Sticker grid of an animated pack: each cell shows the placeholder until its sticker is loaded,
 * then plays the animation.
 */
public class PlaceholderStickerPackAdapter extends StickerImageAdapter {

    private final StickerPack stickerPack;

    public PlaceholderStickerPackAdapter(LayoutInflater inflater, int placeholderResId, int stickerSize, int padding, StickerPack stickerPack) {
        super(inflater, placeholderResId, stickerSize, padding, stickerPack);
        this.stickerPack = stickerPack;
    }

    @Override
    public void onBindViewHolder(StickerImageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.imageView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.getStickers().get(position).fileName))
                .setAutoPlayAnimations(true)
                .setOldController(holder.imageView.getController())
                .build());
    }
}
