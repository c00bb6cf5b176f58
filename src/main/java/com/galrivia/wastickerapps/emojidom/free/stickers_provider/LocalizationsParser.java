package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import com.google.gson.stream.JsonReader;

import i8.e_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses translations.json, a top-level JSON array, into PackNameLocalizations. Closing the reader
 * also closes the given stream. InputStreamReader uses the platform default charset, which is
 * UTF-8 on Android.
 */
class LocalizationsParser {
    static PackNameLocalizations[] parseLocalizations(InputStream inputStream) throws IOException {
        try (JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream))) {
            e_2 converter = new e_2();
            return (PackNameLocalizations[]) converter.g(jsonReader, PackNameLocalizations[].class);
        }
    }
}
