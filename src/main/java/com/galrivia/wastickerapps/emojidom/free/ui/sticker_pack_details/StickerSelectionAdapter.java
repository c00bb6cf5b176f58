/*
 * Extends the sticker grid with multi-selection by file name. A tap on a tile toggles that sticker
 * in an ordered selection list, capped at 30 entries, and then redraws its border. After each
 * toggle the listener is told the new count. Names already imported get a tinted item background,
 * set separately from the selection border on the image view.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerFile;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerSelectionAdapter extends StickerImageAdapter {
    private final List<StickerFile> stickers;
    /**
     * Kept in tap order, so the first entry becomes the icon of a created pack.
     */
    private ArrayList<String> selectedFileNames = new ArrayList<>();
    /**
     * A set gives constant-time lookups during each bind.
     */
    private Set<String> alreadyAddedFileNames = new HashSet<>();
    private SelectionListener selectionListener;

    public interface SelectionListener {

        void onSelectedCountChanged(int selectedCount);
    }

    public interface OnStickerClickListener {

        void onClick(View v, int position);
    }

    private int getSelectedCount() {
        return selectedFileNames.size();
    }

    private void toggleSelection(View v, int position) {
        // The position comes from the holder at tap time and indexes the same list the grid binds
        // from.
        String fileName = stickers.get(position).fileName;
        boolean selected = selectedFileNames.contains(fileName);
        // Selection is capped at 30 images
        boolean canSelectMore = getSelectedCount() + 1 <= 30;
        // Deselecting is always allowed; with 30 already selected, tapping an unselected tile
        // changes nothing and sends no callback.
        if (!selected && !canSelectMore) {
            return;
        }
        if (selected) {
            selectedFileNames.remove(fileName);
        } else {
            selectedFileNames.add(fileName);
        }
        updateSelectionBackground(v, fileName);
        if (selectionListener != null) {
            selectionListener.onSelectedCountChanged(getSelectedCount());
        }
    }

    private void updateSelectionBackground(View v, String fileName) {
        // A selected tile gets the green border drawable on its image view, and others get a
        // transparent color. The tint of an added tile is on the item view, so both can show at
        // once.
        int backgroundDrawableId = selectedFileNames.contains(fileName)
                                   ? R.drawable.green_border : android.R.color.transparent;
        Drawable selectionDrawable;
        if (backgroundDrawableId != android.R.color.transparent) {
            selectionDrawable = ContextCompat.getDrawable(v.getContext(), backgroundDrawableId);
            AppUtils.setBackground(v, selectionDrawable);
        } else {
            v.setBackgroundColor(ContextCompat.getColor(v.getContext(), backgroundDrawableId));
        }
    }

    public void setSelectedFileNames(ArrayList<String> selectedFileNames) {
        // A null list keeps the current selection; otherwise the contents are copied into the
        // existing list.
        if (selectedFileNames == null) {
            return;
        }
        this.selectedFileNames.clear();
        this.selectedFileNames.addAll(selectedFileNames);
    }

    public void setSelectionListener(SelectionListener l) {
        this.selectionListener = l;
    }

    StickerSelectionAdapter(LayoutInflater inflater, int placeholderResId, int stickerSize, int padding, StickerPack stickerPack) {
        super(inflater, placeholderResId, stickerSize, padding, stickerPack);
        // Cached so toggles and binds look up file names by the same positions as the base
        // adapter.
        this.stickers = stickerPack.getStickers();
    }

    @Override
    public void onBindViewHolder(StickerImageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Both backgrounds are reset on every bind because holders are recycled. Otherwise a tint
        // or border from an earlier sticker would carry over.
        boolean alreadyAdded = alreadyAddedFileNames.contains(stickers.get(position).fileName);
        int itemBackgroundDrawableId = alreadyAdded
                                       ? R.color.added_image_background : android.R.color.transparent;
        holder.itemView.setBackgroundColor(
                ContextCompat.getColor(holder.itemView.getContext(), itemBackgroundDrawableId)
        );
        updateSelectionBackground(holder.imageView, stickers.get(position).fileName);
    }

    @Override
    public StickerImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StickerImageViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The listener is attached once per holder; the position is read only when the tap
        // happens.
        holder.clickListener = (v, position) -> toggleSelection(v, position);
        return holder;
    }

    public ArrayList<String> getSelectedFileNames() {
        // Returns the live list, so callers that change it change the selection.
        return selectedFileNames;
    }

    public void setAlreadyAddedFileNames(List<String> list) {
        // Null keeps the current set; otherwise it is replaced by the list's names, with
        // duplicates merged.
        if (list == null) {
            return;
        }
        this.alreadyAddedFileNames.clear();
        this.alreadyAddedFileNames.addAll(list);
    }
}
