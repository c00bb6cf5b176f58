// Stand-in for the sticker whitelist-check provider that WhatsApp (com.whatsapp, com.whatsapp.w4b)
// publishes as <package>.provider.sticker_whitelist_check; WhatsApp itself cannot run here.
// A test or run registers it under that authority and marks packs as added by inserting
// {authority, identifier}; is_whitelisted?authority=..&identifier=.. answers column "result" 1 or 0.
package com.whatsapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StickerWhitelistProvider extends ContentProvider {

    private final Set<String> addedPacks = Collections.synchronizedSet(new HashSet<>());

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"is_whitelisted".equals(uri.getLastPathSegment())) {
            return null;
        }
        boolean added = addedPacks.contains(key(uri.getQueryParameter("authority"), uri.getQueryParameter("identifier")));
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        cursor.addRow(new Object[]{added ? 1 : 0});
        return cursor;
    }

    /** Marks the pack {@code identifier} of the sticker provider {@code authority} as added. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        addedPacks.add(key(values.getAsString("authority"), values.getAsString("identifier")));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String key(String authority, String identifier) {
        return authority + "/" + identifier;
    }
}
