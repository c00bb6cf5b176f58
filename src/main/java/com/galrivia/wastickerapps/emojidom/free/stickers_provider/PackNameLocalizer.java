/*
 * Renames sticker packs in place for the device's default locale, using per-pack name tables read
 * from translations.json in the app assets. localise loads the table, then each pack is matched to
 * an entry by its identifier parsed as an integer. That entry's names map is looked up with a
 * language key, and Chinese locales are first mapped to zh-rHK or zh-rCN. A missing file, an
 * unparsable identifier, no matching entry or no non-empty name all leave the pack's current name
 * as it was.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import android.content.Context;

import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class PackNameLocalizer {
    private static final String TAG = PackNameLocalizer.class.getSimpleName();
    private final Context appContext;

    PackNameLocalizer(Context appContext) {
        // Keeps the application context instead of the caller's, so no shorter-lived context such
        // as an activity is held here.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Traditional is tested first: a TRADITIONAL_CHINESE instance or country HK or TW gives
     * zh-rHK. Every other Chinese locale gives zh-rCN, for example zh with country MO or with no
     * country; isSimplifiedChinese only picks the log text.
     */
    private String adjustForChineseLang(Locale locale) {
        AppLogger.debug(TAG, "adjustForChineseLang() called with: locale = [" + locale + "]");
        if (isTraditionalChinese(locale)) {
            AppLogger.debug(TAG, "Traditional Chinese");
            return "zh-rHK";
        }
        AppLogger.debug(TAG, isSimplifiedChinese(locale) ? "Simplified Chinese" : "Default (Simplified) Chinese");
        return "zh-rCN";
    }

    /**
     * Overwrites stickerPack.name with the translation for the given language key; the caller has
     * already checked that the array is not null.
     */
    private void assignPackName(StickerPack stickerPack,
                                PackNameLocalizations[] packNameLocalizationArray,
                                String locale) {
        if (stickerPack == null) {
            return;
        }
        AppLogger.ignore(TAG, "assignPackNamesForLocale() called with: " +
                "stickerPack = [" + stickerPack + "], packNameLocalizationArray = [" + packNameLocalizationArray.length + "]," +
                " locale = [" + locale + "]");
        AppLogger.ignore(TAG, "assignPackNamesForLocale: " + stickerPack.name);
        PackNameLocalizations packNameLocalisations =
                findLocalizationsByIdentifier(packNameLocalizationArray, stickerPack.identifier);
        if (packNameLocalisations == null) {
            AppLogger.debug(TAG, "!!!assignPackNamesForLocale: no packNameLocalizations!!!");
            return;
        }
        String localizedName = findLocalizedName(packNameLocalisations, locale);
        AppLogger.ignore(TAG, "assignPackNamesForLocale: localized name is " +
                localizedName);
        if (null != localizedName && !localizedName.isEmpty()) {
            stickerPack.name = localizedName;
        }
    }

    private void assignPackNamesForLocale(List<StickerPack> stickerPackList,
                                           PackNameLocalizations[] packNameLocalizationArray,
                                           Locale locale) {
        // Any null input, including a translation table that failed to load, leaves every pack
        // untouched.
        if (stickerPackList == null || packNameLocalizationArray == null || locale == null) {
            return;
        }
        AppLogger.debug(TAG, "assignPackNamesForLocale() called with: " +
                "stickerPackList = [" + stickerPackList.size() + "], packNameLocalizationArray = ["
                + packNameLocalizationArray.length + "], locale = [" + locale + "]");

        // For non-Chinese locales the key is the bare language code, so fr_CA and fr_FR both use
        // the fr entry.
        String language = locale.getLanguage();
        AppLogger.debug(TAG, "assignPackNamesForLocale: language = " + language);
        if (Locale.CHINESE.getLanguage().equals(language)) {
            language = adjustForChineseLang(locale);
        }
        for (StickerPack stickerPack : stickerPackList) {
            assignPackName(stickerPack, packNameLocalizationArray, language);
        }
    }

    /**
     * The key must equal the language string exactly, letter case included; a null or empty key,
     * or a missing names map, gives null.
     */
    private String findLocalizedName(PackNameLocalizations packNameLocalisations, String locale) {
        if (locale == null || locale.isEmpty()) {
            return null;
        }
        HashMap<String, String> names = packNameLocalisations.names;
        if (names == null) {
            return null;
        }
        for (String key : names.keySet()) {
            if (locale.equals(key)) {
                return names.get(key);
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose integer identifier equals the pack's, e.g. "7" matches 7, and
     * "07" also parses to 7. A non-numeric identifier such as "abc" is logged and gives null.
     */
    private PackNameLocalizations findLocalizationsByIdentifier(PackNameLocalizations[] packNameLocalizationArray,
                                                                String identifier) {
        AppLogger.ignore(TAG, "findPackNameLocalisationsByPackIdentifier() called" +
                " with: packNameLocalizationArray = [" + packNameLocalizationArray.length + "], identifier = [" + identifier + "]");
        try {
            Integer identifierInt = Integer.valueOf(identifier);
            AppLogger.ignore(TAG, "Parsed Integer identifier is");
            for (PackNameLocalizations packNameLocalizations : packNameLocalizationArray) {
                if (packNameLocalizations.identifier == identifierInt.intValue()) {
                    return packNameLocalizations;
                }
            }
        } catch (NumberFormatException e) {
            AppLogger.warn(TAG, "The string " + identifier + "can't be parsed as Integer");
        }
        return null;
    }

    /**
     * Compares with the two constants by identity, then falls back to country CN or SG in any
     * letter case.
     */
    private boolean isSimplifiedChinese(Locale locale) {
        if (Locale.SIMPLIFIED_CHINESE == locale || Locale.CHINESE == locale) {
            return true;
        }
        String[] simplifiedCountryCodes = {"CN", "SG"};
        String country = locale.getCountry();
        AppLogger.debug(TAG, "isSimplifiedChinese: country is: " + country);
        for (String code : simplifiedCountryCodes) {
            if (code.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares with TRADITIONAL_CHINESE by identity, then country HK or TW, so zh_TW counts as
     * traditional.
     */
    private boolean isTraditionalChinese(Locale locale) {
        if (Locale.TRADITIONAL_CHINESE == locale) {
            return true;
        }
        String[] traditionalCountryCodes = {"HK", "TW"};
        String country = locale.getCountry();
        AppLogger.debug(TAG, "isTraditionalChinese: country is: " + country);
        for (String code : traditionalCountryCodes) {
            if (code.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any failure to open or parse the asset is logged and gives null, which later makes
     * assignPackNamesForLocale return without changes.
     */
    private PackNameLocalizations[] loadTranslations(Context context) {
        PackNameLocalizations[] packNameLocalizationArray = null;
        try (InputStream translationsFile = context.getAssets().open("translations.json")) {
            packNameLocalizationArray = LocalizationsParser.parseLocalizations(translationsFile);
        } catch (Exception e) {
            String message = "translations.json file has some issues: " + e.getMessage();
            AppLogger.warn(TAG, message);
        }
        return packNameLocalizationArray;
    }

    /**
     * The asset is opened and parsed again on every call and the locale is read at call time, so a
     * locale change takes effect on the next call.
     */
    void localise(List<StickerPack> stickerPacks) {
        if (stickerPacks== null) {
            return;
        }
        AppLogger.debug(TAG, "localise() called with " + stickerPacks.size() + " packs");
        long startTimeMs = System.currentTimeMillis();
        PackNameLocalizations[] packNameLocalizationArray = loadTranslations(appContext);

        assignPackNamesForLocale(stickerPacks, packNameLocalizationArray, Locale.getDefault());

        long durationMillisec =
                System.currentTimeMillis() - startTimeMs;
        String name = "Pack names localisation";
        AppLogger.logDuration(TAG, name, durationMillisec);
    }
}
