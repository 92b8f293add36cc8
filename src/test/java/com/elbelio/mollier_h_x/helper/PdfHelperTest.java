/*
 * Stores a diagram with a user, a weather station and one air flow of two states, writes it
 * through iText into an in-memory PDF the way the export does, then reads the PDF back and checks
 * its text. storeDiagram fills the database through ORMLite DAOs. Page 1 is drawn by the iText
 * renderer. Page 2 is the values table, reached by reflection. PdfHelper is registered as the
 * writer's page event, so the header is checked on both pages.
 */
package com.elbelio.mollier_h_x.helper;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.newDiagram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO.AirTransitionType;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WeatherEntryVO;
import com.elbelio.mollier_h_x.model.WeatherVO;
import com.elbelio.mollier_h_x.renderer.BaseDiagramRenderer;
import com.elbelio.mollier_h_x.renderer.DiagramRendererFactory;
import com.elbelio.mollier_h_x.renderer.ITextDiagramRenderer;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/**
 * The PDF code behind the licence check: ITextDiagramRenderer on a real iText PdfWriter, with
 * PdfHelper as the writer's page event helper, and PdfHelper's table of values, set up as
 * PdfHelper.createPdfDocument does after the check. The check itself (no key is shipped) is
 * covered by DiagramFragmentPdfExportTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfHelperTest {

    /**
     * Robolectric's application context is used by PdfHelper and the renderer, and to look up the
     * localized strings the test expects.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A stored diagram with weather data and one air flow (start state, heating), read back. */
    private static DiagramVO storeDiagram() throws Exception {
        // All DAOs come from the app's database helper; each create below stores its row at once.
        Dao<UserVO, Integer> userDao = Mollier_h_x.getDatabaseHelper().getDao(UserVO.class);
        Dao<GraphConfigurationVO, Integer> graphConfigurationDao = Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class);
        Dao<DiagramVO, Integer> diagramDao = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class);
        Dao<WeatherVO, Integer> weatherDao = Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class);
        Dao<WeatherEntryVO, Integer> weatherEntryDao = Mollier_h_x.getDatabaseHelper().getDao(WeatherEntryVO.class);
        Dao<AirFlowVO, Integer> airFlowDao = Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class);
        Dao<AirTransitionsVO, Integer> airTransitionsDao = Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class);

        // The user row supplies the name and company lines that the header check expects.
        UserVO user = new UserVO();
        user.setFirstName("Erika");
        user.setLastName("Muster");
        user.setCompany("Klimatechnik Muster GmbH");
        userDao.create(user);

        DiagramVO diagram = newDiagram("Lueftung Halle 3");
        GraphConfigurationVO graphConfiguration = diagram.getGraphConfiguration();
        // The header later shows this 12000 after the throughflow label.
        graphConfiguration.setThrougFlow(12000);
        graphConfigurationDao.update(graphConfiguration);
        WeatherVO weather = new WeatherVO();
        // The name is stored in three languages; the English locale makes the header use the
        // English one, as the pdf_label_weather check expects.
        weather.setNameDE("Dresden-Klotzsche");
        weather.setNameEN("Dresden Airport");
        weather.setNameFR("Dresde");
        weatherDao.create(weather);
        // The diagram is updated only after the weather row has been created, so the stored link
        // points at an existing row.
        diagram.setWeather(weather);
        diagramDao.update(diagram);
        // The two entries give the station weather data; none of their values are checked in the
        // extracted text.
        for (float temperature : new float[]{5f, 18f}) {
            WeatherEntryVO entry = new WeatherEntryVO();
            entry.setTemperature(temperature);
            entry.setRelativeHumidity(6f);
            entry.setWeather(weather);
            weatherEntryDao.create(entry);
        }

        AirFlowVO airFlow = new AirFlowVO();
        airFlow.setName("Zuluft");
        airFlow.setSelected(1);
        airFlow.setColor(Color.BLUE);
        airFlow.setDiagram(diagram);
        airFlowDao.create(airFlow);
        AirTransitionsVO start = new AirTransitionsVO();
        start.setName("Aussenluft");
        // The start state holds temperature 10 and specific humidity 5, which the values table
        // prints after its name as "10,00 5,00".
        start.setIndex(1);
        start.setType(AirTransitionType.AirTransitionStaticTempAndHumidityType);
        start.setTemperature(10f);
        start.setSpecificHumidity(5f);
        start.setAirFlow(airFlow);
        airTransitionsDao.create(start);
        AirTransitionsVO heating = new AirTransitionsVO();
        heating.setName("Heizregister");
        heating.setIndex(2);
        // The heating state sets only its target temperature, so its table line is checked only up
        // to "24,00".
        heating.setType(AirTransitionType.AirTransitionHeatingType);
        heating.setTemperature(24f);
        heating.setAirFlow(airFlow);
        airTransitionsDao.create(heating);

        // Reading the row back by id gives the diagram as the database holds it, including the
        // weather link set above.
        return diagramDao.queryForId(diagram.get_id());
    }

    @Test
    public void diagramPageAndValuesPageAreWrittenAndReadBack() throws Exception {
        DiagramVO diagram = storeDiagram();

        // As createPdfDocument does after the licence check (the "diagram" box spans x 70..525
        // and y 100..567 on A4), with the file replaced by a stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The page size and margins are PdfHelper's own, so the header and the boxes fall where
        // the export puts them.
        Document document = new Document(PageSize.A4, PdfHelper.MARGIN_LEFT, PdfHelper.MARGIN_RIGHT, PdfHelper.MARGIN_TOP, PdfHelper.MARGIN_BOTTOM);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        PdfHelper pdfHelper = new PdfHelper(context, diagram);
        // Registered as the page event, PdfHelper draws the header on each new page without
        // further calls.
        writer.setPageEvent(pdfHelper);
        // On A4 (595 x 842 points) the right edge is 595 minus MARGIN_RIGHT and the top is 842
        // minus MARGIN_TOP minus 250; these give the 525 and 567 stated above.
        writer.setBoxSize("document", document.getPageSize());
        writer.setBoxSize("diagram", new Rectangle(PdfHelper.MARGIN_LEFT, 100, PageSize.A4.getRight() - PdfHelper.MARGIN_RIGHT, PageSize.A4.getTop() - PdfHelper.MARGIN_TOP - 250));
        // iText takes content only after the document is opened, so open must come before any
        // rendering.
        document.open();
        BaseDiagramRenderer renderer = DiagramRendererFactory.newiTextInstance(context, writer);
        // Everything asserted about page 1 below, from the axis labels to the state names, comes
        // from these two calls.
        renderer.render(diagram);
        ((ITextDiagramRenderer) renderer).renderPdfHelperLines(diagram);
        // newPage ends the diagram page, so the table starts on page 2 and the reader counts two
        // pages.
        document.newPage();
        // page 2: the table of each air flow's values, which createPdfDocument draws next
        Method drawTableOfValues = PdfHelper.class.getDeclaredMethod("drawTableOfValues", Document.class, PdfWriter.class);
        drawTableOfValues.setAccessible(true);
        drawTableOfValues.invoke(pdfHelper, document, writer);
        // Closing the document writes the rest of the PDF into the stream; parsing the bytes any
        // earlier would fail.
        document.close();

        // The text extractor returns each line separated by a newline, which is why name and
        // company are matched as two lines.
        PdfReader reader = new PdfReader(out.toByteArray());
        assertEquals(2, reader.getNumberOfPages());
        String diagramPage = PdfTextExtractor.getTextFromPage(reader, 1);
        String valuesPage = PdfTextExtractor.getTextFromPage(reader, 2);
        reader.close();

        // the header drawn by PdfHelper.onStartPage (the test runs in an English locale)
        for (String page : new String[]{diagramPage, valuesPage}) {
            assertTrue(page, page.contains("Lueftung Halle 3"));
            assertTrue(page, page.contains("Erika Muster\nKlimatechnik Muster GmbH"));
            // The pressure is printed as 1013.25 and the throughflow as 12000, each followed by a
            // space.
            assertTrue(page, page.contains(context.getString(R.string.pdf_airpressure) + " 1013.25 "));
            assertTrue(page, page.contains(context.getString(R.string.pdf_througFlow) + " 12000 "));
            assertTrue(page, page.contains(context.getString(R.string.pdf_label_weather, "Dresden Airport")));
        }
        assertTrue(valuesPage, valuesPage.contains(context.getString(R.string.pdf_label_values)));
        // The table title appears only on page 2, which shows the table was not drawn onto the
        // diagram page.
        assertFalse(diagramPage, diagramPage.contains(context.getString(R.string.pdf_label_values)));
        // the diagram drawn by ITextDiagramRenderer: axes, the phi label in the Symbol font, and
        // the air flow's states labelled at their points
        assertTrue(diagramPage, diagramPage.contains("x [g/kg]"));
        assertTrue(diagramPage, diagramPage.contains("\u03a6 [% r.F.]"));
        assertTrue(diagramPage, diagramPage.contains("Aussenluft"));
        assertTrue(diagramPage, diagramPage.contains("Heizregister"));
        // the air flow's table: its name and each state with its values
        assertTrue(valuesPage, valuesPage.contains("Zuluft"));
        // Values are printed with two decimals and a comma separator, so 10 and 5 appear as 10,00
        // and 5,00.
        assertTrue(valuesPage, valuesPage.contains("Aussenluft 10,00 5,00"));
        assertTrue(valuesPage, valuesPage.contains("Heizregister 24,00"));
    }
}
