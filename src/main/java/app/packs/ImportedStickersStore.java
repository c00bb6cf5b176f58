package app.packs;

import java.util.Collection;
import java.util.List;

/**
 * Per-identifier record of which stickers have already been imported.
 */
public interface ImportedStickersStore {

	/**
	 * Get identifiers of imported stickers for an identifier
	 */
	List<String> getImportedStickers(String identifier);

	/**
	 * Append a list of imported sticker identifiers for an identifier
	 */
	void saveImportedStickers(String identifier, Collection<String> stickers);
}
