package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.MainActivity;

/**
 * Shown when an unregistered user wants more than 3 diagrams. OK opens the user settings.
 */
public class RegisterForMoreDiagramsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_register_for_more_diagrams_title)
                .setMessage(R.string.dialog_register_for_more_diagrams_message)
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the diagram list shows this dialog, and its host is MainActivity.
                        ((MainActivity) getActivity()).openUserSettings();
                    }
                })
                .setNegativeButton(R.string.button_title_cancel, null)
                .create();
    }
}
