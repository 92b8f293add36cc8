/*
 * Tests of the account jobs on the user settings screen: registration, field checks, login,
 * changing data, logout, network failures, the imprint's language and the tablet panel. Each test
 * fills the form and presses buttons through the UserSettingsForm helpers, then runs the
 * MollierService job the app started with runNextService against a ServiceHost created fresh in
 * setUp and stopped in tearDown. Results are read from dialogs by fragment tag, the single UserVO
 * row the database may hold, the credentials in CredentialHelper, the broadcasts the service sent,
 * and the host's own answers to request. Network failures are simulated by removing the active
 * network or by stopping the host.
 */
package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.UserSettingsForm.CITY;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.EMAIL;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.FIRSTNAME;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.LASTNAME;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.PASSWORD;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.button;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.field;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.form;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.formShown;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.login;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.openSettings;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.type;
import static com.elbelio.mollier_h_x.services.ServiceHost.app;
import static com.elbelio.mollier_h_x.services.ServiceHost.clickOk;
import static com.elbelio.mollier_h_x.services.ServiceHost.dialog;
import static com.elbelio.mollier_h_x.services.ServiceHost.message;
import static com.elbelio.mollier_h_x.services.ServiceHost.runNextService;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.DiagramListFragment;
import com.elbelio.mollier_h_x.helper.CredentialHelper;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;
import com.elbelio.mollier_h_x.services.MollierService;
import com.elbelio.mollier_h_x.services.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The account jobs on the user settings screen, against the webservice stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    /**
     * Recreated before every test; its stored users serve the login, registration and change
     * requests.
     */
    private ServiceHost host;

    @Before
    public void setUp() throws Exception {
        // Tests that need an existing account register it on the host before opening the screen.
        host = new ServiceHost();
    }

    @After
    public void tearDown() {
        // withTheServerDownLoginAndRegistrationShowTheNetworkErrorAndStoreNothing stops the host
        // during the test, and tearDown stops it again here.
        host.stop();
    }

    @Test
    public void registrationFromTheDiagramLimitStoresTheUserAndMainActivityAsksToConfirm() throws Exception {
        // Three diagrams are the limit without an account: the fourth asks to register.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On this phone layout the list fragment is found by tag; the sw600dp test finds it by id
        // instead.
        DiagramListFragment list = (DiagramListFragment) main.getSupportFragmentManager().findFragmentByTag("diagramListFragment");
        // MainActivity starts with one diagram on an empty database.
        waitFor(() -> list.getDiagramLength() == 1);
        for (int n = 2; n <= 3; n++) {
            shadowOf(main).clickMenuItem(R.id.action_add_diagram);
            // Copied into a final local because the lambda in waitFor cannot capture the changing
            // loop variable.
            int count = n;
            waitFor(() -> list.getDiagramLength() == count);
        }
        // The fourth add asks to register instead of adding.
        shadowOf(main).clickMenuItem(R.id.action_add_diagram);
        clickOk(dialog(main, "dialog_register_for_more_diagrams"));
        // OK in that dialog starts UserSettingsActivity for a result with MainActivity's request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_USER_SETTINGS, started.requestCode);
        // Built with the intent MainActivity started, so its result can be fed back to
        // MainActivity later.
        UserSettingsActivity settings = openSettings(Robolectric.buildActivity(UserSettingsActivity.class, started.intent));

        fillRegistration(settings, "erika@example.org");
        button(settings, R.string.user_configuration_button_register).performClick();
        confirmEmail(settings, "erika@example.org");
        // Runs the register job against the host.
        runNextService();

        UserVO user = storedUser();
        assertEquals("1", user.getUserId());
        assertEquals("Muster", user.getLastName());
        // A fresh registration is stored locally as not confirmed.
        assertEquals(0, user.isConfirmed());
        // The host also keeps the user unconfirmed, as its own login answer shows.
        assertTrue(host.request("GET", "login", "erika@example.org", "geheim", null).contains("<isConfirmed>0</isConfirmed>"));
        assertEquals("erika@example.org", new CredentialHelper(app()).getUserName());
        // A successful registration ends the screen with RESULT_OK and EXTRA_REGISTRATION set to
        // true.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(UserSettingsActivity.EXTRA_REGISTRATION, false));

        // The two activities are built separately, so the result is handed to MainActivity by the
        // test.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertNotNull(dialog(main, "dialog_confirm_registration"));
    }

    @Test
    public void registrationWithATakenEmailShowsTheAlreadyRegisteredError() throws Exception {
        // The address is already taken on the host, with another password.
        host.registerUser("erika@example.org", "anderes", false);
        UserSettingsActivity settings = openSettings();

        fillRegistration(settings, "erika@example.org");
        button(settings, R.string.user_configuration_button_register).performClick();
        confirmEmail(settings, "erika@example.org");
        runNextService();

        assertEquals(settings.getString(R.string.error_message_register_doublicated),
                message(dialog(settings, "dialog_error_message_register_doublicated")));
        // The screen stays open on this error, and no user is stored.
        assertFalse(settings.isFinishing());
        assertNull(storedUser());
    }

    @Test
    public void aSecondEmailThatDiffersStopsTheRegistration() {
        UserSettingsActivity settings = openSettings();

        fillRegistration(settings, "erika@example.org");
        button(settings, R.string.user_configuration_button_register).performClick();
        // The comparison is exact: another case is another address.
        confirmEmail(settings, "Erika@example.org");

        // The mismatch is caught on the device: a warning dialog, and no service job is started.
        assertEquals(settings.getString(R.string.user_configuration_warning_checkEmail),
                message(dialog(settings, "dialog_entered_invalid_email")));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void emptyOrBadFieldsAreRefusedAndLoginNeedsNoNames() {
        UserSettingsActivity settings = openSettings();

        // Everything empty: e-mail, password and both names are marked, nothing starts.
        button(settings, R.string.user_configuration_button_register).performClick();
        // No confirmation dialog opens while a field is wrong.
        assertNull(dialog(settings, "dialog_registration"));
        // Each of the four required fields carries an error.
        for (int index : new int[] {EMAIL, PASSWORD, FIRSTNAME, LASTNAME}) {
            assertNotNull(field(settings, index).getError());
        }

        // An address without "@" and a password of fewer than 4 characters.
        fillRegistration(settings, "erika.example.org");
        // Three characters, one fewer than the password needs.
        type(settings, PASSWORD, "abc");
        button(settings, R.string.user_configuration_button_register).performClick();
        assertNull(dialog(settings, "dialog_registration"));
        assertEquals(settings.getString(R.string.error_invalid_email), field(settings, EMAIL).getError().toString());
        assertEquals(settings.getString(R.string.error_invalid_password), field(settings, PASSWORD).getError().toString());
        // The first name was filled, so its earlier error is cleared.
        assertNull(field(settings, FIRSTNAME).getError());
        button(settings, R.string.user_configuration_button_login).performClick();
        // The login is refused too, since its e-mail and password are still wrong.
        assertNull(shadowOf(app()).getNextStartedService());

        // The login takes e-mail and password only.
        type(settings, EMAIL, "a@");
        // "a@" passes the e-mail check, and four characters are enough for the password.
        type(settings, PASSWORD, "abcd");
        // An empty first name does not block a login.
        type(settings, FIRSTNAME, "");
        button(settings, R.string.user_configuration_button_login).performClick();
        // The login job is started.
        assertEquals(MollierService.INTENT_DO_LOGIN, shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void loginOfAConfirmedUserStoresItAndShowsTheLoggedInButtons() throws Exception {
        host.registerUser("erika@example.org", "geheim", true);
        UserSettingsActivity settings = openSettings();

        login(settings, "erika@example.org", "geheim");

        // The stored user comes from the host's answer, which holds the first name given at
        // registration.
        assertEquals("Erika", storedUser().getFirstName());
        assertEquals(1, storedUser().isConfirmed());
        // Logged in, the form hides login and register and shows logout and change data.
        assertEquals(View.GONE, button(settings, R.string.user_configuration_button_login).getVisibility());
        assertEquals(View.GONE, button(settings, R.string.user_configuration_button_register).getVisibility());
        assertEquals(View.VISIBLE, button(settings, R.string.user_configuration_button_logout).getVisibility());
        assertEquals(View.VISIBLE, button(settings, R.string.user_configuration_button_change_data).getVisibility());
        // The form is refilled from the stored user.
        assertEquals("Muster", field(settings, LASTNAME).getText().toString());
        // The login also saves the user name in the credentials.
        assertEquals("erika@example.org", new CredentialHelper(app()).getUserName());
    }

    @Test
    public void loginOfAnUnconfirmedUserAsksToConfirmAndStoresNothing() throws Exception {
        host.registerUser("erika@example.org", "geheim", false);
        UserSettingsActivity settings = openSettings();

        login(settings, "erika@example.org", "geheim");

        // An unconfirmed user gets this dialog; note the hyphens in its tag, unlike the other
        // tags.
        assertNotNull(dialog(settings, "dialog-login-confirm-email"));
        // An unconfirmed user is not stored.
        assertNull(storedUser());
    }

    @Test
    public void loginWithAWrongPasswordOrUnknownEmailIsDenied() throws Exception {
        host.registerUser("erika@example.org", "geheim", true);
        UserSettingsActivity settings = openSettings();

        login(settings, "erika@example.org", "falsch");
        assertEquals(settings.getString(R.string.error_accessDenied), message(dialog(settings, "dialog_error_login")));
        // Dismissed so the next lookup finds the dialog of the second attempt, not this one.
        dialog(settings, "dialog_error_login").dismiss();

        // An unknown e-mail gets the same denial message as a wrong password.
        login(settings, "max@example.org", "geheim");
        assertEquals(settings.getString(R.string.error_accessDenied), message(dialog(settings, "dialog_error_login")));
        assertNull(storedUser());
    }

    @Test
    public void changedUserDataIsStoredOnTheServerAndLocally() throws Exception {
        host.registerUser("erika@example.org", "geheim", true);
        UserSettingsActivity settings = openSettings();
        login(settings, "erika@example.org", "geheim");

        type(settings, FIRSTNAME, "Erik");
        type(settings, CITY, "Bremen");
        button(settings, R.string.user_configuration_button_change_data).performClick();
        // Runs the change job against the host.
        runNextService();

        // The toast shows the literal text of the success answer.
        assertEquals("Benutzerdaten erfolgreich geändert", ShadowToast.getTextOfLatestToast());
        // one answer, one toast
        assertEquals(1, ShadowToast.shownToastCount());
        // The change is stored locally.
        assertEquals("Erik", storedUser().getFirstName());
        assertEquals("Bremen", storedUser().getCity());
        String onServer = host.request("GET", "login", "erika@example.org", "geheim", null);
        // The server's data is checked through a fresh login request; the answer is printed when
        // the check fails.
        assertTrue(onServer, onServer.contains("<firstName>Erik</firstName>") && onServer.contains("<city>Bremen</city>"));
    }

    @Test
    public void changingDataWithAnotherPasswordIsDenied() throws Exception {
        // The password field takes the current password: it is sent as the login of the change.
        host.registerUser("erika@example.org", "geheim", true);
        UserSettingsActivity settings = openSettings();
        login(settings, "erika@example.org", "geheim");

        type(settings, FIRSTNAME, "Erik");
        // The password field holds the current password, so a new one makes the change's login
        // fail.
        type(settings, PASSWORD, "neues-geheim");
        button(settings, R.string.user_configuration_button_change_data).performClick();
        runNextService();

        assertEquals(settings.getString(R.string.error_accessDenied), message(dialog(settings, "dialog_error_change_user_data")));
        // Neither the local copy nor the server's copy has changed.
        assertEquals("Erika", storedUser().getFirstName());
        assertTrue(host.request("GET", "login", "erika@example.org", "geheim", null).contains("<firstName>Erika</firstName>"));
    }

    @Test
    public void logoutClearsTheUserTheDiagramsAndTheCredentials() throws Exception {
        host.registerUser("erika@example.org", "geheim", true);
        // MainActivity is started so a diagram exists before the logout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiagramListFragment list = (DiagramListFragment) main.getSupportFragmentManager().findFragmentByTag("diagramListFragment");
        waitFor(() -> list.getDiagramLength() == 1);
        UserSettingsActivity settings = openSettings();
        login(settings, "erika@example.org", "geheim");

        button(settings, R.string.user_configuration_button_logout).performClick();
        clickOk(dialog(settings, "dialog_logout_confirmation_with_confirmed"));
        // The screen finishes as soon as the logout is confirmed, before the job runs.
        assertTrue(settings.isFinishing());
        // runNextService returns the intent it ran.
        assertEquals(MollierService.INTENT_DO_LOGOUT, runNextService().getAction());

        assertNull(storedUser());
        // Logout removes every diagram and wellness area along with the user.
        assertEquals(0, Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).countOf());
        assertEquals(0, Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class).countOf());
        CredentialHelper credentials = new CredentialHelper(app());
        // The user name, password and user ID are set back to empty strings.
        assertEquals("", credentials.getUserName());
        assertEquals("", credentials.getPassword());
        assertEquals("", credentials.getUserId());
    }

    @Test
    public void anUnconfirmedUserMayLogInAgainOrLogOutWithItsOwnQuestion() throws Exception {
        // The user as the registration left it.
        UserVO registered = new UserVO();
        // No setConfirmed call, so the stored user is not a confirmed one.
        registered.setUserId("1");
        registered.setUserName("erika@example.org");
        registered.setPassword("geheim");
        Mollier_h_x.getDatabaseHelper().getDao(UserVO.class).create(registered);
        UserSettingsActivity settings = openSettings();

        // Such a user may log in again, but cannot register again or change data.
        assertEquals(View.VISIBLE, button(settings, R.string.user_configuration_button_login).getVisibility());
        assertEquals(View.GONE, button(settings, R.string.user_configuration_button_register).getVisibility());
        assertEquals(View.GONE, button(settings, R.string.user_configuration_button_change_data).getVisibility());
        button(settings, R.string.user_configuration_button_logout).performClick();
        // The question meant for a confirmed user is not asked here.
        assertNull(dialog(settings, "dialog_logout_confirmation_with_confirmed"));
        clickOk(dialog(settings, "dialog_logout_confirmation"));
        // Runs the logout job.
        runNextService();

        // The unconfirmed user is removed and the screen closes.
        assertNull(storedUser());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void withoutNetworkTheServiceTriesThreeTimesThenShowsTheNetworkError() throws Exception {
        host.registerUser("erika@example.org", "geheim", true);
        UserSettingsActivity settings = openSettings();
        // No active network from here on, so each attempt finds none.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The intent returned is the last one started for this login.
        Intent started = login(settings, "erika@example.org", "geheim");

        // Its repeat extra has reached NUM_MAX_REPETITIONS, the number of retries the service
        // makes.
        assertEquals(MollierService.NUM_MAX_REPETITIONS.intValue(), started.getIntExtra("repeat", 0));
        // One network-required answer is sent and no login answer at all.
        assertEquals(1, answers(MollierService.ANSWER_NETWORK_REQUIRED));
        assertEquals(0, answers(MollierService.ANSWER_LOGIN_USER));
        assertEquals(settings.getString(R.string.error_communication_notreachable),
                message(dialog(settings, "dialog_error_communication_notreachable")));
        assertNull(storedUser());
    }

    @Test
    public void withTheServerDownLoginAndRegistrationShowTheNetworkErrorAndStoreNothing() throws Exception {
        UserSettingsActivity settings = openSettings();
        // Stopping the host makes every request fail.
        host.stop();

        login(settings, "erika@example.org", "geheim");
        assertEquals(1, answers(MollierService.ANSWER_NETWORK_REQUIRED));
        // A failed login does not ask to confirm the e-mail.
        assertNull(dialog(settings, "dialog-login-confirm-email"));
        dialog(settings, "dialog_error_communication_notreachable").dismiss();

        // A new screen for the registration; the earlier one is left as it is.
        settings = openSettings();
        fillRegistration(settings, "erika@example.org");
        button(settings, R.string.user_configuration_button_register).performClick();
        confirmEmail(settings, "erika@example.org");
        runNextService();
        // Broadcasts accumulate over the whole test, so the count covers both jobs: one for the
        // login and one for the registration.
        assertEquals(2, answers(MollierService.ANSWER_NETWORK_REQUIRED));
        assertNotNull(dialog(settings, "dialog_error_communication_notreachable"));
        // On this error the screen stays open, and neither a user nor credentials are stored.
        assertFalse(settings.isFinishing());
        assertNull(storedUser());
        assertEquals("", new CredentialHelper(app()).getUserName());
    }

    @Test
    @Config(qualifiers = "fr")
    public void theImprintItemShowsTheImprintPageOfTheLanguage() {
        // French gets its own imprint page.
        assertEquals("file:///android_asset/imprint-fr.html", openImprint());
    }

    @Test
    @Config(qualifiers = "es")
    public void anotherLanguageGetsTheEnglishImprint() {
        // Spanish has no page of its own and falls back to the English one.
        assertEquals("file:///android_asset/imprint-en.html", openImprint());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void registeredConfirmedAndLoggedInTheUserSeesTheSyncButtonAndHasNoDiagramLimit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On this layout the list fragment is found by its id.
        DiagramListFragment list = (DiagramListFragment) main.getSupportFragmentManager().findFragmentById(R.id.diagramListFragment);
        waitFor(() -> list.getDiagramLength() == 1);
        View syncButton = main.findViewById(R.id.diagramListSyncButton);

        // On the tablet the user settings are a panel of MainActivity.
        openPanel(main);
        // The helpers take a FragmentActivity, so they fill the panel in MainActivity just as they
        // fill the screen.
        fillRegistration(main, "erika@example.org");
        button(main, R.string.user_configuration_button_register).performClick();
        confirmEmail(main, "erika@example.org");
        runNextService();
        // OK in the confirmation closes the panel.
        clickOk(dialog(main, "dialog_confirm_registration"));
        assertNull(form(main));
        // The sync button stays hidden while the user is unconfirmed.
        assertEquals(View.GONE, syncButton.getVisibility());

        // The host marks the stored user as confirmed.
        host.followConfirmationLink(storedUser().getUserId());
        openPanel(main);
        login(main, "erika@example.org", "geheim");

        // Once confirmed and logged in, the sync button shows.
        assertEquals(View.VISIBLE, syncButton.getVisibility());
        // Adds up to four diagrams, one more than the limit without an account.
        for (int n = 2; n <= 4; n++) {
            main.findViewById(R.id.diagramListAddButton).performClick();
            int count = n;
            waitFor(() -> list.getDiagramLength() == count);
        }
        // No register dialog appeared on the way.
        assertNull(dialog(main, "dialog_register_for_more_diagrams"));
    }

    /* ------------------------------------------------------------------------------------------ */

    private static void openPanel(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_user_settings);
        // Waits until the form is both present and shown.
        waitFor(() -> form(main) != null && formShown(main));
    }

    private static void fillRegistration(FragmentActivity activity, String email) {
        type(activity, EMAIL, email);
        // The same password the login tests use, so a registration made with this helper can log
        // in afterwards.
        type(activity, PASSWORD, "geheim");
        type(activity, FIRSTNAME, "Erika");
        type(activity, LASTNAME, "Muster");
        type(activity, CITY, "Hamburg");
    }

    private static void confirmEmail(FragmentActivity activity, String email) {
        // The dialog asks for the e-mail a second time; OK only goes on when the two match.
        DialogFragment confirmation = dialog(activity, "dialog_registration");
        ((EditText) confirmation.getDialog().findViewById(R.id.dialog_email)).setText(email);
        clickOk(confirmation);
    }

    private static String openImprint() {
        UserSettingsActivity settings = openSettings();
        shadowOf(settings).clickMenuItem(R.id.action_imprint);
        // The imprint opens as a separate activity here, not as a panel.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImprintActivity.class.getName(), started.getComponent().getClassName());
        // The test builds that activity itself from the started intent.
        ImprintActivity imprint = Robolectric.buildActivity(ImprintActivity.class, started).setup().get();
        View page = imprint.getSupportFragmentManager().findFragmentByTag("imprintFragment").getView();
        // The URL last loaded into the web view names the language's page.
        return shadowOf((WebView) page.findViewById(R.id.imprintWebView)).getLastLoadedUrl();
    }

    private static UserVO storedUser() throws Exception {
        List<UserVO> users = Mollier_h_x.getDatabaseHelper().getDao(UserVO.class).queryForAll();
        // Fails when the database holds more than one user row.
        assertTrue(users.size() <= 1);
        // Null when no user is stored.
        return users.isEmpty() ? null : users.get(0);
    }

    /** How many answers of this kind the service sent. */
    private static long answers(String action) {
        // Counts every broadcast with this action since the test began, not only the latest ones.
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }
}
