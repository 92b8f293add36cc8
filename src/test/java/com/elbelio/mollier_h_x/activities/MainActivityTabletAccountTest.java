package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.clickDialogButton;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.clickMenu;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.dialog;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.findText;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.start;
import static com.elbelio.mollier_h_x.activities.MainActivityTabletTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.UserSettingsFragment;
import com.elbelio.mollier_h_x.services.MollierService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mollierservice.MollierServiceStub;

/**
 * The user settings panel on a tablet gets the webservice's answers as UserSettingsActivity does.
 * The test plays Android's part: it runs MollierService on what the app started, against the
 * webservice stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class MainActivityTabletAccountTest {

    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    private MollierServiceStub webservice;

    @Before
    public void startWebservice() throws Exception {
        webservice = new MollierServiceStub(0, new File("stubs/mollier-service/weather-stations.xml"));
        webservice.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(Mollier_h_x.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("webservice_url", webservice.getBaseUrl()).commit();
        // A new process per test: no credentials kept from an earlier test's application.
        Field credentials = MollierService.class.getDeclaredField("staticCredentialHelper");
        credentials.setAccessible(true);
        credentials.set(null, null);
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        webservice.stop();
    }

    /**
     * Runs MollierService, as Android does, on the service intent the app started with this action.
     */
    private static void runService(String action) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !action.equals(intent.getAction()));
        assertTrue("not started: " + action, intent != null);
        Robolectric.buildIntentService(MollierService.class, intent).create().startCommand(0, 1);
    }

    private static UserSettingsFragment openUserSettings(MainActivity activity) {
        clickMenu(activity, R.id.action_user_settings);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment").isVisible());
        return (UserSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment");
    }

    /**
     * The form's fields in their order: e-mail, password, first name, last name, ...
     */
    private static List<EditText> fields(Fragment fragment) {
        List<EditText> fields = new ArrayList<>();
        collect(fragment.getView(), fields);
        return fields;
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    private static void click(Fragment fragment, int text) {
        View button = findText(fragment.getView(), fragment.getString(text));
        assertTrue(button.isShown());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationAnswerShowsTheConfirmationWhoseOkClosesThePanel() {
        MainActivity activity = start(controllers);
        UserSettingsFragment settings = openUserSettings(activity);
        List<EditText> fields = fields(settings);
        fields.get(0).setText("erika@example.org");
        fields.get(1).setText("geheim");
        fields.get(2).setText("Erika");
        fields.get(3).setText("Mustermann");
        click(settings, R.string.user_configuration_button_register);

        // The e-mail confirmation dialog calls back into MainActivity, which hands it to the panel.
        EditText again = dialog(activity, "dialog_registration").getDialog().findViewById(R.id.dialog_email);
        again.setText("erika@example.org");
        clickDialogButton(dialog(activity, "dialog_registration"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog(activity, "loading") != null);

        runService(MollierService.INTENT_DO_REGISTER);
        waitFor(() -> dialog(activity, "dialog_confirm_registration") != null);
        waitFor(() -> dialog(activity, "loading") == null);
        assertTrue(settings.isVisible());

        clickDialogButton(dialog(activity, "dialog_confirm_registration"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment") == null);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.tabletFrame));
    }

    @Test
    public void loginAnswersReachThePanel() throws Exception {
        // Someone who registered on another device and followed the e-mail's link.
        String xml = "<user><userName>erika@example.org</userName><password>geheim</password>"
                + "<firstName>Erika</firstName><lastName>Mustermann</lastName><isConfirmed>0</isConfirmed></user>";
        HttpURLConnection register = (HttpURLConnection) new URL(webservice.getBaseUrl() + "user/register/0").openConnection();
        register.setRequestMethod("PUT");
        register.setDoOutput(true);
        register.setRequestProperty("Content-Type", "application/xml;charset=UTF-8");
        register.getOutputStream().write(xml.getBytes("UTF-8"));
        String answer = new String(register.getInputStream().readAllBytes(), "UTF-8");
        String userId = answer.substring(answer.indexOf("<userId>") + 8, answer.indexOf("</userId>"));
        assertEquals(200, ((HttpURLConnection) new URL(webservice.getConfirmationUrl(userId)).openConnection()).getResponseCode());

        MainActivity activity = start(controllers);
        UserSettingsFragment settings = openUserSettings(activity);
        fields(settings).get(0).setText("erika@example.org");
        fields(settings).get(1).setText("falsch");
        click(settings, R.string.user_configuration_button_login);
        runService(MollierService.INTENT_DO_LOGIN);
        waitFor(() -> dialog(activity, "dialog_error_login") != null && dialog(activity, "loading") == null);
        clickDialogButton(dialog(activity, "dialog_error_login"), DialogInterface.BUTTON_POSITIVE);

        fields(settings).get(1).setText("geheim");
        click(settings, R.string.user_configuration_button_login);
        runService(MollierService.INTENT_DO_LOGIN);
        waitFor(() -> findText(settings.getView(), settings.getString(R.string.user_configuration_button_change_data)).isShown());
        assertEquals("Erika", fields(settings).get(2).getText().toString());
        assertTrue(findText(settings.getView(), settings.getString(R.string.user_configuration_button_logout)).isShown());
        assertTrue(settings.isVisible());
    }
}
