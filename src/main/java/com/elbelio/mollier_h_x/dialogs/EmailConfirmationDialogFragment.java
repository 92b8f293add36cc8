package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;

/**
 * Asks the user to type the e-mail address again before the registration starts. The host
 * activity compares the entry (R.id.dialog_email) with the address from the form.
 */
public class EmailConfirmationDialogFragment extends DialogFragment {

    /**
     * Implemented by the host activity, which receives the dialog on OK.
     */
    public interface EmailConfirmationDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field starts empty: the address has to be typed a second time.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_email_confirmation, null);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_email_confirmation_title)
                .setMessage(R.string.dialog_email_confirmation_message)
                .setView(view)
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called before the dialog is dismissed, so the host can still read the
                        // field through getDialog().
                        ((EmailConfirmationDialogListener) getActivity()).onDialogPositiveClick(EmailConfirmationDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.button_title_cancel, null)
                .create();
    }
}
