/*
 * Shows a progress view while a background task loads the sticker packs and runs a one-time setup
 * of the free-pack auto-import settings. When loading ends, the screen either shows an error text
 * or replaces itself with the pack list (several packs) or the details screen (one pack). The task
 * holds the activity only weakly and reports back on the main thread through showError or
 * openPacks. Callers can hold navigation with deferNavigation and release it with
 * resumeNavigation. A locale restart is skipped while loading is still pending or running.
 */
package com.galrivia.wastickerapps.emojidom.free.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import app.stickerui.LocaleRestartActivity;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPackLoader;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackDetailsActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_packs.StickerPackListActivity;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;

import common.WhatsAppPackageChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EntryActivity extends LocaleRestartActivity {

    private static final String TAG = "EntryActivity";
    private LoadPacksTask loadTask;
    /**
     * Read from the launching intent's "triggered_by_notification_key" extra in onCreate and
     * passed on unchanged to whichever screen openPacks starts.
     */
    private boolean triggeredByNotification;

    private View progressView;
    /**
     * While this is true, openPacks stores its list in pendingPacks instead of navigating.
     * pendingPacks stays null unless a load finishes during a deferral.
     */
    private boolean deferNavigation = false;
    private ArrayList<StickerPack> pendingPacks;

    /**
     * Asynchronously loads the sticker packs from the provider.
     */
    static class LoadPacksTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {

        /**
         * Held weakly so that a task which outlives the activity does not keep it alive. When it
         * has been cleared, doInBackground returns an error pair and onPostExecute does nothing.
         */
        private final WeakReference<EntryActivity> activityRef;

        LoadPacksTask(EntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Initializes auto importing states for free packs if it is needed.
         */
        private void autoImportFreePacks(Context context, ArrayList<StickerPack> stickerPacks) {
            WastickerApplication application = (WastickerApplication) context.getApplicationContext();
            final PreferencesStore settings = application.getSettings();

            // check if setting of duplication prevention for old users was already done
            if (settings.isSimplificationOfStickersAddingPrepared()) {
                return;
            }

            // prepare for new users
            int importedPacksAmount = settings.getImportedPacksAmount();
            // No recorded imported packs means there is nothing to exclude, so only the flag is
            // set and no id list is stored.
            if (importedPacksAmount == 0) {
                settings.setSimplificationOfStickersAddingPrepared(true);
                return;
            }

            // prepare for upgrading users
            AppLogger.debug(TAG, "Initializing free packs auto importing state started");
            long start = System.currentTimeMillis();

            ArrayList<String> originPackIds = StickerPackLoader.getOriginPackIds(context);
            ArrayList<String> freePackIdsWithProhibitedAutoImporting = new ArrayList<>();
            for (StickerPack stickerPack : stickerPacks) {
                if (stickerPack.isIap()) continue;
                String packId = stickerPack.identifier;
                // A free pack is kept when its id is among the origin pack ids or
                // WhatsAppPackageChecker.isWhitelisted accepts it. For example, a non-IAP pack
                // found only in the origin list is kept, one in neither is skipped, and IAP packs
                // are skipped before either check.
                if (!originPackIds.contains(packId) && !WhatsAppPackageChecker.isWhitelisted(context, packId)) continue;
                freePackIdsWithProhibitedAutoImporting.add(packId);
            }

            settings.setSimplificationOfStickersAddingPrepared(true);
            settings.setFreePackIdsWithProhibitedAutoImporting(freePackIdsWithProhibitedAutoImporting);

            long time = System.currentTimeMillis() - start;
            AppLogger.logDuration(TAG, "Initializing free pack autoimporting states", time);
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            AppLogger.debug(TAG, "Async task started");
            long start = System.currentTimeMillis();
            try {
                // The activity itself serves as the Context for loading. If it has already been
                // collected, no loading happens and an error pair is returned.
                Context context = activityRef.get();
                if (context != null) {
                    AppLogger.debug(LoadPacksTask.class.getSimpleName(), "WastickerApplication.forcePackNameLocalisation set to false");
                    WastickerApplication.forcePackNameLocalisation = false;
                    ArrayList<StickerPack> stickerPackList = StickerPackLoader.loadStickerPacks(context);
                    // This runs even when the list is empty, so the one-time setup is done before
                    // the empty-list error below is returned.
                    autoImportFreePacks(context, stickerPackList);
                    // An empty result becomes an error pair instead of reaching openPacks, whose
                    // single-pack branch reads get(0).
                    if (stickerPackList.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    return new Pair<>(null, stickerPackList);
                } else {
                    return new Pair<>("could not fetch sticker packs", null);
                }
            } catch (Exception e) {
                Log.e(TAG, "error fetching sticker packs", e);
                AppLogger.error(TAG, "error fetching sticker packs " + e.getMessage());
                return new Pair<>(e.getMessage(), null);
            } finally {
                long time = System.currentTimeMillis() - start;
                AppLogger.logDuration(TAG, "Load data", time);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stringListPair) {
            AppLogger.debug(TAG, "Async task finished");
            EntryActivity entryActivity = activityRef.get();
            if (entryActivity != null) {
                // The pair's first element is the error message and the second is the pack list; a
                // non-null message takes precedence.
                if (stringListPair.first != null) {
                    entryActivity.showError(stringListPair.first);
                } else {
                    entryActivity.openPacks(stringListPair.second);

                }
            }
        }
    }

    private void showError(final String message) {
        progressView.setVisibility(View.GONE);
        AppLogger.error(TAG, "error fetching sticker packs, " + message);
        final TextView errorMessageTV = findViewById(R.id.error_message);
        errorMessageTV.setText(getString(R.string.error_message, message));
    }

    private void openPacks(final ArrayList<StickerPack> stickerPackList) {
        progressView.setVisibility(View.GONE);
        // The progress view is hidden before this check, so a deferred result leaves the screen
        // without a spinner until resumeNavigation runs.
        if (deferNavigation) {
            pendingPacks = stickerPackList;
            return;
        }

        final Intent intent;
        // Two or more packs open the list screen. A single pack opens its details screen directly,
        // with show_up_button set to false.
        if (stickerPackList.size() > 1) {
            intent = new Intent(EntryActivity.this, StickerPackListActivity.class);
            intent.putParcelableArrayListExtra("sticker_pack_list", stickerPackList);
        } else {
            intent = new Intent(EntryActivity.this, StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", false);
            intent.putExtra("sticker_pack", stickerPackList.get(0));
        }
        intent.putExtra("triggered_by_notification_key", triggeredByNotification);
        startActivity(intent);
        // Finishing removes the entry screen from the back stack, and the zero transition after
        // startActivity suppresses the switch animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void restartForLocalisation() {
        // The restart goes through only when no task exists or the task has finished. A PENDING or
        // RUNNING task blocks it, so the load is not cut off by a recreation.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            super.restartForLocalisation();
        }
    }

    /**
     * Postpones opening the loaded packs until {@link #resumeNavigation()} is called.
     */
    public void deferNavigation() {
        deferNavigation = true;
    }

    /**
     * If packs were loaded while navigation was deferred, opens them.
     */
    public void resumeNavigation() {
        // Clearing the flag first lets the openPacks call below navigate instead of storing the
        // list again.
        deferNavigation = false;
        if (pendingPacks != null)
            openPacks(pendingPacks);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.debug(TAG, "onCreate() called");
        setContentView(R.layout.activity_entry);
        overridePendingTransition(0, 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        progressView = findViewById(R.id.entry_activity_progress);
        triggeredByNotification = getIntent().getBooleanExtra("triggered_by_notification_key", false);
        // A new task is started on every creation, including a recreation, and onDestroy cancels
        // it.
        loadTask = new LoadPacksTask(this);
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the destroyed
        // activity is never told to navigate or show an error.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }
}
