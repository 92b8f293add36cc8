package com.elbelio.mollier_h_x.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.DiagramActivity;
import com.elbelio.mollier_h_x.activities.UserSettingsActivity;
import com.elbelio.mollier_h_x.activities.WeatherMapActivity;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;
import com.elbelio.mollier_h_x.services.MollierService;
import com.google.android.gms.maps.SupportMapFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mollierservice.MollierServiceStub;

/**
 * Test support for the weather screens: runs the webservice stand-in, plays Android's part for
 * MollierService and finds the views a user sees. Each test makes one (start in @Before, stop in
 * @After).
 */
public class WeatherScreen {

    public final Application app = RuntimeEnvironment.getApplication();
    public final MollierServiceStub stub;
    public final DiagramVO diagram;
    public DiagramActivity diagramActivity;
    private ActivityController<DiagramActivity> diagramController;
    private ActivityController<WeatherMapActivity> weatherMapController;
    /** The intent the diagram started the weather screen with. */
    public Intent weatherMapIntent;
    /** The actions of the MollierService intents run so far. */
    public final List<String> servicesRun = new ArrayList<>();

    public WeatherScreen() throws Exception {
        // The database reads of the screens run at once instead of on an io thread, so a test
        // knows when they are done; their results still come through the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        stub = new MollierServiceStub(0, new File("stubs/mollier-service/weather-stations.xml"));
        stub.start();
        app.getSharedPreferences(Mollier_h_x.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("webservice_url", stub.getBaseUrl()).commit();
        diagram = newDiagram();
    }

    public void stop() {
        stub.stop();
        RxJavaPlugins.reset();
    }

    /** A diagram as the diagram list makes it (wellness area and graph configuration of the app's defaults). */
    private static DiagramVO newDiagram() throws Exception {
        DiagramVO diagram = new DiagramVO();
        diagram.setDiagramID("0");
        diagram.setName("Halle 1");
        WellnessAreaVO wellnessArea = new WellnessAreaVO();
        wellnessArea.setTemperature1(20f);
        wellnessArea.setTemperature2(26f);
        wellnessArea.setTemperature3(26f);
        wellnessArea.setTemperature4(20f);
        wellnessArea.setHumidity1(5.8f);
        wellnessArea.setHumidity2(8.3f);
        wellnessArea.setHumidity3(13.7f);
        wellnessArea.setHumidity4(9.5f);
        diagram.setWellnessArea(wellnessArea);
        GraphConfigurationVO graphConfiguration = new GraphConfigurationVO();
        graphConfiguration.setMaximumHumidity(25f);
        graphConfiguration.setMaximumTemperature(40f);
        graphConfiguration.setMinimumTemperature(-15f);
        graphConfiguration.setAirPressure(1013.25f);
        graphConfiguration.setThrougFlow(10000);
        diagram.setGraphConfiguration(graphConfiguration);
        Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class).create(wellnessArea);
        Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class).create(graphConfiguration);
        Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).create(diagram);
        wellnessArea.setDiagram(diagram);
        graphConfiguration.setDiagram(diagram);
        Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class).update(wellnessArea);
        Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class).update(graphConfiguration);
        return diagram;
    }

    /** The diagram as stored now. */
    public DiagramVO storedDiagram() throws Exception {
        return Mollier_h_x.getDatabaseHelper().<com.j256.ormlite.dao.Dao<DiagramVO, Integer>, DiagramVO>getDao(DiagramVO.class)
                .queryForId(diagram.get_id());
    }

    // ---------------------------------------------------------------------------------------
    // Screens

    /** Opens the diagram and, from its menu, the weather screen; waits until the map shows the stations. */
    public WeatherMapActivity openWeatherMap() throws Exception {
        WeatherMapActivity activity = startWeatherMap();
        waitFor(() -> markerRows(activity).size() == 4);
        return activity;
    }

    /**
     * Opens the diagram (or goes back to it from the last weather screen) and, from its menu, the
     * weather screen, and runs the services it starts.
     */
    public WeatherMapActivity startWeatherMap() throws Exception {
        if (diagramController == null) {
            diagramController = Robolectric.buildActivity(DiagramActivity.class,
                    new Intent(app, DiagramActivity.class).putExtra("diagram", diagram.get_id())).setup();
            diagramActivity = diagramController.get();
            idle();
        } else if (weatherMapController != null) {
            returnToDiagram();
        }
        clickMenuItem(diagramActivity, R.id.action_weather_settings);
        weatherMapIntent = shadowOf(diagramActivity).getNextStartedActivityForResult().intent;
        diagramController.pause().stop();
        weatherMapController = Robolectric.buildActivity(WeatherMapActivity.class, weatherMapIntent).setup();
        idle();
        runServices();
        return weatherMapController.get();
    }

    /** Back from the finished weather screen: the diagram gets its result and shows again. */
    public void returnToDiagram() {
        WeatherMapActivity weatherMap = weatherMapController.get();
        assertTrue(weatherMap.isFinishing());
        weatherMapController.pause();
        diagramController.restart();
        shadowOf(diagramActivity).receiveResult(weatherMapIntent, shadowOf(weatherMap).getResultCode(), shadowOf(weatherMap).getResultIntent());
        diagramController.resume();
        idle();
        weatherMapController.stop().destroy();
        weatherMapController = null;
        idle();
    }

    public static WeatherMapFragment weatherMapFragment(WeatherMapActivity activity) {
        return (WeatherMapFragment) activity.getSupportFragmentManager().findFragmentByTag("weatherMapFragment");
    }

    public static SupportMapFragment map(WeatherMapActivity activity) {
        return (SupportMapFragment) weatherMapFragment(activity).getChildFragmentManager().findFragmentById(R.id.map);
    }

    /** The stand-in map shows each marker as a row with its title. */
    public static List<TextView> markerRows(WeatherMapActivity activity) {
        LinearLayout rows = (LinearLayout) ((ScrollView) map(activity).getView()).getChildAt(0);
        List<TextView> markers = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            markers.add((TextView) rows.getChildAt(i));
        }
        return markers;
    }

    public static TextView marker(WeatherMapActivity activity, String title) {
        for (TextView row : markerRows(activity)) {
            if (row.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    public static List<String> titles(List<TextView> views) {
        List<String> titles = new ArrayList<>();
        for (TextView view : views) {
            titles.add(view.getText().toString());
        }
        return titles;
    }

    /** The rows of the station list (each row's title view). */
    public static List<TextView> listRows(WeatherMapActivity activity) {
        RecyclerView list = activity.findViewById(R.id.weatherListView);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0));
        }
        return rows;
    }

    /** The action bar menu as the user sees it. */
    public static android.view.Menu menu(Activity activity) {
        idle();
        ActionMenuView menuView = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        return menuView.getMenu();
    }

    /** Taps a menu item; it must be shown. */
    public static void clickMenuItem(Activity activity, int id) {
        android.view.Menu menu = menu(activity);
        assertTrue("menu item not shown", menu.findItem(id).isVisible());
        assertTrue(menu.performIdentifierAction(id, 0));
        idle();
    }

    // ---------------------------------------------------------------------------------------
    // Accounts

    /**
     * Registers a user at the webservice, confirms it by the e-mail link and logs in through the
     * user settings, as the user does; the app then stores the confirmed user and its credentials.
     */
    public void loginConfirmedUser() throws Exception {
        String userId = register("erika@example.org", "geheim1");
        HttpURLConnection confirm = (HttpURLConnection) new URL(stub.getConfirmationUrl(userId)).openConnection();
        assertTrue(confirm.getResponseCode() == 200);

        ActivityController<UserSettingsActivity> controller = Robolectric.buildActivity(UserSettingsActivity.class).setup();
        idle();
        View form = controller.get().findViewById(R.id.activityFrame);
        List<EditText> fields = findAll(form, EditText.class);
        fields.get(0).setText("erika@example.org");
        fields.get(1).setText("geheim1");
        for (Button button : findAll(form, Button.class)) {
            if (button.getText().toString().equals(app.getString(R.string.user_configuration_button_login))) {
                button.performClick();
            }
        }
        runServices();
        controller.pause().stop().destroy();
    }

    /** PUT user/register/0 as the app's registration sends it; returns the new user's id. */
    private String register(String userName, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.getBaseUrl() + "user/register/0").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/xml");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("<user><userName>" + userName + "</userName><password>" + password
                    + "</password><firstName>Erika</firstName><lastName>Muster</lastName></user>").getBytes(StandardCharsets.UTF_8));
        }
        String body;
        try (InputStream in = connection.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher matcher = Pattern.compile("<userId>(\\d+)</userId>").matcher(body);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    // ---------------------------------------------------------------------------------------
    // Android's part

    /** Runs every MollierService intent the app has started, then delivers the answers. */
    public void runServices() throws Exception {
        Method onHandleIntent = MollierService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            servicesRun.add(intent.getAction());
            MollierService service = Robolectric.buildIntentService(MollierService.class, intent).create().get();
            onHandleIntent.invoke(service, intent);
            service.onDestroy();
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background work included), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        List<T> all = findAll(view, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
