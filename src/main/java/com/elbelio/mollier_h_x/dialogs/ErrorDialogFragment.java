package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;

/**
 * Shows an error message with an OK button.
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String EXTRA_MESSAGE = "message";

    private String mMessage;

    public static ErrorDialogFragment create(String message) {
        return withMessage(new ErrorDialogFragment(), message);
    }

    static <T extends ErrorDialogFragment> T withMessage(T dialogFragment, String message) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    int getTitle() {
        return R.string.error_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessage = getArguments().getString(EXTRA_MESSAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setMessage(mMessage)
                .setPositiveButton(R.string.button_title_ok, null)
                .create();
    }
}
