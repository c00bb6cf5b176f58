import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.ui.earn_coins.EarnCoinsActivity;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScratchR2Test {
    @Test
    public void rationaleGrantTurnsReminderOn() {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesStore prefs = ((WastickerApplication) app).getSettings();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        prefs.setCoinsNotificationEnabled(false);
        EarnCoinsActivity activity = Robolectric.buildActivity(EarnCoinsActivity.class).setup().get();
        TextView sw = activity.findViewById(R.id.coinsReminderSwitcher);
        Spanned t = (Spanned) sw.getText();
        t.getSpans(0, t.length(), ClickableSpan.class)[0].onClick(sw);
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("notifications_permission_dialog_tag");
        AlertDialog d = (AlertDialog) f.getDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(req);
        System.out.println("SCRATCH requested " + java.util.Arrays.toString(req.requestedPermissions) + " rc=" + req.requestCode
            + " fragmentGone=" + (activity.getSupportFragmentManager().findFragmentByTag("notifications_permission_dialog_tag") == null));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        System.out.println("SCRATCH reminderEnabled=" + prefs.isCoinsNotificationEnabled() + " label=" + sw.getText());
    }
}
