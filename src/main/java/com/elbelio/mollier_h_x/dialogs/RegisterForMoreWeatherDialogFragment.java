package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;

/**
 * Shown when an unregistered user picks weather data other than the default station. OK hands
 * over to the host activity, which opens the registration.
 */
public class RegisterForMoreWeatherDialogFragment extends DialogFragment {

    /**
     * Implemented by the host activity, which receives the dialog on OK.
     */
    public interface RegisterForMoreWeatherDialogListener {
        void onDialogRegisterForMoreWeatherPositiveClick(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_register_for_more_weather_title)
                .setMessage(R.string.dialog_register_for_more_weather_message)
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((RegisterForMoreWeatherDialogListener) getActivity()).onDialogRegisterForMoreWeatherPositiveClick(RegisterForMoreWeatherDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.button_title_cancel, null)
                .create();
    }
}
