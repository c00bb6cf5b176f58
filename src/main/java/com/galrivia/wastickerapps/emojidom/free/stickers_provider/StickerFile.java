/*
 * Holds one sticker's asset file name, its emoji list and its byte size, and moves them through a
 * Parcel; the size stays 0 until setSize is called.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StickerFile implements Parcelable {

    /**
     * Reads in the order writeToParcel writes: name, emoji list, size; changing one side alone
     * mixes up the fields.
     */
    protected StickerFile(Parcel in) {
        fileName = in.readString();
        emojis = in.createStringArrayList();
        size = in.readLong();
    }

    public static final Creator<StickerFile> CREATOR = new Creator<StickerFile>() {
        @Override
        public StickerFile createFromParcel(Parcel in) {
            return new StickerFile(in);
        }

        @Override
        public StickerFile[] newArray(int size) {
            return new StickerFile[size];
        }
    };

    public String fileName;
    List<String> emojis;
    long size;

    /**
     * Leaves size at 0; the loader sets it after reading the asset bytes.
     */
    StickerFile(String fileName, List<String> emojis) {
        this.fileName = fileName;
        this.emojis = emojis;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }
}
