/*
 * Drives the air flow list end to end under Robolectric. Setup stores a diagram with two air
 * flows, opens its diagram screen and reaches the list through that screen's menu. Each test then
 * acts on a row and checks two things: what the row views show, and the AirFlowVO and
 * AirTransitionsVO records read back through DAO queries. Rows are looked up by their title text,
 * and a row's selection is read both from its marker view and from the stored selected flag. Tests
 * that end with Back check that the list returns the diagram id to the same diagram controller it
 * was opened from.
 */
package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.*;
import static com.elbelio.mollier_h_x.services.ServiceHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.components.AirflowListAdapter;
import com.elbelio.mollier_h_x.databinding.AirflowListEntryBinding;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 6, the air flow list as a user reaches it from the diagram screen: add, select by the
 * colour swatch, open the transitions, delete through the action mode, and Back to the diagram.
 */
@RunWith(RobolectricTestRunner.class)
public class AirflowListActivityTest {

    /** The colour the air flow with transitions is drawn in. */
    private static final int SUPPLY_COLOR = Color.rgb(0, 0, 200);

    /**
     * Rebuilt before every test: supply has four stored transitions and exhaust has none.
     */
    private DiagramVO diagram;
    private AirFlowVO supply;
    private AirFlowVO exhaust;
    private ActivityController<DiagramActivity> diagramScreen;
    private ActivityController<AirflowListActivity> listScreen;
    private RecyclerView rows;

    /**
     * The first diagram gets "Zuluft" with four transitions, then "Abluft" without any, which is
     * the selected one; the diagram screen opens the air flow list from its menu.
     */
    @Before
    public void openAirflowList() throws Exception {
        diagram = firstDiagram();
        supply = airflowWithTransitions(diagram, "Zuluft", SUPPLY_COLOR);
        exhaust = newAirflow(diagram, "Abluft", Color.rgb(200, 0, 0));
        diagramScreen = openDiagram(diagram.get_id());
        clickMenu(diagramScreen.get(), R.id.action_airflow_settings);
        listScreen = openStarted(diagramScreen, AirflowListActivity.class);
        rows = listScreen.get().findViewById(R.id.airflowListView);
        // The rows arrive after the adapter's data is loaded, so the test idles until both stored
        // air flows have a child view; before that, row() would find nothing.
        idleUntil("the air flow rows", () -> rows.getChildCount() == 2);
    }

    /**
     * Walks the adapter positions, reads each position's bound view holder and returns the binding
     * whose title equals the name. It returns null when no row has that title, which the delete
     * test relies on.
     */
    private AirflowListEntryBinding row(String name) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            AirflowListEntryBinding binding = ((AirflowListAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(i)).binding;
            if (name.equals(binding.airflowEntryTitle.getText().toString())) {
                return binding;
            }
        }
        return null;
    }

    /**
     * A row counts as selected only when its marker is VISIBLE; GONE and INVISIBLE both count as
     * unmarked.
     */
    private static boolean marked(AirflowListEntryBinding row) {
        return row.airflowEntrySelected.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the record again from the database, so this checks what was stored rather than what
     * the view shows; 1 means selected, 0 not.
     */
    private int selectedInDatabase(int airflowId) throws Exception {
        return dao(AirFlowVO.class).queryForId(airflowId).isSelected();
    }

    /** Back on the list hands the diagram id to the diagram screen. */
    private void backToDiagram() throws Exception {
        listScreen.get().onBackPressed();
        // returnTo brings the diagram screen back with the list's result; the -1 default makes a
        // missing extra fail the comparison.
        Intent result = returnTo(diagramScreen, listScreen);
        assertEquals(diagram.get_id(), result.getIntExtra("diagram", -1));
    }

    @Test
    public void anAddedAirflowBecomesTheSelectedOne() throws Exception {
        clickMenu(listScreen.get(), R.id.action_add_airflow);

        assertEquals(3, rows.getChildCount());
        AirflowListEntryBinding added = row("Luftstrom");
        assertNotNull(added);
        assertTrue(marked(added));
        assertFalse(marked(row("Abluft")));
        assertFalse(marked(row("Zuluft")));
        // the third air flow takes the third default colour
        assertEquals(Color.parseColor("#FF32C832"), ((android.graphics.drawable.ColorDrawable) added.airflowEntryColor.getBackground()).getColor());

        AirFlowVO stored = dao(AirFlowVO.class).queryForEq("name", "Luftstrom").get(0);
        assertEquals(1, stored.isSelected());
        assertEquals(diagram.get_id(), stored.getDiagram().get_id());
        // Adding also clears the selected flag of the air flow that was selected before, in the
        // database as well as in the rows.
        assertEquals(0, selectedInDatabase(exhaust.get_id()));

        backToDiagram();
    }

    @Test
    public void aTapOnTheColourSelectsThatAirflowForTheDiagram() throws Exception {
        assertTrue(marked(row("Abluft")));

        // Clicks only the colour swatch, not the row itself.
        click(row("Zuluft").airflowEntryColor);

        assertTrue(marked(row("Zuluft")));
        assertFalse(marked(row("Abluft")));
        assertEquals(1, selectedInDatabase(supply.get_id()));
        assertEquals(0, selectedInDatabase(exhaust.get_id()));
        // the swatch selects; it does not open the air flow
        assertNull(shadowOf(listScreen.get()).getNextStartedActivityForResult());

        backToDiagram();
        // a tap on the diagram now goes on from the selected air flow's last state
        tapDiagram(diagramScreen.get());
        // Zuluft has four transitions and Abluft none, so the add-transition dialog, rather than
        // add-airflow-state, shows that the tap continues from the newly selected flow's state.
        assertNotNull(diagramScreen.get().getSupportFragmentManager().findFragmentByTag("add-transition"));
        assertNull(diagramScreen.get().getSupportFragmentManager().findFragmentByTag("add-airflow-state"));
    }

    @Test
    public void aTapOnARowOpensThatAirflowsTransitions() throws Exception {
        // a stored power that no longer fits is recomputed when the air flow is opened
        AirTransitionsVO heated = dao(AirTransitionsVO.class).queryForEq("index", 2).get(0);
        // Zuluft's are the only transitions stored, so the one at index 2 is its second; its power
        // must start above zero for the recompute to be visible.
        float power = heated.getPower();
        assertTrue(power > 0f);
        heated.setPower(0f);
        dao(AirTransitionsVO.class).update(heated);

        click(row("Zuluft").getRoot());
        // Only opening the row ran between the zeroed update and this read, so matching the first
        // value within 0.001 shows that the open recomputed the power.
        assertEquals(power, dao(AirTransitionsVO.class).queryForId(heated.get_id()).getPower(), 0.001f);

        ActivityController<AirTransitionsListActivity> transitionsScreen = openStarted(listScreen, AirTransitionsListActivity.class);
        // The started screen gets the whole air flow as a serializable extra; comparing ids shows
        // it is the tapped flow.
        assertEquals(supply.get_id(), ((AirFlowVO) transitionsScreen.get().getIntent().getSerializableExtra("airFlow")).get_id());
        assertEquals("Zuluft", transitionsScreen.get().getTitle().toString());
        RecyclerView transitionRows = transitionsScreen.get().findViewById(R.id.airflowTransitionsListView);
        // The adapter can still be null while the transitions load, hence the null check before
        // counting the four rows.
        idleUntil("the transitions", () -> transitionRows.getAdapter() != null && transitionRows.getAdapter().getItemCount() == 4);

        transitionsScreen.get().onBackPressed();
        Intent result = returnTo(listScreen, transitionsScreen);
        assertEquals(supply.get_id(), ((AirFlowVO) result.getSerializableExtra("airFlow")).get_id());
        // Returning from the transitions leaves the list at its two rows.
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void aLongPressStartsTheActionModeThatDeletes() throws Exception {
        // Before the delete, the drawn diagram uses the supply colour somewhere.
        assertTrue(pathColors(draw(diagramScreen.get())).contains(SUPPLY_COLOR));

        // performLongClick returns true only when a listener consumed the press.
        assertTrue(row("Zuluft").getRoot().performLongClick());
        settle();
        assertTrue(actionModeShown(listScreen.get()));
        clickActionMode(listScreen.get(), R.id.action_delete);

        assertEquals(1, rows.getChildCount());
        assertNull(row("Zuluft"));
        assertNull(dao(AirFlowVO.class).queryForId(supply.get_id()));
        // The action mode ends once its delete has run.
        assertFalse(actionModeShown(listScreen.get()));

        backToDiagram();
        // Once the diagram screen is back, its redraw no longer uses the deleted flow's colour.
        assertFalse(pathColors(draw(diagramScreen.get())).contains(SUPPLY_COLOR));
    }
}
