package com.elbelio.mollier_h_x.renderer;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.clickMenu;
import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.WeatherMapActivity;
import com.elbelio.mollier_h_x.fragments.WeatherScreen;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.WeatherEntryVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Back on the diagram after picking a weather station, the diagram draws the station's weather
 * points on its grid: those of the default station, and those downloaded for another one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de")
public class DiagramViewWeatherTest {

    private WeatherScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = new WeatherScreen();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    private static Bitmap draw(DiagramView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void diagramDrawsTheWeatherPointsOfThePickedStation() throws Exception {
        WeatherMapActivity weatherMap = screen.openWeatherMap();
        DiagramView view = screen.diagramActivity.findViewById(R.id.diagram);
        Bitmap before = draw(view);

        clickMenu(weatherMap, R.id.action_weather_list);
        weatherMap.findViewById(R.id.weatherDefaultView).performClick();
        idle();
        screen.returnToDiagram();

        assertDrawsTheWeatherPoints(view, before, "1");
    }

    @Test
    public void diagramDrawsTheDownloadedPointsOfAStationListedWithoutData() throws Exception {
        screen.loginConfirmedUser();
        WeatherMapActivity weatherMap = screen.openWeatherMap();
        DiagramView view = screen.diagramActivity.findViewById(R.id.diagram);
        Bitmap before = draw(view);

        // Hamburg comes without entries in the list: picking it downloads them
        WeatherScreen.marker(weatherMap, "Hamburg").performClick();
        idle();
        screen.runServices();
        screen.returnToDiagram();

        assertDrawsTheWeatherPoints(view, before, "3");
    }

    /** The diagram, drawn again, shows a point at each entry of the picked station, and nothing else changed. */
    private void assertDrawsTheWeatherPoints(DiagramView view, Bitmap before, String weatherID) throws Exception {
        Bitmap after = draw(view);

        // where a renderer of the view's size puts each entry of the picked station
        // (x: water content, y: temperature); it is used for its coordinates only
        DiagramVO diagram = screen.storedDiagram();
        assertEquals(weatherID, diagram.getWeather().getWeatherID());
        BaseDiagramRenderer renderer = DiagramRendererFactory.newAndroidInstance(view.getContext(),
                new Canvas(after), 0, 0, view.getWidth(), view.getHeight());
        boolean[][] nearPoint = new boolean[view.getWidth()][view.getHeight()];
        int entries = 0;
        for (WeatherEntryVO entry : diagram.getWeather().getEntries()) {
            int x = Math.round(renderer.getAbsoluteXforDataX(diagram, entry.getRelativeHumidity()));
            int y = Math.round(renderer.getAbsoluteYforDataY(diagram, entry.getTemperature()));
            int changed = 0;
            for (int i = x - 5; i <= x + 5; i++) {
                for (int j = y - 5; j <= y + 5; j++) {
                    nearPoint[i][j] = true;
                    if (before.getPixel(i, j) != after.getPixel(i, j)) {
                        changed++;
                    }
                }
            }
            assertTrue("no point drawn for " + entry.getTemperature() + " °C", changed > 0);
            entries++;
        }
        assertEquals(24, entries);
        // and nothing else changed on the diagram
        for (int i = 0; i < view.getWidth(); i++) {
            for (int j = 0; j < view.getHeight(); j++) {
                if (!nearPoint[i][j]) {
                    assertEquals(before.getPixel(i, j), after.getPixel(i, j));
                }
            }
        }
    }
}
