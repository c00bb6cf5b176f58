/*
 * Loads sticker pack data from the StickerContentProvider. loadStickerPacks queries the metadata
 * URI, turns each row into a StickerPack, and rejects repeated identifiers and an empty result. It
 * then queries each pack's sticker file rows and reads every asset through the resolver to record
 * its byte size before setStickers totals them. getOriginPackIds runs a separate one-column query,
 * and readStickerBytes is public for reading a single asset. All methods are static and keep no
 * state between calls.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class StickerPackLoader {
    private static final String TAG = StickerPackLoader.class.getSimpleName();

    /**
     * Builds one StickerPack per metadata row. An empty cursor gives an empty list.
     */
    private static ArrayList<StickerPack> readStickerPacks(Cursor cursor) {
        String identifier;
        String name;
        String publisher;
        String trayImage;
        String androidAppDownloadLink;
        String iOSAppDownloadLink;
        String publisherEmail;
        String publisherWebsite;
        String privacyPolicyWebsite;
        String licenseAgreementWebsite;
        String iapString;
        String iapSku;
        int coins;
        String imageDataVersion;
        short whatsappWillNotCacheStickersShort;
        boolean whatsappWillNotCacheStickers;
        short animatedStickerPackShort;
        boolean animatedStickerPack;
        StickerPack stickerPack;
        boolean iap;
        ArrayList<StickerPack> packs = new ArrayList<>();
        // The cursor is positioned here but not closed; loadStickerPacks closes it after this
        // returns.
        if (!cursor.moveToFirst()) return packs;
        do {
            // Each getColumnIndexOrThrow throws IllegalArgumentException if the row lacks that
            // column, so every listed column is required.
            identifier = cursor
                    .getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name"));
            publisher = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher"));
            trayImage = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"));
            androidAppDownloadLink = cursor.getString(cursor.getColumnIndexOrThrow("android_play_store_link"));
            iOSAppDownloadLink = cursor.getString(cursor.getColumnIndexOrThrow("ios_app_download_link"));
            publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email"));
            publisherWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website"));
            privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website"));
            licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website"));
            iapString = cursor.getString(cursor.getColumnIndexOrThrow("iap"));
            imageDataVersion = cursor.getString(cursor.getColumnIndexOrThrow("image_data_version"));
            whatsappWillNotCacheStickersShort = cursor.getShort(cursor.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers"));
            // Stored as numbers; any value above zero is true, so 1 is true while 0 and negative
            // values are false.
            whatsappWillNotCacheStickers = whatsappWillNotCacheStickersShort > 0;
            animatedStickerPackShort = cursor.getShort(cursor.getColumnIndexOrThrow("animated_sticker_pack"));
            animatedStickerPack = animatedStickerPackShort > 0;
            stickerPack = new StickerPack(identifier, name, publisher, trayImage,
                    publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite,
                    imageDataVersion, whatsappWillNotCacheStickers, animatedStickerPack);
            // The iap column is text; Boolean.valueOf treats only "true", in any letter case, as
            // true, so "1" or "yes" leave the pack without purchase data.
            if (iapString != null && Boolean.valueOf(iapString)) {
                iap = true;
            } else {
                iap = false;
            }
            // SKU and coins are read for every row but applied only to purchase packs; others keep
            // an empty SKU and 0 coins.
            iapSku = cursor.getString(cursor.getColumnIndexOrThrow("iap_sku"));
            coins = cursor.getInt(cursor.getColumnIndexOrThrow("coins"));
            stickerPack.setAndroidPlayStoreLink(androidAppDownloadLink);
            stickerPack.setIosAppLink(iOSAppDownloadLink);
            if (iap) {
                stickerPack.setIapSku(iapSku);
                stickerPack.setCoins(coins);
            }
            packs.add(stickerPack);
        } while (cursor.moveToNext());
        return packs;
    }

    /**
     * Returns one StickerFile per row of the pack's stickers_internal path; a null cursor or no
     * rows gives an empty list.
     */
    private static List<StickerFile> queryStickerFiles(String identifier, ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(getStickersInternalUri(identifier),
                new String[]{
                        "sticker_file_name",
                        "sticker_emoji",
                }, null, null, null);
        List<StickerFile> stickerFiles = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"));
                String emojis = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
                // Emojis are split on commas without trimming, so "a,b" gives two entries and "a,
                // b" gives "a" and " b"; the list from Arrays.asList cannot grow or shrink.
                StickerFile stickerFile = new StickerFile(fileName, Arrays.asList(emojis.split(",")));
                stickerFiles.add(stickerFile);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return stickerFiles;
    }

    /**
     * Reads the whole asset into memory and returns its bytes; loadStickerFiles uses only the
     * length, as the sticker's size.
     */
    public static byte[] readStickerBytes(String identifier, String stickerName, ContentResolver contentResolver)
            throws IOException {
        Uri assetUri = getStickerAssetUri(identifier, stickerName);
        // A null stream is allowed in the try header and is skipped on close; the check below
        // turns it into an IOException.
        try (InputStream inputStream = contentResolver.openInputStream(assetUri); ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            if (inputStream == null)
                throw new IOException("cannot read sticker asset:" + identifier + "/" + stickerName);
            int read;
            // Copies in 16384-byte chunks until read returns -1; a 40000-byte asset takes reads of
            // 16384, 16384 and 7232 bytes before the end.
            byte[] data = new byte[16384];

            while ((read = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, read);
            }
            return buffer.toByteArray();
        }
    }

    /**
     * Returns every pack with stickers and sizes filled in, or throws IllegalStateException when
     * the provider gives no cursor, identifiers repeat, there are no packs, or a sticker asset
     * cannot be read or is empty.
     */
    public static ArrayList<StickerPack> loadStickerPacks(Context context) {
        long startTimeMs = System.currentTimeMillis();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor =
                contentResolver.query(StickerContentProvider.METADATA_URI, null, null, null, null);
        if (cursor == null)
            throw new IllegalStateException("could not fetch from content provider, com.galrivia.wastickerapps.emojidom.free.stickercontentprovider");

        HashSet<String> identifiers = new HashSet<>();
        ArrayList<StickerPack> packs = readStickerPacks(cursor);
        cursor.close();
        // Identifiers must be unique: for "1", "2", "1" the third pack is already in the set and
        // the whole load fails.
        for (StickerPack pack : packs) {
            if (identifiers.contains(pack.identifier))
                throw new IllegalStateException("sticker pack identifiers should be unique, there are more than one pack with identifier:" + pack.identifier);
            else
                identifiers.add(pack.identifier);
        }
        // The emptiness check runs after the uniqueness loop, which passes trivially on an empty
        // list.
        if (packs.isEmpty())
            throw new IllegalStateException("There should be at least one sticker pack in the app");
        // Stickers load only after all metadata passes the checks, and each pack's sticker sizes
        // are set before setStickers sums them into totalSize.
        for (StickerPack pack : packs) {
            List<StickerFile> stickers = loadStickerFiles(context, pack);
            pack.setStickers(stickers);
        }
        AppLogger.logDuration(TAG, "Fetching data", System.currentTimeMillis() - startTimeMs);
        return packs;
    }

    /**
     * Queries the origin_pack_ids_of_generated_packs path for one column and returns its values in
     * row order; a null cursor or no rows gives an empty list.
     */
    public static ArrayList<String> getOriginPackIds(Context context) {
        long startTimeMs = System.currentTimeMillis();
        Uri uri = getOriginPackIdsUri();
        final String ORIGIN_PACK_IDENTIFIER = "sticker_origin_pack_identifier";

        Cursor cursor = context.getContentResolver().query(uri, new String[]{ORIGIN_PACK_IDENTIFIER}, null, null, null);
        final ArrayList<String> originPackIds = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ORIGIN_PACK_IDENTIFIER));
                originPackIds.add(id);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        long durationMillisec = System.currentTimeMillis() - startTimeMs;
        String name = "Fetching origin pack ids of generated packs";
        AppLogger.logDuration(TAG, name, durationMillisec);

        AppLogger.debug(TAG, "getOriginPackIdsBasedOnGeneratedPacks() returned: " +
                new Gson().toJson(originPackIds));

        return originPackIds;
    }

    private static Uri getOriginPackIdsUri() {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.galrivia.wastickerapps.emojidom.free.stickercontentprovider")
                .appendPath("origin_pack_ids_of_generated_packs")
                .build();
    }

    /**
     * Builds the content path stickers_asset/<identifier>/<stickerName>; appendPath encodes each
     * segment, so a slash in a name stays inside that segment.
     */
    public static Uri getStickerAssetUri(String identifier, String stickerName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.galrivia.wastickerapps.emojidom.free.stickercontentprovider")
                .appendPath("stickers_asset")
                .appendPath(identifier)
                .appendPath(stickerName).build();
    }

    /**
     * Path stickers_internal/<identifier>, queried by queryStickerFiles for the pack's file rows.
     */
    private static Uri getStickersInternalUri(String identifier) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.galrivia.wastickerapps.emojidom.free.stickercontentprovider")
                .appendPath("stickers_internal")
                .appendPath(identifier)
                .build();
    }

    /**
     * Reads every sticker asset in full only to record its size, so cost grows with the total
     * asset bytes.
     */
    private static List<StickerFile> loadStickerFiles(Context context, StickerPack stickerPack) {
        List<StickerFile> stickers = queryStickerFiles(stickerPack.identifier, context.getContentResolver());
        for (StickerFile sticker : stickers) {
            try {
                byte[] bytes = readStickerBytes(stickerPack.identifier, sticker.fileName, context.getContentResolver());
                // An empty asset throws here with its own message; this IllegalStateException is
                // not caught below and propagates unchanged.
                if (bytes.length <= 0)
                    throw new IllegalStateException("Asset file is empty, pack: " + stickerPack.name + ", sticker: " + sticker.fileName);
                sticker.setSize(bytes.length);
            } catch (IOException | IllegalArgumentException e) {
                throw new IllegalStateException("Asset file doesn't exist. pack: " + stickerPack.name + ", sticker: " + sticker.fileName, e);
            }
        }
        return stickers;
    }
}
