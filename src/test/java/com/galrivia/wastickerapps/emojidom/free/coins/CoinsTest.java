/*
 * Robolectric tests of coins and purchases on the pack list and details screens. They use
 * ScreensTestBase's app, prefs, packs and helpers, and BillingClient's static products and
 * purchases. Pack 2 is the paid pack throughout: bought with coins after a confirmation, refused
 * with too few coins, and unlocked only by a reported store purchase. The list screen is checked
 * for reading purchases, prices and no-ads from billing, and for the one-time coin gift, which
 * depends on the packs WhatsApp has and how they were paid for.
 */
package com.galrivia.wastickerapps.emojidom.free.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.ui.ScreensTestBase;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackDetailsActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_packs.StickerPackListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Coins and purchases on the list and details screens, over the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest extends ScreensTestBase {
    private StickerPack iapPack;

    @Before
    public void setUp() {
        // These checks pin the fixture the tests compute with: pack 2 sells as pack_2 for 50
        // coins.
        iapPack = pack("2");
        assertEquals("pack_2", iapPack.getIapSku());
        assertEquals(50, iapPack.getCoins());
    }

    @After
    public void tearDown() {
        // Products and purchases are static BillingClient state; they are cleared so one test's
        // store does not show up in the next.
        BillingClient.reset();
    }

    private StickerPackListActivity launchList() {
        Intent intent = new Intent(app, StickerPackListActivity.class).putParcelableArrayListExtra("sticker_pack_list", packs);
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private StickerPackDetailsActivity launchDetails() {
        Intent intent = new Intent(app, StickerPackDetailsActivity.class).putExtra("sticker_pack", iapPack);
        StickerPackDetailsActivity activity = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The idle after each click lets the click's effects happen before they are asserted.
        idle();
    }

    private static String addText(Activity activity) {
        // The add button's label shows the lock state: add_to_whatsapp once unlocked, buy_iap
        // while the pack must still be paid for.
        return ((TextView) activity.findViewById(R.id.add_to_whatsapp_button_text)).getText().toString();
    }

    /** The pack is unlocked on the details screen: no price, no coins offer, sent to WhatsApp. */
    private void assertUnlockedAndAdded(StickerPackDetailsActivity activity) {
        assertEquals(app.getString(R.string.add_to_whatsapp), addText(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.buy_for_coins_button).getVisibility());
        // Taking the next activity started for a result removes it from the queue; an
        // ENABLE_STICKER_PACK intent for id 2 is how the pack goes to WhatsApp.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", request.intent.getAction());
        assertEquals("2", request.intent.getStringExtra("sticker_pack_id"));
    }

    @Test
    public void buyForCoinsAfterConfirmation() {
        installWhatsApp();
        // 80 coins against a price of 50 is enough and leaves 30 after the purchase.
        prefs.setCoinsAmount(80);
        StickerPackDetailsActivity activity = launchDetails();
        assertEquals(app.getString(R.string.coins, 50),
                ((TextView) activity.findViewById(R.id.buy_for_coins_button_text)).getText().toString());

        click(activity, R.id.buy_for_coins_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Coins are spent only on the positive button of the confirmation dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(30, prefs.getCoinsAmount());
        // The header count follows the new balance without the screen being reopened.
        assertEquals("30", ((TextView) activity.findViewById(R.id.coins_header_count)).getText().toString());
        assertEquals(Collections.singletonList("pack_2"), prefs.getPacksBoughtForCoins());
        assertUnlockedAndAdded(activity);
        // Remembered: a new details screen opens unlocked.
        assertEquals(app.getString(R.string.add_to_whatsapp), addText(launchDetails()));
    }

    @Test
    public void tooFewCoinsOnlyTellsTheUser() {
        // One coin short of the 50: the purchase is refused without a confirmation dialog.
        prefs.setCoinsAmount(49);
        StickerPackDetailsActivity activity = launchDetails();
        click(activity, R.id.buy_for_coins_button);

        assertEquals(app.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
        // No dialog was created in this test, so the confirmation step is skipped entirely.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(49, prefs.getCoinsAmount());
        assertTrue(prefs.getPacksBoughtForCoins().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_for_coins_button).getVisibility());
    }

    @Test
    public void iapPackUnlocksOnlyOnAPurchaseBillingReports() {
        installWhatsApp();
        StickerPackDetailsActivity activity = launchDetails();
        // The store answered with no purchases: the buy button works but the pack stays locked.
        assertTrue(activity.findViewById(R.id.add_to_whatsapp_button_enabled).isEnabled());
        click(activity, R.id.add_to_whatsapp_button_enabled);
        // The price argument is empty because the store knows no price for the pack yet.
        assertEquals(app.getString(R.string.buy_iap, ""), addText(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The store sells the pack; the flow opens, nothing is unlocked until it is paid.
        BillingClient.addProduct("pack_2", "1,99 €");
        click(activity, R.id.add_to_whatsapp_button_enabled);
        assertEquals(app.getString(R.string.buy_iap, ""), addText(activity));
        // completePurchase reports the sale, and the idle lets the screen take it in before the
        // unlock is checked.
        BillingClient.completePurchase("pack_2");
        idle();
        assertUnlockedAndAdded(activity);
        // A store purchase is not booked as a coin purchase.
        assertTrue(prefs.getPacksBoughtForCoins().isEmpty());
    }

    @Test
    public void listTakesPurchasesAndPricesAndNoAdsFromBilling() {
        BillingClient.addProduct("pack_2", "1,99 €");
        BillingClient.addProduct("noads", "2,99 €");
        BillingClient.completePurchase("pack_2");
        StickerPackListActivity activity = launchList();
        // The list records the store's purchase and price for pack_2, but not no-ads, which is
        // only offered.
        assertEquals(Collections.singletonList("pack_2"), prefs.getPurchasedIapSkus());
        assertEquals("1,99 €", prefs.getIapPrice("pack_2"));
        assertFalse(prefs.isNoAdsPurchased());

        // The no-ads item of the menu buys no-ads; the pack bought before stays bought.
        shadowOf(activity).clickMenuItem(R.id.menu_no_ads);
        // Clicking the menu item alone does not set no-ads; only the completed purchase does.
        assertFalse(prefs.isNoAdsPurchased());
        BillingClient.completePurchase("noads");
        idle();
        assertTrue(prefs.isNoAdsPurchased());
        assertEquals(Collections.singletonList("pack_2"), prefs.getPurchasedIapSkus());
    }

    @Test
    public void giftWithoutPaidWhitelistedPacksIsFullAndGivenOnce() {
        // Pack 4 alone is reported as added to WhatsApp, and none of the added packs is paid, so
        // the whole gift of 150 coins is given.
        installWhatsApp("4");
        ActivityController<StickerPackListActivity> list = Robolectric.buildActivity(StickerPackListActivity.class,
                new Intent(app, StickerPackListActivity.class).putParcelableArrayListExtra("sticker_pack_list", packs)).setup();
        idle();
        assertEquals(150, prefs.getCoinsAmount());
        assertTrue(prefs.isCoinsGifted());

        // The balance is spent down to 10, then the list is resumed and a new one opened: the
        // gifted flag stops a second gift, so 10 remains.
        prefs.setCoinsAmount(10);
        list.pause().resume();
        idle();
        launchList();
        assertEquals(10, prefs.getCoinsAmount());
    }

    @Test
    public void giftLessTheCoinPriceOfWhitelistedPacksNotBoughtInStoreClampedAtZero() {
        // Pack 2's price is raised to 200 with packs 2 and 4 added: 150 − 200 = −50 is clamped to
        // 0, and pack_2 is booked as bought for coins.
        iapPack.setCoins(200);
        installWhatsApp("2", "4");
        launchList();
        assertEquals(0, prefs.getCoinsAmount());
        assertEquals(Collections.singletonList("pack_2"), prefs.getPacksBoughtForCoins());
        assertTrue(prefs.isCoinsGifted());
    }

    @Test
    public void giftKeepsWhitelistedPacksBoughtInStore() {
        // Pack 2 is already paid in the store, so nothing is taken off the 150 and it is not
        // booked as bought for coins.
        BillingClient.addProduct("pack_2", "1,99 €");
        BillingClient.completePurchase("pack_2");
        installWhatsApp("2");
        launchList();
        assertEquals(150, prefs.getCoinsAmount());
        assertTrue(prefs.getPacksBoughtForCoins().isEmpty());
    }

    @Test
    public void noGiftWithoutWhatsApp() {
        // Without WhatsApp installed no coins are given and the gift is not marked as given.
        launchList();
        assertEquals(0, prefs.getCoinsAmount());
        assertFalse(prefs.isCoinsGifted());
    }
}
