/*
 * Reads a JSON array from the given stream with Gson and returns it as PackNameLocalizations
 * objects; closing the reader on return or error also closes the stream.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class LocalizationsParser {
    static PackNameLocalizations[] parseLocalizations(InputStream inputStream) throws IOException {
        try (JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream))) {
            Gson converter = new Gson();
            return converter.fromJson(jsonReader, PackNameLocalizations[].class);
        }
    }
}
