/*
 * Opens the details screen for one pack and checks which buttons it shows for a free pack, a
 * locked pack, an added pack and an added pack with stickers still to import, plus the rate dialog
 * after enough viewed packs. app, prefs, pack, idle, click, installWhatsApp and addRequest come
 * from ScreensTestBase. Each test sets up prefs or the WhatsApp state before launch, because the
 * screen reads them while it starts.
 */
package com.galrivia.wastickerapps.emojidom.free.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackDetailsActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackImportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pack details: its buttons for a free, a locked and an added pack, and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensDetailsTest extends ScreensTestBase {

    private StickerPackDetailsActivity launch(String identifier) {
        // The pack is the one from the base class's loaded list, with the up button on, as when
        // the screen is opened from the list.
        Intent intent = new Intent(app, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", pack(identifier));
        StickerPackDetailsActivity activity = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
        // Runs work posted during startup so that the button states are final before they are
        // read.
        idle();
        return activity;
    }

    private static int visibility(StickerPackDetailsActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(StickerPackDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void freePackIsAddedToWhatsApp() {
        installWhatsApp();
        StickerPackDetailsActivity activity = launch("4");
        assertEquals("Green Diamonds", text(activity, R.id.pack_name));
        assertEquals(View.VISIBLE, visibility(activity, R.id.add_to_whatsapp_button_enabled));
        assertEquals(app.getString(R.string.add_to_whatsapp), text(activity, R.id.add_to_whatsapp_button_text));
        assertEquals(View.GONE, visibility(activity, R.id.buy_for_coins_button));
        assertEquals(View.GONE, visibility(activity, R.id.or));
        assertEquals(View.GONE, visibility(activity, R.id.already_added_text));

        click(activity.findViewById(R.id.add_to_whatsapp_button_enabled));
        // The click on the enabled add button must produce WhatsApp's add request for identifier
        // 4.
        addRequest(activity, "4");
    }

    @Test
    public void lockedPackOffersPurchaseAndCoins() {
        // The price string stored for sku pack_2 is the one formatted into the buy_iap label, so
        // it must be set before launch.
        prefs.setIapPrice("pack_2", "1,99 €");
        StickerPackDetailsActivity activity = launch("2");
        assertEquals(app.getString(R.string.buy_iap, "1,99 €"), text(activity, R.id.add_to_whatsapp_button_text));
        assertEquals(View.VISIBLE, visibility(activity, R.id.or));
        assertEquals(View.VISIBLE, visibility(activity, R.id.buy_for_coins_button));
        assertEquals(app.getString(R.string.coins, 50), text(activity, R.id.buy_for_coins_button_text));
        // The store answered (no purchases), so the purchase button works again.
        assertTrue(activity.findViewById(R.id.add_to_whatsapp_button_enabled).isEnabled());
    }

    @Test
    public void addedPackShowsAlreadyAdded() {
        // The identifier passed here counts as already added when the screen starts, which hides
        // the add button.
        installWhatsApp("4");
        StickerPackDetailsActivity activity = launch("4");
        assertEquals(View.VISIBLE, visibility(activity, R.id.already_added_text));
        assertEquals(View.GONE, visibility(activity, R.id.add_to_whatsapp_button_enabled));
    }

    @Test
    public void addedPackWithPendingStickersOpensImport() {
        installWhatsApp("1");
        // Pack 1 counts as added but is marked as one whose remaining stickers are not to be
        // imported automatically, so the screen hides "already added" and the add button leads to
        // the import screen instead.
        prefs.addFreePackIdWithProhibitedAutoImporting("1");
        StickerPackDetailsActivity activity = launch("1");
        assertEquals(View.GONE, visibility(activity, R.id.already_added_text));

        click(activity.findViewById(R.id.add_to_whatsapp_button_enabled));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackImportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((StickerPack) next.getParcelableExtra("sticker_pack")).identifier);
        // The default passed is true, so this passes only if the extra is present and set to
        // false.
        assertFalse(next.getBooleanExtra("FOCUS_FIRST_NOT_IMPORTED_IMAGE", true));
    }

    @Test
    public void rateDialogAfterSevenViewedPacks() {
        // Trace: 5 becomes 6 on the first launch with no dialog, then 7 on the second launch,
        // which shows the dialog and records it in prefs.
        prefs.setViewedPacksAmount(5);
        launch("4");
        assertEquals(6, prefs.getViewedPacksAmount());
        assertFalse(prefs.isRateDialogShown());

        launch("4");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.rate_dialog_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(prefs.isRateDialogShown());
    }
}
