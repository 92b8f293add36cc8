/*
 * Tablet-landscape tests of MainActivity with the diagram list beside the open diagram and the
 * side panels for user settings, imprint and weather map. The public static helpers start and turn
 * the activity, find the open diagram, the panel in the tablet frame, the action-bar title and
 * list rows, tap the window at a point, and store weather stations; MainActivityTabletAccountTest
 * uses them too. start records each controller in the list passed in, and tearDown destroys those
 * not yet destroyed and undoes any RxJava scheduler hook a test installed. Tests that need an
 * answer from list or fragment work wait with waitFor instead of assuming it has already run.
 */
package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.clickMenu;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.drawnTexts;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.findText;
import static com.elbelio.mollier_h_x.services.ServiceHost.clickButton;
import static com.elbelio.mollier_h_x.services.ServiceHost.dialog;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.DiagramFragment;
import com.elbelio.mollier_h_x.fragments.ImprintFragment;
import com.elbelio.mollier_h_x.fragments.UserSettingsFragment;
import com.elbelio.mollier_h_x.fragments.WeatherMapFragment;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WeatherVO;
import com.elbelio.mollier_h_x.services.MollierService;
import com.j256.ormlite.dao.Dao;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tablet screen: the diagram list beside the diagram, and the user settings as a panel. The
 * static helpers drive the screen as a user does and are shared with the panel tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class MainActivityTabletTest {

    /**
     * Every MainActivity controller a test starts, handed to start so tearDown can find them.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // Drops the io scheduler hook that aQuickDatabaseStillOpensOneDiagram installs, so tests
        // that run later get RxJava's normal io scheduler.
        RxJavaPlugins.reset();
        for (ActivityController<MainActivity> controller : controllers) {
            // tapShowsAnotherDiagramAndTheNextStartReopensIt destroys its first activity itself,
            // so a second destroy is skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Starts MainActivity and waits until the list has opened a diagram beside it.
     */
    public static MainActivity start(List<ActivityController<MainActivity>> controllers) {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recorded before the wait, so tearDown still destroys the activity when the wait fails.
        controllers.add(controller);
        MainActivity activity = controller.get();
        // Three conditions: the diagram fragment exists, it is resumed, and the action bar no
        // longer shows the list's title, meaning the opened diagram's name has replaced it.
        waitFor(() -> diagram(activity) != null && diagram(activity).isResumed()
                && !activity.getString(R.string.diagram_list_title).contentEquals(title(activity)));
        return activity;
    }

    /**
     * Turns the tablet to portrait: the activity is recreated, its fragments restored.
     */
    public static MainActivity turn(ActivityController<MainActivity> controller) {
        // The turned configuration is a copy of the current one, so only orientation and size
        // change; other fields such as the locale stay.
        Configuration old = controller.get().getResources().getConfiguration();
        Configuration turned = new Configuration(old);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Width and height swap, so a 1280 by 800 dp landscape screen becomes 800 wide and 1280
        // high in portrait.
        turned.screenWidthDp = old.screenHeightDp;
        turned.screenHeightDp = old.screenWidthDp;
        // Robolectric recreates the activity but leaves attaching its window to the test.
        return controller.configurationChange(turned).visible().get();
    }

    public static DiagramFragment diagram(MainActivity activity) {
        // The open diagram, found by tag; null until the list has opened one.
        return (DiagramFragment) activity.getSupportFragmentManager().findFragmentByTag("diagram");
    }

    public static Fragment panel(MainActivity activity) {
        // Whatever fragment occupies the tablet frame: settings, imprint or weather map, or null
        // when no panel is open.
        return activity.getSupportFragmentManager().findFragmentById(R.id.tabletFrame);
    }

    public static CharSequence title(MainActivity activity) {
        // The title is the open diagram's name once one is open, and the list's title before that.
        return activity.getSupportActionBar().getTitle();
    }

    /**
     * The list row showing the given name.
     */
    public static View row(MainActivity activity, String name) {
        // Searches the activity's diagram list view.
        return row((RecyclerView) activity.findViewById(R.id.diagramListView), name);
    }

    /**
     * The row of a list showing the given text.
     */
    public static View row(RecyclerView list, String name) {
        // Only the children currently laid out are searched, so a row scrolled out of view is not
        // found either.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A null from findText means this row does not show the text.
            if (findText(child, name) != null) {
                return child;
            }
        }
        // Null when no laid-out row shows the text; tests use that to check that a diagram has
        // left the list.
        return null;
    }

    /**
     * A tap at a point of the window: the view on top there gets it.
     */
    public static void tapScreen(MainActivity activity, float x, float y) {
        View decor = activity.getWindow().getDecorView();
        // Both events share one down time and the up follows 50 ms later, well under a long press,
        // so the view sees a plain tap.
        long now = SystemClock.uptimeMillis();
        // Sending the events to the decor view lets normal hit testing pick the view on top at
        // that point, so the test exercises what the layout actually covers.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view handles its click in work posted after ACTION_UP, so the looper is idled to run
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps inside the panel, which keeps it, then beside it on its fragment_wrapper, which
     * closes it.
     */
    public static void tapInsideThenBesidePanel(MainActivity activity) {
        Fragment shown = panel(activity);
        View decor = activity.getWindow().getDecorView();
        // 100 pixels from the right edge lies in the panel, which sits on the right side of the
        // screen.
        tapScreen(activity, decor.getWidth() - 100, decor.getHeight() / 2f);
        assertTrue(shown.isVisible());
        // 100 pixels from the left edge lies beside the panel, on its wrapper, which closes it.
        tapScreen(activity, 100, decor.getHeight() / 2f);
        // Closing goes through a fragment transaction, so the test waits for the frame to empty.
        waitFor(() -> panel(activity) == null);
    }

    /**
     * Weather stations as a download from the webservice leaves them: a default one and another.
     */
    public static void storeWeatherStations() throws SQLException {
        // Writes straight into the app's database through its ORMLite helper; the app later reads
        // the stations from there.
        Dao<WeatherVO, Integer> weatherDao = Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class);
        String[] names = {"Potsdam", "Hamburg"};
        for (int i = 0; i < names.length; i++) {
            WeatherVO weather = new WeatherVO();
            // IDs are "10" and "11"; latitude and longitude step by the index, so Potsdam is
            // 52.4/13.1 and Hamburg 53.4/10.1.
            weather.setWeatherID(String.valueOf(10 + i));
            weather.setNameDE(names[i]);
            weather.setNameEN(names[i]);
            weather.setNameFR(names[i]);
            weather.setLatitude(52.4f + i);
            weather.setLongitude(13.1f - 3 * i);
            // Only Potsdam is the default station; weatherRegisterDialogOpensTheUserSettings
            // relies on Hamburg not being one.
            weather.setDefault(i == 0 ? 1 : 0);
            // create inserts a new row, so calling this twice in one test would store each station
            // twice.
            weatherDao.create(weather);
        }
    }

    // ============ the list beside the diagram

    @Test
    public void startShowsListBesideTheFirstDiagram() {
        MainActivity activity = start(controllers);
        // The first diagram's name is the default name with " 1" appended.
        String name = activity.getString(R.string.diagram_new_default_name) + " 1";
        // The empty database got a first diagram, listed on the left and open on the right.
        View row = row(activity, name);
        assertNotNull(row);
        // Presence in the list is not enough; the row must also be shown on screen.
        assertTrue(row.isShown());
        assertTrue(activity.findViewById(R.id.diagramListAddButton).isShown());
        View diagramView = activity.findViewById(R.id.diagram);
        assertTrue(diagramView.isShown());
        int[] rowAt = new int[2];
        int[] diagramAt = new int[2];
        row.getLocationOnScreen(rowAt);
        diagramView.getLocationOnScreen(diagramAt);
        // The diagram's left edge is at or right of the row's right edge, so the two stand side by
        // side rather than stacked.
        assertTrue(diagramAt[0] >= rowAt[0] + row.getWidth());
        assertEquals(name, title(activity));
        assertTrue(drawnTexts(activity).contains("40.0"));
    }

    @Test
    public void aQuickDatabaseStillOpensOneDiagram() {
        // The list's loads answer at once: the load of the first diagram, which the empty list
        // created, reaches the main thread before the empty list's own opening pass.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // With the io scheduler replaced by trampoline, the database loads finish inside the calls
        // that start them.
        MainActivity activity = start(controllers);
        // Exactly one DiagramFragment; a second opening pass must not add another one.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiagramFragment).count());
        // The diagram frame also holds a single view, so no stale diagram view is left behind the
        // visible one.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.diagramFrame)).getChildCount());
    }

    @Test
    public void tapShowsAnotherDiagramAndTheNextStartReopensIt() {
        MainActivity activity = start(controllers);
        // Adding a diagram goes through the list, so the test waits for the new row to appear.
        activity.findViewById(R.id.diagramListAddButton).performClick();
        String second = activity.getString(R.string.diagram_new_default_name) + " 2";
        waitFor(() -> row(activity, second) != null);
        // Adding keeps the first diagram open.
        assertEquals(activity.getString(R.string.diagram_new_default_name) + " 1", title(activity));

        row(activity, second).performClick();
        waitFor(() -> second.contentEquals(title(activity)));
        // Switching diagrams replaces the fragment instead of adding another beside it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiagramFragment).count());

        // The first activity is destroyed here, so tearDown skips it.
        controllers.get(0).pause().stop().destroy();
        // A new activity in the same test reopens the diagram last shown, not the first, so the
        // choice is stored beyond the activity.
        MainActivity again = start(controllers);
        assertEquals(second, title(again));
    }

    @Test
    public void deletingTheOpenDiagramOpensTheFirst() {
        MainActivity activity = start(controllers);
        String name = activity.getString(R.string.diagram_new_default_name);
        // Two adds give diagrams 2 and 3; diagram 3 is then opened so it is the remembered one.
        activity.findViewById(R.id.diagramListAddButton).performClick();
        waitFor(() -> row(activity, name + " 2") != null);
        activity.findViewById(R.id.diagramListAddButton).performClick();
        waitFor(() -> row(activity, name + " 3") != null);
        row(activity, name + " 3").performClick();
        waitFor(() -> (name + " 3").contentEquals(title(activity)));

        // The remembered diagram is gone from the list.
        assertTrue(row(activity, name + " 3").performLongClick());
        // Lets the long click's posted work finish before the delete item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        clickMenu(activity, R.id.action_delete);
        // Both changes are awaited together: the deleted row disappears, and diagram 1 opens in
        // its place.
        waitFor(() -> row(activity, name + " 3") == null && (name + " 1").contentEquals(title(activity)));
        // Only the chosen diagram is deleted; diagram 2 stays in the list.
        assertNotNull(row(activity, name + " 2"));
    }

    @Test
    public void renameInTheListRenamesTheOpenDiagram() {
        MainActivity activity = start(controllers);
        String first = activity.getString(R.string.diagram_new_default_name) + " 1";
        String name = activity.getString(R.string.diagram_new_default_name) + " 3";
        activity.findViewById(R.id.diagramListAddButton).performClick();
        activity.findViewById(R.id.diagramListAddButton).performClick();
        waitFor(() -> row(activity, name) != null);
        row(activity, name).performClick();
        waitFor(() -> name.contentEquals(title(activity)));
        // The database ID of the open diagram, taken from the fragment's arguments, to check later
        // that the same diagram is still open.
        int open = diagram(activity).getArguments().getInt(DiagramFragment.EXTRA_DIAGRAM);

        assertTrue(row(activity, name).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        clickMenu(activity, R.id.action_edit_name);

        DialogFragment rename = dialog(activity, "dialog_change_name");
        EditText field = rename.getDialog().findViewById(R.id.dialog_name);
        // The rename dialog is prefilled with the current name.
        assertEquals(name, field.getText().toString());
        // the new name sorts first, so the diagram moves to the top of the list and stays open
        field.setText("Abluft Halle");
        clickButton(rename, DialogInterface.BUTTON_POSITIVE);

        // The list reloads after the rename, so the new row is awaited.
        waitFor(() -> row(activity, "Abluft Halle") != null);
        assertEquals("Abluft Halle", title(activity));
        // Same ID as before: the rename changed the open diagram's name without opening another
        // diagram.
        assertEquals(open, diagram(activity).getArguments().getInt(DiagramFragment.EXTRA_DIAGRAM));
        assertNull(row(activity, name));
        // Diagram 1 keeps its row; only the renamed row changed its text.
        assertNotNull(row(activity, first));
    }

    // ============ the user settings as a panel

    private static UserSettingsFragment userSettings(MainActivity activity) {
        // Null until the settings menu item has added the fragment.
        return (UserSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("userSettingsFragment");
    }

    private static View button(Fragment fragment, int text) {
        // Buttons are found by their label text, which is a string resource of the fragment.
        return findText(fragment.getView(), fragment.getString(text));
    }

    @Test
    public void userSettingsOpenAsAPanelAndTheImprintOverIt() {
        MainActivity activity = start(controllers);
        clickMenu(activity, R.id.action_user_settings);
        waitFor(() -> userSettings(activity) != null && userSettings(activity).isVisible());
        // The settings fragment is the one sitting in the tablet frame.
        assertEquals(userSettings(activity), panel(activity));
        assertTrue(button(userSettings(activity), R.string.user_configuration_button_register).isShown());

        clickMenu(activity, R.id.action_imprint);
        Fragment imprint = activity.getSupportFragmentManager().findFragmentByTag("imprintFragment");
        // The imprint opens on top while the settings fragment is kept underneath.
        assertTrue(imprint instanceof ImprintFragment && imprint.isVisible());
        View decor = activity.getWindow().getDecorView();
        // A tap beside the imprint closes it and shows the settings again; one more closes them.
        tapScreen(activity, 100, decor.getHeight() / 2f);
        // After the tap beside it only the imprint goes; the settings come back into view.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("imprintFragment") == null);
        assertTrue(userSettings(activity).isVisible());
        // The settings survive a tap inside them and close on a tap beside them.
        tapInsideThenBesidePanel(activity);
        assertNull(userSettings(activity));
    }

    @Test
    public void userSettingsPanelKeepsItsImprintWhenTheTabletTurns() {
        MainActivity activity = start(controllers);
        clickMenu(activity, R.id.action_user_settings);
        waitFor(() -> userSettings(activity) != null && userSettings(activity).isVisible());

        // The activity is recreated in portrait; the settings fragment must be restored with it.
        MainActivity again = turn(controllers.get(0));
        waitFor(() -> userSettings(again) != null && userSettings(again).isVisible());
        // The imprint still opens from the recreated activity's menu.
        clickMenu(again, R.id.action_imprint);
        Fragment imprint = again.getSupportFragmentManager().findFragmentByTag("imprintFragment");
        assertTrue(imprint instanceof ImprintFragment && imprint.isVisible());
    }

    @Test
    public void weatherRegisterDialogOpensTheUserSettings() throws Exception {
        // Stored before start so the weather panel finds both stations.
        storeWeatherStations();
        MainActivity activity = start(controllers);
        clickMenu(activity, R.id.action_weather);
        // Waits until the weather map panel is up and has listed the Hamburg station.
        waitFor(() -> panel(activity) instanceof WeatherMapFragment && findText(panel(activity).getView(), "Hamburg") != null);
        // Only the default station is free: another one asks for a registration.
        findText(panel(activity).getView(), "Hamburg").performClick();
        // Runs the work the click posted, which opens the register dialog.
        shadowOf(Looper.getMainLooper()).idle();
        clickButton(dialog(activity, "dialog_register_for_more_weather"), DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> panel(activity) instanceof UserSettingsFragment);
        assertTrue(panel(activity).isVisible());
        // The weather map panel is removed, not hidden beneath the settings.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("weatherMapFragment"));
        // Moving from the weather map to the settings leaves one back-stack entry, not one per
        // panel.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void logoutClosesTheUserSettingsAndEmptiesTheList() throws Exception {
        // Left by an earlier login.
        UserVO user = new UserVO();
        // A confirmed user already in the database, so the settings open logged in and offer
        // logout.
        user.setUserId("7");
        user.setUserName("erika@example.org");
        user.setPassword("geheim");
        user.setConfirmed(1);
        Mollier_h_x.getDatabaseHelper().getDao(UserVO.class).create(user);
        MainActivity activity = start(controllers);
        String first = activity.getString(R.string.diagram_new_default_name) + " 1";
        // The list holds its first diagram before the logout.
        assertNotNull(row(activity, first));

        clickMenu(activity, R.id.action_user_settings);
        waitFor(() -> userSettings(activity) != null
                && button(userSettings(activity), R.string.user_configuration_button_logout).isShown());
        button(userSettings(activity), R.string.user_configuration_button_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This question is the one asked of a confirmed user.
        clickButton(dialog(activity, "dialog_logout_confirmation_with_confirmed"), DialogInterface.BUTTON_POSITIVE);

        // After logout the new diagram is numbered 2.
        String fresh = activity.getString(R.string.diagram_new_default_name) + " 2";
        // Logout closes the panel, removes the old diagram and creates a new one, all awaited
        // together.
        waitFor(() -> panel(activity) == null && row(activity, first) == null && row(activity, fresh) != null);
        // The list starts anew and opens its new diagram beside it.
        waitFor(() -> fresh.contentEquals(title(activity)));
        assertNull(userSettings(activity));
        // The back stack is emptied as well.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The logout job was started as a MollierService action; getNextStartedService takes it
        // off Robolectric's queue of started services.
        assertEquals(MollierService.INTENT_DO_LOGOUT, shadowOf(activity.getApplication()).getNextStartedService().getAction());
    }
}
