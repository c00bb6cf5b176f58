/*
 * Keeps a list of imported sticker identifiers for each pack identifier in SharedPreferences,
 * storing each list as a JSON array string keyed by the pack identifier. Saving reads the current
 * list, appends only identifiers not yet present and writes the merged list back, so a stored list
 * only grows and holds no duplicates.
 */
package app.packs;

import android.content.SharedPreferences;

import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImportedStickersPrefs implements ImportedStickersStore {

	private static final String TAG = ImportedStickersPrefs.class.getSimpleName();

	/**
	 * Deserialising into an ArrayList gives a mutable list, which saveImportedStickers appends to
	 * directly.
	 */
	private Type listType = new TypeToken<ArrayList<String>>() {}.getType();

	private final SharedPreferences preferences;

	private final Gson gson;

	public ImportedStickersPrefs(SharedPreferences preferences) {
		this.preferences = preferences;
		gson = new Gson();
	}

	/**
	 * Get identifiers of imported stickers for an identifier
	 */
	@Override
	public List<String> getImportedStickers(String identifier) {
		final long start = System.currentTimeMillis();
		List<String> identifiers = null;

		final String json = preferences.getString(identifier, "");

		// An empty identifier skips parsing, and a null parse result is turned into a fresh empty
		// list below.
		if (!StringUtils.isEmpty(identifier)) {
			identifiers = gson.fromJson(json, listType);
		}

		AppLogger.logDuration(TAG, "Getting imported stickers for pack " + identifier,
				System.currentTimeMillis() - start);

		if (identifiers == null) {
			return new ArrayList<>();
		}

		return identifiers;
	}

	/**
	 * Append a list of imported sticker identifiers for an identifier
	 */
	@Override
	public void saveImportedStickers(String identifier, Collection<String> importedStickers) {
		final long start = System.currentTimeMillis();

		if (identifier == null || importedStickers == null) {
			return;
		}

		final List<String> identifiers = getImportedStickers(identifier);

		// Stored order comes first, then new order: stored [a, b] plus [b, c] becomes [a, b, c].
		for (String sticker : importedStickers) {
			if (!identifiers.contains(sticker)) {
				identifiers.add(sticker);
			}
		}

		String value = gson.toJson(identifiers);

		AppLogger.logDuration(TAG, "Saving imported stickers for pack " + identifier,
				System.currentTimeMillis() - start);

		// apply() updates the in-memory preferences at once but writes to disk asynchronously.
		preferences
				.edit()
				.putString(identifier, value)
				.apply();
	}
}
