package com.elbelio.mollier_h_x.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elbelio.mollier_h_x.Mollier_h_x;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import mollierservice.MollierServiceStub;

/**
 * Test side only: plays Android's part for MollierService (runs the service the app started and
 * lets its answer reach the receivers) and runs the webservice stand-in the app is pointed at;
 * idles the main looper and waits for conditions, for all tests.
 */
public final class ServiceHost {

    public final MollierServiceStub stub;

    public ServiceHost() throws Exception {
        stub = new MollierServiceStub(0, new File("stubs/mollier-service/weather-stations.xml"));
        stub.start();
        app().getSharedPreferences(Mollier_h_x.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("webservice_url", stub.getBaseUrl()).commit();
        // Each test is a new process: no CredentialHelper kept from a former test's application.
        Field credentialHelper = MollierService.class.getDeclaredField("staticCredentialHelper");
        credentialHelper.setAccessible(true);
        credentialHelper.set(null, null);
    }

    public void stop() {
        stub.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs MollierService on the intent the app started last and delivers its answer. */
    public static Intent runNextService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        IntentServiceController<MollierService> controller = Robolectric.buildIntentService(MollierService.class, intent).create();
        controller.get().onHandleIntent(intent);
        controller.destroy();
        idle();
        return intent;
    }

    /** Runs every MollierService intent the app has started, in order; returns their actions. */
    public static List<String> runServices() {
        List<String> actions = new ArrayList<>();
        while (shadowOf(app()).peekNextStartedService() != null) {
            actions.add(runNextService().getAction());
        }
        return actions;
    }

    /** Runs MollierService on the service intent the app started with this action (others before it are dropped). */
    public static void runService(String action) {
        Intent intent;
        while ((intent = shadowOf(app()).peekNextStartedService()) != null && !action.equals(intent.getAction())) {
            shadowOf(app()).getNextStartedService();
        }
        assertTrue("not started: " + action, intent != null);
        runNextService();
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void clickOk(DialogFragment dialog) {
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    public static void clickButton(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle();
    }

    public static String message(DialogFragment dialog) {
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background work included), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor("the condition", 10000, condition);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 10000, condition);
    }

    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        try {
            idleUntil(what, millis, condition::getAsBoolean);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** As waitFor, for conditions that read the database. */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        idleUntil(what, 10000, condition);
    }

    private static void idleUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Someone who registered earlier (and, if confirmed, followed the e-mail link). */
    public void registerUser(String email, String password, boolean confirmed) throws IOException {
        String xml = "<user><userName>" + email + "</userName><password>" + password
                + "</password><firstName>Erika</firstName><lastName>Muster</lastName><isConfirmed>0</isConfirmed></user>";
        String answer = request("PUT", "user/register/0", null, null, xml);
        String userId = answer.substring(answer.indexOf("<userId>") + 8, answer.indexOf("</userId>"));
        if (confirmed) {
            followConfirmationLink(userId);
        }
    }

    /** What the user does with the link of the confirmation e-mail. */
    public void followConfirmationLink(String userId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.getConfirmationUrl(userId)).openConnection();
        assertTrue(connection.getResponseCode() == 200);
    }

    /** A plain request to the stand-in, as another device of the user would send it; the answer body or "". */
    public String request(String method, String path, String login, String password, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (login != null) {
            connection.setRequestProperty("login", login);
            connection.setRequestProperty("password", password);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/xml;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        if (code != 200) {
            return "";
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
