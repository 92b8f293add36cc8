package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.MainActivity;

public class ConfirmRegistrationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.user_configuration_did_register_message)
                .setTitle(R.string.user_configuration_did_register_title);

        // Not cancelable, so the dialog closes only through OK and the back-stack pop always runs
        // when it applies. A DialogFragment sets this on its dialog itself.
        builder.setCancelable(false);
        setCancelable(false);

        builder.setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The back stack is popped only when the host is MainActivity. Otherwise OK just
                // closes the dialog.
                if (getActivity() instanceof MainActivity) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        return builder.create();
    }
}
