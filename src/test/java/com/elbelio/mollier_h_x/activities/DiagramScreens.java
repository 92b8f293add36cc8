package com.elbelio.mollier_h_x.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.elbelio.mollier_h_x.services.ServiceHost.clickButton;
import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static com.elbelio.mollier_h_x.services.ServiceHost.idleUntil;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO.AirTransitionType;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;
import com.elbelio.mollier_h_x.physics.AirConfiguration;
import com.elbelio.mollier_h_x.renderer.DiagramView;
import com.j256.ormlite.dao.Dao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Shared steps of the screen tests: the first diagram as the app makes it, the diagram screen and
 * the screens it starts, views found in a tree, menus, rows, dialogs and typing, and what the
 * diagram draws.
 */
public final class DiagramScreens {

    private DiagramScreens() {
    }

    public static <T> Dao<T, Integer> dao(Class<T> cls) throws Exception {
        return Mollier_h_x.getDatabaseHelper().getDao(cls);
    }

    /** Idles a little longer, for asynchronous loads whose end shows no change. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts the app on a phone used by touch; with an empty database its list makes the first
     * diagram.
     */
    static DiagramVO firstDiagram() throws Exception {
        // In touch mode a cleared focus stays cleared, as on a phone; without it the window gives
        // focus to its first focusable view again.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("the first diagram", () -> dao(DiagramVO.class).countOf() > 0);
        settle();
        main.pause().stop().destroy();
        return dao(DiagramVO.class).queryForAll().get(0);
    }

    /** A diagram as the diagram list makes it (wellness area and graph configuration of the app's defaults). */
    public static DiagramVO newDiagram(String name) throws Exception {
        DiagramVO diagram = new DiagramVO();
        diagram.setDiagramID("0");
        diagram.setName(name);
        diagram.setCreated(System.currentTimeMillis());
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
        dao(WellnessAreaVO.class).create(wellnessArea);
        dao(GraphConfigurationVO.class).create(graphConfiguration);
        dao(DiagramVO.class).create(diagram);
        wellnessArea.setDiagram(diagram);
        graphConfiguration.setDiagram(diagram);
        dao(WellnessAreaVO.class).update(wellnessArea);
        dao(GraphConfigurationVO.class).update(graphConfiguration);
        return diagram;
    }

    public static ActivityController<DiagramActivity> openDiagram(int diagramId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiagramActivity.class);
        intent.putExtra("diagram", diagramId);
        ActivityController<DiagramActivity> diagramScreen = Robolectric.buildActivity(DiagramActivity.class, intent).setup();
        settle();
        return diagramScreen;
    }

    /**
     * Opens the screen the given one has just started for a result, as the system does: the
     * caller goes to the background, the started screen comes up with the intent it was given.
     */
    static <A extends Activity> ActivityController<A> openStarted(ActivityController<? extends Activity> caller, Class<A> expected) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller.get()).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        caller.pause().stop();
        ActivityController<A> screen = Robolectric.buildActivity(expected, started.intent).setup();
        settle();
        return screen;
    }

    /**
     * The screen has finished itself: its result goes back to the caller, which comes to the
     * front again. Returns the result.
     */
    static Intent returnTo(ActivityController<? extends Activity> caller, ActivityController<? extends Activity> screen) throws Exception {
        Activity finished = screen.get();
        assertTrue("screen did not finish", finished.isFinishing());
        int resultCode = shadowOf(finished).getResultCode();
        Intent result = shadowOf(finished).getResultIntent();
        screen.pause().stop().destroy();
        shadowOf(caller.get()).receiveResult(finished.getIntent(), resultCode, result);
        caller.restart().resume();
        settle();
        assertEquals(Activity.RESULT_OK, resultCode);
        return result;
    }

    /** The item's button in the action bar or the action mode's bar, if shown. */
    public static ActionMenuItemView menuItemView(Activity activity, int itemId) {
        return find(activity.getWindow().getDecorView(), ActionMenuItemView.class,
                v -> v.isShown() && v.getItemData().getItemId() == itemId);
    }

    /**
     * Clicks a menu item as a user does: its button in the action bar (or the action mode bar),
     * else its row in the overflow menu; then lets what it started settle.
     */
    public static void clickMenu(Activity activity, int itemId) {
        idle();
        View decor = activity.getWindow().getDecorView();
        ActionMenuItemView button = menuItemView(activity, itemId);
        if (button != null) {
            assertTrue(button.performClick());
        } else {
            View overflow = find(decor, View.class,
                    v -> v.isShown() && v.getClass().getSimpleName().equals("OverflowMenuButton"));
            assertNotNull("no overflow menu", overflow);
            overflow.performClick();
            waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null
                    && shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            ListView list = find(popup.getContentView(), ListView.class);
            ListMenuItemView row = find(list, ListMenuItemView.class, v -> v.getItemData().getItemId() == itemId);
            assertNotNull("menu item not offered", row);
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    /** Clicks an item of the running contextual action mode. */
    static void clickActionMode(Activity activity, int itemId) throws Exception {
        ActionMenuView menuView = find(activity.findViewById(androidx.appcompat.R.id.action_context_bar), ActionMenuView.class);
        assertNotNull("no action mode", menuView);
        assertTrue(menuView.getMenu().performIdentifierAction(itemId, 0));
        settle();
    }

    static boolean actionModeShown(Activity activity) {
        View bar = activity.findViewById(androidx.appcompat.R.id.action_context_bar);
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, v -> true);
    }

    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The views of the type in the tree, in their order on screen. */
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

    /** The text view showing the text. */
    public static View findText(View view, String text) {
        return find(view, TextView.class, v -> text.contentEquals(v.getText()));
    }

    /** The dialog fragment shown under the tag, with its dialog. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        assertNotNull(dialog.getDialog());
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    static void pressButton(DialogFragment dialog, int which) throws Exception {
        clickButton(dialog, which);
        settle();
    }

    /** Types into a field as a user does: the field takes focus, then its text changes. */
    static void type(EditText field, String text) {
        field.requestFocus();
        assertTrue("focus on field", field.hasFocus());
        field.setText(text);
        idle();
    }

    static void click(View view) throws Exception {
        assertTrue(view.performClick());
        settle();
    }

    /** Draws the diagram view as it is on screen and returns the canvas with what was drawn. */
    public static ShadowCanvas draw(Activity activity) {
        DiagramView view = activity.findViewById(R.id.diagram);
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** The colours of the paths drawn (air flows are drawn as paths in their colour). */
    static List<Integer> pathColors(ShadowCanvas canvas) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < canvas.getPathPaintHistoryCount(); i++) {
            colors.add(canvas.getDrawnPathPaint(i).getColor());
        }
        return colors;
    }

    /** A tap in the middle of the diagram, as a finger gives it. */
    static void tapDiagram(DiagramActivity activity) throws Exception {
        DiagramView view = activity.findViewById(R.id.diagram);
        // the view makes its renderer when it is drawn; a tap needs it
        draw(activity);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public static List<String> texts(ShadowCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /**
     * Draws the diagram view and returns the texts it drew. The view keeps its renderer, and with
     * it the first canvas, until it is given a diagram again, so a second call without a new
     * diagram draws nothing here: a non-empty answer means the diagram was redrawn.
     */
    public static List<String> drawnTexts(Activity activity) {
        return texts(draw(activity));
    }

    /**
     * An air flow of the diagram, made and stored as DiagramFragment does: a start state, then a
     * heating to 30 °C, then a state mixed in (static at 10 °C / 5 g/kg) with its 50 % mixing.
     */
    static AirFlowVO airflowWithTransitions(DiagramVO diagram, String name, int color) throws Exception {
        AirFlowVO airflow = newAirflow(diagram, name, color);
        float pressure = diagram.getGraphConfiguration().getAirPressure() * 100f;
        int throughFlow = diagram.getGraphConfiguration().getThrougFlow();
        AirTransitionsVO start = transition(airflow, 1, AirTransitionType.AirTransitionStaticTempAndHumidityType, 20f, 7f, pressure);
        AirTransitionsVO heated = transition(airflow, 2, AirTransitionType.AirTransitionHeatingType, 30f, 7f, pressure);
        heated.setPower(AirConfiguration.calculatePowerForEnthalpy(start.getSpecificEnthalpy(), heated.getSpecificEnthalpy(), throughFlow));
        AirTransitionsVO mixedIn = transition(airflow, 3, AirTransitionType.AirTransitionStaticTempAndHumidityType, 10f, 5f, pressure);
        AirTransitionsVO mixing = transition(airflow, 4, AirTransitionType.AirTransitionMixingType, 20f, 6f, pressure);
        mixing.setMixingPercentage(50);
        for (AirTransitionsVO transition : new AirTransitionsVO[]{start, heated, mixedIn, mixing}) {
            dao(AirTransitionsVO.class).create(transition);
        }
        return dao(AirFlowVO.class).queryForId(airflow.get_id());
    }

    /** A new selected air flow: the diagram's other air flows are deselected first. */
    static AirFlowVO newAirflow(DiagramVO diagram, String name, int color) throws Exception {
        for (AirFlowVO other : dao(AirFlowVO.class).queryForEq("diagram_id", diagram.get_id())) {
            other.setSelected(0);
            dao(AirFlowVO.class).update(other);
        }
        AirFlowVO airflow = new AirFlowVO();
        airflow.setName(name);
        airflow.setSelected(1);
        airflow.setDiagram(diagram);
        airflow.setAirFlowID("0");
        airflow.setColor(color);
        dao(AirFlowVO.class).create(airflow);
        return airflow;
    }

    static AirTransitionsVO transition(AirFlowVO airflow, int index, AirTransitionType type, float t, float x, float pressure) {
        AirConfiguration air = new AirConfiguration();
        air.mTemperature = t;
        air.mAirPressure = pressure;
        AirTransitionsVO transition = new AirTransitionsVO();
        transition.setIndex(index);
        transition.setType(type);
        transition.setTemperature(t);
        transition.setSpecificHumidity(x);
        transition.setRelativeHumidity(air.calculateRelativeHumidity(x));
        transition.setSpecificEnthalpy(air.calculateEnthalpy(x));
        transition.setAirFlow(airflow);
        return transition;
    }
}
