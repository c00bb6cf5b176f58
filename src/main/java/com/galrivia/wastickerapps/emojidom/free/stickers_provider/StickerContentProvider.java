/*
 * Serves sticker pack metadata, sticker lists and sticker image files to other apps, and accepts
 * new packs made from the stickers of existing ones. The pack list is read from the contents.json
 * asset, extended with packs kept by PacksManager, localized, and cached together with the
 * language it was built for. getPacks rebuilds it whenever that language no longer matches the
 * device. The static URI_MATCHER holds the fixed query paths plus one asset path per tray icon and
 * sticker, registered in onCreate and addPack, so openAssetFile only answers for files that were
 * registered.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.packs.PacksConverter;
import app.packs.PacksDataStorage;
import app.packs.PacksManager;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class StickerContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.galrivia.wastickerapps.emojidom.free.stickercontentprovider";

    /**
     * Shared by every instance and extended at runtime by addPack, so each read and update of it
     * happens inside synchronized methods or in onCreate.
     */
    private static final UriMatcher URI_MATCHER;
    private static final String TAG = StickerContentProvider.class.getSimpleName();

    /**
     * Points at metadata_internal, which lists only the app's own packs, without imported ones.
     */
    public static Uri METADATA_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath("metadata_internal").build();

    /**
     * Cached pack list, null until the first call to getPacks.
     */
    private List<StickerPack> packs;
    /**
     * Language the cached list was localized for, compared with the device language by
     * isLanguageChanged.
     */
    private String languageCode;
    private PacksManager packRepository;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * Returns a new list, so the cached list is left unchanged.
     */
    private List<StickerPack> excludeImportedPacks(List<StickerPack> packs) {
        List<StickerPack> results = new ArrayList<>();
        for (StickerPack pack : packs) {
            if (!AppUtils.isImportedPack(pack)) {
                results.add(pack);
            }
        }
        return results;
    }

    /**
     * An unset or empty code counts as unchanged; otherwise, a list built for "en" is rebuilt once
     * the device language becomes "fr".
     */
    private boolean isLanguageChanged(String languageCode) {
        return !(languageCode == null || languageCode.isEmpty())
                && !Locale.getDefault().getLanguage().equals(languageCode);
    }

    /**
     * Built in this order: asset packs first, then imported packs (addPack needs their origin
     * packs already in the list), then localization over all of them. The language is recorded
     * only after that.
     */
    private synchronized void preparePackList(Context context) {
        AppLogger.debug(TAG, "prepareStickerPackList() called");
        List<StickerPack> packs = readPacksFromAssets(context);
        addImportedPacks(packs);
        PackNameLocalizer localiser = new PackNameLocalizer(context);
        localiser.localise(packs);
        this.languageCode = Locale.getDefault().getLanguage();
        this.packs = packs;
    }

    /**
     * Only packs accepted by isLimitedPack are cut to their first 30 stickers. The shorter list is
     * set on the result of copyPack, not on the cached pack, so the full list stays available for
     * stickers_internal.
     */
    private List<StickerPack> trimStickersPerPack(List<StickerPack> packs) {
        List<StickerPack> trimmedPacks = new ArrayList<>(packs.size());
        for (StickerPack pack : packs) {
            if (AppUtils.isLimitedPack(pack)) {
                StickerPack trimmedPack = AppUtils.copyPack(pack);
                List<StickerFile> stickers = pack.getStickers();
                trimmedPack.setStickers(stickers.subList(0, 30));
                trimmedPacks.add(trimmedPack);
            } else {
                trimmedPacks.add(pack);
            }
        }
        return trimmedPacks;
    }

    /**
     * Returns the pack list, building it again when it is missing
     * or when the device's language has changed since it was built.
     * */
    public List<StickerPack> getPacks() {
        if (packs == null || isLanguageChanged(languageCode)) {
            preparePackList(Objects.requireNonNull(getContext()));
        }
        return packs;
    }

    /**
     * The authority of the content provider should start with the package name
     * */
    @Override
    public boolean onCreate() {
        // Gets the context before the null check below.
        packRepository = new PacksManager(new PacksDataStorage(getContext()), new PacksConverter());
        Objects.requireNonNull(getContext());

        // Rejects an authority that does not begin with the package name.
        if (!AUTHORITY.startsWith(getContext().getPackageName())) {
            throw new IllegalStateException("your authority (" + AUTHORITY + ") for the content provider should start with your package name: " + getContext().getPackageName());
        }

        // the call to get the metadata for the sticker packs
        URI_MATCHER.addURI(AUTHORITY, "metadata", 1);

        // metadata of the app's own packs, without imported ones
        URI_MATCHER.addURI(AUTHORITY, "metadata_internal", 6);

        // the call to get the metadata for single sticker pack. * represent the identifier
        URI_MATCHER.addURI(AUTHORITY, "metadata/*", 2);

        // gets the list of stickers for a sticker pack, * represent the identifier.
        URI_MATCHER.addURI(AUTHORITY, "stickers/*", 3);

        // gets the full list of stickers for a sticker pack, * represent the identifier.
        URI_MATCHER.addURI(AUTHORITY, "stickers_internal/*", 7);

        // For every sticker, its own file name is registered under code 4 (webp). Tray icons, and
        // for animated packs the png name AppUtils.getPngFileName derives from each sticker, are
        // registered under code 5 (png).
        for (StickerPack stickerPack : getPacks()) {
            // tray icon of the pack
            URI_MATCHER.addURI(AUTHORITY, "stickers_asset/" + stickerPack.identifier + "/" + stickerPack.trayImage, 5);
            for (StickerFile sticker : stickerPack.getStickers()) {
                URI_MATCHER.addURI(AUTHORITY, "stickers_asset/" + stickerPack.identifier + "/" + sticker.fileName, 4);
                if (stickerPack.animatedStickerPack) {
                    String pngFileName = AppUtils.getPngFileName(sticker.fileName);
                    URI_MATCHER.addURI(AUTHORITY, "stickers_asset/" + stickerPack.identifier + "/" + pngFileName, 5);

                }
            }
        }
        // Codes so far: 1 all metadata, 2 metadata of one pack, 3 stickers capped at 30, 4 webp
        // asset, 5 png asset, 6 metadata without imported packs, 7 all stickers, 8 origin
        // identifiers.
        URI_MATCHER.addURI(AUTHORITY, "origin_pack_ids_of_generated_packs", 8);
        return true;
    }

    /**
     * Answers queries for pack metadata, the stickers of a pack
     * and the origin pack identifiers of imported packs.
     * */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Synchronized with addPack and openAssetFile, so matching never runs while paths are
        // being added.
        final int code = URI_MATCHER.match(uri);

        if (code == 2) {
            return queryPackById(uri);
        } else if (code == 1) {
            return queryAllPacks(uri);
        } else if (code == 6) {
            return queryNonImportedPacks(uri);
        } else if (code == 3) {
            return queryLimitedStickers(uri);
        } else if (code == 7) {
            return queryAllStickers(uri);
        } else if (code == 8) {
            return queryOriginPackIds(uri);
        } else {
            // Asset codes 4 and 5 also end here, since they are only valid for openAssetFile.
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor queryAllPacks(Uri uri) {
        List<StickerPack> stickerPacks = getPacks();
        // The general metadata list includes imported packs and trims limited packs to 30
        // stickers.
        List<StickerPack> trimmedPacks = trimStickersPerPack(stickerPacks);
        return buildPackCursor(uri, trimmedPacks);
    }

    private Cursor queryNonImportedPacks(Uri uri) {
        List<StickerPack> stickerPacks = getPacks();
        // No trimming here, unlike queryAllPacks.
        List<StickerPack> ownedPacks = excludeImportedPacks(stickerPacks);
        return buildPackCursor(uri, ownedPacks);
    }

    /**
     * Row values must be added in the same order as the column names. Booleans in the last two
     * columns are written as 1 or 0. Any list, including an empty one, produces a cursor with
     * these columns.
     */
    private Cursor buildPackCursor(Uri uri, List<StickerPack> packs) {
        long startTime = System.currentTimeMillis();
        MatrixCursor cursor = new MatrixCursor(
                new String[]{
                        "sticker_pack_identifier",
                        "sticker_pack_name",
                        "sticker_pack_publisher",
                        "sticker_pack_icon",
                        "android_play_store_link",
                        "ios_app_download_link",
                        "sticker_pack_publisher_email",
                        "sticker_pack_publisher_website",
                        "sticker_pack_privacy_policy_website",
                        "sticker_pack_license_agreement_website",
                        "iap",
                        "iap_sku",
                        "coins",
                        "image_data_version",
                        "whatsapp_will_not_cache_stickers",
                        "animated_sticker_pack"
                }
        );
        for (StickerPack stickerPack : packs) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(stickerPack.identifier);
            builder.add(stickerPack.name);
            builder.add(stickerPack.publisher);
            builder.add(stickerPack.trayImage);
            builder.add(stickerPack.androidPlayStoreLink);
            builder.add(stickerPack.iosAppLink);
            builder.add(stickerPack.publisherEmail);
            builder.add(stickerPack.publisherWebsite);
            builder.add(stickerPack.privacyPolicyWebsite);
            builder.add(stickerPack.licenseAgreementWebsite);
            builder.add(stickerPack.isIap());
            builder.add(stickerPack.getIapSku());
            builder.add(stickerPack.getCoins());
            builder.add(stickerPack.imageDataVersion);
            builder.add(stickerPack.whatsappWillNotCacheStickers ? 1 : 0);
            builder.add(stickerPack.animatedStickerPack ? 1 : 0);
        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        long duration = System.currentTimeMillis() - startTime;
        AppLogger.logDuration(TAG, "Putting packs data into cursor", duration);
        return cursor;
    }

    private Cursor queryLimitedStickers(Uri uri) {
        List<StickerPack> packs = getPacks();
        // Code 3 caps every pack at 30 stickers, whether or not isLimitedPack accepts it.
        return buildStickerCursor(uri, packs, true);
    }

    private Cursor queryAllStickers(Uri uri) {
        List<StickerPack> packs = getPacks();
        return buildStickerCursor(uri, packs, false);
    }

    /**
     * The description of an imported pack holds its origin identifier. The set removes duplicates,
     * so two packs made from the same origin give one row.
     */
    private Cursor queryOriginPackIds(Uri uri) {
        Set<String> ids = new HashSet<>();
        MatrixCursor cursor = new MatrixCursor(
                new String[]{
                        "sticker_origin_pack_identifier"}
        );
        for (StickerPack pack : getPacks()) {
            if (AppUtils.isImportedPack(pack)) {
                ids.add(pack.description);
            }
        }
        for (String id : ids) {
            cursor.addRow(new String[]{id});
        }

        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;

    }

    /**
     * Matches packs by the URI's last path segment. Each row holds the file name and the emojis
     * joined with commas, e.g. ["😀","😂"] becomes "😀,😂". With limit set, a 45-sticker pack gives 30
     * rows; without it, 45. An unknown identifier gives an empty cursor.
     */
    private Cursor buildStickerCursor(Uri uri, List<StickerPack> packs, boolean limit) {
        String identifier = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(
                new String[]{
                        // don't modify
                        "sticker_file_name",
                        "sticker_emoji"}
        );
        for (StickerPack stickerPack : packs) {
            if (identifier.equals(stickerPack.identifier)) {
                List<StickerFile> stickers = stickerPack.getStickers();
                int count = stickers.size();
                if (limit) {
                    count = Math.min(stickers.size(), 30);
                }
                for (int i = 0; i < count; i++) {
                    StickerFile sticker = stickers.get(i);
                    cursor.addRow(new Object[]{sticker.fileName, TextUtils.join(",", sticker.emojis)});

                }
            }
        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns an empty cursor when no pack has the identifier; a found pack goes through the same
     * trimming as the full metadata list.
     */
    private Cursor queryPackById(Uri uri) {
        String identifier = uri.getLastPathSegment();
        List<StickerPack> packs = new ArrayList<>();
        for (StickerPack pack : getPacks()) {
            if (identifier.equals(pack.identifier)) {
                packs = Collections.singletonList(pack);
                packs = trimStickersPerPack(packs);
                break;
            }
        }
        return buildPackCursor(uri, packs);
    }

    /**
     * Builds an imported pack from a copy of its origin pack and appends it to the given list. It
     * returns silently when the origin is not in the list. Stickers are taken in the order of
     * packInfo.fileNames; names not found in the origin are skipped, and repeated names add the
     * sticker again.
     */
    private synchronized void addPack(List<StickerPack> packs, PackInfo packInfo) {
        //get the "parent" pack
        StickerPack originPack = AppUtils.findPackByIdentifier(packs, packInfo.originIdentifier);
        if (originPack == null) {
            return;
        }
        StickerPack newStickerPack = AppUtils.copyPack(originPack);
        newStickerPack.identifier = packInfo.identifier;
        //the origin pack's identifier is stored at description field
        newStickerPack.description = packInfo.originIdentifier;
        newStickerPack.name = packInfo.name;
        // The tray icon name comes from packInfo, but openStickerAssetFile still reads it from the
        // origin pack's asset folder.
        newStickerPack.trayImage = packInfo.iconName;

        List<StickerFile> stickerFiles = new ArrayList<>();
        List<StickerFile> originFiles = originPack.getStickers();
        for (String fileName : packInfo.fileNames) {
            for (StickerFile file : originFiles) {
                if (file.fileName.equals(fileName)) {
                    stickerFiles.add(file);
                    break;
                }
            }
        }
        newStickerPack.setStickers(stickerFiles);
        packs.add(newStickerPack);
        //register the tray icon of the new sticker pack
        URI_MATCHER.addURI(AUTHORITY, "stickers_asset/" + newStickerPack.identifier + "/" + newStickerPack.trayImage, 5);
        //register the stickers of the new sticker pack by filename
        for (StickerFile sticker : newStickerPack.getStickers()) {
            URI_MATCHER.addURI(AUTHORITY, "stickers_asset/" + newStickerPack.identifier + "/" + sticker.fileName, 4);
        }
    }

    /**
     * The file names arrive as a JSON array of strings, e.g. ["01.webp","02.webp"], and are parsed
     * with Gson into fileNames.
     */
    private PackInfo parsePackFromValues(ContentValues values) {
        PackInfo packInfo = new PackInfo();
        packInfo.identifier = values.getAsString("sticker_pack_identifier");
        packInfo.originIdentifier = values.getAsString("sticker_origin_pack_identifier");
        packInfo.name = values.getAsString("sticker_pack_name");
        String fileNames = values.getAsString("sticker_file_names_list_name");
        packInfo.iconName = values.getAsString("sticker_pack_icon");

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        packInfo.fileNames = gson.fromJson(fileNames, listType);
        return packInfo;
    }

    /**
     * Adds nothing when the repository returns null.
     */
    private void addImportedPacks(List<StickerPack> packs) {
        List<PackInfo> infos = packRepository.getPacks();
        if (infos == null) {
            return;
        }
        for (PackInfo packInfo : infos) {
            addPack(packs, packInfo);
        }

    }

    /**
     * Parse and read failures are rethrown unchecked with the asset name in the message. The
     * duration is logged in finally, so it is logged even when parsing fails.
     */
    private List<StickerPack> readPacksFromAssets(Context context) {
        long startTime = System.currentTimeMillis();
        try (InputStream is = context.getAssets().open("contents.json")) {
            return ContentsParser.parse(is);
        } catch (IOException | IllegalStateException e) {
            throw new RuntimeException("contents.json file has some issues: " + e.getMessage(), e);
        } finally {
            long duration = System.currentTimeMillis() - startTime;
            AppLogger.logDuration(TAG, "Reading assets and parsing packs data", duration);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public synchronized String getType(Uri uri) {
        // Metadata and sticker codes get cursor MIME types. Code 4 maps to image/webp and code 5
        // to image/png, following how onCreate registers the files.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case 2:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case 3:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case 7:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers_internal";
            case 6:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata_internal";
            case 8:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".origin_pack_ids_of_generated_packs";
            case 4:
                return "image/webp";
            case 5:
                return "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        PackInfo packInfo = parsePackFromValues(values);
        packRepository.addPack(packInfo);
        addPack(packs, packInfo);
        return uri;
    }


    @Override
    public synchronized AssetFileDescriptor openAssetFile(Uri uri, String mode) {
        final int matchCode = URI_MATCHER.match(uri);

        // Files are served only for registered asset paths; anything else gets null.
        if (matchCode == 4 || matchCode == 5) {
            return openStickerAssetFile(uri);
        } else {
            return null;
        }
    }

    private AssetFileDescriptor openStickerAssetFile(Uri uri) {
        AssetManager am = Objects.requireNonNull(getContext()).getAssets();
        List<String> pathSegments = uri.getPathSegments();
        //first path segment is stickers_asset, then pack identifier, then file name.
        //uri looks like: content://<authority>/stickers_asset/<packId>/<fileName>
        if (pathSegments.size() != 3) {
            throw new IllegalArgumentException("path segments should be 3, uri is: " + uri);
        }
        String fileName = pathSegments.get(pathSegments.size() - 1);
        String identifier = pathSegments.get(pathSegments.size() - 2);
        if (TextUtils.isEmpty(identifier)) {
            throw new IllegalArgumentException("identifier is empty, uri: " + uri);
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name is empty, uri: " + uri);
        }
        for (StickerPack stickerPack : getPacks()) {
            if (identifier.equals(stickerPack.identifier)) {
                // pack is internal => folder: assets/packIdentifier/fileName
                // pack is imported => folder: assets/packOriginIdentifier/fileName
                String folder = AppUtils.isImportedPack(stickerPack)
                        ? stickerPack.description
                        : identifier;
                if (fileName.equals(stickerPack.trayImage)) {
                    return openAssetFd(uri, am, fileName, folder);
                } else {
                    for (StickerFile sticker : stickerPack.getStickers()) {
                        if (fileName.equals(sticker.fileName)) {
                            return openAssetFd(uri, am, fileName, folder);
                        } else if (fileName.equals(AppUtils.getPngFileName(sticker.fileName))) {
                            return openAssetFd(uri, am, fileName, folder);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens folder/fileName from the assets. An IOException is logged to both logcat and
     * AppLogger, and null is returned instead of an exception.
     */
    private AssetFileDescriptor openAssetFd(Uri uri, AssetManager am, String fileName, String folder) {
        try {
            return am.openFd(folder + "/" + fileName);
        } catch (IOException e) {
            Log.e(Objects.requireNonNull(getContext()).getPackageName(), "IOException when getting asset file, uri:" + uri, e);
            AppLogger.error(Objects.requireNonNull(getContext()).getPackageName(),
                    "IOException when getting asset file, uri:" + uri + e.getMessage());
        }
        return null;
    }
}
