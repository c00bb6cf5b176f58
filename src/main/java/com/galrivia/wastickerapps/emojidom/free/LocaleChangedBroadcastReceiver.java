/*
 * Reacts to the system locale-change broadcast by setting
 * WastickerApplication.forcePackNameLocalisation to true and, on Oreo or later, calling
 * NotificationChannelSetup.createChannels again with the receiver's context.
 */
package com.galrivia.wastickerapps.emojidom.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;
import com.galrivia.wastickerapps.emojidom.free.utils.NotificationChannelSetup;

public class LocaleChangedBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = LocaleChangedBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or any other action is ignored, so the flag is left as it was.
		if (intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
			AppLogger.debug(TAG,"onReceive() called with ACTION_LOCALE_CHANGED");
			// set pack names to localized versions
			AppLogger.debug(TAG, "WastickerApplication.forcePackNameLocalisation set to true");
			WastickerApplication.forcePackNameLocalisation = true;

			// Channels are only created from Oreo on; WastickerApplication.onCreate makes the same
			// call at startup.
			if (AppUtils.isAndroidOreoOrLater()) {
				NotificationChannelSetup.createChannels(context);
			}
		}
	}
}
