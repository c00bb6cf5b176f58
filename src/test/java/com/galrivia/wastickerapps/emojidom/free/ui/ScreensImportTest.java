/*
 * Builds an own pack from pack 1's 32 stickers. It taps stickers through the selection adapter,
 * names the pack and sends it to WhatsApp through the provider. launch opens the import screen and
 * keeps its adapter plus one view holder, whose click listener tap calls with explicit positions.
 * The selection must hold 3 to 30 stickers, and canAdd reads this from the two add buttons. When
 * WhatsApp confirms the add, the chosen stickers are recorded as imported under pack 1 and the
 * selection is emptied.
 */
package com.galrivia.wastickerapps.emojidom.free.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPackLoader;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerImageViewHolder;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackImportActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerSelectionAdapter;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Own pack from a pack: 3 to 30 stickers, a name, then through the provider to WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class ScreensImportTest extends ScreensTestBase {

    /**
     * Set by launch, which each test calls before using these fields.
     */
    private StickerPackImportActivity activity;
    private StickerSelectionAdapter adapter;
    private StickerImageViewHolder holder;

    private void launch() {
        Intent intent = new Intent(app, StickerPackImportActivity.class);
        intent.putExtra("sticker_pack", pack("1"));
        activity = Robolectric.buildActivity(StickerPackImportActivity.class, intent).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.sticker_list);
        adapter = (StickerSelectionAdapter) list.getAdapter();
        // A single holder created outside the list; it is never bound, which works because each
        // click passes its own position.
        holder = adapter.onCreateViewHolder(list, 0);
    }

    /** Taps the stickers at these positions of pack 1 (32 stickers). */
    private void tap(int from, int to) {
        // from is inclusive and to is exclusive. A tap on a selected sticker deselects it, and
        // taps beyond 30 selected are ignored.
        for (int i = from; i < to; i++) holder.clickListener.onClick(holder.imageView, i);
    }

    private boolean canAdd() {
        int enabled = activity.findViewById(R.id.add_to_whatsapp_button_enabled).getVisibility();
        // The enabled and disabled add buttons must always have opposite visibility; the result
        // reports whether the enabled one is shown.
        assertEquals(enabled == View.VISIBLE ? View.GONE : View.VISIBLE,
                activity.findViewById(R.id.add_to_whatsapp_button_disabled).getVisibility());
        return enabled == View.VISIBLE;
    }

    private String selectedText() {
        return ((TextView) activity.findViewById(R.id.images_selected)).getText().toString();
    }

    @Test
    public void threeToThirtyStickers() {
        launch();
        tap(0, 2);
        assertEquals(false, canAdd());
        tap(2, 3);
        assertEquals(true, canAdd());
        assertEquals(app.getString(R.string.selected_images, 3), selectedText());

        // Trace: with 0–2 selected, tapping 3–31 stops at 30 (positions 0–29), so 30 and 31 are
        // ignored. Tapping 0–27 then deselects 28 of them, leaving 28 and 29, which is 2, below
        // the minimum of 3.
        tap(3, 32);
        assertEquals(30, adapter.getSelectedFileNames().size());
        assertEquals(app.getString(R.string.selected_images, 30), selectedText());
        tap(0, 28);
        assertEquals(2, adapter.getSelectedFileNames().size());
        assertEquals(false, canAdd());
    }

    @Test
    public void emptyNameIsAnError() {
        installWhatsApp();
        launch();
        tap(0, 3);
        ((EditText) activity.findViewById(R.id.pack_name)).setText("");
        click(activity.findViewById(R.id.add_to_whatsapp_button_enabled));
        TextInputLayout nameLayout = activity.findViewById(R.id.pack_name_input_layout);
        assertEquals(app.getString(R.string.empty_pack_name_error), nameLayout.getError().toString());
        // With the name empty, the click only shows the field error and starts no request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ((EditText) activity.findViewById(R.id.pack_name)).setText("Mine");
        // Typing a name clears the error without another click.
        assertNull(nameLayout.getError());
    }

    @Test
    public void importGoesThroughProviderAndMarksStickersImported() {
        installWhatsApp();
        launch();
        // Selects positions 4, 5 and 6, which are compared with the imported file names later.
        tap(4, 7);
        ((EditText) activity.findViewById(R.id.pack_name)).setText("My faces");
        click(activity.findViewById(R.id.add_to_whatsapp_button_enabled));

        // The own pack's identifier is not known in advance, so null is passed in place of an
        // expected identifier.
        ShadowActivity.IntentForResult request = addRequest(activity, null);
        assertEquals("My faces", request.intent.getStringExtra("sticker_pack_name"));
        // Pack 1 is listed as an origin pack as soon as the request goes out, but the imported
        // count stays 0 until WhatsApp answers.
        assertEquals(Arrays.asList("1"), StickerPackLoader.getOriginPackIds(app));
        assertEquals(0, prefs.getImportedPacksAmount());

        whatsAppAdds(activity, request);
        String[] files = {pack("1").getStickers().get(4).fileName, pack("1").getStickers().get(5).fileName,
                pack("1").getStickers().get(6).fileName};
        // The imported stickers are stored under the origin pack's identifier, in tap order.
        assertEquals(Arrays.asList(files), app.getImportedStickers().getImportedStickers("1"));
        assertEquals(1, prefs.getImportedPacksAmount());
        assertEquals(app.getString(R.string.selected_images, 0), selectedText());
        assertTrue(adapter.getSelectedFileNames().isEmpty());
    }

    @Test
    public void screenWithoutAPackSurvivesRotation() {
        // Without a pack extra, the screen must get through setup and a recreate without throwing.
        Robolectric.buildActivity(StickerPackImportActivity.class).setup().recreate();
    }
}
