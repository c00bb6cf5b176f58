package dialogs;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galrivia.wastickerapps.emojidom.free.R;

/**
 * Tells why the coin reminder needs the notification permission; its positive button asks for it.
 * Once granted, the next tap on the reminder switch turns the reminder on.
 */
public class PermissionRationaleDialog extends DialogFragment {

    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> { });

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.notifications_permission_rationale)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
