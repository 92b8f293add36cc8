package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.findAll;
import static com.elbelio.mollier_h_x.services.ServiceHost.dialog;
import static com.elbelio.mollier_h_x.services.ServiceHost.runNextService;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elbelio.mollier_h_x.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/**
 * Test side only: finds the user settings form's fields and buttons as a user sees them (fields in
 * their order, buttons by their label) and fills them in.
 */
public final class UserSettingsForm {

    public static final int EMAIL = 0, PASSWORD = 1, FIRSTNAME = 2, LASTNAME = 3, CITY = 7;

    /** Opens the user settings screen and waits until it has read the stored user. */
    public static UserSettingsActivity openSettings() {
        return openSettings(Robolectric.buildActivity(UserSettingsActivity.class));
    }

    public static UserSettingsActivity openSettings(ActivityController<UserSettingsActivity> controller) {
        UserSettingsActivity activity = controller.setup().get();
        waitFor(() -> formShown(activity));
        return activity;
    }

    /** The form shows its buttons once it has read the stored user: register or logout is then hidden. */
    public static boolean formShown(FragmentActivity activity) {
        return button(activity, R.string.user_configuration_button_register).getVisibility() == View.GONE
                || button(activity, R.string.user_configuration_button_logout).getVisibility() == View.GONE;
    }

    /** Types the credentials, clicks login and runs the service; returns the service's intent. */
    public static Intent login(FragmentActivity activity, String email, String password) {
        type(activity, EMAIL, email);
        type(activity, PASSWORD, password);
        button(activity, R.string.user_configuration_button_login).performClick();
        assertNotNull(dialog(activity, "loading"));
        Intent intent = runNextService();
        assertNull("the loader stays", dialog(activity, "loading"));
        return intent;
    }

    /** The form of the user settings, or null while it is not shown. */
    public static View form(FragmentActivity activity) {
        Fragment form = activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment");
        return form == null ? null : form.getView();
    }

    /** The form's fields in their order on screen: e-mail, password, first and last name, company, address, zip, city. */
    public static EditText field(FragmentActivity activity, int index) {
        return findAll(form(activity), EditText.class).get(index);
    }

    public static void type(FragmentActivity activity, int index, String text) {
        field(activity, index).setText(text);
    }

    public static Button button(FragmentActivity activity, int label) {
        for (Button view : findAll(form(activity), Button.class)) {
            if (view.getText().toString().equals(activity.getString(label))) {
                return view;
            }
        }
        throw new AssertionError("no button " + activity.getString(label));
    }
}
