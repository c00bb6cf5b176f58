package com.galrivia.wastickerapps.emojidom.free.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerContentProvider;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPackLoader;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;
import com.whatsapp.StickerWhitelistProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;

/** Shared set-up of the Screens tests: the app's packs through its provider, WhatsApp's stand-in. */
public abstract class ScreensTestBase {
    static final String AUTHORITY = "com.galrivia.wastickerapps.emojidom.free.stickercontentprovider";
    static final String WHATSAPP_PROVIDER = "com.whatsapp.provider.sticker_whitelist_check";
    static final String ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";

    protected WastickerApplication app;
    protected PreferencesStore prefs;
    protected ArrayList<StickerPack> packs;

    @Before
    public void setUpScreens() {
        // AsyncTasks run their background part at once; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BillingClient.reset();
        app = (WastickerApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSettings();
        Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
        packs = StickerPackLoader.loadStickerPacks(app);
    }

    protected StickerPack pack(String identifier) {
        for (StickerPack pack : packs) if (pack.identifier.equals(identifier)) return pack;
        throw new AssertionError("no pack " + identifier);
    }

    /** Installs WhatsApp (consumer) with its whitelist provider; the given packs count as added. */
    protected void installWhatsApp(String... addedPacks) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(StickerWhitelistProvider.class, WHATSAPP_PROVIDER);
        for (String identifier : addedPacks) {
            ContentValues values = new ContentValues();
            values.put("authority", AUTHORITY);
            values.put("identifier", identifier);
            app.getContentResolver().insert(Uri.parse("content://" + WHATSAPP_PROVIDER + "/added"), values);
        }
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The ENABLE_STICKER_PACK request the activity sent to WhatsApp, checked for the pack id. */
    static ShadowActivity.IntentForResult addRequest(Activity activity, String identifier) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ENABLE_STICKER_PACK, request.intent.getAction());
        assertEquals("com.whatsapp", request.intent.getPackage());
        assertEquals(AUTHORITY, request.intent.getStringExtra("sticker_pack_authority"));
        if (identifier != null) assertEquals(identifier, request.intent.getStringExtra("sticker_pack_id"));
        shadowOf(activity).clearNextStartedActivities();
        return request;
    }

    /** WhatsApp answers the add request with RESULT_OK. */
    static void whatsAppAdds(Activity activity, ShadowActivity.IntentForResult request) {
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        idle();
    }
}
