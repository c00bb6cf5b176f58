package app.stickerui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.PackInfo;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;

import common.WhatsAppPackageChecker;

/**
 * Base screen that adds packs to WhatsApp with its ENABLE_STICKER_PACK intent and handles the
 * answer. A pack added with import whose stickers do not all fit goes on to the import screen; a
 * user-made pack has its stickers recorded as imported.
 */
public abstract class AddStickerPackActivity extends LocaleRestartActivity {

    private static final int ADD_PACK_REQUEST = 200;

    private StickerPack pendingPack;
    private boolean pendingWithImport;
    private PackInfo pendingOwnPack;

    /**
     * Opens the import screen for a pack of this screen; showImport focuses the first sticker not
     * imported yet.
     */
    protected abstract void onStickerPackSelected(String identifier, boolean showImport);

    /** Called once a user-made pack is added and its stickers are recorded. */
    protected void onImportFinished() {
    }

    protected void addStickerPackToWhatsApp(StickerPack stickerPack, boolean withImport) {
        if (launchAddIntent(stickerPack.identifier, stickerPack.name)) {
            pendingPack = stickerPack;
            pendingWithImport = withImport;
            pendingOwnPack = null;
        }
    }

    protected void addStickerPack(PackInfo packInfo) {
        if (launchAddIntent(packInfo.identifier, packInfo.name)) {
            pendingOwnPack = packInfo;
            pendingPack = null;
        }
    }

    /**
     * With one WhatsApp app installed the intent goes to it, with both the user picks one. Returns
     * false when no WhatsApp app can take it.
     */
    private boolean launchAddIntent(String identifier, String name) {
        PackageManager packageManager = getPackageManager();
        boolean consumer = WhatsAppPackageChecker.isPackageInstalled(WhatsAppPackageChecker.CONSUMER_PACKAGE_NAME, packageManager);
        boolean business = WhatsAppPackageChecker.isPackageInstalled(WhatsAppPackageChecker.BUSINESS_PACKAGE_NAME, packageManager);
        if (!consumer && !business) {
            AppUtils.showToast(this, R.string.add_pack_fail_prompt_update_whatsapp);
            return false;
        }
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", WhatsAppPackageChecker.STICKER_PROVIDER_AUTHORITY);
        intent.putExtra("sticker_pack_name", name);
        if (consumer != business) {
            intent.setPackage(consumer ? WhatsAppPackageChecker.CONSUMER_PACKAGE_NAME : WhatsAppPackageChecker.BUSINESS_PACKAGE_NAME);
        } else {
            intent = Intent.createChooser(intent, getString(R.string.add_to_whatsapp));
        }
        try {
            startActivityForResult(intent, ADD_PACK_REQUEST);
            return true;
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(this, R.string.add_pack_fail_prompt_update_whatsapp);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ADD_PACK_REQUEST) {
            return;
        }
        if (resultCode == RESULT_OK) {
            onPackAdded();
        }
        pendingPack = null;
        pendingOwnPack = null;
    }

    private void onPackAdded() {
        WastickerApplication application = (WastickerApplication) getApplication();
        PreferencesStore preferences = application.getSettings();
        if (pendingOwnPack != null) {
            application.getImportedStickers().saveImportedStickers(pendingOwnPack.originIdentifier, pendingOwnPack.fileNames);
            preferences.setImportedPacksAmount(preferences.getImportedPacksAmount() + 1);
            onImportFinished();
        } else if (pendingPack != null && pendingWithImport && AppUtils.hasPendingStickers(pendingPack)) {
            preferences.addFreePackIdWithProhibitedAutoImporting(pendingPack.identifier);
            onStickerPackSelected(pendingPack.identifier, true);
        }
    }
}
