package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.ui.earn_coins.EarnCoinsActivity;

/**
 * Tells why the coin reminder needs the notification permission; its positive button asks for it
 * through the Earn coins screen, which turns the reminder on once it is granted.
 */
public class PermissionRationaleDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.notifications_permission_rationale)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> ((EarnCoinsActivity) requireActivity()).requestNotificationPermission())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
