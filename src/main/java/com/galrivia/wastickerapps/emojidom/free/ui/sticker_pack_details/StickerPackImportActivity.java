/*
 * Lets the user pick stickers from the pack passed in the intent, name a new pack, and store it
 * through the content provider. Selection lives in the StickerSelectionAdapter, which reports
 * count changes back here to update the label and to swap the enabled and disabled add buttons. A
 * tap on the add button creates a PackInfo from the name and selection, then an AsyncTask inserts
 * its metadata off the main thread. The result comes back through onAddTaskCompleted, which hands
 * a successful pack to the base class's addStickerPack. Selected names survive recreation through
 * the saved state bundle.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.PackInfo;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerContentProvider;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerFile;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;
import com.galrivia.wastickerapps.emojidom.free.utils.RandomStringGenerator;

import app.packs.ImportedStickersStore;
import app.stickerui.AddStickerPackActivity;
import app.packs.PacksConverter;
import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StickerPackImportActivity extends AddStickerPackActivity implements StickerSelectionAdapter.SelectionListener {
    private static final String TAG = StickerPackImportActivity.class.getSimpleName();
    /**
     * Set when an add task starts and cleared when it reports back or the name is empty, so
     * repeated taps cannot start a second insert.
     */
    private boolean importInProgress;
    private View addButtonEnabled;
    private View addButtonDisabled;
    private EditText packNameEditText;
    private TextInputLayout packNameInputLayout;
    private TextView selectedImagesText;
    private RecyclerView stickerListView;
    private StickerSelectionAdapter adapter;
    /**
     * Starts at zero, so the first updateGridSpanCount call always applies its computed span.
     */
    private int spanCount;
    private GridLayoutManager layoutManager;

    private View divider;
    private StickerPack stickerPack;
    private ImportedStickersStore stickerPackStore;

    private class PackNameTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // The error is cleared only once some text exists; clearing the field leaves any shown
            // error in place.
            if (StringUtils.isNotEmpty(s.toString())) {
                packNameInputLayout.setError(null);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateDividerVisibility(recyclerView);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDividerVisibility(recyclerView);
        }

        private void updateDividerVisibility(RecyclerView recyclerView) {
            // The divider shows only while the list is scrolled away from its top edge, that is,
            // while the offset is above zero.
            boolean needDivider = recyclerView.computeVerticalScrollOffset() > 0;
            // The listener is attached before the divider is looked up in setupViews, so the field
            // may still be null here.
            if (divider != null) {
                divider.setVisibility(needDivider ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onStickerPackSelected(String identifier, boolean withTransition) {
    }

    /**
     * Holds the activity through a weak reference so a pending task does not keep a closed screen
     * alive. A collected activity yields a false result and no callback.
     */
    private static class AddStickerPackTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<StickerPackImportActivity> activityRef;
        private PackInfo stickerPack;

        public AddStickerPackTask(PackInfo packInfo, StickerPackImportActivity stickerPackImportActivity) {
            this.activityRef = new WeakReference<>(stickerPackImportActivity);
            this.stickerPack = packInfo;

        }

        private boolean insertStickerPack(PackInfo stickerPack) {
            ContentValues cv = new ContentValues();
            cv.put("sticker_pack_identifier", stickerPack.identifier);
            cv.put("sticker_origin_pack_identifier", stickerPack.originIdentifier);
            cv.put("sticker_pack_name", stickerPack.name);
            cv.put("sticker_pack_icon", stickerPack.iconName);
            // The list of file names is stored as one JSON string column.
            cv.put("sticker_file_names_list_name", new PacksConverter().toJson(stickerPack.fileNames));

            Uri uri = this.activityRef.get() != null
                      ? this.activityRef.get().getContentResolver().insert(
                    StickerContentProvider.METADATA_URI, cv)
                      : null;
            // A null URI from the provider, or no activity to get a resolver from, counts as
            // failure.
            if (uri == null) {
                return false;
            }
            return true;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            return insertStickerPack(stickerPack);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (this.activityRef.get() != null) {
                // Runs on the main thread, so the callback may touch views directly.
                this.activityRef.get().onAddTaskCompleted(stickerPack, result);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onImportFinished() {
        super.onImportFinished();
        // Adapter is null when onCreate returned early with no pack.
        if (adapter != null) {
            adapter.setSelectedFileNames(new ArrayList<>());
            // The store is read again so stickers imported just now get the added tint on rebind.
            // The count then drops to zero, which disables the add button.
            adapter.setAlreadyAddedFileNames(
                    stickerPackStore.getImportedStickers(stickerPack.identifier)
            );
            adapter.notifyDataSetChanged();
            onSelectedCountChanged(0);
        }
    }

    private void startImport() {
        if (!importInProgress) {
            importInProgress = true;
            String packName = packNameEditText.getText().toString();
            // An empty name shows an error and resets the flag so the user can fix it and tap
            // again.
            if (StringUtils.isNotEmpty(packName)) {
                PackInfo stickerPack = createStickerPack(packName);
                new AddStickerPackTask(stickerPack, this).execute();
            } else {
                packNameInputLayout.setError(getString(R.string.empty_pack_name_error));
                importInProgress = false;
            }
        } else {
            AppLogger.debug(TAG, "importSelectedImages: packs adding is already in progress");
        }
    }

    private void setupViews(ArrayList<String> selectedFileNames, boolean focusFirstNotImported) {
        packNameInputLayout = findViewById(R.id.pack_name_input_layout);
        packNameEditText = findViewById(R.id.pack_name);
        packNameEditText.setText(stickerPack.name);
        packNameEditText.addTextChangedListener(new PackNameTextWatcher());

        selectedImagesText = findViewById(R.id.images_selected);
        // Null on a first launch, which counts as zero selected and shows the disabled button.
        int selectionSize = selectedFileNames != null ? selectedFileNames.size() : 0;
        selectedImagesText.setText(getString(R.string.selected_images, selectionSize));

        addButtonEnabled = findViewById(R.id.add_to_whatsapp_button_enabled);
        addButtonEnabled.setOnClickListener(this::onAddButtonClick);

        addButtonDisabled = findViewById(R.id.add_to_whatsapp_button_disabled);
        updateAddButtons(selectionSize);

        // The layout manager must exist before updateGridSpanCount, which sets its span; span 1 is
        // only a starting value.
        layoutManager = new GridLayoutManager(this, 1);
        stickerListView = findViewById(R.id.sticker_list);
        stickerListView.setLayoutManager(layoutManager);
        updateGridSpanCount();
        stickerListView.addOnScrollListener(scrollListener);
        divider = findViewById(R.id.divider);

        // The adapter is created once; its selection is seeded from the restored list, and its
        // added names come from the store.
        if (adapter == null) {
            adapter = new StickerSelectionAdapter(
                    getLayoutInflater(),
                    R.drawable.sticker_error,
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
                    stickerPack
            );
            adapter.setSelectionListener(this);
            adapter.setSelectedFileNames(selectedFileNames);

            List<String> stickers = stickerPackStore.getImportedStickers(stickerPack.identifier);
            adapter.setAlreadyAddedFileNames(stickers);
            // For example, with a, b imported and the pack holding a, b, c, the list scrolls to
            // position 2.
            if (focusFirstNotImported && stickers != null) {
                int scrollPosition = findFirstNotImportedIndex(stickers, stickerPack.getStickers());
                stickerListView.scrollToPosition(scrollPosition);
            }

            stickerListView.setAdapter(adapter);
        }
    }

    private void onAddButtonClick(View view) {
        startImport();
    }

    private void onAddTaskCompleted(PackInfo stickerPack, Boolean result) {
        // The enabled button is made visible again whatever the count, and the flag is cleared
        // last.
        addButtonEnabled.setVisibility(View.VISIBLE);
        if (result) {
            addStickerPack(stickerPack);
        } else {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_SHORT).show();
        }

        importInProgress = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_pack_import);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without a pack the screen stays unbound: no adapter, store or views are set up.
        stickerPack = getIntent().getParcelableExtra("sticker_pack");
        if (stickerPack == null) {
            return;
        }
        final boolean scrollToFirstNotImported = getIntent().getBooleanExtra(
                "FOCUS_FIRST_NOT_IMPORTED_IMAGE", false
        );

        stickerPackStore = ((WastickerApplication) getApplication()).getImportedStickers();

        // Reads the key that onSaveInstanceState writes; null when there is no saved state.
        ArrayList<String> selectedFileNames = savedInstanceState == null ? null
                                              : savedInstanceState.getStringArrayList(
                        "selected_image_file_names_key");
        setupViews(selectedFileNames, scrollToFirstNotImported);
    }


    @Override
    public void onSelectedCountChanged(int selectedCount) {
        if (selectedImagesText != null) {
            selectedImagesText.setText(
                    getString(R.string.selected_images, selectedCount)
            );
        }
        updateAddButtons(selectedCount);
    }

    private PackInfo createStickerPack(String packName) {
        PackInfo stickerPack = new PackInfo();
        // The new pack gets a fresh random identifier and keeps the source pack's identifier as
        // its origin.
        stickerPack.identifier = new RandomStringGenerator().randomAlphanumeric();
        stickerPack.originIdentifier = this.stickerPack.identifier;
        stickerPack.name = packName;
        // The getter returns the adapter's own list, so this pack shares it with the adapter.
        stickerPack.fileNames = adapter.getSelectedFileNames();
        // Needs at least one selection; the add button is reachable only with three or more.
        stickerPack.iconName = stickerPack.fileNames.get(0);
        return stickerPack;
    }

    private void updateGridSpanCount() {
        int screenWidth = AppUtils.getScreenWidth(this);
        int imageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);

        // Integer division gives the number of whole tiles that fit; for example, a 1080-pixel
        // screen and 300-pixel tiles give 3 columns.
        int spanCount = screenWidth / imageSize;
        // The grid is refreshed only when the count changes, such as after a width change.
        if (this.spanCount != spanCount) {
            layoutManager.setSpanCount(spanCount);
            this.spanCount = spanCount;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the index of the first sticker whose file name is not in the imported list. It
     * returns 0 when either list is null or when every sticker is imported.
     */
    private int findFirstNotImportedIndex(List<String> imported, List<StickerFile> all) {
        if (imported == null || all == null) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < all.size(); i++) {
            if (!imported.contains(all.get(i).fileName)) {
                result = i;
                break;
            }
        }
        return result;
    }


    private void updateAddButtons(int selectedCount) {
        // Two views swap visibility; for example, 2 selected shows the disabled button and 3 shows
        // the enabled one.
        if (selectedCount < 3) {
            addButtonDisabled.setVisibility(View.VISIBLE);
            addButtonEnabled.setVisibility(View.GONE);
        } else {
            addButtonDisabled.setVisibility(View.GONE);
            addButtonEnabled.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same key that onCreate reads back. A screen opened without a pack has no adapter
     * and saves no selection.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (adapter != null) {
            outState.putStringArrayList(
                    "selected_image_file_names_key",
                    adapter.getSelectedFileNames()
            );
        }
        super.onSaveInstanceState(outState);
    }
}
