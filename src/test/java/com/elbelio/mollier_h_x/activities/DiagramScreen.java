package com.elbelio.mollier_h_x.activities;

import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.renderer.DiagramView;
import com.elbelio.mollier_h_x.services.ServiceHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The diagram screen on a phone as a user reaches it: the app's first start creates a diagram in
 * the list, a click on its row opens DiagramActivity. Taps go to DiagramView at the pixel of a
 * state of the default graph configuration (-15..40 °C, 0..25 g/kg); the screen is drawn into one
 * bitmap before each tap, as a device draws the view before the user can touch it.
 */
class DiagramScreen {

    ActivityController<DiagramActivity> controller;
    DiagramActivity activity;
    DiagramView view;
    private Bitmap screen;
    private Canvas screenCanvas;

    DiagramScreen() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.diagramListView);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DiagramActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(DiagramActivity.class, intent).setup();
        activity = controller.get();
        idle();
        view = activity.findViewById(R.id.diagram);
        // the diagram reaches the view once its reload on resume has come back
        waitFor(() -> draw().getPixel(dip(48), view.getHeight() / 2) != Color.WHITE);
    }

    /** Idles the main looper until the condition holds, for work on RxJava's io threads. */
    static void waitFor(BooleanSupplier condition) {
        ServiceHost.waitFor("the diagram screen", 15000, condition);
    }

    // ---- the axes of the default graph configuration on this screen

    private int dip(int value) {
        return (int) (view.getResources().getDisplayMetrics().density * value);
    }

    float screenX(float specificHumidity) {
        return dip(48) + specificHumidity * (view.getWidth() - dip(64)) / 25f;
    }

    float screenY(float temperature) {
        int dataHeight = view.getHeight() - dip(32);
        int zeroDegrees = (int) (dataHeight * (1f - 15f / 55f)) + dip(16);
        return zeroDegrees - dataHeight / 55 * temperature;
    }

    // ---- what the user sees and does

    /** Draws the view as the screen shows it; the same bitmap each time. */
    Bitmap draw() {
        if (screen == null) {
            screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            screenCanvas = new Canvas(screen);
        }
        screen.eraseColor(Color.WHITE);
        view.draw(screenCanvas);
        return screen;
    }

    /** True if a pixel within radius of (x, y) has the colour. */
    boolean shows(int colour, float x, float y, int radius) {
        Bitmap bitmap = draw();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                int px = Math.round(x) + dx;
                int py = Math.round(y) + dy;
                if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
                    continue;
                }
                int pixel = bitmap.getPixel(px, py);
                if (Math.abs(Color.red(pixel) - Color.red(colour)) < 24
                        && Math.abs(Color.green(pixel) - Color.green(colour)) < 24
                        && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger lifted at the state (temperature, specific humidity). */
    void tapAt(float temperature, float specificHumidity) {
        tap(Math.round(screenX(specificHumidity)), Math.round(screenY(temperature)));
    }

    void tap(float x, float y) {
        // a moment after whatever the user did before, so no two taps make a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    AlertDialog dialog(String tag) {
        return (AlertDialog) DiagramScreens.dialog(activity, tag).getDialog();
    }

    /** Clicks item i of a list dialog, after checking the list shows the array's texts. */
    void choose(String tag, int arrayId, int item) {
        ListView list = dialog(tag).getListView();
        String[] texts = activity.getResources().getStringArray(arrayId);
        assertEquals(texts.length, list.getAdapter().getCount());
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], list.getAdapter().getItem(i).toString());
        }
        list.performItemClick(list.getAdapter().getView(item, null, list), item, list.getItemIdAtPosition(item));
        idle();
    }

    /** Tap and choose "set state" in the dialog that offers it. */
    void setStateAt(float temperature, float specificHumidity) {
        tapAt(temperature, specificHumidity);
        choose("add-airflow-state", R.array.list_add_airflow_state, 1);
    }

    /** Takes the editor the diagram started and opens it; the diagram screen goes to the back. */
    AirTransitionActivity openEditor() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no editor started", intent);
        assertEquals(AirTransitionActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();
        AirTransitionActivity editor = Robolectric.buildActivity(AirTransitionActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Save in the editor's menu; the editor closes and the diagram screen comes back. */
    void save(AirTransitionActivity editor) {
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle();
        assertTrue("editor still open", editor.isFinishing());
        controller.restart().resume();
        idle();
    }

    /** Waits until the diagram screen draws the air flow's colour at the state. */
    void waitForDrawnState(int colour, float temperature, float specificHumidity) throws InterruptedException {
        waitFor(() -> shows(colour, screenX(specificHumidity), screenY(temperature), 6));
    }

    /** A first state set and saved where the user tapped; returns its air flow's colour. */
    int firstStateAt(float temperature, float specificHumidity) throws Exception {
        setStateAt(temperature, specificHumidity);
        save(openEditor());
        int colour = airFlows().get(0).getColor();
        waitForDrawnState(colour, temperature, specificHumidity);
        return colour;
    }

    /**
     * The transitions menu item, then the type's button in TransitionsActivity; its result goes
     * back to the diagram screen.
     */
    void chooseTransitionType(int buttonId) {
        shadowOf(activity).clickMenuItem(R.id.action_transition_settings);
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TransitionsActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(request.intent, shadowOf(activity).getNextStartedActivity());
        controller.pause().stop();
        TransitionsActivity transitions = Robolectric.buildActivity(TransitionsActivity.class, request.intent).setup().get();
        idle();
        transitions.findViewById(buttonId).performClick();
        idle();
        assertTrue(transitions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(transitions).getResultCode());
        controller.restart();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(transitions).getResultIntent());
        controller.resume();
        idle();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // ---- what is stored

    static List<AirFlowVO> airFlows() throws Exception {
        return DiagramScreens.dao(AirFlowVO.class).queryBuilder().orderBy("_id", true).query();
    }

    static List<AirTransitionsVO> transitions() throws Exception {
        return DiagramScreens.dao(AirTransitionsVO.class).queryBuilder().orderBy("_id", true).query();
    }

    static AirTransitionsVO lastTransition() throws Exception {
        List<AirTransitionsVO> transitions = transitions();
        return transitions.get(transitions.size() - 1);
    }
}
