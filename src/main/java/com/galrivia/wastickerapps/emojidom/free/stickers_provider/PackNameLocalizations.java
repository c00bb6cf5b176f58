/*
 * Holds a numeric identifier, which stays UNDEFINED (-1) until it is set, and a map from strings
 * to names.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import java.util.HashMap;

class PackNameLocalizations {
	public static final int UNDEFINED = -1;
	int identifier = UNDEFINED;
	HashMap<String, String> names = new HashMap<>();
}
