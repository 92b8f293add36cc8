package com.elbelio.mollier_h_x.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO.AirTransitionType;
import com.elbelio.mollier_h_x.model.DiagramVO;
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
import java.util.concurrent.Callable;

/**
 * Shared steps of the diagram-screen tests: the first diagram as the app makes it, the diagram
 * screen and the screens it starts, menus, rows, dialogs and typing, and what the diagram draws.
 */
final class DiagramScreens {

    private DiagramScreens() {
    }

    static <T> Dao<T, Integer> dao(Class<T> cls) throws Exception {
        return Mollier_h_x.getDatabaseHelper().getDao(cls);
    }

    /** Idles the main looper (and lets Schedulers.io() work) until the condition holds. */
    static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Idles a little longer, for asynchronous loads whose end shows no change. */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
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

    static ActivityController<DiagramActivity> openDiagram(int diagramId) throws Exception {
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

    /** Clicks an item of the activity's options menu, as its action bar holds it. */
    static void clickMenu(Activity activity, int itemId) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertNotNull("menu item " + itemId, toolbar.getMenu().findItem(itemId));
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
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

    static <V extends View> V find(View root, Class<V> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog fragment shown under the tag, with its dialog. */
    static DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        assertNotNull(dialog.getDialog());
        return dialog;
    }

    static void pressButton(DialogFragment dialog, int which) throws Exception {
        ((android.app.AlertDialog) dialog.getDialog()).getButton(which).performClick();
        settle();
    }

    /** Types into a field as a user does: the field takes focus, then its text changes. */
    static void type(EditText field, String text) {
        field.requestFocus();
        assertTrue("focus on field", field.hasFocus());
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) throws Exception {
        assertTrue(view.performClick());
        settle();
    }

    /** Draws the diagram view as it is on screen and returns the canvas with what was drawn. */
    static ShadowCanvas draw(DiagramActivity activity) {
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

    static List<String> texts(ShadowCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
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
