package com.elbelio.mollier_h_x;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.fragments.DiagramFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import mollierservice.MollierServiceStub;

/**
 * Starts the app: runs the webservice stand-in, points the app's "webservice_url" setting at it,
 * launches the launcher activity of the manifest through the app's own Mollier_h_x application
 * under Robolectric with native graphics, and writes a screenshot of the first screen to
 * target/screenshot-phone.png and target/screenshot-tablet.png.
 *
 * Not a test of the suite (its name matches no surefire default include); run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Mollier_h_x.class)
public class StartApp {

    private static MollierServiceStub sService;

    @BeforeClass
    public static void startWebservice() throws Exception {
        sService = new MollierServiceStub(0, new File("stubs/mollier-service/weather-stations.xml"));
        sService.start();
        System.out.println("StartApp: webservice stand-in at " + sService.getBaseUrl());
    }

    @AfterClass
    public static void stopWebservice() {
        sService.stop();
    }

    @After
    public void releaseDatabase() {
        // Mollier_h_x keeps the helper in OpenHelperManager, which outlives the application.
        OpenHelperManager.releaseHelper();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void phone() throws Exception {
        Activity activity = start();
        waitFor(() -> listShown(activity));
        screenshot(activity, "screenshot-phone.png");
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    public void tablet() throws Exception {
        Activity activity = start();
        // On a tablet the list opens its diagram beside it.
        waitFor(() -> listShown(activity) && diagramShown(activity));
        screenshot(activity, "screenshot-tablet.png");
    }

    /**
     * Launches what the launcher would: the manifest's MAIN/LAUNCHER activity of the package.
     */
    private Activity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Mollier_h_x.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("webservice_url", sService.getBaseUrl()).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        return controller.get();
    }

    private static boolean listShown(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.diagramListView);
        return list != null && list.getChildCount() > 0;
    }

    private static boolean diagramShown(Activity activity) {
        DiagramFragment diagram = (DiagramFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("diagram");
        return diagram != null && diagram.getView() != null && diagram.getView().getWidth() > 0;
    }

    /**
     * The list loads on the io scheduler and binds on the main looper: idle both until shown.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // one more pass for the bindings and layout the last step posted
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("first screen not shown within 10 s");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("StartApp: wrote " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
