/*
 * Parcelable holder of a pack identifier and its sticker identifiers, so the pair can travel
 * between Android components.
 */
package app.packs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StickerPack implements Parcelable {
	public String identifier;
	public List<String> stickers;

	public StickerPack() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them, identifier then stickers; changing one
	 * order without the other corrupts unparcelling.
	 */
	protected StickerPack(Parcel in) {
		identifier = in.readString();
		stickers = in.createStringArrayList();
	}

	public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
		@Override
		public StickerPack createFromParcel(Parcel in) {
			return new StickerPack(in);
		}

		@Override
		public StickerPack[] newArray(int size) {
			return new StickerPack[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeStringList(stickers);
	}
}
