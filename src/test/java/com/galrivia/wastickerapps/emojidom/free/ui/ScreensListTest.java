/*
 * Opens the pack list with the base class's four packs and checks each row's text and add icon,
 * then follows where a row tap and the add button lead. The tall screen qualifier keeps all four
 * rows laid out, because findViewHolderForAdapterPosition returns null for rows that are not laid
 * out. Row taps and locked packs open the details for result with request code 35. A free pack's
 * add button sends WhatsApp's add request, and after the add a pack with stickers left over goes
 * on to the import screen the first time only.
 */
package com.galrivia.wastickerapps.emojidom.free.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RobolectricTestRunner;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackDetailsActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackImportActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_packs.StickerPackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The pack list: its rows and where a tap and the add button lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ScreensListTest extends ScreensTestBase {

    private StickerPackListActivity launch() {
        Intent intent = new Intent(app, StickerPackListActivity.class);
        // The same loaded list the entry screen would pass under "sticker_pack_list".
        intent.putParcelableArrayListExtra("sticker_pack_list", packs);
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static View row(StickerPackListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.sticker_pack_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int addIcon(View row) {
        ImageView image = row.findViewById(R.id.add_button_on_list_image);
        // Robolectric's shadow gives the resource id the drawable was built from, which is
        // compared with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void tapAdd(StickerPackListActivity activity, int position) {
        click(row(activity, position).findViewById(R.id.add_button_on_list));
    }

    private static void assertOpensDetails(StickerPackListActivity activity, String identifier) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerPackDetailsActivity.class.getName(), next.intent.getComponent().getClassName());
        // Request code 35 is what the list uses when it opens the details.
        assertEquals(35, next.requestCode);
        assertEquals(identifier, ((StickerPack) next.intent.getParcelableExtra("sticker_pack")).identifier);
    }

    @Test
    public void rowsShowEachPack() {
        // Packs 4 and 1 count as added in WhatsApp.
        installWhatsApp("4", "1");
        StickerPackListActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.sticker_pack_list);
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < packs.size(); i++) {
            View row = row(activity, i);
            StickerPack pack = packs.get(i);
            assertEquals(pack.name, ((TextView) row.findViewById(R.id.sticker_pack_title)).getText().toString());
            assertEquals(pack.publisher, ((TextView) row.findViewById(R.id.sticker_pack_publisher)).getText().toString());
            assertFalse(((TextView) row.findViewById(R.id.sticker_pack_filesize)).getText().toString().isEmpty());
            // The animated label is INVISIBLE rather than GONE on static packs.
            assertEquals(pack.animatedStickerPack ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.verticalTextView).getVisibility());
        }
        // Pack 1 is added but keeps more stickers than WhatsApp takes, so it can still be added.
        assertEquals(R.drawable.sticker_3rdparty_add, addIcon(row(activity, 0)));
        // Locked pack 2 shows the coins icon, unadded pack 3 the add icon, and added pack 4 the
        // added icon.
        assertEquals(R.drawable.sticker_3rdparty_coins_green, addIcon(row(activity, 1)));
        assertEquals(R.drawable.sticker_3rdparty_add, addIcon(row(activity, 2)));
        assertEquals(R.drawable.sticker_3rdparty_added, addIcon(row(activity, 3)));
        // performClick returns false only when no click listener runs, so an added pack's button
        // does nothing.
        assertFalse(row(activity, 3).findViewById(R.id.add_button_on_list).performClick());
    }

    @Test
    public void tapOnRowOpensDetails() {
        StickerPackListActivity activity = launch();
        click(row(activity, 3));
        assertOpensDetails(activity, "4");
    }

    @Test
    public void addWithoutWhatsAppOnlyTellsTheUser() {
        StickerPackListActivity activity = launch();
        tapAdd(activity, 3);
        // Without WhatsApp the add starts nothing and only shows a toast.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.add_pack_fail_prompt_update_whatsapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addSendsFreePackToWhatsApp() {
        installWhatsApp();
        StickerPackListActivity activity = launch();
        tapAdd(activity, 3);
        ShadowActivity.IntentForResult request = addRequest(activity, "4");
        assertEquals("Green Diamonds", request.intent.getStringExtra("sticker_pack_name"));
        whatsAppAdds(activity, request);
        // A free pack with nothing left to import leads to no further screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addOnLockedPackOpensDetailsUntilBoughtForCoins() {
        installWhatsApp();
        StickerPackListActivity activity = launch();
        tapAdd(activity, 1);
        assertOpensDetails(activity, "2");

        prefs.addPackBoughtForCoins("pack_2");
        // Delivers result code 0 (Activity.RESULT_CANCELED) for the details request. The row still
        // switches to the add icon, so the refresh does not depend on the result code.
        shadowOf(activity).receiveResult(new Intent(activity, StickerPackDetailsActivity.class), 0, null);
        idle();
        assertEquals(R.drawable.sticker_3rdparty_add, addIcon(row(activity, 1)));
        tapAdd(activity, 1);
        addRequest(activity, "2");
    }

    @Test
    public void packWithPendingStickersGoesOnToImportOnlyOnce() {
        installWhatsApp();
        StickerPackListActivity activity = launch();
        // Pack 1 has 32 stickers, more than WhatsApp takes.
        tapAdd(activity, 0);
        whatsAppAdds(activity, addRequest(activity, "1"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackImportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((StickerPack) next.getParcelableExtra("sticker_pack")).identifier);
        assertTrue(next.getBooleanExtra("FOCUS_FIRST_NOT_IMPORTED_IMAGE", false));
        // After going on to the import screen once, pack 1 is put in the prohibited auto-import
        // set, so the next add opens the details instead.
        assertTrue(prefs.getFreePackIdsWithProhibitedAutoImporting().contains("1"));

        tapAdd(activity, 0);
        assertOpensDetails(activity, "1");
    }
}
