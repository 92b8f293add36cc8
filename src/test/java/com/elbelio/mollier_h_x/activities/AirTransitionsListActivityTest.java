/*
 * Reaches the transition list the way a user does: from the diagram, through the air flow
 * settings, to a tap on the single air flow row. The air flow is "Zuluft", created with four
 * transitions by airflowWithTransitions. Each test works on the RecyclerView rows and on the
 * stored rows, read back ordered by index, so the screen and the table are checked against each
 * other. Helpers from DiagramScreens open screens, press dialogs, return results and draw the
 * diagram. idleUntil waits for asynchronous loads before anything is asserted.
 */
package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.*;
import static com.elbelio.mollier_h_x.services.ServiceHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.components.AirTransitionsListAdapter;
import com.elbelio.mollier_h_x.components.AirflowListAdapter;
import com.elbelio.mollier_h_x.databinding.AirTransitionListEntryBinding;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Issue 6, the transitions of one air flow as a user reaches them: diagram screen, air flow list,
 * a tap on the air flow. Rows, renaming, deleting the last one, deleting all, and editing the air
 * flow's name and colour.
 */
@RunWith(RobolectricTestRunner.class)
// a phone tall enough to show all four rows at once
@Config(qualifiers = "w360dp-h1000dp")
public class AirTransitionsListActivityTest {

    /**
     * The air flow starts out blue. The last test checks that this colour is gone from the drawing
     * once it is replaced.
     */
    private static final int SUPPLY_COLOR = Color.rgb(0, 0, 200);
    /** The third of the dialog's four default colours. */
    private static final int DEFAULT_COLOR_3 = Color.parseColor("#FF32C832");

    private AirFlowVO supply;
    /**
     * All three controllers are kept, so that a back press can later deliver its result to the
     * screen below through returnTo.
     */
    private ActivityController<DiagramActivity> diagramScreen;
    private ActivityController<AirflowListActivity> listScreen;
    private ActivityController<AirTransitionsListActivity> transitionsScreen;
    private RecyclerView rows;

    @Before
    public void openTransitions() throws Exception {
        DiagramVO diagram = firstDiagram();
        supply = airflowWithTransitions(diagram, "Zuluft", SUPPLY_COLOR);
        diagramScreen = openDiagram(diagram.get_id());
        clickMenu(diagramScreen.get(), R.id.action_airflow_settings);
        listScreen = openStarted(diagramScreen, AirflowListActivity.class);
        RecyclerView airflowRows = listScreen.get().findViewById(R.id.airflowListView);
        // The air flow list loads asynchronously, so the test waits for its one row before tapping
        // it. It waits for the four transition rows the same way.
        idleUntil("the air flow row", () -> airflowRows.getChildCount() == 1);
        click(airflowRows.getChildAt(0));
        transitionsScreen = openStarted(listScreen, AirTransitionsListActivity.class);
        rows = transitionsScreen.get().findViewById(R.id.airflowTransitionsListView);
        idleUntil("the transition rows", () -> rows.getChildCount() == 4);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound. Reading binding
     * would then throw a NullPointerException.
     */
    private AirTransitionListEntryBinding row(int position) {
        return ((AirTransitionsListAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(position)).binding;
    }

    /**
     * Reads this air flow's transitions directly from the database, ordered by the index column,
     * so that position i matches row i of the list.
     */
    private List<AirTransitionsVO> stored() throws Exception {
        return dao(AirTransitionsVO.class).queryBuilder().orderBy("index", true)
                .where().eq("airFlow_id", supply.get_id()).query();
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void rowsShowEachTransitionByIndex() throws Exception {
        List<AirTransitionsVO> transitions = stored();
        // The expected row names in list order are a plain state, a heating, a plain state and a
        // mixing.
        String[] names = {"Anfangszustand", "Erhitzen", "Anfangszustand", "Mischen"};
        for (int i = 0; i < 4; i++) {
            AirTransitionListEntryBinding row = row(i);
            AirTransitionsVO transition = transitions.get(i);
            assertEquals(i + 1, transition.getIndex());
            assertEquals(String.valueOf(i + 1), text(row.airTransitionID));
            assertEquals(names[i], text(row.airTransitionName));
            assertEquals(String.format("t: %.2f °C", transition.getTemperature()), text(row.airTransitionTemperature));
            assertEquals(String.format("x: %.2f g/kg", transition.getSpecificHumidity()), text(row.airTransitionSpecificHumidity));
            // The relative humidity is stored as a fraction and shown in percent; for example, 0.5
            // appears as "Φ: 50.00 %".
            assertEquals(String.format("Φ: %.2f %%", transition.getRelativeHumidity() * 100), text(row.airTransitionRelativeHumidity));
            assertEquals(String.format("h: %.2f kJ/kg", transition.getSpecificEnthalpy()), text(row.airTransitionSpecificEnthalpy));
            assertEquals(String.format("P: %.2f kW", transition.getPower()), text(row.airTransitionPower));
            // only the last transition can be deleted
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, row.airTransitionDelete.getVisibility());
        }
        // The heating row shows the fixture's 30 °C, and its power is positive.
        assertEquals("t: 30.00 °C", text(row(1).airTransitionTemperature));
        assertTrue(transitions.get(1).getPower() > 0);
    }

    @Test
    public void aTapOnARowRenamesThatTransition() throws Exception {
        // The name dialog opens empty because the transition has no name of its own, even though
        // the row shows "Erhitzen".
        click(row(1).getRoot());
        DialogFragment dialog = dialog(transitionsScreen.get(), "dialog_change_name");
        EditText name = dialog.getDialog().findViewById(R.id.dialog_name);
        assertEquals("", text(name));
        name.setText("Erhitzer");
        pressButton(dialog, DialogInterface.BUTTON_POSITIVE);

        // The rename is stored and the row rebound asynchronously, so the test waits on the row
        // text before reading the database.
        idleUntil("the renamed row", () -> "Erhitzer".equals(text(row(1).airTransitionName)));
        assertEquals("Erhitzer", stored().get(1).getName());

        // an empty name gives the row its type's name again
        click(row(1).getRoot());
        dialog = dialog(transitionsScreen.get(), "dialog_change_name");
        name = dialog.getDialog().findViewById(R.id.dialog_name);
        assertEquals("Erhitzer", text(name));
        // Clearing the field stores null, not an empty string, as the assertNull below checks.
        name.setText("");
        pressButton(dialog, DialogInterface.BUTTON_POSITIVE);

        idleUntil("the type's name", () -> "Erhitzen".equals(text(row(1).airTransitionName)));
        assertNull(stored().get(1).getName());
    }

    @Test
    public void theDeleteIconRemovesTheLastTransition() throws Exception {
        // the last one mixes: the state mixed in before it goes with it
        click(row(3).airTransitionDelete);

        // Removing the mixing row and the state it mixes in leaves 4 - 2 = 2 rows. The heating is
        // now last, so its delete icon appears.
        assertEquals(2, rows.getChildCount());
        assertEquals(2, stored().size());
        assertEquals("Erhitzen", text(row(1).airTransitionName));
        assertEquals(View.VISIBLE, row(1).airTransitionDelete.getVisibility());

        // any other type goes alone
        click(row(1).airTransitionDelete);

        // The heating is removed alone, 2 - 1 = 1, which leaves only the first plain state.
        assertEquals(1, rows.getChildCount());
        assertEquals(1, stored().size());
        assertEquals(AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType, stored().get(0).getType());
    }

    @Test
    public void theMenuDeletesAllTransitionsAndBackReturnsTheAirflow() throws Exception {
        // Deleting all empties both the list and the table. The air flow itself remains, as the
        // result of the later back press still carries its id.
        clickMenu(transitionsScreen.get(), R.id.action_delete);

        assertEquals(0, rows.getChildCount());
        assertEquals(0, stored().size());

        transitionsScreen.get().onBackPressed();
        Intent result = returnTo(listScreen, transitionsScreen);
        // The result returns the air flow as a Serializable extra named "airFlow".
        assertEquals(supply.get_id(), ((AirFlowVO) result.getSerializableExtra("airFlow")).get_id());
    }

    @Test
    public void theMenuEditsTheAirflowsNameAndColour() throws Exception {
        clickMenu(transitionsScreen.get(), R.id.action_edit);
        DialogFragment dialog = dialog(transitionsScreen.get(), "dialog_change_airflow_name_and_color");
        EditText name = dialog.getDialog().findViewById(R.id.dialog_airflow_name);
        ColorPicker picker = dialog.getDialog().findViewById(R.id.dialog_airflow_color_picker);
        assertEquals("Zuluft", text(name));
        assertEquals(SUPPLY_COLOR, picker.getColor());

        // The third default swatch sets the picker to DEFAULT_COLOR_3 before the name changes.
        click(dialog.getDialog().findViewById(R.id.colorChooserDefault3));
        assertEquals(DEFAULT_COLOR_3, picker.getColor());
        name.setText("Außenluft");
        pressButton(dialog, DialogInterface.BUTTON_POSITIVE);

        // Confirming updates the screen title at once and writes the new name and colour to the
        // air flow's row.
        assertEquals("Außenluft", transitionsScreen.get().getTitle().toString());
        AirFlowVO airflow = dao(AirFlowVO.class).queryForId(supply.get_id());
        assertEquals("Außenluft", airflow.getName());
        assertEquals(DEFAULT_COLOR_3, airflow.getColor());

        // Back through the refreshed air flow list to the diagram, which draws the new colour
        transitionsScreen.get().onBackPressed();
        Intent result = returnTo(listScreen, transitionsScreen);
        assertEquals("Außenluft", ((AirFlowVO) result.getSerializableExtra("airFlow")).getName());
        RecyclerView airflowRows = listScreen.get().findViewById(R.id.airflowListView);
        idleUntil("the renamed air flow", () -> "Außenluft".equals(
                text(((AirflowListAdapter.ViewHolder) airflowRows.findViewHolderForAdapterPosition(0)).binding.airflowEntryTitle)));

        // Back on the diagram, it is redrawn: the new colour appears among its path colours and
        // the old blue does not.
        listScreen.get().onBackPressed();
        returnTo(diagramScreen, listScreen);
        List<Integer> colors = pathColors(draw(diagramScreen.get()));
        assertTrue(colors.contains(DEFAULT_COLOR_3));
        assertTrue(!colors.contains(SUPPLY_COLOR));
    }
}
