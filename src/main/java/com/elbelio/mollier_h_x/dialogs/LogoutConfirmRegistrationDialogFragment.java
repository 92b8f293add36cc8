package com.elbelio.mollier_h_x.dialogs;

import com.elbelio.mollier_h_x.R;

/**
 * Asks before logging out a user whose registration is not confirmed yet. OK logs out.
 */
public class LogoutConfirmRegistrationDialogFragment extends LogoutDialogFragment {

    @Override
    int getTitle() {
        return R.string.dialog_logout_confirm_registration_title;
    }

    @Override
    int getMessage() {
        return R.string.dialog_logout_confirm_registration_message;
    }
}
