package common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp (consumer and business) whether a pack of this app is added, through the
 * whitelist-check provider that each WhatsApp app publishes.
 */
public class WhatsAppPackageChecker {

    public static final String CONSUMER_PACKAGE_NAME = "com.whatsapp";
    public static final String BUSINESS_PACKAGE_NAME = "com.whatsapp.w4b";
    public static final String STICKER_PROVIDER_AUTHORITY = "com.galrivia.wastickerapps.emojidom.free.stickercontentprovider";

    private static final String PROVIDER_SUFFIX = ".provider.sticker_whitelist_check";

    /**
     * True when every installed WhatsApp app has the pack; false when none is installed.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        PackageManager packageManager = context.getPackageManager();
        boolean consumer = isPackageInstalled(CONSUMER_PACKAGE_NAME, packageManager);
        boolean business = isPackageInstalled(BUSINESS_PACKAGE_NAME, packageManager);
        if (!consumer && !business) {
            return false;
        }
        return (!consumer || isWhitelistedIn(context, CONSUMER_PACKAGE_NAME, identifier))
                && (!business || isWhitelistedIn(context, BUSINESS_PACKAGE_NAME, identifier));
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An app without the provider (an old WhatsApp) answers no cursor, which counts as not added.
     */
    private static boolean isWhitelistedIn(Context context, String packageName, String identifier) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(packageName + PROVIDER_SUFFIX)
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", STICKER_PROVIDER_AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
