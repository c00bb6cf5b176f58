/*
 * Binds each StickerPack to a list row: its text, up to previewCount sticker previews spread
 * across the row, and an add button whose icon and clickability depend on the whitelist flag,
 * pending stickers and whether the pack's SKU is among the allowed ids. Row taps go to the click
 * listener and add-button taps to the add listener. previewCount starts at 0, so rows show no
 * previews until setPreviewCount is called. setAllowedIds and setPacks do not redraw; the caller
 * must call notifyDataSetChanged.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.sticker_packs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPackLoader;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackViewHolder> {

    private List<StickerPack> packs;
    private int previewCount;
    private final StickerPackAddListener addListener;
    private final StickerPackClickListener clickListener;
    /**
     * Union of purchased and coin-bought SKUs; it is only used with contains, so duplicates do no
     * harm.
     */
    private List<String> allowedIds = new ArrayList<>();

    public interface StickerPackClickListener {
        void onPackClick(StickerPack stickerPack);
    }

    public interface StickerPackAddListener {
        void onPackAdd(StickerPack stickerPack);
    }

    StickerPackListAdapter(List<StickerPack> packs, StickerPackAddListener addListener, StickerPackClickListener clickListener) {
        this.packs = packs;
        this.addListener = addListener;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.packs.size();
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new StickerPackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_packs_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder stickerPackViewHolder, int position) {
        StickerPack pack = this.packs.get(position);
        Context context = stickerPackViewHolder.publisherView.getContext();
        stickerPackViewHolder.publisherView.setText(pack.publisher);
        stickerPackViewHolder.fileSizeView.setText(Formatter.formatShortFileSize(context, pack.getTotalSize()));
        stickerPackViewHolder.titleView.setText(pack.name);

        View.OnClickListener itemListener = view -> onItemClick(pack, view);
        stickerPackViewHolder.rootView.setOnClickListener(itemListener);

        // Rows are recycled, so old previews are removed before new ones are added.
        stickerPackViewHolder.previewImagesContainer.removeAllViews();
        // A pack with fewer stickers than previewCount shows only as many previews as it has.
        int previewsShown = Math.min(this.previewCount, pack.getStickers().size());
        int index = 0;
        while (index < previewsShown) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, stickerPackViewHolder.previewImagesContainer, false);
            String fileName = pack.getStickers().get(index).fileName;
            // Animated packs show the PNG named by AppUtils.getPngFileName rather than the sticker
            // file itself.
            simpleDraweeView.setImageURI(StickerPackLoader.getStickerAssetUri(pack.identifier, (pack.animatedStickerPack ? AppUtils.getPngFileName(fileName) : fileName)));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
            // Extra right margin that spreads the previews evenly across the row
            int spreadMargin = (this.previewCount > 1 ? ((stickerPackViewHolder.previewImagesContainer.getMeasuredWidth() - (this.previewCount * stickerPackViewHolder.previewImagesContainer.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size))) / (this.previewCount - 1)) : 0) - layoutParams.leftMargin;
            int rightMargin = layoutParams.rightMargin;
            // Example: container 500px, previewCount 4, preview 100px, leftMargin 0 gives
            // (500−400)/3 = 33. With rightMargin 8, extraMargin is 25 and the right margin becomes
            // 33. With previewCount 1 the spread is 0 − leftMargin.
            int extraMargin = spreadMargin - rightMargin;
            // The last preview gets no extra margin so there is no trailing gap, and a negative
            // extra never shrinks the layout margin.
            if (index != (previewsShown - 1) && extraMargin > 0) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, extraMargin + rightMargin, layoutParams.bottomMargin);
                simpleDraweeView.setLayoutParams(layoutParams);
            }
            stickerPackViewHolder.previewImagesContainer.addView(simpleDraweeView);
            index++;
        }

        bindAddButton(stickerPackViewHolder.addButton, stickerPackViewHolder.addButtonImage, pack);
        // INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned.
        stickerPackViewHolder.animatedBadgeView.setVisibility(pack.animatedStickerPack ? View.VISIBLE : View.INVISIBLE);
    }

    private void onItemClick(StickerPack stickerPack, View view) {
        clickListener.onPackClick(stickerPack);
    }

    private void onAddClick(StickerPack stickerPack, View view) {
        addListener.onPackAdd(stickerPack);
    }

    private void bindAddButton(View addButtonContainer, ImageView addButton, StickerPack pack) {
        // A whitelisted pack with nothing pending gets the added icon, and its listener and ripple
        // are cleared because a recycled row may still carry them from an earlier pack.
        if (pack.isWhitelisted() && !AppUtils.hasPendingStickers(pack)) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            addButtonContainer.setClickable(false);
            addButtonContainer.setOnClickListener(null);
            setViewBackground(addButtonContainer, null);
            return;
        }
        // Paid packs whose SKU is not allowed show the coins icon; the tap still goes to the add
        // listener, which decides what to do.
        addButton.setImageResource(pack.isIap() && !allowedIds.contains(pack.getIapSku()) ? R.drawable.sticker_3rdparty_coins_green : R.drawable.sticker_3rdparty_add);

        addButtonContainer.setOnClickListener(addButView -> onAddClick(pack, addButView));

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground so the clickable button shows touch
        // feedback again after a row that cleared it.
        addButtonContainer.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        addButtonContainer.setBackgroundResource(outValue.resourceId);
    }

    private void setViewBackground(View addButtonContainer, Drawable drawable) {
        addButtonContainer.setBackground(drawable);
    }

    void setPreviewCount(int count) {
        // Redraws only on change, which keeps the global-layout callback from rebinding every row
        // on each pass.
        if (this.previewCount != count) {
            this.previewCount = count;
            notifyDataSetChanged();
        }
    }

    public void setAllowedIds(List<String> purchased, List<String> whitelisted) {
        // Clearing first means each call replaces the allowed set instead of adding to it.
        allowedIds.clear();
        allowedIds.addAll(purchased);
        allowedIds.addAll(whitelisted);
    }

    public void setPacks(List<StickerPack> addedPacks) {
        // Only swaps the list reference; getItemCount and binding read from this list.
        this.packs = addedPacks;
    }

}
