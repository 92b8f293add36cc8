package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.UserSettingsFragment;

/**
 * Asks before logging out. OK logs out.
 */
public class LogoutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setMessage(getMessage())
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings fragment is found by its tag. If it is not shown, OK does
                        // nothing.
                        UserSettingsFragment userSettingsFragment = (UserSettingsFragment) getFragmentManager().findFragmentByTag("userSettingsFragment");
                        if (userSettingsFragment != null) {
                            userSettingsFragment.logoutUser();
                        }
                    }
                })
                .setNegativeButton(R.string.button_title_cancel, null)
                .create();
    }

    int getTitle() {
        return R.string.dialog_logout_title;
    }

    int getMessage() {
        return R.string.dialog_logout_message;
    }
}
