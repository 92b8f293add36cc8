package com.elbelio.mollier_h_x.dialogs;

import com.elbelio.mollier_h_x.R;

/**
 * Shows a hint for the user with an OK button, laid out like the error dialog.
 */
public class HintDialogFragment extends ErrorDialogFragment {

    public static HintDialogFragment create(String message) {
        return withMessage(new HintDialogFragment(), message);
    }

    @Override
    int getTitle() {
        return R.string.dialog_hint_title;
    }
}
