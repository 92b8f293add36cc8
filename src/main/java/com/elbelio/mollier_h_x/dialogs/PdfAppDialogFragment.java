package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;

/**
 * Shown when no installed app can display the exported PDF.
 */
public class PdfAppDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_pdf_app_title)
                .setMessage(R.string.dialog_pdf_app_message)
                .setPositiveButton(R.string.button_title_ok, null)
                .create();
    }
}
