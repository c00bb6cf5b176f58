package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads assets/contents.json: {"sticker_packs": [pack, ...]}. A pack has identifier, name,
 * publisher, tray_image_file, stickers [{image_file, emojis}] and optional links, image_data_version,
 * avoid_cache, animated_sticker_pack, and for an IAP pack iap, iap_sku and coins. Malformed JSON
 * ends in IOException, a value of the wrong kind or a missing required one in IllegalStateException.
 */
class ContentsParser {

    static List<StickerPack> parse(InputStream inputStream) throws IOException, IllegalStateException {
        try (JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            List<StickerPack> packs = null;
            reader.beginObject();
            while (reader.hasNext()) {
                if ("sticker_packs".equals(reader.nextName())) {
                    packs = readPacks(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            if (packs == null) {
                throw new IllegalStateException("sticker_packs is missing");
            }
            return packs;
        }
    }

    private static List<StickerPack> readPacks(JsonReader reader) throws IOException {
        List<StickerPack> packs = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            packs.add(readPack(reader));
        }
        reader.endArray();
        return packs;
    }

    private static StickerPack readPack(JsonReader reader) throws IOException {
        String identifier = null, name = null, publisher = null, trayImage = null;
        String email = "", website = "", privacyPolicy = "", license = "", imageDataVersion = "1";
        String playStoreLink = "", iosLink = "", iapSku = "";
        boolean avoidCache = false, animated = false, iap = false;
        int coins = 0;
        List<StickerFile> stickers = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "identifier": identifier = reader.nextString(); break;
                case "name": name = reader.nextString(); break;
                case "publisher": publisher = reader.nextString(); break;
                case "tray_image_file": trayImage = reader.nextString(); break;
                case "publisher_email": email = reader.nextString(); break;
                case "publisher_website": website = reader.nextString(); break;
                case "privacy_policy_website": privacyPolicy = reader.nextString(); break;
                case "license_agreement_website": license = reader.nextString(); break;
                case "image_data_version": imageDataVersion = reader.nextString(); break;
                case "android_play_store_link": playStoreLink = reader.nextString(); break;
                case "ios_app_store_link": iosLink = reader.nextString(); break;
                case "avoid_cache": avoidCache = reader.nextBoolean(); break;
                case "animated_sticker_pack": animated = reader.nextBoolean(); break;
                case "iap": iap = reader.nextBoolean(); break;
                case "iap_sku": iapSku = reader.nextString(); break;
                case "coins": coins = reader.nextInt(); break;
                case "stickers": stickers = readStickers(reader); break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        require(identifier, "identifier");
        require(name, "name of pack " + identifier);
        require(publisher, "publisher of pack " + identifier);
        require(trayImage, "tray_image_file of pack " + identifier);
        if (stickers == null || stickers.isEmpty()) {
            throw new IllegalStateException("pack " + identifier + " has no stickers");
        }
        StickerPack pack = new StickerPack(identifier, name, publisher, trayImage, email, website,
                privacyPolicy, license, imageDataVersion, avoidCache, animated);
        pack.setAndroidPlayStoreLink(playStoreLink);
        pack.setIosAppLink(iosLink);
        if (iap) {
            require(iapSku, "iap_sku of IAP pack " + identifier);
            pack.setIapSku(iapSku);
            pack.setCoins(coins);
        }
        pack.setStickers(stickers);
        return pack;
    }

    private static List<StickerFile> readStickers(JsonReader reader) throws IOException {
        List<StickerFile> stickers = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            String fileName = null;
            List<String> emojis = new ArrayList<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if ("image_file".equals(key)) {
                    fileName = reader.nextString();
                } else if ("emojis".equals(key)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        emojis.add(reader.nextString());
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            require(fileName, "image_file of a sticker");
            stickers.add(new StickerFile(fileName, emojis));
        }
        reader.endArray();
        return stickers;
    }

    private static void require(String value, String what) {
        if (value == null || value.isEmpty()) {
            throw new IllegalStateException(what + " is missing");
        }
    }
}
