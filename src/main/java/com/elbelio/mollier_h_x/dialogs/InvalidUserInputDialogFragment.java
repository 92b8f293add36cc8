package com.elbelio.mollier_h_x.dialogs;

import android.content.DialogInterface;

import com.elbelio.mollier_h_x.R;

/**
 * Tells the user that an entry is not valid. If finishActivityOnDismiss is set while the dialog
 * is open, the activity finishes once the dialog is dismissed.
 */
public class InvalidUserInputDialogFragment extends ErrorDialogFragment {

    public boolean finishActivityOnDismiss;

    public static InvalidUserInputDialogFragment create(String message) {
        return withMessage(new InvalidUserInputDialogFragment(), message);
    }

    @Override
    int getTitle() {
        return R.string.dialog_invalid_user_input_title;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Set by AirTransitionActivity when a save arrives while this dialog is open.
        if (finishActivityOnDismiss && getActivity() != null) {
            getActivity().finish();
        }
    }
}
