/*
 * Tablet-landscape tests of the user settings panel that MainActivity shows in its tablet frame,
 * driving registration and login through the panel's own form. Each test starts MainActivity with
 * MainActivityTabletTest.start, which records the controller in the shared list so tearDown can
 * take every activity down; the ServiceHost made before each test is stopped there as well. After
 * a button press the app only asks for a MollierService job, so the test runs that job itself with
 * runService and then waits for dialogs, looked up by fragment tag, to appear or disappear.
 * openUserSettings, fields and click are the shared steps.
 */
package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.clickMenu;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.findAll;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.findText;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.start;
import static com.elbelio.mollier_h_x.services.ServiceHost.clickButton;
import static com.elbelio.mollier_h_x.services.ServiceHost.dialog;
import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static com.elbelio.mollier_h_x.services.ServiceHost.runService;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.UserSettingsFragment;
import com.elbelio.mollier_h_x.services.MollierService;
import com.elbelio.mollier_h_x.services.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The user settings panel on a tablet gets the webservice's answers as UserSettingsActivity does.
 * The test plays Android's part: it runs MollierService on what the app started, against the
 * webservice stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class MainActivityTabletAccountTest {

    /**
     * Filled by start, one entry per MainActivity a test builds, so tearDown can destroy each of
     * them.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    /**
     * A new host for every test; the service jobs run by runService talk to it, and tearDown stops
     * it.
     */
    private ServiceHost host;

    @Before
    public void startWebservice() throws Exception {
        host = new ServiceHost();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : controllers) {
            // Walks each activity back through pause, stop and destroy, the order Android uses,
            // before the host is stopped.
            controller.pause().stop().destroy();
        }
        host.stop();
    }

    private static UserSettingsFragment openUserSettings(MainActivity activity) {
        clickMenu(activity, R.id.action_user_settings);
        // The fragment arrives through a fragment transaction, so the test waits until it is both
        // found by its tag and visible; the tag is looked up twice because the first lookup may
        // still return null.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment").isVisible());
        // Safe to cast: the wait above only ends once this tag names a visible fragment.
        return (UserSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment");
    }

    /**
     * The form's fields in their order: e-mail, password, first name, last name, ...
     */
    private static List<EditText> fields(Fragment fragment) {
        // Looked up again from the fragment's current view on each call, so it reflects the views
        // the fragment shows now, including after a login refills the form.
        return findAll(fragment.getView(), EditText.class);
    }

    private static void click(Fragment fragment, int text) {
        View button = findText(fragment.getView(), fragment.getString(text));
        // Fails here when the button is hidden by the account state, for example register after a
        // login, since performClick would still run on a hidden view.
        assertTrue(button.isShown());
        button.performClick();
        // Runs the main-thread work the click posted, so the dialogs it opens exist when the test
        // looks for them.
        idle();
    }

    @Test
    public void registrationAnswerShowsTheConfirmationWhoseOkClosesThePanel() {
        MainActivity activity = start(controllers);
        UserSettingsFragment settings = openUserSettings(activity);
        List<EditText> fields = fields(settings);
        // Positions 0 to 3 are e-mail, password, first name and last name, the four fields a
        // registration needs.
        fields.get(0).setText("erika@example.org");
        fields.get(1).setText("geheim");
        fields.get(2).setText("Erika");
        fields.get(3).setText("Mustermann");
        click(settings, R.string.user_configuration_button_register);

        // The e-mail confirmation dialog calls back into MainActivity, which hands it to the panel.
        EditText again = dialog(activity, "dialog_registration").getDialog().findViewById(R.id.dialog_email);
        // The second e-mail must equal the first one, otherwise the registration stops before any
        // service job starts.
        again.setText("erika@example.org");
        clickButton(dialog(activity, "dialog_registration"), DialogInterface.BUTTON_POSITIVE);
        // The loading dialog is up while the register job waits; it has not run yet, because here
        // only the test runs service jobs.
        assertTrue(dialog(activity, "loading") != null);

        // Runs the register job the app asked for against the host; its answer is what
        // MainActivity hands on to the panel.
        runService(MollierService.INTENT_DO_REGISTER);
        waitFor(() -> dialog(activity, "dialog_confirm_registration") != null);
        // The confirmation arriving and the loading dialog going away are checked separately; the
        // panel still being visible shows that the answer alone does not close it.
        waitFor(() -> dialog(activity, "loading") == null);
        assertTrue(settings.isVisible());

        clickButton(dialog(activity, "dialog_confirm_registration"), DialogInterface.BUTTON_POSITIVE);
        // OK on the confirmation removes the settings fragment and leaves the tablet frame empty.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment") == null);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.tabletFrame));
    }

    @Test
    public void loginAnswersReachThePanel() throws Exception {
        // Someone who registered on another device and followed the e-mail's link.
        host.registerUser("erika@example.org", "geheim", true);

        MainActivity activity = start(controllers);
        UserSettingsFragment settings = openUserSettings(activity);
        // The first login uses a wrong password so the error path runs before the good one.
        fields(settings).get(0).setText("erika@example.org");
        fields(settings).get(1).setText("falsch");
        click(settings, R.string.user_configuration_button_login);
        runService(MollierService.INTENT_DO_LOGIN);
        // Waits for both, since the error dialog and the end of the loading dialog may reach the
        // main thread in either order.
        waitFor(() -> dialog(activity, "dialog_error_login") != null && dialog(activity, "loading") == null);
        clickButton(dialog(activity, "dialog_error_login"), DialogInterface.BUTTON_POSITIVE);

        // The same panel and its fields stay in place after the error; only the password is
        // corrected.
        fields(settings).get(1).setText("geheim");
        click(settings, R.string.user_configuration_button_login);
        runService(MollierService.INTENT_DO_LOGIN);
        // The change-data button is shown only once the login answer has switched the form to its
        // logged-in state.
        waitFor(() -> findText(settings.getView(), settings.getString(R.string.user_configuration_button_change_data)).isShown());
        // The first name is the one stored on the host at registration, so it arrived with the
        // login answer.
        assertEquals("Erika", fields(settings).get(2).getText().toString());
        assertTrue(findText(settings.getView(), settings.getString(R.string.user_configuration_button_logout)).isShown());
        assertTrue(settings.isVisible());
    }
}
