/*
 * Carries one sticker pack's metadata, its sticker files and its in-app purchase settings, and
 * moves them through a Parcel. The loader builds it from one provider row through the constructor
 * and setters, then attaches stickers with setStickers; the localizer may replace name afterwards.
 * totalSize is a stored sum set only by setStickers or the Parcel constructor, so it reflects
 * sticker sizes at that moment.
 */
package com.galrivia.wastickerapps.emojidom.free.stickers_provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StickerPack implements Parcelable {

    public String identifier;
    /**
     * Not final, so the localizer can put a translated name here.
     */
    public String name;
    public String publisher;
    public String trayImage;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    final String licenseAgreementWebsite;
    final String imageDataVersion;
    final boolean whatsappWillNotCacheStickers;
    public final boolean animatedStickerPack;
    public String description;

    String iosAppLink;
    private List<StickerFile> stickers;
    private long totalSize;
    String androidPlayStoreLink;

    private boolean whitelisted;
    private boolean iap;
    /**
     * Starts as an empty string; only setIapSku or the Parcel constructor change it.
     */
    private String iapSku = "";
    private int coins;

    /**
     * Reads the 19 values in exactly the order writeToParcel writes them, with each boolean as one
     * byte where any non-zero byte is true; a new field must go at the same spot on both sides.
     */
    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImage = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        iosAppLink = in.readString();
        stickers = in.createTypedArrayList(StickerFile.CREATOR);
        totalSize = in.readLong();
        androidPlayStoreLink = in.readString();
        whitelisted = in.readByte() != 0;
        iap = in.readByte() != 0;
        iapSku = in.readString();
        coins = in.readInt();
        imageDataVersion = in.readString();
        whatsappWillNotCacheStickers = in.readByte() != 0;
        animatedStickerPack = in.readByte() != 0;
    }

    /**
     * Leaves the sticker list, links, purchase fields and whitelist flag at their defaults; the
     * loader fills them through setters.
     */
    StickerPack(String identifier, String name, String publisher,
                String trayImage, String publisherEmail,
                String publisherWebsite, String privacyPolicyWebsite,
                String licenseAgreementWebsite, String imageDataVersion,
                boolean whatsappWillNotCacheStickers,
                boolean animatedStickerPack) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImage = trayImage;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.whatsappWillNotCacheStickers = whatsappWillNotCacheStickers;
        this.animatedStickerPack = animatedStickerPack;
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

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    /**
     * Setting a SKU also marks the pack as a purchase; no setter turns iap back to false.
     */
    void setIapSku(String iapSku) {
        this.iap = true;
        this.iapSku = iapSku;
    }

    public void setIosAppLink(String iosAppLink) {
        this.iosAppLink = iosAppLink;
    }


    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    /**
     * True only after setIapSku, or when read from a Parcel with a non-zero iap byte.
     */
    public boolean isIap() {
        return iap;
    }

    public int getCoins() {
        return coins;
    }

    public String getIapSku() {
        return iapSku;
    }

    /**
     * Recomputes totalSize as the sum of each sticker's size, e.g. sizes 1200 and 3400 give 4600.
     * Sizes must be set before this call, since later setSize calls do not change the total; a
     * null list throws NullPointerException.
     */
    public void setStickers(List<StickerFile> stickers) {
        this.stickers = stickers;
        this.totalSize = 0;
        for (StickerFile sticker : stickers) {
            this.totalSize += sticker.size;
        }
    }

    /**
     * Returns the value stored at the last setStickers call or read from the Parcel, not a live
     * sum.
     */
    public long getTotalSize() {
        return totalSize;
    }

    public List<StickerFile> getStickers() {
        return stickers;
    }

    public boolean isWhitelisted() {
        return whitelisted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImage);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(iosAppLink);
        dest.writeTypedList(stickers);
        dest.writeLong(totalSize);
        dest.writeString(androidPlayStoreLink);
        dest.writeByte((byte) (whitelisted ? 1 : 0));
        dest.writeByte((byte) (iap ? 1 : 0));
        dest.writeString(iapSku);
        dest.writeInt(coins);
        dest.writeString(imageDataVersion);
        dest.writeByte((byte) (whatsappWillNotCacheStickers ? 1 : 0));
        dest.writeByte((byte) (animatedStickerPack ? 1 : 0));
    }
}
