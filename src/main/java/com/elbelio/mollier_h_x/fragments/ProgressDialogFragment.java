package com.elbelio.mollier_h_x.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elbelio.mollier_h_x.R;

import timber.log.Timber;

/**
 * Progress dialog shown while the MollierService works.
 * It can be made non-cancelable so the user cannot interact
 * with the app in the meantime.
 */

public class ProgressDialogFragment extends DialogFragment {

    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_CANCELLABLE = "cancellable";

    /**
     * Default constructor
     */
    public ProgressDialogFragment() {
    }

    /**
     * Create an instance of the progress dialog
     *
     * @return instance of ProgressDialogFragment
     */
    public static ProgressDialogFragment newInstance() {
        // Defaults to no message, so the dialog shows the R.string.overlay_loading text, and the
        // user can cancel it.
        return newInstance(null, true);
    }

    /**
     * Create an instance of the progress dialog
     *
     * @param isCancelable whether the dialog can be canceled
     *
     * @return instance of ProgressDialogFragment
     */
    public static ProgressDialogFragment newInstance(boolean isCancelable) {
        return newInstance(null, isCancelable);
    }

    /**
     * Create an instance of the progress dialog
     *
     * @param message to be displayed instead of the default loading message
     * @param isCancelable whether the dialog can be canceled
     *
     * @return instance of ProgressDialogFragment
     */
    public static ProgressDialogFragment newInstance(String message, boolean isCancelable) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();

        final Bundle args = new Bundle();
        // The key is only stored for a non-null message. onCreateDialog falls back to the default
        // text when the key is missing.
        if (message != null) {
            args.putString(EXTRA_MESSAGE, message);
        }
        args.putBoolean(EXTRA_CANCELLABLE, isCancelable);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Safe way of dismissing the dialog
     */
    public static void safeDismiss(FragmentManager fm, String tag) {
        // Throws when no fragment carries the tag (a null result) or when it is of another type.
        // Either case is logged, not rethrown, so calling this twice for one tag is harmless.
        try {
            ((ProgressDialogFragment) fm.findFragmentByTag(tag)).dismiss();
        } catch (Exception e) {
            Timber.w("Error dismissing dialog");
        }
    }

    /**
     * Setup of the dialog: cancelable or not
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance. They are also reapplied when the fragment is
        // recreated, so a non-cancelable dialog stays non-cancelable.
        setCancelable(getArguments().getBoolean(EXTRA_CANCELLABLE));
    }

    /**
     * Spinner dialog with the given message or the default message
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (getArguments() != null && getArguments().containsKey(EXTRA_MESSAGE)) {
            dialog.setMessage(getArguments().getString(EXTRA_MESSAGE));
        } else {
            dialog.setMessage(getString(R.string.overlay_loading));
        }

        return dialog;
    }

}
