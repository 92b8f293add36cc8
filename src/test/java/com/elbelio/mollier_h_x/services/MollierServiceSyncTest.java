/*
 * Drives diagram synchronisation end to end under Robolectric. Each test logs in through the
 * settings screen, opens MainActivity's diagram list, starts a sync, and runs the queued
 * MollierService intent by hand through ServiceHost. It then checks three things: the local
 * database, the rows the RecyclerView shows, and the server's copy read over HTTP. setUp gives
 * every test a fresh ServiceHost with a confirmed user, and tearDown stops its server. Every view
 * and dialog helper reads the main field, so a test must assign it first, through loginAndOpenList
 * or directly.
 */
package com.elbelio.mollier_h_x.services;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.menuItemView;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.button;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.login;
import static com.elbelio.mollier_h_x.activities.UserSettingsForm.openSettings;
import static com.elbelio.mollier_h_x.services.ServiceHost.app;
import static com.elbelio.mollier_h_x.services.ServiceHost.clickOk;
import static com.elbelio.mollier_h_x.services.ServiceHost.dialog;
import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static com.elbelio.mollier_h_x.services.ServiceHost.runNextService;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.MainActivity;
import com.elbelio.mollier_h_x.activities.UserSettingsActivity;
import com.elbelio.mollier_h_x.fragments.DiagramListFragment;
import com.elbelio.mollier_h_x.helper.CredentialHelper;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO.AirTransitionType;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A confirmed user synchronises the diagrams of the list with the webservice stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MollierServiceSyncTest {

    /**
     * Registered in setUp and reused both for the app's login and for the direct server requests
     * the tests send.
     */
    private static final String EMAIL = "erika@example.org", PASSWORD = "geheim";

    /**
     * Built anew for each test; its constructor starts the test server and writes its URL into the
     * app's preferences.
     */
    private ServiceHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must come before any login, because it also resets MollierService's static credential
        // helper left by an earlier test.
        host = new ServiceHost();
        // The true flag follows the confirmation link, so the app sees a confirmed user and allows
        // syncing.
        host.registerUser(EMAIL, PASSWORD, true);
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's ServiceHost starts its own.
        host.stop();
    }

    @Test
    public void aNewDiagramIsUploadedAndComesBackWithItsServerId() throws Exception {
        // After login the list holds one diagram, created locally with ID "0" and not yet known to
        // the server.
        loginAndOpenList();
        assertEquals("0", diagrams().get(0).getDiagramID());

        sync();

        List<DiagramVO> diagrams = diagrams();
        assertEquals(1, diagrams.size());
        // The server numbers diagrams from 1, and after the sync the local row carries that server
        // ID.
        assertEquals("1", diagrams.get(0).getDiagramID());
        assertEquals("Diagramm 1", diagrams.get(0).getName());
        // The placeholder went with its parts; the server's copy has its own.
        assertEquals(1, Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class).countOf());
        assertEquals(1, Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class).countOf());
        assertEquals(1013.25f, diagrams.get(0).getGraphConfiguration().getAirPressure(), 0.001f);
        // The adapter refreshes asynchronously, so the main looper is idled until the rows show
        // only the synced name.
        waitFor(() -> shown().equals(List.of("Diagramm 1")));
        // Reading the diagram back with the user's credentials proves the upload, not just the
        // local ID change.
        assertTrue(host.request("GET", "diagram/1", EMAIL, PASSWORD, null).contains("<name>Diagramm 1</name>"));
    }

    @Test
    public void aDiagramDeletedInTheListIsDeletedOnTheServerThenLocally() throws Exception {
        loginAndOpenList();
        sync();
        // Selecting the entry before its server ID arrives would act on the old "0" diagram.
        waitFor(() -> "1".equals(list().diagramListAdapter.getItem(0).getDiagramID()));

        // Long press selects the diagram, the action mode's delete item deletes it.
        entry("Diagramm 1").performLongClick();
        // Lets the action mode start, so its delete item exists as a view.
        idle();
        actionItem(R.id.action_delete).performClick();
        // Marked only: the list hides it and, empty, makes a new diagram.
        waitFor(() -> shown().size() == 1 && !shown().contains("Diagramm 1"));
        // The row stays in the database flagged for deletion until the next sync reaches the
        // server.
        assertTrue(diagram("1").isWillDelete());
        assertFalse(host.request("GET", "diagram/1", EMAIL, PASSWORD, null).isEmpty());

        sync();

        // request returns "" for any non-200 answer, so an empty body means the server no longer
        // has diagram 1.
        assertEquals("", host.request("GET", "diagram/1", EMAIL, PASSWORD, null));
        assertEquals(null, diagram("1"));
        assertEquals(1, diagrams().size());
        // The diagram made while the list was empty was uploaded in the same sync and got the next
        // server ID, 2.
        assertEquals("2", diagrams().get(0).getDiagramID());
    }

    @Test
    public void roundTripUploadLogoutLoginSyncBringsTheDiagramWithItsAirFlowsBack() throws Exception {
        loginAndOpenList();
        // Adds one air flow with two transitions and a newer lastModification, so the sync uploads
        // them with the diagram.
        drawAirFlow(diagrams().get(0));
        sync();

        UserSettingsActivity settings = openSettings();
        button(settings, R.string.user_configuration_button_logout).performClick();
        // A confirmed user's logout asks first; OK starts a service intent, and running it clears
        // the local diagrams and air flows.
        clickOk(dialog(settings, "dialog_logout_confirmation_with_confirmed"));
        runNextService();
        assertEquals(0, Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).countOf());
        assertEquals(0, Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).countOf());
        // A fresh settings activity, since the logout left the previous one in its logged-out
        // state.
        login(openSettings(), EMAIL, PASSWORD);

        sync();

        waitFor(() -> shown().equals(List.of("Diagramm 1")));
        DiagramVO back = diagram("1");
        assertEquals(1, back.getAirFlows().size());
        AirFlowVO airFlow = back.getAirFlows().iterator().next();
        assertEquals("Zuluft", airFlow.getName());
        List<AirTransitionsVO> transitions = new ArrayList<>(airFlow.getAirTransitions());
        assertEquals(2, transitions.size());
        // The collection's order is not fixed, so the heating step is picked by its index 1.
        AirTransitionsVO heating = transitions.get(0).getIndex() == 1 ? transitions.get(0) : transitions.get(1);
        assertEquals(AirTransitionType.AirTransitionHeatingType, heating.getType());
        assertEquals(30f, heating.getTemperature(), 0.001f);
        // Heating leaves specific humidity unchanged: both points were stored with 7.26.
        assertEquals(7.26f, heating.getSpecificHumidity(), 0.001f);
        assertEquals(26f, back.getWellnessArea().getTemperature2(), 0.001f);
        assertEquals(10000, back.getGraphConfiguration().getThrougFlow());
        // The download replaced nothing twice: one air flow and two transitions, as drawn.
        assertEquals(1, Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).countOf());
        assertEquals(2, Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class).countOf());
    }

    @Test
    public void ofTwoVersionsTheNewerLastModificationWins() throws Exception {
        loginAndOpenList();
        sync();
        waitFor(() -> "1".equals(list().diagramListAdapter.getItem(0).getDiagramID()));

        // Renamed on the phone: the local version is newer and goes to the server.
        entry("Diagramm 1").performLongClick();
        idle();
        actionItem(R.id.action_edit_name).performClick();
        rename("Halle");
        // The rename gave the local diagram a later lastModification than the server's, so this
        // sync pushes it.
        sync();
        assertTrue(host.request("GET", "diagram/1", EMAIL, PASSWORD, null).contains("<name>Halle</name>"));
        assertEquals("Halle", diagram("1").getName());

        // Renamed on another device later: the server's version is newer and replaces the local one.
        String onServer = host.request("GET", "diagram/1", EMAIL, PASSWORD, null);
        // One minute (60000 ms) after the local timestamp, so the server's version counts as
        // newer.
        long later = diagram("1").getLastModification() + 60000;
        // Rewrites the name and only the first lastModification element of the server's XML, then
        // PUTs it back as another device would.
        host.request("PUT", "diagram/1", EMAIL, PASSWORD, onServer.replace("<name>Halle</name>", "<name>Werkstatt</name>")
                .replaceFirst("<lastModification>\\d+</lastModification>", "<lastModification>" + later + "</lastModification>"));
        sync();
        waitFor(() -> shown().equals(List.of("Werkstatt")));
        // The local diagram takes over the server's timestamp exactly.
        assertEquals(later, diagram("1").getLastModification());
        assertEquals(1, diagrams().size());
        // Replacing the diagram left a single graph configuration, not one per version.
        assertEquals(1, Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class).countOf());
    }

    @Test
    public void withoutStoredCredentialsTheListShowsTheLoginRequiredToast() throws Exception {
        loginAndOpenList();
        sync();
        waitFor(() -> "1".equals(list().diagramListAdapter.getItem(0).getDiagramID()));
        // The stored user is still confirmed, but the credentials are gone.
        new CredentialHelper(app()).clear();

        // The service still runs, but without credentials it ends with a toast instead of a
        // request.
        sync();

        assertEquals(main.getString(R.string.error_notRegistered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void withoutNetworkTheSyncButtonEndsWithTheNetworkRequiredToast() throws Exception {
        // Same login as loginAndOpenList, but under the sw600dp qualifier, where the list shows
        // its own sync button.
        login(openSettings(), EMAIL, PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list().getDiagramLength() == 1);
        // With no active network, the service must stop before contacting the server.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        View syncButton = main.findViewById(R.id.diagramListSyncButton);
        assertEquals(View.VISIBLE, syncButton.getVisibility());
        syncButton.performClick();
        assertEquals(MollierService.INTENT_SYNC_DIAGRAMS, runNextService().getAction());
        // The progress dialog is gone after the failed run too.
        assertNull(dialog(main, "diagram_sync"));

        assertEquals(main.getString(R.string.error_communication_notreachable), ShadowToast.getTextOfLatestToast());
        // Still the local ID "0": nothing was uploaded.
        assertEquals("0", diagrams().get(0).getDiagramID());
    }

    /* ------------------------------------------------------------------------------------------ */

    private void loginAndOpenList() {
        login(openSettings(), EMAIL, PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the list to create and show its single initial diagram.
        waitFor(() -> list().getDiagramLength() == 1);
    }

    private DiagramListFragment list() {
        DiagramListFragment tablet = (DiagramListFragment) main.getSupportFragmentManager().findFragmentById(R.id.diagramListFragment);
        // Large layouts hold the list fragment by id, others add it by tag; exactly one of the
        // lookups is expected to find it.
        return tablet != null ? tablet : (DiagramListFragment) main.getSupportFragmentManager().findFragmentByTag("diagramListFragment");
    }

    /** The refresh item of the list, and the service it starts. */
    private void sync() {
        // The refresh item shows the "diagram_sync" dialog at once and queues the service intent,
        // which runs only on the next line.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        assertNotNull(dialog(main, "diagram_sync"));
        // runNextService takes the next started intent, so any intent queued before the sync would
        // fail this check.
        assertEquals(MollierService.INTENT_SYNC_DIAGRAMS, runNextService().getAction());
        // The service's answer, delivered while idling, closes the dialog.
        assertNull(dialog(main, "diagram_sync"));
    }

    /** The names the list shows. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        RecyclerView recyclerView = main.findViewById(R.id.diagramListView);
        // Only children that are attached, meaning laid-out rows, are read, each by its first text
        // found depth-first.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(firstText(recyclerView.getChildAt(i)));
        }
        return names;
    }

    private View entry(String name) {
        RecyclerView recyclerView = main.findViewById(R.id.diagramListView);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (name.equals(firstText(recyclerView.getChildAt(i)))) {
                return recyclerView.getChildAt(i);
            }
        }
        // Fails the test with the missing name rather than returning null.
        throw new AssertionError("not shown: " + name);
    }

    /**
     * Depth-first: the first TextView found wins even when its text is empty, and a view without
     * any TextView gives null.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** An item of the action mode's bar. */
    private View actionItem(int id) {
        // Null when the action mode's bar is not showing.
        View item = menuItemView(main, id);
        assertNotNull("no action item", item);
        return item;
    }

    private void rename(String name) {
        // dialog() idles first, so the rename dialog opened by the action item is attached before
        // the lookup.
        androidx.fragment.app.DialogFragment dialog = dialog(main, "dialog_change_name");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_name)).setText(name);
        clickOk(dialog);
    }

    private static List<DiagramVO> diagrams() throws Exception {
        // All rows, including those only flagged for deletion.
        return Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).queryForAll();
    }

    private static DiagramVO diagram(String diagramId) throws Exception {
        // The first row whose diagramID column matches, or null when none exists, as after a
        // completed deletion.
        return Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).queryBuilder().where().eq("diagramID", diagramId).queryForFirst();
    }

    /** An air flow from 20 °C heated to 30 °C, stored as the diagram screen stores what the user draws. */
    private static void drawAirFlow(DiagramVO diagram) throws Exception {
        // The air flow is created before its transitions because each transition references it.
        AirFlowVO airFlow = new AirFlowVO();
        airFlow.setName("Zuluft");
        airFlow.setSelected(1);
        airFlow.setDiagram(diagram);
        // "0", like the diagram's own ID before its first upload.
        airFlow.setAirFlowID("0");
        airFlow.setColor(0xff00ff00);
        Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).create(airFlow);
        // Index 0 is the 20 °C starting point with no power; index 1 is the heating step to 30 °C
        // with power 3.35.
        for (int index = 0; index < 2; index++) {
            AirTransitionsVO transition = new AirTransitionsVO();
            transition.setIndex(index);
            transition.setTemperature(index == 0 ? 20f : 30f);
            transition.setSpecificHumidity(7.26f);
            transition.setRelativeHumidity(index == 0 ? 0.5f : 0.27f);
            transition.setSpecificEnthalpy(index == 0 ? 38.55f : 48.8f);
            transition.setPower(index == 0 ? 0f : 3.35f);
            transition.setType(index == 0 ? AirTransitionType.AirTransitionStaticTempAndHumidityType : AirTransitionType.AirTransitionHeatingType);
            transition.setAirFlow(airFlow);
            Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class).create(transition);
        }
        // A newer lastModification marks the diagram as changed, so the next sync uploads it with
        // the air flow.
        diagram.setLastModification(System.currentTimeMillis());
        Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).update(diagram);
    }
}
