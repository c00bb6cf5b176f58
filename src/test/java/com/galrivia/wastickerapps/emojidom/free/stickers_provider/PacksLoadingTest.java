/*
 * Checks that the pack loader rejects pack lists that break its rules, and that the entry screen
 * goes on to the list, to the details or to an error, depending on how many packs load.
 * EditedProvider runs the real provider's pack list through a static lambda that each test sets
 * with serve before the loader runs. startEntry then pumps the main looper until the entry screen
 * either finishes or shows an error. EditedProvider.edit and
 * WastickerApplication.forcePackNameLocalisation are static and outlive a test, so serve always
 * sets the lambda first and the locale test clears its flag in a finally block.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.ui.EntryActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackDetailsActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_packs.StickerPackListActivity;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;

import app.stickerui.LocaleRestartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

/** Loading the packs through the provider, and the entry screen's three outcomes. */
@RunWith(RobolectricTestRunner.class)
public class PacksLoadingTest {

    /** The app's provider serving a changed pack list, as another contents.json would give. */
    public static class EditedProvider extends StickerContentProvider {
        /**
         * Shared by every instance and read on each getPacks call, so it must be set before the
         * provider is registered; serve sets it first. It is never cleared, which is harmless
         * because every test that registers EditedProvider calls serve first.
         */
        static UnaryOperator<List<StickerPack>> edit;

        @Override
        public List<StickerPack> getPacks() {
            // The lambda gets the app's own list from the real provider and returns whatever the
            // loader should see: a reordered list, a sublist or an empty list.
            return edit.apply(super.getPacks());
        }
    }

    private static void serve(UnaryOperator<List<StickerPack>> edit) {
        EditedProvider.edit = edit;
        // Registered under the real provider's authority, so StickerPackLoader and the entry
        // screen read the edited list instead of the real one.
        Robolectric.setupContentProvider(EditedProvider.class, PacksProviderTest.AUTHORITY);
    }

    private static String loadError() {
        // assertThrows fails the test unless the load throws an IllegalStateException, and hands
        // that exception back so its message can be compared.
        return assertThrows(IllegalStateException.class,
                () -> StickerPackLoader.loadStickerPacks(RuntimeEnvironment.getApplication())).getMessage();
    }

    @Test
    public void duplicateIdentifiersAreRejected() {
        // Index 3 is the pack with identifier 4, as the expected message shows. It appears twice
        // with another pack between the two copies, so the check has to catch duplicates that are
        // not adjacent.
        serve(packs -> Arrays.asList(packs.get(3), packs.get(2), packs.get(3)));
        assertEquals("sticker pack identifiers should be unique, there are more than one pack with identifier:4", loadError());
    }

    @Test
    public void aMissingStickerFileFailsTheLoad() {
        serve(packs -> {
            // The sticker list is copied into a new ArrayList, extended and set back on the copied
            // pack, which becomes the only pack served.
            StickerPack pack = AppUtils.copyPack(packs.get(3));
            List<StickerFile> stickers = new ArrayList<>(pack.getStickers());
            stickers.add(new StickerFile("04.webp", Collections.singletonList("\u2b50")));
            pack.setStickers(stickers);
            return Collections.singletonList(pack);
        });
        // The message names the pack by its display name and gives the file name that is missing
        // from the pack's assets.
        assertEquals("Asset file doesn't exist. pack: Green Diamonds, sticker: 04.webp", loadError());
    }

    private static EntryActivity startEntry() throws InterruptedException {
        // setup() runs create, start and resume, but the load result only arrives through the main
        // looper, so the loop below has to idle it.
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.error_message);
        // Waits at most 200 × 25 ms = 5 s. It stops early once the screen finishes (a pack screen
        // was started) or the error view has text. On a timeout it returns anyway, and the
        // caller's assertions then fail.
        for (int i = 0; i < 200 && !activity.isFinishing() && error.getText().length() == 0; i++) {
            // The sleep gives work outside the main looper time to post its result; idle() then
            // runs whatever has been posted.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void entryOpensTheListForSeveralPacks() throws Exception {
        // The unedited provider serves all four asset packs, and more than one pack must lead to
        // the list screen.
        Robolectric.setupContentProvider(StickerContentProvider.class, PacksProviderTest.AUTHORITY);
        EntryActivity activity = startEntry();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackListActivity.class.getName(), next.getComponent().getClassName());
        List<StickerPack> packs = next.getParcelableArrayListExtra("sticker_pack_list");
        assertEquals(4, packs.size());
        // The list gets all 32 stickers of pack 1, not the 30 that WhatsApp's query returns.
        assertEquals(32, packs.get(0).getStickers().size());
        // The expected total is the sum of available() of each asset stream under folder "1/",
        // used here as the file length, so getTotalSize must equal the byte count of all 32 files.
        long size = 0;
        for (StickerFile sticker : packs.get(0).getStickers()) {
            size += RuntimeEnvironment.getApplication().getAssets().open("1/" + sticker.fileName).available();
        }
        assertEquals(size, packs.get(0).getTotalSize());
        assertTrue(packs.get(1).isIap());
        assertEquals("pack_2", packs.get(1).getIapSku());
        assertEquals(50, packs.get(1).getCoins());
        assertTrue(packs.get(2).animatedStickerPack);
        // The entry screen finishes itself after starting the list.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entryOpensTheDetailsForOnePack() throws Exception {
        // subList(3, 4) leaves only the pack with identifier 4, and a single pack leads to its
        // details instead of the list.
        serve(packs -> packs.subList(3, 4));
        EntryActivity activity = startEntry();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", ((StickerPack) next.getParcelableExtra("sticker_pack")).identifier);
        // The default passed is true, so this passes only if the extra is present and set to
        // false.
        assertFalse(next.getBooleanExtra("show_up_button", true));
    }

    @Test
    public void entryShowsTheErrorWhenThereAreNoPacks() throws Exception {
        // With no packs the loader's message is formatted into R.string.error_message, the spinner
        // is hidden and no screen is started.
        serve(packs -> new ArrayList<>());
        EntryActivity activity = startEntry();
        assertEquals(activity.getString(R.string.error_message, "There should be at least one sticker pack in the app"),
                ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.entry_activity_progress).getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLocaleChangeRestartsTheAppFromTheEntryScreen() throws Exception {
        Robolectric.setupContentProvider(StickerContentProvider.class, PacksProviderTest.AUTHORITY);
        // Set before the entry screen starts, to show that the entry screen does not restart
        // itself over a pending locale change.
        WastickerApplication.forcePackNameLocalisation = true;
        try {
            // the entry screen does not restart while it loads, and the load clears the flag
            EntryActivity entry = startEntry();
            assertFalse(WastickerApplication.forcePackNameLocalisation);
            assertEquals(StickerPackListActivity.class.getName(),
                    shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
            // Set again to mimic a fresh locale change, this time seen by the restart screen,
            // which starts the entry screen and finishes itself.
            WastickerApplication.forcePackNameLocalisation = true;
            LocaleRestartActivity screen = Robolectric.buildActivity(LocaleRestartActivity.class).setup().get();
            assertEquals(EntryActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        } finally {
            // Cleared even when an assertion fails, so later tests in the same JVM start without a
            // pending restart.
            WastickerApplication.forcePackNameLocalisation = false;
        }
    }
}
