package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;

/**
 * Shows a hint for the user with an OK button.
 */
public class HintDialogFragment extends DialogFragment {

    private static final String EXTRA_MESSAGE = "message";

    private String mMessage;

    public static HintDialogFragment create(String message) {
        HintDialogFragment hintDialogFragment = new HintDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        hintDialogFragment.setArguments(args);
        return hintDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessage = getArguments().getString(EXTRA_MESSAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_hint_title)
                .setMessage(mMessage)
                .setPositiveButton(R.string.button_title_ok, null)
                .create();
    }
}
