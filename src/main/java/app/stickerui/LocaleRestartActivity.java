package app.stickerui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.ui.EntryActivity;

/**
 * Base screen that starts the app again from EntryActivity, so that pack names are loaded in the
 * new language, when the device locale changed (LocaleChangedBroadcastReceiver sets
 * WastickerApplication.forcePackNameLocalisation; the next pack load clears it).
 */
public class LocaleRestartActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        if (WastickerApplication.forcePackNameLocalisation) {
            restartForLocalisation();
        }
    }

    protected void restartForLocalisation() {
        Intent intent = new Intent(this, EntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
