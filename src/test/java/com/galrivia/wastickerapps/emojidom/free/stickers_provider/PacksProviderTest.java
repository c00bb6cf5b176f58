/*
 * Queries the app's StickerContentProvider through the ContentResolver the way a client would, and
 * compares the rows, served bytes and MIME types with the app's assets. uri builds content URIs
 * under AUTHORITY, and rows turns a cursor into "column=value" strings so that whole results can
 * be compared as one string. Several tests change the default locale, which is restored after each
 * test from the value captured when the test instance was built. Besides the four asset packs, the
 * provider can hold an own pack that is inserted through metadata and points at an origin pack.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The sticker provider as WhatsApp and the app query it, over the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class PacksProviderTest {
    /**
     * Must match the authority that the provider answers for; PacksLoadingTest registers its
     * providers under it too.
     */
    static final String AUTHORITY = "com.galrivia.wastickerapps.emojidom.free.stickercontentprovider";
    /**
     * JUnit builds a new instance for each test, so this holds the default as it was before that
     * test ran.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    static StickerContentProvider provider() {
        // Each call registers a new provider instance, so a later call shows what survives outside
        // an instance, such as an inserted own pack.
        return Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    /** Each row as "column=value" strings of the given columns. */
    private static List<String> rows(String path, String... columns) {
        // The query passes a null projection and selection. Each listed column must exist in the
        // cursor, or getColumnIndexOrThrow throws. An empty cursor gives an empty list.
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver().query(uri(path), null, null, null, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (String column : columns) {
                    row.append(column).append('=').append(cursor.getString(cursor.getColumnIndexOrThrow(column))).append(' ');
                }
                // The trailing space after the last pair is trimmed, e.g.
                // "sticker_pack_identifier=1 iap=false".
                rows.add(row.toString().trim());
            }
        }
        return rows;
    }

    @Test
    public void metadataListsThePacksOfTheAssets() {
        StickerContentProvider provider = provider();
        List<String> all = rows("metadata", "sticker_pack_identifier", "iap", "iap_sku", "coins", "animated_sticker_pack");
        // Free packs give an empty iap_sku and 0 coins; iap comes out as true/false while
        // animated_sticker_pack comes out as 1/0.
        assertEquals("[sticker_pack_identifier=1 iap=false iap_sku= coins=0 animated_sticker_pack=0,"
                + " sticker_pack_identifier=2 iap=true iap_sku=pack_2 coins=50 animated_sticker_pack=0,"
                + " sticker_pack_identifier=3 iap=false iap_sku= coins=0 animated_sticker_pack=1,"
                + " sticker_pack_identifier=4 iap=false iap_sku= coins=0 animated_sticker_pack=0]", all.toString());
        // For the four asset packs, the internal metadata URI gives exactly the same rows.
        assertEquals(all, rows("metadata_internal", "sticker_pack_identifier", "iap", "iap_sku", "coins", "animated_sticker_pack"));
        assertEquals("[sticker_pack_identifier=3 sticker_pack_name=Moving Triangles sticker_pack_icon=tray.png]",
                rows("metadata/3", "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_icon").toString());
        // An unknown identifier gives an empty cursor, not an exception.
        assertEquals(0, rows("metadata/9", "sticker_pack_identifier").size());
        // trimming for WhatsApp works on copies: the provider keeps all 32 stickers
        assertEquals(32, provider.getPacks().get(0).getStickers().size());
    }

    @Test
    public void stickersAreCappedAt30ButNotInternally() {
        provider();
        // WhatsApp's URI stops at 30 of pack 1's 32 stickers, the internal one returns all 32 (the
        // last, at index 31, is 32.webp), and pack 3 has only 3.
        assertEquals(30, rows("stickers/1", "sticker_file_name").size());
        List<String> internal = rows("stickers_internal/1", "sticker_file_name", "sticker_emoji");
        assertEquals(32, internal.size());
        assertEquals("sticker_file_name=32.webp sticker_emoji=\ud83d\ude02", internal.get(31));
        assertEquals(3, rows("stickers/3", "sticker_file_name").size());
    }

    @Test
    public void assetFilesAndTypes() throws Exception {
        StickerContentProvider provider = provider();
        // Pack 3 has both a .webp and a .png with the same base name, and each is served byte for
        // byte as in the assets.
        for (String file : new String[]{"1/tray.png", "1/32.webp", "3/01.webp", "3/01.png"}) {
            try (InputStream served = resolver().openInputStream(uri("stickers_asset/" + file));
                 InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(file)) {
                assertArrayEquals(file, IOUtils.toByteArray(asset), IOUtils.toByteArray(served));
            }
        }
        // A file that does not exist in the pack's folder gives null from openAssetFile rather
        // than an exception.
        assertNull(provider.openAssetFile(uri("stickers_asset/1/01.png"), "r"));
        // Asset types follow the extension; cursor types are "dir" for lists and "item" for
        // metadata/<id>.
        assertEquals("image/webp", provider.getType(uri("stickers_asset/3/01.webp")));
        assertEquals("image/png", provider.getType(uri("stickers_asset/3/01.png")));
        assertEquals("image/png", provider.getType(uri("stickers_asset/2/tray.png")));
        assertEquals("vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata", provider.getType(uri("metadata")));
        assertEquals("vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata", provider.getType(uri("metadata/2")));
        assertEquals("vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers", provider.getType(uri("stickers/2")));
        assertEquals("vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers_internal", provider.getType(uri("stickers_internal/2")));
    }

    @Test
    public void unknownUriIsRejected() {
        StickerContentProvider provider = provider();
        // Both an unknown path and a sticker asset that does not exist are refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> provider.query(uri("packs"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> provider.getType(uri("stickers_asset/1/99.webp")));
    }

    /**
     * Inserts an own pack through the metadata URI, made of three stickers of pack 1 named in a
     * JSON array string. The origin identifier "1" is the folder its files are served from.
     */
    static void insertOwnPack(String identifier, String name) {
        ContentValues values = new ContentValues();
        values.put("sticker_pack_identifier", identifier);
        values.put("sticker_origin_pack_identifier", "1");
        values.put("sticker_pack_name", name);
        values.put("sticker_file_names_list_name", "[\"05.webp\",\"02.webp\",\"31.webp\"]");
        values.put("sticker_pack_icon", "tray.png");
        resolver().insert(uri("metadata"), values);
    }

    @Test
    public void ownPackIsKeptAcrossProviders() throws Exception {
        provider();
        insertOwnPack("mine", "My pack");
        // A second provider instance must still list the own pack, so it is stored beyond the
        // first instance.
        provider();
        assertEquals("[sticker_pack_identifier=mine sticker_pack_name=My pack]",
                rows("metadata/mine", "sticker_pack_identifier", "sticker_pack_name").toString());
        // metadata counts the own pack (4 + 1 = 5), while metadata_internal keeps only the 4 asset
        // packs.
        assertEquals(5, rows("metadata", "sticker_pack_identifier").size());
        assertEquals(4, rows("metadata_internal", "sticker_pack_identifier").size());
        assertEquals("[sticker_origin_pack_identifier=1]",
                rows("origin_pack_ids_of_generated_packs", "sticker_origin_pack_identifier").toString());
        // The stickers come back in insertion order (05, 02, 31), not sorted.
        assertEquals("[sticker_file_name=05.webp, sticker_file_name=02.webp, sticker_file_name=31.webp]",
                rows("stickers/mine", "sticker_file_name").toString());
        // the own pack's files are served from its origin pack's folder
        try (InputStream served = resolver().openInputStream(uri("stickers_asset/mine/31.webp"))) {
            // Only the length is compared: the byte count served for mine/31.webp must equal that
            // of the asset 1/31.webp.
            assertEquals(RuntimeEnvironment.getApplication().getAssets().open("1/31.webp").available(),
                    IOUtils.toByteArray(served).length);
        }
    }

    private static String name(String identifier) {
        // Takes the first row's "sticker_pack_name=..." string; it throws if the identifier gives
        // no row.
        return rows("metadata/" + identifier, "sticker_pack_name").get(0);
    }

    @Test
    public void namesFollowTheDeviceLanguage() {
        Locale.setDefault(Locale.US);
        provider();
        insertOwnPack("mine", "My pack");
        assertEquals("sticker_pack_name=Round Faces", name("1"));
        // The locale changes after the provider was created and the name still follows, so the
        // name is chosen when the query runs.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("sticker_pack_name=Runde Gesichter", name("1"));
        assertEquals("sticker_pack_name=Gr\u00fcne Rauten", name("4"));
        // an identifier that is not a number has no translations
        assertEquals("sticker_pack_name=My pack", name("mine"));
    }

    @Test
    public void chineseNamesByRegion() {
        // Each case is language, region and expected name. HK and TW expect one string, while CN
        // and a bare "zh" expect the other.
        String[][] cases = {{"zh", "HK", "\u5713\u81c9"}, {"zh", "TW", "\u5713\u81c9"},
                {"zh", "CN", "\u5706\u8138"}, {"zh", "", "\u5706\u8138"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            // A fresh provider for each locale, so nothing chosen under the previous case carries
            // over.
            provider();
            // The region is the assertion message, so a failure names the case that broke.
            assertEquals(c[1], "sticker_pack_name=" + c[2], name("1"));
        }
    }

    private static Exception parseError(String json) {
        // Feeds the JSON to ContentsParser.parse as UTF-8 bytes and returns whatever exception it
        // throws; the test fails if parsing succeeds.
        return assertThrows(Exception.class, () -> ContentsParser.parse(
                new java.io.ByteArrayInputStream(json.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
    }

    @Test
    public void contentsThatBreakTheRulesAreRejected() {
        // An unfinished pack object shared by the cases; each case adds its own ending.
        String pack = "{\"identifier\":\"5\",\"name\":\"n\",\"publisher\":\"p\",\"tray_image_file\":\"t.png\",";
        assertEquals("pack 5 has no stickers",
                parseError("{\"sticker_packs\":[" + pack + "\"stickers\":[]}]}").getMessage());
        assertEquals("iap_sku of IAP pack 5 is missing", parseError("{\"sticker_packs\":[" + pack
                + "\"iap\":true,\"stickers\":[{\"image_file\":\"1.webp\"}]}]}").getMessage());
        // JSON that stops mid-array must fail as an IOException, not with a rule message.
        assertTrue(parseError("{\"sticker_packs\":[" + pack) instanceof java.io.IOException);
    }
}
