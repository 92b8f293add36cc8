/*
 * Builds an A4 PDF report for one diagram: the first page holds the rendered diagram, and the
 * following pages hold a table of values for each air flow. Disclaimers are padded down toward the
 * page bottom. The class registers itself as the writer's page event handler, so onStartPage draws
 * a header whenever a page begins; the blank-line counts used elsewhere assume that header's
 * height. The constructor loads the fonts and the first stored user, which all drawing methods
 * share. createPdfDocument is the entry point, and it clears older PDFs from the output folder
 * before writing.
 */
package com.elbelio.mollier_h_x.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.renderer.BaseDiagramRenderer;
import com.elbelio.mollier_h_x.renderer.DiagramRendererFactory;
import com.elbelio.mollier_h_x.renderer.ITextDiagramRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class PdfHelper extends PdfPageEventHelper {

    /**
     * Page margins in PDF points; the left, right and bottom values also feed the diagram box and
     * the remaining-space estimates below.
     */
    public static final int MARGIN_LEFT = 70;
    public static final int MARGIN_RIGHT = 70;
    public static final int MARGIN_TOP = 25;
    public static final int MARGIN_BOTTOM = 25;
    /**
     * Estimated heights in points that drawTableOfValues uses to decide whether an air flow's
     * block still fits above the disclaimer.
     */
    private static final int EMPTY_LINE_SPACE = 18;
    private static final int TABLE_HEADER_SPACE = 20;
    private static final int TABLE_LINE_SPACE = 30;
    private static final int DISCLAIMER_FONT_SPACE = 45;
    private static final int TITLE_FONT_SPACE = 30;
    /**
     * These defaults stay in place if font creation in the constructor fails; titleFont's colour
     * is changed temporarily while drawing the table.
     */
    private Font titleFont = new Font();
    private Font infoFont = new Font();
    private Font disclaimerFont = new Font();
    private Font tableHeaderFont = new Font();
    private Font tableCellFont = new Font();

    private DiagramVO diagram;
    /**
     * Stays null if the query fails or finds no row; drawPdfHead checks for that before printing
     * name and company.
     */
    private UserVO user = null;
    private Context context;

    /**
     * Fonts are created one after another inside a single try, so a failure leaves that font and
     * all later ones at their defaults; the error is only logged.
     */
    public PdfHelper(Context context, DiagramVO diagramVO) {
        this.context = context;
        diagram = diagramVO;
        try {
            titleFont = new Font(BaseFont.createFont(), 20);
            infoFont = new Font(BaseFont.createFont(), 12);
            disclaimerFont = new Font(BaseFont.createFont(), 10);
            tableHeaderFont = new Font(BaseFont.createFont(), 10, Font.BOLD);
            tableCellFont = new Font(BaseFont.createFont(), 10);
        } catch (DocumentException e) {
            Timber.e(e, "Error while create font");
        } catch (IOException e) {
            Timber.e(e, "Error add title to pdf");
        }

        try {
            user = Mollier_h_x.getDatabaseHelper().getDao(UserVO.class).queryBuilder().queryForFirst();
        } catch (SQLException e) {
            Timber.e(e, "Error getting User");
        }
    }

    /**
     * creates one pdf file
     */
    public File createPdfDocument() throws Exception {
        // The name combines the diagram name with the current millisecond time, for example
        // "Test-1700000000000.pdf", so repeated exports get distinct names.
        File file = new File(Environment.getExternalStorageDirectory(), "Mollier-h-x/pdf/" + diagram.getName() + "-" + System.currentTimeMillis() + ".pdf");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        //delete all old PDFs
        File[] oldFiles = file.getParentFile().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".pdf");
            }
        });

        // listFiles returns null when the folder cannot be listed, so an empty array keeps the
        // loop below valid.
        if (oldFiles == null) {
            oldFiles = new File[0];
        }
        // The new file is not created until the FileOutputStream opens below, so this loop removes
        // only earlier PDFs and never the one about to be written.
        for (File pdfFile : oldFiles) {
            pdfFile.delete();
        }

        // The iText licence must be loaded from the app assets before the document and writer are
        // created.
        LicenseKey.loadLicenseFile(context.getAssets().open("itextkey.xml"));

        Document document = new Document(PageSize.A4, MARGIN_LEFT, MARGIN_RIGHT, MARGIN_TOP, MARGIN_BOTTOM);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        // Registered before document.open so that onStartPage already runs for page one and draws
        // its header.
        writer.setPageEvent(this);

        // Named boxes are stored on the writer; drawPdfHead reads "document" to place the logo. On
        // A4 (595 x 842) the "diagram" box spans x 70 to 525 and y 100 to 567.
        writer.setBoxSize("document", document.getPageSize());
        writer.setBoxSize("diagram", new Rectangle(MARGIN_LEFT, 100, (int) document.getPageSize().getRight() - MARGIN_RIGHT, (int) document.getPageSize().getTop() - MARGIN_TOP - 250));

        document.open();

        document.addTitle(diagram.getName());

        // One extra blank line is added only when there is neither a non-empty company nor
        // weather, giving 28 lines instead of 27 before the disclaimer.
        int weathorAddition = (user != null && !TextUtils.isEmpty(user.getCompany())) || diagram.getWeather() != null ? 0 : 1;
        addEmptyLine(document, 27 + weathorAddition);

        // The renderer draws straight onto the writer rather than into the text flow, so the blank
        // lines above are what push the disclaimer below the drawing. The cast requires the
        // factory to return an ITextDiagramRenderer.
        BaseDiagramRenderer renderer = DiagramRendererFactory.newiTextInstance(context, writer);
        renderer.render(diagram);
        ((ITextDiagramRenderer) renderer).renderPdfHelperLines(diagram);

        drawDisclaimer(document);

        // Starting page two makes onStartPage draw the header with the values label.
        document.newPage();
        // With no air flows, page two gets 25 blank lines and then the disclaimer instead of a
        // table.
        if (diagram.getAirFlows().size() == 0) {
            addEmptyLine(document, 25);
            drawDisclaimer(document);
        } else {
            drawTableOfValues(document, writer);
        }
        // Closing the document flushes and finishes the file written through the writer.
        document.close();

        return file;
    }

    /**
     * For each air flow, the method estimates the block height and starts a new page when it would
     * overlap the disclaimer zone. For example, with 4 transitions the estimate is 30 + 20 + 36 +
     * 120 = 206 points.
     */
    private void drawTableOfValues(final Document document, PdfWriter writer) {
        for (AirFlowVO airFlowVO : diagram.getAirFlows()) {

            //calculate table size
            float currentTableSize = TITLE_FONT_SPACE + TABLE_HEADER_SPACE + 2 * EMPTY_LINE_SPACE + (airFlowVO.getAirTransitions().size() * TABLE_LINE_SPACE);
            // The current writing position minus the disclaimer height and the bottom margin gives
            // the usable room left on this page.
            float availableSize = writer.getVerticalPosition(false) - DISCLAIMER_FONT_SPACE - MARGIN_BOTTOM;
            if (availableSize < currentTableSize) {
                // Fills the rest of the page with blank lines before the disclaimer. For example,
                // at position 400 the result is (400 - 70) / 18 = 18, and 17 lines are added.
                int space = (int) ((writer.getVerticalPosition(false) - DISCLAIMER_FONT_SPACE - MARGIN_BOTTOM) / EMPTY_LINE_SPACE);
                addEmptyLine(document, space - 1);
                drawDisclaimer(document);
                document.newPage();
            }

            try {
                addEmptyLine(document, 1);
                // Titles are drawn in the air flow's colour, and the shared font is set back to
                // black afterwards so later titles in the headers stay black.
                titleFont.setColor(new BaseColor(airFlowVO.getColorR(), airFlowVO.getColorG(), airFlowVO.getColorB()));
                Paragraph paragraph = new Paragraph(airFlowVO.getName(), titleFont);
                document.add(paragraph);
                titleFont.setColor(BaseColor.BLACK);
                addEmptyLine(document, 1);
                drawAirTransitions(document, airFlowVO);
            } catch (DocumentException e) {
                Timber.e(e, "Error while add airflow to pdf");
            }
        }
        // After the last air flow, the same padding puts the closing disclaimer near the bottom of
        // the final page.
        int space = (int) ((writer.getVerticalPosition(false) - DISCLAIMER_FONT_SPACE - MARGIN_BOTTOM) / EMPTY_LINE_SPACE);
        addEmptyLine(document, space - 1);
        drawDisclaimer(document);
    }

    private void drawAirTransitions(Document document, AirFlowVO airFlowVO) {
        // The table has seven columns with width ratios 1:5:2:2:2:2:2. Dividing the page width by
        // 16 fixes only these proportions, because setWidthPercentage makes the table fill the
        // full width.
        PdfPTable table = new PdfPTable(7);
        table.setWidthPercentage(100f);
        float size = document.getPageSize().getWidth() / 16f;
        try {
            table.setWidths(new float[]{size, 5 * size, 2 * size, 2 * size, 2 * size, 2 * size, 2 * size});
        } catch (DocumentException e) {
            Timber.e(e, "Error set table width to pdf");
        }

        // Two empty cells sit above the index and name columns, so the five header cells line up
        // with the five value columns.
        setStandardTableCellOptions(table, new PdfPCell(new Phrase(" ")));
        setStandardTableCellOptions(table, new PdfPCell(new Phrase(" ")));

        PdfPCell pdfPCell = new PdfPCell(new Phrase(new Phrase(context.getResources().getString(R.string.pdf_tableofvalues_t1) +
                "\n" + context.getResources().getString(R.string.pdf_tableofvalues_t2), tableHeaderFont)));
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        setStandardTableCellOptions(table, pdfPCell);

        pdfPCell = new PdfPCell(new Phrase(context.getResources().getString(R.string.pdf_tableofvalues_x1) +
                "\n" + context.getResources().getString(R.string.pdf_tableofvalues_x2), tableHeaderFont));
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        setStandardTableCellOptions(table, pdfPCell);

        Phrase phrase = new Phrase();
        // The first header line of this column uses the Symbol font, and only the second line uses
        // tableHeaderFont.
        phrase.add(new Chunk(context.getString(R.string.pdf_tableofvalues_o1), new Font(Font.FontFamily.SYMBOL, 10, Font.BOLD)));
        phrase.add(new Chunk("\n" + context.getResources().getString(R.string.pdf_tableofvalues_o2), tableHeaderFont));

        pdfPCell = new PdfPCell(phrase);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        setStandardTableCellOptions(table, pdfPCell);

        pdfPCell = new PdfPCell(new Phrase(context.getResources().getString(R.string.pdf_tableofvalues_h1) +
                "\n" + context.getResources().getString(R.string.pdf_tableofvalues_h2), tableHeaderFont));
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        setStandardTableCellOptions(table, pdfPCell);

        pdfPCell = new PdfPCell(new Phrase(context.getResources().getString(R.string.pdf_tableofvalues_p1) +
                "\n" + context.getResources().getString(R.string.pdf_tableofvalues_p2), tableHeaderFont));
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        setStandardTableCellOptions(table, pdfPCell);

        // Each transition fills exactly seven cells in column order: a running number starting at
        // 1, the name, and five values.
        int i = 1;
        for (AirTransitionsVO airTransitionsVO : airFlowVO.getAirTransitions()) {
            pdfPCell = new PdfPCell(new Phrase(i + ".", tableCellFont));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            setStandardTableCellOptions(table, pdfPCell);
            // A null name falls back to the transition's type text.
            pdfPCell = new PdfPCell(new Phrase(airTransitionsVO.getName() == null ? airTransitionsVO.getTypeString(context) : airTransitionsVO.getName(), tableCellFont));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            setStandardTableCellOptions(table, pdfPCell);
            pdfPCell = new PdfPCell(new Phrase(formatNumber(airTransitionsVO.getTemperature()), tableCellFont));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            setStandardTableCellOptions(table, pdfPCell);
            pdfPCell = new PdfPCell(new Phrase(formatNumber(airTransitionsVO.getSpecificHumidity()), tableCellFont));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            setStandardTableCellOptions(table, pdfPCell);
            // The relative humidity value is multiplied by 100 for display, so 0.45 prints as
            // "45,00".
            pdfPCell = new PdfPCell(new Phrase(formatNumber(airTransitionsVO.getRelativeHumidity() * 100f), tableCellFont));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            setStandardTableCellOptions(table, pdfPCell);
            pdfPCell = new PdfPCell(new Phrase(formatNumber(airTransitionsVO.getSpecificEnthalpy()), tableCellFont));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            setStandardTableCellOptions(table, pdfPCell);
            // Negative power prints its magnitude behind a "(-) " marker; for example, -3.5
            // becomes "(-) 3,50".
            if (airTransitionsVO.getPower() < 0) {
                pdfPCell = new PdfPCell(new Phrase("(-) " + formatNumber(airTransitionsVO.getPower() * -1.0f), tableCellFont));
            } else {
                pdfPCell = new PdfPCell(new Phrase(formatNumber(airTransitionsVO.getPower()), tableCellFont));
            }
            pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            setStandardTableCellOptions(table, pdfPCell);
            i++;
        }

        try {
            document.add(table);
        } catch (DocumentException e) {
            Timber.e(e, "Error add table to pdf");
        }
    }

    /**
     * Cells fill the table row by row in the order they are added, so each call's position decides
     * the cell's column.
     */
    private void setStandardTableCellOptions(PdfPTable table, PdfPCell pdfPCell) {
        pdfPCell.setBorder(Rectangle.NO_BORDER);
        pdfPCell.setPadding(5f);
        table.addCell(pdfPCell);
    }

    /**
     * The disclaimer text is wrapped in an outer paragraph, and add errors are only logged.
     */
    private void drawDisclaimer(Document document) {
        Paragraph pg = new Paragraph();
        pg.add(new Paragraph(context.getResources().getString(R.string.pdf_text_disclaimer), disclaimerFont));
        try {
            document.add(pg);
        } catch (DocumentException e) {
            Timber.e(e, "Error add title to pdf");
        }
    }

    /**
     * Draws the logo on every page. Unless onlyChart is set, it then adds the title, the values
     * label when showValues is set, user details, the date, air pressure, flow and weather.
     */
    private void drawPdfHead(final Document document, boolean showValues, PdfWriter writer, boolean onlyChart) {

        //add logo
        try (InputStream logo = context.getAssets().open("elbelio_pdf_big.png")) {
            Image img = Image.getInstance(IOUtils.toByteArray(logo));
            img.scaleAbsolute(167f, 39f);
            // Places the logo at an x position of five ninths of the integer page width; on A4
            // this is 595 / 9 = 66, times 5 = 330 points.
            img.setAbsolutePosition((int) writer.getBoxSize("document").getWidth() / 9 * 5, ((int) writer.getBoxSize("document").getHeight() - img.getHeight() / 3f * 2f));
            document.add(img);
        } catch (MalformedURLException e) {
            Timber.e(e, "Error add image to pdf");
        } catch (IOException e) {
            Timber.e(e, "Error add image to pdf");
        } catch (BadElementException e) {
            Timber.e(e, "Error add image to pdf");
        } catch (DocumentException e) {
            Timber.e(e, "Error add image to pdf");
        }

        Paragraph pg = new Paragraph();
        // Five blank lines keep the text clear of the logo; on pages after the second, they are
        // all this header adds.
        addEmptyLine(pg, 5);
        if (!onlyChart) {
            pg.add(new Paragraph(diagram.getName(), titleFont));

            if (showValues) {
                pg.add(new Paragraph(context.getResources().getString(R.string.pdf_label_values), titleFont));
            }
            addEmptyLine(pg, 1);

            // Without a user, two blank lines take the place of the name and company lines, so the
            // header height stays the same.
            if (user != null) {
                pg.add(new Paragraph(user.getFirstName() + " " + user.getLastName()));
                pg.add(new Paragraph(user.getCompany()));
            } else {
                addEmptyLine(pg, 2);
            }

            // The date uses SimpleDateFormat's default pattern for the default locale, and the
            // stored creation value is read as epoch milliseconds.
            DateFormat dateFormat = new SimpleDateFormat();
            pg.add(new Paragraph(dateFormat.format(new Date(diagram.getCreated())), infoFont));

            String label = context.getResources().getString(R.string.pdf_airpressure);
            label += " " + diagram.getGraphConfiguration().getAirPressure();
            label += " " + context.getResources().getString(R.string.pdf_airpressure_unit);
            pg.add(new Paragraph(label, infoFont));
            label = context.getResources().getString(R.string.pdf_througFlow);
            label += " " + diagram.getGraphConfiguration().getThrougFlow();
            label += " " + context.getResources().getString(R.string.pdf_througFlow_unit);
            pg.add(new Paragraph(label, infoFont));

            if (diagram.getWeather() != null) {
                String weatherName;
                // The weather name is chosen by the device language: German and French have their
                // own names, and every other language uses English.
                String language = Locale.getDefault().getLanguage().toLowerCase();
                if ("de".equals(language)) {
                    weatherName = diagram.getWeather().getNameDE();
                } else if ("fr".equals(language)) {
                    weatherName = diagram.getWeather().getNameFR();
                } else {
                    weatherName = diagram.getWeather().getNameEN();
                }
                pg.add(new Paragraph(context.getString(R.string.pdf_label_weather, weatherName)));
            } else if (document.getPageNumber() == 2) {
                addEmptyLine(pg, 1);
            }
        }

        try {
            document.add(pg);
        } catch (DocumentException e) {
            Timber.e(e, "Error add title to pdf");
        }
    }

    /**
     * Each " " paragraph takes one line; a count of zero or less adds nothing.
     */
    private void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * The lines are collected in one paragraph and added to the document in a single call;
     * failures are only logged.
     */
    private void addEmptyLine(Document document, int number) {
        Paragraph pg = new Paragraph();
        for (int i = 0; i < number; i++) {
            pg.add(new Paragraph(" "));
        }
        try {
            document.add(pg);
        } catch (DocumentException e) {
            Timber.e(e, "Error add empty line to pdf");
        }
    }

    /**
     * format a float value to two decimal places and replaces the decimal point with a comma
     */
    private String formatNumber(float value) {
        // Uses the default locale, so in a locale that already uses a decimal comma the replace
        // has nothing to change; 21.456 becomes "21,46".
        String valueString = String.format("%.2f", value);
        valueString = valueString.replace(".", ",");
        return valueString;
    }


    @Override
    public void onStartPage(PdfWriter writer, Document document) {
        super.onStartPage(writer, document);
        switch (document.getPageNumber()) {
            case 1:
                drawPdfHead(document, false, writer, false);
                break;
            case 2:
                drawPdfHead(document, true, writer, false);
                break;
            default:
                drawPdfHead(document, true, writer, true);
        }
    }
}
