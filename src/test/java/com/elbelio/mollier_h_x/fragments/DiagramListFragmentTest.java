/*
 * Robolectric tests that drive MainActivity's diagram list on a portrait phone the way a user
 * would, then check both the rows shown and what the database holds. start builds and sets up a
 * fresh MainActivity into the activity field, and every helper reads that field, so each one acts
 * on the activity started last. The stored data carries over from one start to the next within a
 * test, which the user, sync and evaluation tests rely on. waitForTitles polls the titles of the
 * laid-out rows until they match exactly, row finds a row by its title, and seed stores a complete
 * diagram through the DAOs before the activity starts.
 */
package com.elbelio.mollier_h_x.fragments;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.dao;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.dialog;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.menuItemView;
import static com.elbelio.mollier_h_x.services.ServiceHost.clickButton;
import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.DiagramActivity;
import com.elbelio.mollier_h_x.activities.MainActivity;
import com.elbelio.mollier_h_x.activities.UserSettingsActivity;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;
import com.elbelio.mollier_h_x.renderer.DiagramView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The diagram list on a phone, as a user works it: first start, add, rename, delete, open, sync
 * item and the evaluation request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class DiagramListFragmentTest {

    /**
     * Replaced on every start; earlier activities are not kept.
     */
    private MainActivity activity;

    @Test
    public void firstStartCreatesOneDiagramWithDefaultsAndShowsNameAndDate() throws Exception {
        start();
        waitForTitles("Diagramm 1");

        List<DiagramVO> diagrams = dao(DiagramVO.class).queryForAll();
        assertEquals(1, diagrams.size());
        DiagramVO diagram = diagrams.get(0);
        // A diagram created locally has the diagram ID "0"; the delete test treats "0" as local
        // and any other ID, such as "17", as synced.
        assertEquals("0", diagram.getDiagramID());
        assertFalse(diagram.isWillDelete());

        WellnessAreaVO area = dao(WellnessAreaVO.class).queryForId(diagram.getWellnessArea().get_id());
        // The default wellness area has four corner temperatures followed by the four matching
        // humidities.
        assertEquals(Arrays.asList(20f, 26f, 26f, 20f, 5.8f, 8.3f, 13.7f, 9.5f), Arrays.asList(
                area.getTemperature1(), area.getTemperature2(), area.getTemperature3(), area.getTemperature4(),
                area.getHumidity1(), area.getHumidity2(), area.getHumidity3(), area.getHumidity4()));
        // The wellness area and the graph configuration both point back to the diagram they belong
        // to.
        assertEquals(diagram.get_id(), area.getDiagram().get_id());
        GraphConfigurationVO configuration = dao(GraphConfigurationVO.class).queryForId(diagram.getGraphConfiguration().get_id());
        assertEquals(-15f, configuration.getMinimumTemperature(), 0f);
        assertEquals(40f, configuration.getMaximumTemperature(), 0f);
        assertEquals(25f, configuration.getMaximumHumidity(), 0f);
        assertEquals(1013.25f, configuration.getAirPressure(), 0f);
        assertEquals(10000, configuration.getThrougFlow());
        assertEquals(diagram.get_id(), configuration.getDiagram().get_id());

        // The expected date uses the device's date format, which matches the second text of the
        // row.
        String date = android.text.format.DateFormat.getDateFormat(activity).format(diagram.getCreated());
        assertEquals(date, rowTexts(row("Diagramm 1"))[1]);
    }

    @Test
    public void addPutsTheNewDiagramInNameOrder() throws Exception {
        // Seeded with ID "0", so this diagram counts as local.
        seed("Zuluft", "0");
        start();
        waitForTitles("Zuluft");

        clickMenuItem(R.id.action_add_diagram);
        // the new diagram gets the next id: "Diagramm 2" sorts before "Zuluft"
        waitForTitles("Diagramm 2", "Zuluft");
        // The new diagram is stored as well as shown, so the table holds two rows.
        assertEquals(2, dao(DiagramVO.class).countOf());
    }

    @Test
    public void fourthDiagramOfAnUnconfirmedUserLeadsToTheUserSettings() throws Exception {
        start();
        waitForTitles("Diagramm 1");
        clickMenuItem(R.id.action_add_diagram);
        waitForTitles("Diagramm 1", "Diagramm 2");
        clickMenuItem(R.id.action_add_diagram);
        // Three diagrams are in place before the fourth add is tried.
        waitForTitles("Diagramm 1", "Diagramm 2", "Diagramm 3");

        clickMenuItem(R.id.action_add_diagram);
        DialogFragment dialog = dialog(activity, "dialog_register_for_more_diagrams");
        // Refusing the fourth add stores nothing, so the count stays at three.
        assertEquals(3, dao(DiagramVO.class).countOf());

        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen is started for a result under REQUEST_USER_SETTINGS, not as a plain
        // start.
        assertEquals(MainActivity.REQUEST_USER_SETTINGS, settings.requestCode);
    }

    @Test
    public void renameThroughTheActionModeStoresAndShowsTheNewName() throws Exception {
        start();
        waitForTitles("Diagramm 1");

        // A long click opens the action mode, and idle lets its menu appear before the item is
        // clicked.
        assertTrue(row("Diagramm 1").performLongClick());
        idle();
        clickMenuItem(R.id.action_edit_name);

        DialogFragment dialog = dialog(activity, "dialog_change_name");
        EditText name = dialog.getDialog().findViewById(R.id.dialog_name);
        // The rename dialog opens filled in with the current name.
        assertEquals("Diagramm 1", name.getText().toString());
        name.setText("Abluft");
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

        waitForTitles("Abluft");
        // The new name must be stored as well as shown.
        assertEquals("Abluft", dao(DiagramVO.class).queryForAll().get(0).getName());
    }

    @Test
    public void deleteRemovesALocalDiagramWithItsPartsAndOnlyMarksASyncedOne() throws Exception {
        DiagramVO local = seed("Abluft", "0");
        // A diagram ID other than "0" marks this diagram as synced.
        DiagramVO synced = seed("Zuluft", "17");
        start();
        waitForTitles("Abluft", "Zuluft");

        assertTrue(row("Abluft").performLongClick());
        idle();
        clickMenuItem(R.id.action_delete);
        waitForTitles("Zuluft");
        // The local diagram is removed together with its wellness area and its graph
        // configuration.
        assertNull(dao(DiagramVO.class).queryForId(local.get_id()));
        assertNull(dao(WellnessAreaVO.class).queryForId(local.getWellnessArea().get_id()));
        assertNull(dao(GraphConfigurationVO.class).queryForId(local.getGraphConfiguration().get_id()));
        // Each seed stored one air flow, so the two seeded diagrams had two and only the synced
        // diagram's air flow is left.
        assertEquals(1, dao(AirFlowVO.class).countOf());

        assertTrue(row("Zuluft").performLongClick());
        idle();
        clickMenuItem(R.id.action_delete);
        // the synced diagram stays, hidden, for the next sync; the empty list makes a new one
        waitForTitles("Diagramm 3");
        // The synced diagram stays stored but is marked for deletion, and its wellness area stays
        // as well.
        assertTrue(dao(DiagramVO.class).queryForId(synced.get_id()).isWillDelete());
        assertNotNull(dao(WellnessAreaVO.class).queryForId(synced.getWellnessArea().get_id()));
        // The count is still one, so the diagram created in place of the empty list adds no air
        // flow.
        assertEquals(1, dao(AirFlowVO.class).countOf());
    }

    @Test
    public void tapOpensTheDiagram() throws Exception {
        start();
        waitForTitles("Diagramm 1");
        int id = dao(DiagramVO.class).queryForAll().get(0).get_id();

        assertTrue(row("Diagramm 1").performClick());
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiagramActivity.class.getName(), intent.getComponent().getClassName());
        // Passing -1 as the default makes a missing extra fail the check instead of matching a
        // real ID.
        assertEquals(id, intent.getIntExtra(DiagramFragment.EXTRA_DIAGRAM, -1));

        // The diagram screen is built from the same intent the list sent.
        DiagramActivity diagramActivity = Robolectric.buildActivity(DiagramActivity.class, intent).setup().get();
        idle();
        // The diagram screen is titled with the diagram's name.
        assertEquals("Diagramm 1", diagramActivity.getTitle().toString());
        View diagramView = diagramActivity.findViewById(R.id.diagram);
        assertTrue(diagramView instanceof DiagramView);
        assertTrue(diagramView.isShown());
    }

    @Test
    public void refreshItemOnlyForAConfirmedUserAndItStartsTheSync() throws Exception {
        start();
        waitForTitles("Diagramm 1");
        assertNotNull(menuItemView(activity, R.id.action_add_diagram));
        // With no user stored, the menu offers add but no refresh.
        assertNull(menuItemView(activity, R.id.action_refresh));

        UserVO user = new UserVO();
        user.setUserName("anna@example.org");
        user.setConfirmed(1);
        // A confirmed user is stored, and the next start must pick it up.
        dao(UserVO.class).create(user);
        start();
        waitForTitles("Diagramm 1");
        clickMenuItem(R.id.action_refresh);

        dialog(activity, "diagram_sync");
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The sync is started as a service with this action.
        assertEquals("com.elbelio.mollier_h_x.intent.action.INTENT_SYNC_DIAGRAMS", sync.getAction());
    }

    /**
     * Overrides the class's phone qualifiers so this test runs with the tablet layout and its
     * buttons.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletButtonsAddAndSyncOnlyForAConfirmedUser() throws Exception {
        start();
        waitForTitles("Diagramm 1");
        // Without a confirmed user the sync button is hidden, while the add button works.
        assertFalse(activity.findViewById(R.id.diagramListSyncButton).isShown());
        assertTrue(activity.findViewById(R.id.diagramListAddButton).performClick());
        waitForTitles("Diagramm 1", "Diagramm 2");

        UserVO user = new UserVO();
        // Only the confirmed flag is set here, and that alone is enough to show the sync button.
        user.setConfirmed(1);
        dao(UserVO.class).create(user);
        start();
        waitForTitles("Diagramm 1", "Diagramm 2");
        assertTrue(activity.findViewById(R.id.diagramListSyncButton).isShown());
    }

    @Test
    public void tenthStartAsksForAnEvaluationOnce() throws Exception {
        // Eleven starts in a row: the count of starts has to carry across activities, because each
        // loop builds a new one.
        for (int n = 1; n <= 11; n++) {
            start();
            boolean asked = activity.getSupportFragmentManager().findFragmentByTag("evaluationDialog") != null;
            // The message names the failing start, and the dialog must appear on the tenth start
            // only.
            assertEquals("start " + n, n == 10, asked);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void start() {
        // setup runs the activity through its create, start and resume steps, and idle then runs
        // the work it posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void waitForTitles(String... titles) {
        // The titles must match in both order and count, so an extra or missing row keeps the wait
        // going.
        List<String> expected = Arrays.asList(titles);
        // The message is built once at call time, so on failure it shows the titles as they were
        // before the wait.
        waitFor("list " + expected + ", shown " + titles(), () -> titles().equals(expected));
    }

    private List<View> rows() {
        // Only the rows the RecyclerView has laid out as children are read, not every item of its
        // adapter.
        RecyclerView list = activity.findViewById(R.id.diagramListView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Title and date of a row: card, then its layout with the two texts. */
    private static String[] rowTexts(View row) {
        // Throws a ClassCastException if the row's layout changes from this nesting.
        ViewGroup texts = (ViewGroup) ((ViewGroup) row).getChildAt(0);
        return new String[]{((TextView) texts.getChildAt(0)).getText().toString(),
                ((TextView) texts.getChildAt(1)).getText().toString()};
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) {
            titles.add(rowTexts(row)[0]);
        }
        return titles;
    }

    private View row(String title) {
        // The first row with a matching title wins; a missing title throws an AssertionError and
        // fails the test.
        for (View row : rows()) {
            if (rowTexts(row)[0].equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void clickMenuItem(int id) {
        View item = menuItemView(activity, id);
        // On failure the message names the menu item by its resource entry name.
        assertNotNull("menu item not shown: " + activity.getResources().getResourceEntryName(id), item);
        assertTrue(item.performClick());
        // Idle lets the click's work finish before the caller checks anything.
        idle();
    }

    /** A stored diagram with its wellness area, graph configuration and one air flow. */
    private static DiagramVO seed(String name, String diagramID) throws Exception {
        DiagramVO diagram = new DiagramVO();
        diagram.setName(name);
        diagram.setDiagramID(diagramID);
        diagram.setCreated(System.currentTimeMillis());
        WellnessAreaVO area = new WellnessAreaVO();
        // Each part is stored before the row that points to it, so its ID is set when the
        // reference is saved.
        dao(WellnessAreaVO.class).create(area);
        diagram.setWellnessArea(area);
        GraphConfigurationVO configuration = new GraphConfigurationVO();
        dao(GraphConfigurationVO.class).create(configuration);
        diagram.setGraphConfiguration(configuration);
        // The diagram is stored before the air flow that refers to it.
        dao(DiagramVO.class).create(diagram);
        AirFlowVO airFlow = new AirFlowVO();
        airFlow.setName("Luftstrom");
        airFlow.setDiagram(diagram);
        dao(AirFlowVO.class).create(airFlow);
        return diagram;
    }
}
