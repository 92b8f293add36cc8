package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;

/**
 * Shown on login when the registration has not been confirmed by e-mail yet.
 */
public class LoginConfirmRegistrationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_login_confirm_registration_title)
                .setMessage(R.string.dialog_login_confirm_registration_message)
                .setPositiveButton(R.string.button_title_ok, null)
                .create();
    }
}
