package com.galrivia.wastickerapps.emojidom.free.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.view.View;
import android.widget.Toast;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;

import java.util.List;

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
  public static boolean isImportedPack(StickerPack pack) {
    return pack.description != null && !pack.description.isEmpty();
  }

  /** More stickers than the 30 that WhatsApp takes. */
  public static boolean isLimitedPack(StickerPack pack) {
    return pack.getStickers() != null && pack.getStickers().size() > 30;
  }

  /** A copy through the pack's own parcel form, with its own sticker list, plus the description. */
  public static StickerPack copyPack(StickerPack pack) {
    Parcel parcel = Parcel.obtain();
    try {
      pack.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      StickerPack copy = StickerPack.CREATOR.createFromParcel(parcel);
      copy.description = pack.description;
      return copy;
    } finally {
      parcel.recycle();
    }
  }

  public static StickerPack findPackByIdentifier(List<StickerPack> packs, String identifier) {
    if (packs == null || identifier == null) return null;
    for (StickerPack pack : packs) {
      if (identifier.equals(pack.identifier)) return pack;
    }
    return null;
  }

  /** The png still of an animated sticker file: "01.webp" gives "01.png". */
  public static String getPngFileName(String fileName) {
    return fileName.replace("webp", "png");
  }

  public static boolean shouldUseStreams() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  public static boolean isOnline(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static boolean isAndroidOreoOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  public static boolean supportsNotificationChannels() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  /** From Android 12 a PendingIntent names its mutability and a notification opens the activity itself. */
  public static boolean requiresPendingIntentMutability() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
  }

  /** From Android 12 exact alarms need a special permission that the user may deny. */
  public static boolean supportsExactAlarms() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
  }

  /** From Android 13 posting notifications is a runtime permission. */
  public static boolean isPermissionFlowRequired() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }

  /** Opens the store page of the app that the Earn coins banner promotes. */
  public static void openPromoLink(Context context) {
    String link = "https://play.google.com/store/apps/details?id=" + context.getString(R.string.earn_promo_package);
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
  }

  /** The banner is no longer needed once the promoted app is installed. */
  public static boolean shouldHideBanner(Context context) {
    try {
      context.getPackageManager().getPackageInfo(context.getString(R.string.earn_promo_package), 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** A pack with more stickers than WhatsApp takes: the rest can only go in through an own pack. */
  public static boolean hasPendingStickers(StickerPack pack) {
    return isLimitedPack(pack);
  }

  /** Adding may go on to the import screen unless that was done (or ruled out) for this pack before. */
  public static boolean canAddPendingStickers(StickerPack pack, PreferencesStore preferences) {
    return !preferences.getFreePackIdsWithProhibitedAutoImporting().contains(pack.identifier);
  }

  /** True: the pack goes to WhatsApp (then to the import screen if stickers are pending); false: to the import screen only. */
  public static boolean isImportNeeded(StickerPack pack, PreferencesStore preferences) {
    return !hasPendingStickers(pack) || canAddPendingStickers(pack, preferences);
  }

  /** WhatsApp cannot hold the whole pack, so it never counts as fully added. */
  public static boolean isPackUnsupported(StickerPack pack) {
    return hasPendingStickers(pack);
  }

  public static StickerPack findPackBySku(List<StickerPack> packs, String sku) {
    if (packs == null || sku == null) return null;
    for (StickerPack pack : packs) {
      if (pack.isIap() && sku.equals(pack.getIapSku())) return pack;
    }
    return null;
  }

  /** Ads start-up beyond MobileAds.initialize (the app calls it only when ads are on): nothing more is needed. */
  public static void initAppServices() {
    AppLogger.debug("AppUtils", "initAppServices() called");
  }
}
