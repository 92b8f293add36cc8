/*
 * Robolectric tests of the weather map and list screen with a German locale, driven through a
 * WeatherScreen that setUp creates fresh for each test and tearDown stops. WeatherScreen opens or
 * starts the screen, logs in a confirmed user, runs the services that were started and reads back
 * the stored diagram. A user without a confirmed account can only set or remove the default
 * station and is asked to register for any other. A confirmed user can pick any station: a station
 * without data first starts a download service, and picking the current station again removes it.
 * station reads a stored station back by its weather ID, and isGreen tells a marker's colour.
 */
package com.elbelio.mollier_h_x.fragments;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.clickMenu;
import static com.elbelio.mollier_h_x.fragments.WeatherScreen.listRows;
import static com.elbelio.mollier_h_x.fragments.WeatherScreen.map;
import static com.elbelio.mollier_h_x.fragments.WeatherScreen.marker;
import static com.elbelio.mollier_h_x.fragments.WeatherScreen.markerRows;
import static com.elbelio.mollier_h_x.fragments.WeatherScreen.menu;
import static com.elbelio.mollier_h_x.fragments.WeatherScreen.titles;
import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.UserSettingsActivity;
import com.elbelio.mollier_h_x.activities.WeatherMapActivity;
import com.elbelio.mollier_h_x.model.WeatherVO;
import com.elbelio.mollier_h_x.services.MollierService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The weather screen a user opens from the diagram's menu, against the webservice stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class WeatherMapFragmentTest {

    /**
     * A new WeatherScreen per test, so no screen state carries over between tests.
     */
    private WeatherScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = new WeatherScreen();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    private static WeatherVO station(String weatherID) throws Exception {
        // Returns the first station with this weather ID, or null when none is stored.
        return Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class).queryBuilder().where().eq("weatherID", weatherID).queryForFirst();
    }

    private static boolean isGreen(TextView marker) {
        // The marker's left compound drawable must be a ColorDrawable, or the cast throws.
        int color = ((ColorDrawable) marker.getCompoundDrawables()[0]).getColor();
        // For example, a colour with red 0 and green 192 counts as green.
        return Color.green(color) > Color.red(color);
    }

    @Test
    public void firstOpenLoadsTheStationsWithTheDefaultStationsEntriesAndFillsMapAndList() throws Exception {
        WeatherMapActivity weatherMap = screen.openWeatherMap();

        // The map shows one marker for each of the four stations, in this order.
        assertEquals(List.of("Dresden", "Hamburg", "Köln", "München"), titles(markerRows(weatherMap)));
        assertEquals(4, Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class).countOf());
        // After the load, only station "1" has entries (24 of them), and its has-children flag
        // matches.
        assertEquals(24, station("1").getEntries().size());
        assertEquals(0, station("2").getEntries().size());
        assertEquals(0, station("3").getEntries().size());
        assertTrue(station("1").isHasChildren());
        assertFalse(station("2").isHasChildren());

        clickMenu(weatherMap, R.id.action_weather_list);
        // without a confirmed account the default station has its own row above the list
        assertEquals(List.of("Hamburg", "Köln", "München"), titles(listRows(weatherMap)));
    }

    @Test
    public void userWithoutConfirmedAccountSetsAndRemovesTheDefaultStation() throws Exception {
        WeatherMapActivity weatherMap = screen.openWeatherMap();
        clickMenu(weatherMap, R.id.action_weather_list);
        View defaultRow = weatherMap.findViewById(R.id.weatherDefaultView);
        // Without a confirmed account, the default row is shown and the search box is hidden.
        assertEquals(View.VISIBLE, defaultRow.getVisibility());
        assertEquals(View.GONE, weatherMap.findViewById(R.id.weatherListSearchView).getVisibility());
        assertEquals("Dresden", ((TextView) weatherMap.findViewById(R.id.weatherDefaultTitle)).getText().toString());
        // The selected mark is hidden while the diagram has no station yet.
        assertEquals(View.GONE, weatherMap.findViewById(R.id.weatherDefaultSelected).getVisibility());

        defaultRow.performClick();
        idle();
        // Clicking the default row stores station "1" on the diagram and closes the screen with
        // RESULT_OK.
        assertEquals("1", screen.storedDiagram().getWeather().getWeatherID());
        assertTrue(weatherMap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(weatherMap).getResultCode());

        weatherMap = screen.openWeatherMap();
        clickMenu(weatherMap, R.id.action_weather_list);
        // On the next open the default row shows as selected, and clicking it again removes the
        // station.
        assertEquals(View.VISIBLE, weatherMap.findViewById(R.id.weatherDefaultSelected).getVisibility());
        weatherMap.findViewById(R.id.weatherDefaultView).performClick();
        idle();
        assertNull(screen.storedDiagram().getWeather());
        assertTrue(weatherMap.isFinishing());
        // the stations were loaded once, on the first open
        assertEquals(List.of(MollierService.INTENT_GET_WEATHERS), screen.servicesRun);
    }

    @Test
    public void userWithoutConfirmedAccountIsAskedToRegisterForAnyOtherStation() throws Exception {
        WeatherMapActivity weatherMap = screen.openWeatherMap();
        // The default station's marker is green, while the other stations' markers are not.
        assertTrue(isGreen(marker(weatherMap, "Dresden")));
        assertFalse(isGreen(marker(weatherMap, "München")));

        marker(weatherMap, "München").performClick();
        idle();
        // Clicking a station other than the default must show the registration dialog.
        DialogFragment dialog = (DialogFragment) weatherMap.getSupportFragmentManager().findFragmentByTag("dialog_register_for_more_weather");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent started = shadowOf(weatherMap).getNextStartedActivity();
        assertEquals(UserSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertNull(screen.storedDiagram().getWeather());
        // Accepting the dialog only opens the user settings: no station is stored and no service
        // starts.
        assertNull(shadowOf(screen.app).getNextStartedService());
    }

    @Test
    public void confirmedUserDownloadsAStationWithoutDataOnTheMapAndRemovesItByPickingItAgain() throws Exception {
        screen.loginConfirmedUser();
        WeatherMapActivity weatherMap = screen.openWeatherMap();
        assertTrue(isGreen(marker(weatherMap, "Dresden")));
        assertFalse(isGreen(marker(weatherMap, "Hamburg")));

        marker(weatherMap, "Hamburg").performClick();
        idle();
        // peek leaves the download queued so runServices can run it afterwards.
        Intent download = shadowOf(screen.app).peekNextStartedService();
        assertEquals(MollierService.INTENT_GET_WEATHER_DATA, download.getAction());
        // Hamburg is station "3", which has no entries yet, so a download starts and the screen
        // stays open until it ends.
        assertEquals("3", download.getStringExtra("weather"));
        assertFalse(weatherMap.isFinishing());
        screen.runServices();

        // After the download the station has its 24 entries, it is stored on the diagram, and the
        // screen closes with RESULT_OK.
        assertTrue(station("3").isHasChildren());
        assertEquals(24, station("3").getEntries().size());
        assertEquals("3", screen.storedDiagram().getWeather().getWeatherID());
        assertTrue(weatherMap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(weatherMap).getResultCode());
        // the same download again replaces the entries
        screen.app.startService(download);
        screen.runServices();
        // Running the same download again must leave 24 entries, not 48.
        assertEquals(24, station("3").getEntries().size());

        weatherMap = screen.openWeatherMap();
        marker(weatherMap, "Hamburg").performClick();
        idle();
        // Picking the current station again removes it without starting a service and closes the
        // screen.
        assertNull(screen.storedDiagram().getWeather());
        assertNull(shadowOf(screen.app).getNextStartedService());
        assertTrue(weatherMap.isFinishing());
    }

    @Test
    public void confirmedUserPicksAStationInTheFilteredList() throws Exception {
        screen.loginConfirmedUser();
        WeatherMapActivity weatherMap = screen.openWeatherMap();
        clickMenu(weatherMap, R.id.action_weather_list);
        // For a confirmed user the list has no default row and shows all four stations.
        assertEquals(View.GONE, weatherMap.findViewById(R.id.weatherDefaultView).getVisibility());
        assertEquals(List.of("Dresden", "Hamburg", "Köln", "München"), titles(listRows(weatherMap)));

        SearchView search = weatherMap.findViewById(R.id.weatherListSearchView);
        // The query "dr" leaves only Dresden in the list.
        search.setQuery("dr", false);
        waitFor(() -> listRows(weatherMap).size() == 1);
        TextView row = listRows(weatherMap).get(0);
        assertEquals("Dresden", row.getText().toString());

        ((View) row.getParent()).performClick();
        idle();
        assertEquals("1", screen.storedDiagram().getWeather().getWeatherID());
        // Dresden comes with its data: nothing to download
        assertNull(shadowOf(screen.app).getNextStartedService());
        assertTrue(weatherMap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(weatherMap).getResultCode());
    }

    @Test
    public void listFilterMatchesTheStartOfTheNameInTheDeviceLanguageIgnoringCase() throws Exception {
        screen.loginConfirmedUser();
        WeatherMapActivity weatherMap = screen.openWeatherMap();
        clickMenu(weatherMap, R.id.action_weather_list);
        SearchView search = weatherMap.findViewById(R.id.weatherListSearchView);

        // Upper case "KÖ" must still match Köln.
        search.setQuery("KÖ", false);
        waitFor(() -> titles(listRows(weatherMap)).equals(List.of("Köln")));
        // the English name does not count on a German device, nor does the middle of a name
        search.setQuery("Colo", false);
        waitFor(() -> listRows(weatherMap).isEmpty());
        search.setQuery("urg", false);
        waitFor(() -> listRows(weatherMap).isEmpty());
        // An empty query brings back all four stations.
        search.setQuery("", false);
        waitFor(() -> listRows(weatherMap).size() == 4);
    }

    @Test
    public void firstOpenWithoutNetworkTellsTheUserAndTheNextOpenLoadsTheStations() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) screen.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the screen has started without
        // one.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        WeatherMapActivity weatherMap = screen.startWeatherMap();
        assertEquals(screen.app.getString(R.string.error_communication_notreachable), ShadowToast.getTextOfLatestToast());
        // Without a network the screen shows the unreachable error, shows no loading dialog, draws
        // no markers and stores no stations.
        assertNull(weatherMap.getSupportFragmentManager().findFragmentByTag("loading"));
        assertTrue(markerRows(weatherMap).isEmpty());
        assertEquals(0, Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class).countOf());

        // Back closes the empty screen, and the network is restored before the next open.
        weatherMap.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        weatherMap = screen.openWeatherMap();
        assertEquals(List.of("Dresden", "Hamburg", "Köln", "München"), titles(markerRows(weatherMap)));
    }

    @Test
    public void menuSwitchesBetweenMapAndListAndRemovesTheWeather() throws Exception {
        screen.loginConfirmedUser();
        WeatherMapActivity weatherMap = screen.openWeatherMap();
        // With no station stored, the remove item is hidden, and so is the map item because the
        // map is already showing.
        assertFalse(menu(weatherMap).findItem(R.id.action_remove_weather).isVisible());
        assertFalse(menu(weatherMap).findItem(R.id.action_weather_map).isVisible());
        // Picking Dresden stores it, so on the next open the remove item shows.
        marker(weatherMap, "Dresden").performClick();
        idle();

        weatherMap = screen.openWeatherMap();
        assertTrue(menu(weatherMap).findItem(R.id.action_remove_weather).isVisible());
        clickMenu(weatherMap, R.id.action_weather_list);
        // The list view shows the list container, hides the map and hides the list item.
        assertEquals(View.VISIBLE, weatherMap.findViewById(R.id.weatherListContainer).getVisibility());
        assertTrue(map(weatherMap).isHidden());
        assertFalse(menu(weatherMap).findItem(R.id.action_weather_list).isVisible());

        clickMenu(weatherMap, R.id.action_weather_map);
        assertEquals(View.GONE, weatherMap.findViewById(R.id.weatherListContainer).getVisibility());
        // The map item hides the list again and shows the map.
        assertFalse(map(weatherMap).isHidden());

        clickMenu(weatherMap, R.id.action_remove_weather);
        // The remove item clears the diagram's station and closes the screen.
        assertNull(screen.storedDiagram().getWeather());
        assertTrue(weatherMap.isFinishing());
    }
}
