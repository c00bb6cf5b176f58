/*
 * Opens the info screen for pack 4 with a website, an email, a privacy policy and a tray icon URI
 * as intent extras. It checks that the link rows open a view intent for their URL, that the email
 * row stays hidden, and that an empty or null link hides its row.
 */
package com.galrivia.wastickerapps.emojidom.free.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPackLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pack info screen: tray icon, links, and the rows it hides. */
@RunWith(RobolectricTestRunner.class)
public class ScreensInfoTest extends ScreensTestBase {

    private StickerPackInfoActivity launch(String website, String privacyPolicy) {
        Intent intent = new Intent(app, StickerPackInfoActivity.class);
        intent.putExtra("sticker_pack_id", "4");
        intent.putExtra("sticker_pack_website", website);
        intent.putExtra("sticker_pack_email", "stickers@example.com");
        intent.putExtra("sticker_pack_privacy_policy", privacyPolicy);
        // The tray icon is passed as the provider's asset URI string for 4/tray.png.
        intent.putExtra("sticker_pack_tray_icon", StickerPackLoader.getStickerAssetUri("4", "tray.png").toString());
        return Robolectric.buildActivity(StickerPackInfoActivity.class, intent).setup().get();
    }

    private static void assertOpens(StickerPackInfoActivity activity, int rowId, String uri) {
        // The row must be visible, and a click must start an ACTION_VIEW intent whose data is
        // exactly the given URI.
        View row = activity.findViewById(rowId);
        assertEquals(View.VISIBLE, row.getVisibility());
        click(row);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(uri, next.getDataString());
    }

    @Test
    public void linksOpenAndEmailIsHidden() {
        StickerPackInfoActivity activity = launch("https://example.com/", "https://example.com/privacy");
        // Index 0 of getCompoundDrawables is the left drawable, which must be set from the tray
        // icon URI.
        assertNotNull(((TextView) activity.findViewById(R.id.tray_icon)).getCompoundDrawables()[0]);
        assertOpens(activity, R.id.view_webpage, "https://example.com/");
        assertOpens(activity, R.id.privacy_policy, "https://example.com/privacy");
        // Hidden even though the launch passes an email.
        assertEquals(View.GONE, activity.findViewById(R.id.send_email).getVisibility());
    }

    @Test
    public void missingLinksHideTheirRows() {
        // An empty website and a null privacy policy must both hide their rows.
        StickerPackInfoActivity activity = launch("", null);
        assertEquals(View.GONE, activity.findViewById(R.id.view_webpage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_policy).getVisibility());
    }
}
