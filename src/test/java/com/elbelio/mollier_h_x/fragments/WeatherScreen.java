package com.elbelio.mollier_h_x.fragments;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.clickMenu;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.find;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.findAll;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.newDiagram;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.openDiagram;
import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import com.elbelio.mollier_h_x.services.ServiceHost;
import com.google.android.gms.maps.SupportMapFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import mollierservice.MollierServiceStub;

/**
 * Test support for the weather screens: runs the webservice stand-in, plays Android's part for
 * MollierService and finds the views a user sees. Each test makes one (start in @Before, stop in
 * @After).
 */
public class WeatherScreen {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceHost host;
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
        host = new ServiceHost();
        stub = host.stub;
        diagram = newDiagram("Halle 1");
    }

    public void stop() {
        host.stop();
        RxJavaPlugins.reset();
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
            diagramController = openDiagram(diagram.get_id());
            diagramActivity = diagramController.get();
        } else if (weatherMapController != null) {
            returnToDiagram();
        }
        clickMenu(diagramActivity, R.id.action_weather_settings);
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

    // ---------------------------------------------------------------------------------------
    // Accounts

    /**
     * Registers a user at the webservice, confirms it by the e-mail link and logs in through the
     * user settings, as the user does; the app then stores the confirmed user and its credentials.
     */
    public void loginConfirmedUser() throws Exception {
        host.registerUser("erika@example.org", "geheim1", true);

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

    /** Runs every MollierService intent the app has started, then delivers the answers. */
    public void runServices() {
        servicesRun.addAll(ServiceHost.runServices());
    }
}
