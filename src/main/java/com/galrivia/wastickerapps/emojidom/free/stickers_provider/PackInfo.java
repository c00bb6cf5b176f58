/*
 * Mutable holder for one imported pack: its identifier, name, origin pack identifier, icon and
 * selected sticker file names.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import java.util.ArrayList;
import java.util.List;

public class PackInfo {
    public String identifier;
    public String name;
    public String originIdentifier;
    public List<String> fileNames = new ArrayList<>();
    public String iconName;
}
