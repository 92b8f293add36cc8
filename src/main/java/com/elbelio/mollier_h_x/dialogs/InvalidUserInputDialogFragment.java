package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;

/**
 * Tells the user that an entry is not valid. If finishActivityOnDismiss is set while the dialog
 * is open, the activity finishes once the dialog is dismissed.
 */
public class InvalidUserInputDialogFragment extends DialogFragment {

    private static final String EXTRA_MESSAGE = "message";

    public boolean finishActivityOnDismiss;

    private String mMessage;

    public static InvalidUserInputDialogFragment create(String message) {
        InvalidUserInputDialogFragment invalidUserInputDialogFragment = new InvalidUserInputDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        invalidUserInputDialogFragment.setArguments(args);
        return invalidUserInputDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessage = getArguments().getString(EXTRA_MESSAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_invalid_user_input_title)
                .setMessage(mMessage)
                .setPositiveButton(R.string.button_title_ok, null)
                .create();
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
