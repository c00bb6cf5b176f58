/*
 * Loads, replaces and appends to the stored list of PackInfo, using PacksDataStorage for the raw
 * text and PacksConverter for the JSON. All three operations hold one private lock per instance,
 * so reads and writes through the same manager never interleave. addPack keeps the lock across its
 * read and its save, so two concurrent adds cannot both read the old list and lose one of the
 * packs.
 */
package app.packs;

import com.galrivia.wastickerapps.emojidom.free.stickers_provider.PackInfo;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PacksManager {

	public static final String TAG = PacksManager.class.getSimpleName();

	private final Object lock = new Object();

	private final PacksDataStorage storage;

	private final PacksConverter converter;

	public PacksManager(PacksDataStorage storage, PacksConverter converter) {
		this.storage = storage;
		this.converter = converter;
	}

	/**
	 * Add a pack to existing packs and save the full list of packs
	 */
	public boolean addPack(PackInfo pack) {
		AppLogger.debug(TAG, "addPack() called");

		List<PackInfo> stickerPacks;
		final boolean saved;

		// getPacks and savePacks lock the same object again; Java monitors are reentrant, so this
		// nesting does not block.
		synchronized (lock) {
			stickerPacks = getPacks();

			// getPacks returns null when the stored JSON fails to parse, and then the stored packs
			// are replaced by a list holding only the new pack.
			if (stickerPacks == null) {
				stickerPacks = new ArrayList<>();
			}

			stickerPacks.add(pack);

			saved = savePacks(stickerPacks);
		}

		AppLogger.debug(TAG, "addPack() returned: " + saved);
		return saved;
	}

	/**
	 * Get the list of stored packs
	 */
	public List<PackInfo> getPacks() {
		AppLogger.debug(TAG, "getPacks() called");
		final long start = System.currentTimeMillis();

		List<PackInfo> stickerPacks = new ArrayList<>();

		synchronized (lock) {
			final String data = storage.getPacksData();

			// Null or empty stored text yields an empty list, while malformed JSON yields null
			// from parsePacks.
			if (StringUtils.isNotEmpty(data)) {
				stickerPacks = converter.parsePacks(data);
			}

		}

		AppLogger.logDuration(TAG, "getPacks()", System.currentTimeMillis() - start);
		return stickerPacks;
	}

	/**
	 * Save a new sticker packs data
	 */
	public boolean savePacks(List<PackInfo> stickerPacks) {
		AppLogger.debug(TAG, "savePacks() called");
		final long start = System.currentTimeMillis();
		final long startConvert = System.currentTimeMillis();

		boolean result;

		synchronized (lock) {
			final String convertedPacks = converter.toJson(stickerPacks);

			AppLogger.logDuration(TAG, "Converting PacksDataStruct into JSON",
					System.currentTimeMillis() - startConvert);

			result = storage.updatePacksData(convertedPacks);
		}

		AppLogger.logDuration(TAG, "Saving packs data to storage",
				System.currentTimeMillis() - start);

		return result;
	}
}
