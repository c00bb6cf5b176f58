package com.galrivia.wastickerapps.emojidom.free.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

/**
 * Static helpers shared by the screens, the content provider and the services.
 */
public class AppUtils {

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A user-made pack keeps its origin pack's identifier in its description. */
    public static boolean isImportedPack(com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack pack) {
        return pack.description != null && !pack.description.isEmpty();
    }

    /** More stickers than the 30 that WhatsApp takes. */
    public static boolean isLimitedPack(com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack pack) {
        return pack.getStickers() != null && pack.getStickers().size() > 30;
    }

    /** A copy through the pack's own parcel form, with its own sticker list, plus the description. */
    public static com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack copyPack(
            com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack pack) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            pack.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack copy =
                    com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack.CREATOR.createFromParcel(parcel);
            copy.description = pack.description;
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    public static com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack findPackByIdentifier(
            java.util.List<com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack> packs, String identifier) {
        if (packs == null || identifier == null) return null;
        for (com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack pack : packs) {
            if (identifier.equals(pack.identifier)) return pack;
        }
        return null;
    }

    /** The png still of an animated sticker file: "01.webp" gives "01.png". */
    public static String getWebpFileName(String fileName) {
        return fileName.replace("webp", "png");
    }

    public static boolean shouldUseStreams() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
    }

    public static boolean isOnline(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAndroidOreoOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    public static boolean supportsNotificationChannels() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /** From Android 12 a PendingIntent names its mutability and a notification opens the activity itself. */
    public static boolean requiresPendingIntentMutability() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S;
    }

    /** From Android 12 exact alarms need a special permission that the user may deny. */
    public static boolean supportsExactAlarms() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S;
    }

    /** From Android 13 posting notifications is a runtime permission. */
    public static boolean isPermissionFlowRequired() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU;
    }

    /** Opens the store page of the app that the Earn coins banner promotes. */
    public static void openPromoLink(Context context) {
        String link = "https://play.google.com/store/apps/details?id=" + context.getString(com.galrivia.wastickerapps.emojidom.free.R.string.earn_promo_package);
        context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link)));
    }

    /** The banner is no longer needed once the promoted app is installed. */
    public static boolean shouldHideBanner(Context context) {
        try {
            context.getPackageManager().getPackageInfo(context.getString(com.galrivia.wastickerapps.emojidom.free.R.string.earn_promo_package), 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A pack with more stickers than WhatsApp takes: the rest can only go in through an own pack. */
    public static boolean hasPendingStickers(com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack pack) {
        return isLimitedPack(pack);
    }

    /** Adding may go on to the import screen unless that was done (or ruled out) for this pack before. */
    public static boolean canAddPendingStickers(com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack pack, PreferencesStore preferences) {
        return !preferences.getFreePackIdsWithProhibitedAutoImporting().contains(pack.identifier);
    }

    /** True: the pack goes to WhatsApp (then to the import screen if stickers are pending); false: to the import screen only. */
    public static boolean isImportNeeded(com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack pack, PreferencesStore preferences) {
        return !hasPendingStickers(pack) || canAddPendingStickers(pack, preferences);
    }

    /** WhatsApp cannot hold the whole pack, so it never counts as fully added. */
    public static boolean isPackUnsupported(com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack pack) {
        return hasPendingStickers(pack);
    }

    public static com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack findPackBySku(
            java.util.List<com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack> packs, String sku) {
        if (packs == null || sku == null) return null;
        for (com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack pack : packs) {
            if (pack.isIap() && sku.equals(pack.getIapSku())) return pack;
        }
        return null;
    }

    /** Ads start-up beyond MobileAds.initialize (the app calls it only when ads are on): nothing more is needed. */
    public static void initAppServices() {
        AppLogger.debug("AppUtils", "initAppServices() called");
    }
}
