/*
 * Converts between JSON text and lists of PackInfo with one Gson instance, and reports malformed
 * input by returning null instead of throwing.
 */
package app.packs;

import com.galrivia.wastickerapps.emojidom.free.stickers_provider.PackInfo;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PacksConverter {

	private final Gson gson;
	public static final String TAG = PacksConverter.class.getSimpleName();

	public PacksConverter() {
		this.gson = new Gson();
	}

	/**
	 * Convert a JSON obj into sticker packs
	 *
	 * @return packs or NULL
	 */
	public List<PackInfo> parsePacks(String json) {
		if (json == null) {
			return null;
		}

		List<PackInfo> data = null;
		final long start = System.currentTimeMillis();

		// A JsonSyntaxException is logged and swallowed, leaving data null, so callers get null
		// both for null input and for malformed JSON.
		try {
			data = gson.fromJson(json, new TypeToken<List<PackInfo>>() {}.getType());

		} catch (JsonSyntaxException e) {
			AppLogger.error(TAG, "jsonToPacksDataStruct: Failed to parse json to PacksDataStruct " + e.getMessage());
		}

		AppLogger.logDuration(TAG, "Parsing json to packs data struct", System.currentTimeMillis() - start);
		return data;
	}

	/**
	 * Convert an obj into a json
	 */
	public String toJson(Object obj) {
		// Null yields null rather than Gson's text for null, and PacksDataStorage.updatePacksData
		// rejects that null, returning false.
		if (obj == null) {
			return null;
		}

		return gson.toJson(obj);
	}
}
