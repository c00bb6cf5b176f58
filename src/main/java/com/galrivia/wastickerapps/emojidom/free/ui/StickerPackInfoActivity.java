/*
 * Shows a pack's tray icon and its optional website and privacy-policy links, all taken from
 * string extras of the launching intent. The icon is read through the content resolver and drawn
 * at the size of a bundled e-mail icon. Each link opens its value with an ACTION_VIEW intent, and
 * a link whose value is null or empty is hidden.
 */
package com.galrivia.wastickerapps.emojidom.free.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.stickerui.LocaleRestartActivity;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;

import java.io.IOException;
import java.io.InputStream;

public class StickerPackInfoActivity extends LocaleRestartActivity {

    /**
     * Uses the Context method on API 21 and above and the Resources method below that.
     */
    private Drawable getDrawableCompat(int drawableId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getDrawable(drawableId) :
                getResources().getDrawable(drawableId);
    }

    private void onWebsiteClicked(String website, View v) {
        openUri(website);
    }

    private void onPrivacyPolicyClicked(String privacyPolicyWebsite, View v) {
        openUri(privacyPolicyWebsite);
    }

    /**
     * The string is handed to Uri.parse as given, and the system picks the app that handles
     * ACTION_VIEW for the resulting URI.
     */
    private void openUri(String uri) {
        Uri parsedUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_info);

        String trayIconUri = getIntent().getStringExtra("sticker_pack_tray_icon");
        String website = getIntent().getStringExtra("sticker_pack_website");
        String privacyPolicyWebsite = getIntent().getStringExtra("sticker_pack_privacy_policy");

        final TextView trayImageTextView = findViewById(R.id.tray_icon);
        try {
            // The tray icon extra is read as a URI through the content resolver. Only IOException
            // is handled here: the icon is then left out and the URI is logged.
            InputStream trayIconInputStream = getContentResolver().openInputStream(Uri.parse(trayIconUri));
            final Drawable trayDrawable = new BitmapDrawable(getResources(), trayIconInputStream);
            trayIconInputStream.close();
            Drawable emailIcon = getDrawableCompat(R.drawable.sticker_3rdparty_email);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // the e-mail icon's intrinsic size, whatever the tray image's pixel size is.
            trayDrawable.setBounds(new Rect(0, 0, emailIcon.getIntrinsicWidth(), emailIcon.getIntrinsicHeight()));
            trayImageTextView.setCompoundDrawables(trayDrawable, null, null, null);
        } catch (IOException e) {
            AppLogger.error("StickerPackInfoActivity", "could not find the uri for the tray image:" + trayIconUri);
        }

        final TextView visitWebPageView = findViewById(R.id.view_webpage);
        // TextUtils.isEmpty treats null as empty, so a missing extra hides the link too.
        if (TextUtils.isEmpty(website)) {
            visitWebPageView.setVisibility(View.GONE);
        } else {
            visitWebPageView.setOnClickListener(v -> onWebsiteClicked(website, v));
        }

        // the e-mail link is hidden whatever the e-mail value is
        final TextView sendEmailView = findViewById(R.id.send_email);
        sendEmailView.setVisibility(View.GONE);

        final TextView privacyPolicyView = findViewById(R.id.privacy_policy);
        if (TextUtils.isEmpty(privacyPolicyWebsite)) {
            privacyPolicyView.setVisibility(View.GONE);
        } else {
            privacyPolicyView.setOnClickListener(v -> onPrivacyPolicyClicked(privacyPolicyWebsite, v));
        }
    }
}
