// Stand-in for the unknown outside class d7.h_2, of which the app calls only E(Context): the id of
// this device, here the Settings.Secure ANDROID_ID (null when the device has none).
package d7;

import android.content.Context;
import android.provider.Settings;

public class h_2 {
    public static String E(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
