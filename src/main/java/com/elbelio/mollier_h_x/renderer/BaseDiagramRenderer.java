/*
 * Draws a humidity-temperature chart with specific humidity in g/kg on the x axis and temperature
 * in °C on the y axis, leaving every pixel operation to a subclass through abstract primitives.
 * The public render method paints fixed layers in order: grid, comfort-area fill, weather points,
 * comfort-area outline, axes, tick labels, diagonal helper lines, relative-humidity curves,
 * air-flow paths and the finger read-out. Axis-free overlays such as air pressure and the logo
 * come last. Every layer maps data values to pixels through getAbsoluteXforDataX and
 * getAbsoluteYforDataY, which place 0 °C by the canvas size and margins. Weather points may be
 * cached between renders as PNG bytes until clearCachedBitmap is called.
 */
package com.elbelio.mollier_h_x.renderer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.j256.ormlite.dao.ForeignCollection;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.helper.AirTransitionCoordinate;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.WeatherEntryVO;
import com.elbelio.mollier_h_x.physics.AirConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public abstract class BaseDiagramRenderer {

    /**
     * Mode flags for drawWellnessArea, which runs once per mode so the fill lies under the weather
     * points and the outline lies over them.
     */
    private static final int WELLNESSAREA_OUTLINE = 0;
    private static final int WELLNESSAREA_FILLIN = 1;

    /**
     * Compile-time switch; when false, the timing blocks in render log nothing.
     */
    public static final boolean LOG_TIMING_INFOS = false;

    protected Context mContext;

    protected PaintStyle mPaintStyle;

    /**
     * PNG-encoded full-canvas image of all weather points. It stays reused across renders until
     * cleared here or in render.
     */
    private byte[] mWeatherEntriesCachedBitmap;

    /**
     * When non-null, drawAirFlowsAndTransitions draws this diagram's air flows instead of those of
     * the diagram passed to render; no other layer reads it.
     */
    DiagramVO diaTest = null;

    protected BaseDiagramRenderer(Context context) {
        mContext = context;
    }

    /**
     * Forces the weather bitmap to be rebuilt on the next render; needed whenever the weather
     * entries or the axis ranges change, since the cache is not keyed on either.
     */
    public void clearCachedBitmap(){
        mWeatherEntriesCachedBitmap=null;
    }

    /**
     * Layer order matters because later draws paint over earlier ones. Each timing block measures
     * only the step since the previous stop time.
     */
    public final void render(DiagramVO data){
        // Clip rectangle is passed as top, left, bottom, right; the left edge is pushed one data
        // margin beyond the canvas edge.
        clipDiagram(0,-getDataAreaMarginLeft(),getCanvasHeight(), getCanvasWidth());
        long mStartTime=System.currentTimeMillis();
        long stopTime;

        // The cache is built only once while it is null; it is dropped when there are no weather
        // entries or the subclass disallows bitmaps. If building fails, the field stays null and
        // the next render tries again.
        if( data != null && data.getWeather() != null && data.getWeather().getEntries() != null && data.getWeather().getEntries().size() > 0
                && canUseWeatherEntryBitmap()){
            if(mWeatherEntriesCachedBitmap==null){
                generateCachedWeatherBitmap(data);

            }
        }else{
            mWeatherEntriesCachedBitmap=null;
        }

        drawGrid(data);

        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: drawGrid Time: " + elapsedTime);
        }
        mStartTime=stopTime;

        drawWellnessArea(data,WELLNESSAREA_FILLIN);

        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: WELLNESSAREA_FILLIN Time: " + elapsedTime);
        }
        mStartTime=stopTime;

        drawWeatherEntries(data);
        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: drawWeatherEntries Time: " + elapsedTime);
        }
        mStartTime=stopTime;

        drawWellnessArea(data, WELLNESSAREA_OUTLINE);
        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: WELLNESSAREA_OUTLINE Time: " + elapsedTime);
        }
        mStartTime=stopTime;

        drawAxis(data);
        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: drawAxis Time: " + elapsedTime);
        }
        mStartTime=stopTime;

        drawAxisLabels(data);
        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: drawAxisLabels Time: " + elapsedTime);
        }
        mStartTime=stopTime;

        drawHelperLines(data);
        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: drawHelperLines Time: " + elapsedTime);
        }
        mStartTime=stopTime;

        drawRelativeHumidity(data);
        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: drawRelativeHumidity Time: " + elapsedTime);
        }
        mStartTime=stopTime;

        drawAirFlowsAndTransitions(data);
        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: drawAirFlowsAndTransitions Time: " + elapsedTime);
        }
        mStartTime=stopTime;

        drawInformationAtFingerPos(data);

        // Air pressure and the logo are drawn between these two calls, so whatever the subclass
        // does there applies to them and not to the chart layers.
        startTransformExclusion();

        if( this instanceof AndroidDiagramRenderer ) {
            drawAirPressure(data);
        }
        stopTime = System.currentTimeMillis();
        if(LOG_TIMING_INFOS){
            long elapsedTime = stopTime - mStartTime;
            Timber.i("DiagramDataView: drawAirPressure Time: " + elapsedTime);
        }

        drawLogo();

        endTransformExclusion();
    }

    /**
     * Maps the four humidity/temperature corners to pixels and joins them in the order 1-2-3-4-1.
     * A diagram without a comfort area draws nothing in either mode.
     */
    private void drawWellnessArea(DiagramVO data, int mode) {
        if( data.getWellnessArea() != null ){
            float x1,x2,x3,x4;

            x1 = getAbsoluteXforDataX(data,data.getWellnessArea().getHumidity1());
            float y1 = getAbsoluteYforDataY(data,data.getWellnessArea().getTemperature1());

            x2 = getAbsoluteXforDataX(data,data.getWellnessArea().getHumidity2());
            float y2 = getAbsoluteYforDataY(data,data.getWellnessArea().getTemperature2());

            x3 = getAbsoluteXforDataX(data,data.getWellnessArea().getHumidity3());
            float y3 = getAbsoluteYforDataY(data,data.getWellnessArea().getTemperature3());

            x4 = getAbsoluteXforDataX(data,data.getWellnessArea().getHumidity4());
            float y4 = getAbsoluteYforDataY(data,data.getWellnessArea().getTemperature4());

            if( mode == WELLNESSAREA_FILLIN ){
                setLineWidth(1);
                setColorFill(Color.argb(255, 224, 224,224));
                setColor(Color.argb(255, 224, 224,224));
                drawFilledPolygon(new float[]{x1,y1, x2,y2, x3,y3, x4,y4});
            }else if( mode == WELLNESSAREA_OUTLINE ){
                setLineWidth(1);
                setColor(Color.argb(255, 157, 157, 157));
                drawLine(x1,y1,x2,y2);
                drawLine(x2,y2,x3,y3);
                drawLine(x3,y3,x4,y4);
                drawLine(x4,y4,x1,y1);
            }
        }

    }

    /**
     * Each helper line runs from (0 g/kg, i °C) to (i·0.4 g/kg, 0 °C), since i / 250 · 100 equals
     * 0.4·i. Lines start at i = 5 and step by 5 while the x intercept is below twice the maximum
     * humidity. With a maximum humidity of 20, that is i = 5 … 95.
     */
    private void drawHelperLines(DiagramVO data) {
        setLineWidth(1);
        setColor(Color.argb(255, 157, 157, 157));
        for(float i = 5; i / 250f * 100f < (data.getGraphConfiguration().getMaximumHumidity()*2) ; i+=5){
            float x1 = 0;
            float y1 = i;
            float x2 = i / 250f * 100f;
            float y2 = 0;

            boolean visible=true;

            // Only non-Android renderers shorten the lines. The Android renderer relies on the
            // clip rectangle set in render.
            if( this instanceof AndroidDiagramRenderer == false) {
                float largerThanCanvasPercent = 1.05f;

                visible = true;

                float maxEarlyX = largerThanCanvasPercent * data.getGraphConfiguration().getMaximumHumidity();
                float maxEarlyY = largerThanCanvasPercent * data.getGraphConfiguration().getMaximumTemperature();

                // Shorten the line so that it ends shortly beyond the data area
                if (i > maxEarlyY) {
                    // Slides the start point along the line to the 5 % overshoot height. Example
                    // with maxHumidity 20 and maxTemp 40, so maxEarlyY is 42 and maxEarlyX is 21:
                    // for i = 50, x1 = −20·(42/50) + 20 = 3.2 and y1 = 42.
                    x1 = (x1 - x2) * Math.abs((maxEarlyY - y2) / (y1 - y2)) + x2;
                    y1 = maxEarlyY;
                }

                if (i / 250f * 100f > maxEarlyX) {
                    // Then moves the end point to the horizontal limit, interpolating from the
                    // already shortened start. Example for i = 60: the start becomes (7.2, 42); y2
                    // = −42·(13.8/16.8) + 42 ≈ 7.5 and x2 = 21.
                    y2 = (y2 - y1) * Math.abs((maxEarlyX - x1) / (x2 - x1)) + y1;
                    x2 = maxEarlyX;
                }

                // After both cuts, a line whose endpoints still lie right of the limit is skipped
                // entirely.
                if (x1 > maxEarlyX || x2 > maxEarlyX) {
                    visible = false;
                }
            }

            if( visible ){
                float x1tmp = getAbsoluteXforDataX(data,x1);
                float y1tmp = getAbsoluteYforDataY(data,y1);
                float x2tmp = getAbsoluteXforDataX(data,x2);
                float y2tmp = getAbsoluteYforDataY(data,y2);
                drawLine(x1tmp, y1tmp,x2tmp,y2tmp );
            }
        }
    }

    /**
     * Draws every entry as a white disc with a grey ring, radius 3, onto a transparent bitmap the
     * size of the canvas. It uses an Android Canvas directly rather than the abstract primitives.
     * Unlike the text renderer path, it applies no range filter.
     */
    private void generateCachedWeatherBitmap(DiagramVO data) {
        try{
            Bitmap mbitmap = Bitmap.createBitmap(getCanvasWidth(),getCanvasHeight(), Bitmap.Config.ARGB_8888);
            mbitmap.setHasAlpha(true);

            Canvas canvas = new Canvas(mbitmap);

            final Paint tempPaint = new Paint();
            tempPaint.setAntiAlias(true);

            for( WeatherEntryVO wEntry : data.getWeather().getEntries() ){
                float x = getAbsoluteXforDataX(data,wEntry.getRelativeHumidity());
                float y = getAbsoluteYforDataY(data,wEntry.getTemperature());
                tempPaint.setColor(Color.WHITE);
                tempPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, 3, tempPaint);
                tempPaint.setColor(Color.argb(255, 184, 184, 184));
                tempPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, 3, tempPaint);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is kept as PNG bytes, so drawImage can take it as a stream, and the pixel
            // buffer is freed right after encoding.
            mbitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            mbitmap.recycle();
            mWeatherEntriesCachedBitmap = stream.toByteArray();
        }
        catch(Exception e){
            // Any failure leaves the cache null, so drawWeatherEntries then draws nothing in
            // bitmap mode for this render.
            Timber.w(e,"Error creating weather bitmap");
        }
    }


    /**
     * In bitmap mode the cached image is stretched over the full canvas at 0,0, matching the size
     * it was created with. Otherwise each entry is drawn live. The entry's relative humidity value
     * is used as the x coordinate and its temperature as the y coordinate.
     */
    private void drawWeatherEntries(DiagramVO data) {
        if(canUseWeatherEntryBitmap()){
            if(mWeatherEntriesCachedBitmap!=null){
                drawImage(0,0,getCanvasWidth(),getCanvasHeight(),new ByteArrayInputStream(mWeatherEntriesCachedBitmap));
            }
        }else{
            if( data.getWeather() != null ){
                for( WeatherEntryVO wEntry : data.getWeather().getEntries() ){
                    float x = getAbsoluteXforDataX(data,wEntry.getRelativeHumidity());
                    float y = getAbsoluteYforDataY(data,wEntry.getTemperature());

                    if( this instanceof ITextDiagramRenderer ){
                        // Text renderers keep only entries strictly inside the axis ranges (0 < x
                        // < max humidity, min < t < max temperature), so points on a border or
                        // outside are not emitted.
                        if( wEntry.getRelativeHumidity() > 0 && wEntry.getRelativeHumidity() < data.getGraphConfiguration().getMaximumHumidity() && wEntry.getTemperature() > data.getGraphConfiguration().getMinimumTemperature() && wEntry.getTemperature() < data.getGraphConfiguration().getMaximumTemperature()){
                            setColor(Color.WHITE);
                            setColorFill(Color.WHITE);
                            setPaintStyle(PaintStyle.FILL);
                            drawCircle(x, y, 3);
                            setColor(Color.argb(255, 184, 184, 184));
                            setPaintStyle(PaintStyle.STROKE);
                            drawCircle(x, y, 3);
                        }
                    } else {
                        setColor(Color.WHITE);
                        setColorFill(Color.WHITE);
                        setPaintStyle(PaintStyle.FILL);
                        drawCircle(x, y, 3);
                        setColor(Color.argb(255, 184, 184, 184));
                        setPaintStyle(PaintStyle.STROKE);
                        drawCircle(x, y, 3);
                    }
                }
            }
        }
    }

    /**
     * Chooses between the cached-bitmap and per-point paths used in render and drawWeatherEntries.
     */
    protected abstract boolean canUseWeatherEntryBitmap();

    private void drawAirPressure(DiagramVO data) {
        setFontColor(Color.BLACK);
        // Formats with the device locale, so the decimal separator can be a comma; the value is
        // shown in hPa with two decimals.
        String airPressure = String.format(Locale.getDefault(),"%s %.2f hPa", mContext.getResources().getString(R.string.pdf_airpressure), data.getGraphConfiguration().getAirPressure());
        // Right-aligns the text to the right data margin and places its baseline one text size
        // above the canvas bottom.
        drawText(getCanvasWidth() - getDataAreaMarginRight() - getStringWidth(airPressure), (int) (getCanvasHeight() - getTextSize()), airPressure);
    }

    /**
     * Draws one curve per 10 % relative humidity from 10 % up to saturation. Each curve samples
     * every whole degree from the truncated minimum to the truncated maximum temperature and
     * converts it through AirConfiguration.calculateSpecificHumidity.
     */
    private void drawRelativeHumidity(DiagramVO data) {
        setLineWidth(1);
        int stepsTemperature = (int) data.getGraphConfiguration().getMaximumTemperature() - (int) data.getGraphConfiguration().getMinimumTemperature();
        float phiStep = 0.1f;
        AirConfiguration air = new AirConfiguration();
        // The configuration holds pressure in hPa; multiplying by 100 hands AirConfiguration the
        // value in Pa.
        air.mAirPressure = data.getGraphConfiguration().getAirPressure() * 100;
        ArrayList<PointF> path = new ArrayList<>();
        float endXPos = getAbsoluteXforDataX(data,data.getGraphConfiguration().getMaximumHumidity());
        // The float counter accumulates 0.1f steps, so the last pass sits at about 1.0; the bound
        // 1.0 + phiStep keeps that pass. Whether it draws grey or black depends on the accumulated
        // value being below 1.0 or not.
        for (float phi = phiStep; phi < 1.0f + phiStep; phi += phiStep) {
            if (phi < 1.0) {
                setColor(Color.argb(255, 157, 157, 157));
            } else {
                setColor(Color.BLACK);
            }
            path.clear();

            float x=0;
            float y=0;
            boolean break_next=false;
            for (int i = 0; i <= stepsTemperature; i++) {
                air.mTemperature = (int) data.getGraphConfiguration().getMinimumTemperature() + i;

                float helper_x=getAbsoluteXforDataX(data,air.calculateSpecificHumidity(phi));
                float helper_y=getAbsoluteYforDataY(data,air.mTemperature);

                // Cut the curve off at the right border of the data area
                if(helper_x > endXPos){
                    // When a sample passes the right border, y is linearly interpolated between
                    // the previous point and this sample at the border x. That point ends the
                    // curve, truncated to a whole pixel step.
                    y += (int)((helper_y - y) * Math.abs((endXPos - x) / (helper_x - x)));
                    x = endXPos;
                    break_next=true;
                }else{
                    x = helper_x;
                    y = helper_y;
                }
                path.add(new PointF(x,y));
                if(break_next){
                    break;
                }
            }
            drawPath(path);
            setFontColor(Color.BLACK);
            String valphi;
            // The exact comparison holds on the first pass because phi starts equal to phiStep
            // before any addition.
            if (phi == phiStep) { // first curve also carries the axis caption
                valphi = "\u03A6 [% r.F.] " + (int) (phi * 100);
            } else {
                valphi = "" + (int) (phi * 100);
            }
            // The label is centred on the curve's last point, either at the right border or at the
            // top temperature, 5 px above it.
            drawText((int) x - (getStringWidth(valphi) >> 1), (int) y - 5, valphi);
        }
    }

    /**
     * For each air flow, its render data is recomputed from the diagram, then drawn in three
     * passes. First comes a polyline in the flow's colour when there are at least two points, then
     * knots as white discs with coloured rings of radius 4, and finally centred names one text
     * size above their points. A missing or empty collection draws nothing.
     */
    private void drawAirFlowsAndTransitions(DiagramVO data) {
        DiagramVO diaTest=this.diaTest;
        if(diaTest!=null){
            data=diaTest;
        }

        ForeignCollection<AirFlowVO> airFlowsCol = data.getAirFlows();
        if( airFlowsCol == null ){
            return;
        }
        if( airFlowsCol.size() == 0 ){
            return;
        }

        // Copies the ORM collection into a list so it can be indexed; iterating the foreign
        // collection directly is not needed afterwards.
        ArrayList<AirFlowVO> airFlows = new ArrayList<AirFlowVO>(airFlowsCol);

        // Calculate Transitions into a pathway
        setLineWidth(2);
        for( int i=0; i<airFlows.size(); i++){
            AirFlowVO item = airFlows.get(i);
            // Marks cached render data as stale so getRenderData rebuilds it against the current
            // diagram on every render.
            item.setNewRenderDataIsNeeded();
            ArrayList<AirTransitionCoordinate> renderData = item.getRenderData(data);
            setColor(item.getColor());

            if( renderData.size() > 1 ){
                // Draw Line
                ArrayList<PointF> points = new ArrayList<PointF>();

                for( int j=0; j < renderData.size(); j++){
                    AirTransitionCoordinate coordinates = renderData.get(j);

                    PointF point = new PointF();
                    point.x = getAbsoluteXforDataX(data,coordinates.x);
                    point.y = getAbsoluteYforDataY(data,coordinates.y);

                    points.add(point);
                }
                drawPath(points);
            }

            //Draw Circles
            for( int j=0; j < renderData.size(); j++){
                AirTransitionCoordinate coordinates = renderData.get(j);
                if( coordinates.showKnot ){
                    float x = getAbsoluteXforDataX(data,coordinates.x);
                    float y = getAbsoluteYforDataY(data,coordinates.y);

                    setColor(Color.WHITE);
                    setColorFill(Color.WHITE);
                    setPaintStyle(PaintStyle.FILL);
                    drawCircle(x, y, 4);
                    setColor(item.getColor());
                    setPaintStyle(PaintStyle.STROKE);
                    drawCircle(x, y, 4);
                }
            }

            //Draw Labels
            for( int j=0; j < renderData.size(); j++){
                AirTransitionCoordinate coordinates = renderData.get(j);
                if( coordinates.name != null ){
                    float x = getAbsoluteXforDataX(data,coordinates.x);
                    float y = getAbsoluteYforDataY(data,coordinates.y);

                    drawText(x-(getStringWidth(coordinates.name)>>1), y-(int)getTextSize(), coordinates.name);
                }
            }
        }
    }

    /**
     * Inverse of getAbsoluteXforDataX. Example: width 1000 and both margins 100 with maxHumidity
     * 20 give 40 px per g/kg, so screen x 500 maps to (500 − 100) / 40 = 10 g/kg. A non-positive
     * scale yields 0.
     */
    protected float getDiagramXforScreenX(DiagramVO data, int screenX) {
        float diagramX;
        float pixelNeeded = getCanvasWidth();
        pixelNeeded -= getDataAreaMarginLeft();
        pixelNeeded -= getDataAreaMarginRight();

        float intervalXAxis = pixelNeeded / data.getGraphConfiguration().getMaximumHumidity();
        if (intervalXAxis > 0) {
            diagramX = (screenX - getDataAreaMarginLeft()) / intervalXAxis;
        } else {
            diagramX = 0;
        }

        return diagramX;
    }

    /**
     * Inverse of getAbsoluteYforDataY, using the same whole-pixel degree height. Example: height
     * 600, top and bottom margins 50, range −10…40 give 500 / 50 = 10 px per degree. The zero line
     * is at 450, so screen y 250 maps to (250 − 450) / −10 = 20 °C.
     */
    protected float getDiagramYforScreenY(DiagramVO data, int screenY) {
        float diagramY;

        int numIntervalsYAxis = Math.abs((int) data.getGraphConfiguration().getMinimumTemperature()) + (int) data.getGraphConfiguration().getMaximumTemperature();
        int intervalYAxis = 0;
        if( numIntervalsYAxis != 0){
            int pixelNeeded = getCanvasHeight();
            pixelNeeded -= getDataAreaMarginTop();
            pixelNeeded -= getDataAreaMarginBottom();

            // Integer division, so the degree height is truncated to whole pixels; the chart can
            // then end a few pixels short of the bottom margin.
            intervalYAxis = pixelNeeded / numIntervalsYAxis;
        }

        if (intervalYAxis > 0) {
            diagramY = ((float) (screenY) - getXAxisAbsoluteY(data));
            diagramY = diagramY / (float) -intervalYAxis;
        } else {
            diagramY = 0;
        }

        return diagramY;
    }

    protected float getAbsoluteXforDataX(DiagramVO data, float dataX) {

        float intervalXAxis;
        if( data.getGraphConfiguration().getMaximumHumidity() != 0 ) {
            float pixelNeeded = getCanvasWidth();
            pixelNeeded -= getDataAreaMarginLeft();
            pixelNeeded -= getDataAreaMarginRight();
            intervalXAxis = pixelNeeded / data.getGraphConfiguration().getMaximumHumidity();
        } else {
            intervalXAxis = 0;
        }

        // A maximum humidity of 0 collapses every x onto the left margin instead of dividing by
        // zero.
        return getDataAreaMarginLeft() + dataX * intervalXAxis;
    }

    /**
     * Counts degrees from |min| + max after truncating both to int, then measures upward from the
     * 0 °C line. With the example above, 20 °C gives 450 − 10·20 = 250.
     */
    protected float getAbsoluteYforDataY(DiagramVO data, float dataY) {
        int numIntervalsYAxis = Math.abs((int) data.getGraphConfiguration().getMinimumTemperature()) + (int) data.getGraphConfiguration().getMaximumTemperature();
        float intervalYAxis = 0;
        if( numIntervalsYAxis > 0 ){
            int pixelNeeded = getCanvasHeight();
            pixelNeeded -= getDataAreaMarginTop();
            pixelNeeded -= getDataAreaMarginBottom();

            // The integer division happens before the result is stored as a float, which keeps
            // this scale equal to the one in getDiagramYforScreenY.
            intervalYAxis = pixelNeeded / numIntervalsYAxis;
        }

        return getXAxisAbsoluteY(data) - intervalYAxis * dataY;
    }

	/**
	 * Converts the stored finger position back to data values and shows five derived values in a
	 * box at the lower left.
	 */
	private void drawInformationAtFingerPos(DiagramVO data) {
        if( ! data.shouldShowValuesAtFinger() ){
            return;
        }

        float fingerPosX = data.getFingerPosX();
        float temperature = getDiagramYforScreenY(data,(int) data.getFingerPosY());
        // Snaps the temperature to the nearest 0.5 °C; specific humidity is snapped to 0.1 g/kg
        // below.
        temperature = Math.round(temperature*2) / 2f;

        float x = getDiagramXforScreenX(data,(int) fingerPosX);

        x = Math.round(x*10) / 10f;

        AirConfiguration airConfig = new AirConfiguration();
        airConfig.mAirPressure = data.getGraphConfiguration().getAirPressure() * 100;
        airConfig.mTemperature = temperature;
        int r = Math.round(airConfig.calculateRelativeHumidity(x)*1000);
        // Relative humidity is first rounded to whole permille, then to the nearest 0.005.
        // Example: 0.4237 gives r = 424, and 0.424·200 = 84.8 rounds to 85, giving 0.425, which is
        // shown as 42.50 %.
        float phi = Math.round(r*0.001f*200) / 200f;

        float enthalpy = airConfig.calculateEnthalpy(x);
        // Dividing by 10² turns the pressure from Pa into mbar.
        float partialWaterPressure = airConfig.calculatePartPressureWater() / (float) Math.pow(10,2);
        String temp = String.format("t: %.2f \u00B0C", temperature);
        String relHum = String.format("\u03C6 : %.2f %%", phi*100);
        String spezHum = String.format("x: %.2f g/kg", x);
        String enthpy = String.format("h : %.2f kJ/kg", enthalpy);
        String partPressure = String.format("p(H2O) : %.2f mbar", partialWaterPressure);
        float oldTextSize = getTextSize();

        // The info box uses a 16 pt font; the previous size is saved first and restored at the
        // end, so later layers keep their size.
        setFontSize(16);

        float vStride = getTextSize()*1.4f;
        // The box is sized for five lines at 1.4 × text height each. Its width comes from the
        // partial-pressure string alone, and the lines are drawn bottom-up from one stride above
        // the canvas bottom.
        drawInfoBoxBackground(15,(int)(getCanvasHeight()-vStride*6),25+10+getStringWidth(partPressure),(int)(getCanvasHeight()-vStride)+10);

        setColor(Color.BLACK);
        drawText(25, (int)(getCanvasHeight()-vStride*5), temp);
        drawText(25, (int) (getCanvasHeight() - vStride * 4), relHum);
        drawText(25, (int)(getCanvasHeight()-vStride*3), spezHum);
        drawText(25, (int) (getCanvasHeight() - vStride * 2), enthpy);
        drawText(25, (int) (getCanvasHeight() - vStride), partPressure);

        setFontSize((int)oldTextSize);

    }

	/**
	 * Places temperature ticks every 5 °C downward from the maximum, skipping exactly 0 where the
	 * x axis sits, and humidity ticks every 5 g/kg from 5 up to the maximum below that axis.
	 * Labels come from float-to-string conversion, so they read like "35.0".
	 */
	private void drawAxisLabels(DiagramVO data) {
		setLineWidth(1);
        setColor(Color.BLACK);
		setFontColor(Color.BLACK);
		setFontSize(14);

		int absoluteYofZeroDegrees=getXAxisAbsoluteY(data);
				
		float temperatureSpan=data.getGraphConfiguration().getMaximumTemperature()+Math.abs(data.getGraphConfiguration().getMinimumTemperature());
		// Whole-pixel degree height computed the same way as in getAbsoluteYforDataY, so ticks
		// line up with plotted data.
		int pxPerDegree=(int)((getCanvasHeight()-getDataAreaMarginBottom()-getDataAreaMarginTop())/temperatureSpan);
		for( float i=data.getGraphConfiguration().getMaximumTemperature(); i>=data.getGraphConfiguration().getMinimumTemperature(); i-=5f ){
			if( i != 0f){
				String s=""+i;
				int y=(int)(absoluteYofZeroDegrees-pxPerDegree*i);
				float xStart=getDataAreaMarginLeft()-getAxisIndicatorLength();
				float xEnd=getDataAreaMarginLeft();
				drawLine(xStart, y, xEnd, y);
				drawText(xEnd-getAxisIndicatorLength()-5-getStringWidth(s),y+5,s);
			}
		}
		
		for( float i=5f; i<=data.getGraphConfiguration().getMaximumHumidity(); i+=5f ){

		    int x=(int)((float)(getCanvasWidth()-getDataAreaMarginLeft()-getDataAreaMarginRight())/data.getGraphConfiguration().getMaximumHumidity()*i);
			x=x+getDataAreaMarginLeft();
			drawLine(x,absoluteYofZeroDegrees,x,absoluteYofZeroDegrees+getAxisIndicatorLength());
			String s=""+i;
			drawText(x-(getStringWidth(s)/2),absoluteYofZeroDegrees+getAxisIndicatorLength()+(int)getTextSize(),s);

		}
		
		
		String s;
		s= "x [g/kg]";
		drawText(getCanvasWidth()-10-getStringWidth(s),absoluteYofZeroDegrees+20+20,s); 

		s= "t [\u00B0C]";
		// The temperature caption is right-aligned to the tick labels and placed just above the
		// top margin.
		drawText(getDataAreaMarginLeft()-getAxisIndicatorLength()-5-getStringWidth(s),getDataAreaMarginTop()-(int)(getTextSize()*0.1f),s); 
		
	}

	/**
	 * The horizontal axis lies at 0 °C and stops half a margin short of each side. The vertical
	 * axis runs the full canvas height at the left margin.
	 */
	private void drawAxis(DiagramVO data) {
		setLineWidth(1);
        setColor(Color.BLACK);
		
		int absoluteYofZeroDegrees=getXAxisAbsoluteY(data);
		
		drawLine(getDataAreaMarginLeft()/2, absoluteYofZeroDegrees, getCanvasWidth()-getDataAreaMarginRight()/2, absoluteYofZeroDegrees);
		drawLine(getDataAreaMarginLeft(), 0, getDataAreaMarginLeft(), getCanvasHeight());
	}
	
	/**
	 * Light grid lines sit at the same 5 °C and 5 g/kg steps as the ticks, but span the canvas to
	 * its right and vertical edges. They are drawn first so every other layer covers them.
	 */
	private void drawGrid(DiagramVO data) {
        setLineWidth(1);
        setColor(Color.parseColor("#eeeeee"));
		int absoluteYofZeroDegrees=getXAxisAbsoluteY(data);
        float temperatureSpan=data.getGraphConfiguration().getMaximumTemperature()+Math.abs(data.getGraphConfiguration().getMinimumTemperature());
		int pxPerDegree=(int)((getCanvasHeight()-getDataAreaMarginBottom()-getDataAreaMarginTop())/temperatureSpan);

        for( float i=data.getGraphConfiguration().getMaximumTemperature(); i>=data.getGraphConfiguration().getMinimumTemperature(); i=i-5){
			if( i != 0f){
				float xStart=getDataAreaMarginLeft();
				float y=(int)(absoluteYofZeroDegrees-pxPerDegree*i);
				drawLine(xStart, y, getCanvasWidth(), y);
			}
		}
						
		for( float i=5f; i<=data.getGraphConfiguration().getMaximumHumidity(); i+=5f ){
			int x=(int)((float)(getCanvasWidth()-getDataAreaMarginLeft()-getDataAreaMarginRight())/data.getGraphConfiguration().getMaximumHumidity()*i);
			x=x+getDataAreaMarginLeft();
            drawLine(x,0,x,getCanvasHeight());
		}
	}

	/**
	 * Places 0 °C by the share of the temperature span that lies below zero. Example: range −10…40
	 * in a 500 px data area with top margin 50 gives (1 − 10/50)·500 + 50 = 450. A minimum above
	 * zero still counts by its absolute value.
	 */
	private int getXAxisAbsoluteY(DiagramVO data) {
        float x = (Math.abs(data.getGraphConfiguration().getMinimumTemperature()) / (data.getGraphConfiguration().getMaximumTemperature() + Math.abs(data.getGraphConfiguration().getMinimumTemperature())));
        x = 1f - x;

        int y = (int) ((getCanvasHeight() - getDataAreaMarginBottom() - getDataAreaMarginTop()) * x);
        y = y + getDataAreaMarginTop();
		
		return y;
	}

    /**
     * Brackets drawing that render performs outside the chart layers; the subclass defines what is
     * excluded.
     */
    protected abstract void startTransformExclusion();

    protected abstract void endTransformExclusion();

    /**
     * Arguments are in the order top, left, bottom, right, not the usual left, top, right, bottom.
     */
    protected abstract void clipDiagram(int top, int left, int bottom, int right);

	private void drawLogo() {
		try {
			final AssetManager assets = mContext.getAssets();
			InputStream is = assets.open("elbelio_big.png");
			
			final int width = 167;
			final int height = 39;

			// The logo has a fixed 167×39 size, is right-aligned to the right data margin, and
			// sits at 64 % of the data-area height measured from the canvas top.
			drawImage(getCanvasWidth() - getDataAreaMarginRight() - width, (int)((getCanvasHeight() - getDataAreaMarginTop() - getDataAreaMarginBottom()) * 0.64f), width, height,is);
		}
		catch(IOException e){
			// A missing asset only skips the logo; the rest of the chart is already drawn.
			Timber.e(e,"Error loading logo");
		}
	}

    /**
     * Drawing primitives and metrics the subclass supplies; every coordinate passed to them is in
     * canvas pixels after the data mappings above.
     */
    protected abstract void setColor(int color);
	protected abstract void setColorFill(int color);
	protected abstract void setFontColor(int color);
	protected abstract void setFontSize(int fontSize);
	protected abstract void setLineWidth(int lineWidth);
    protected abstract int getAxisIndicatorLength();
    protected abstract int getStringWidth(String s);
    protected abstract int getCanvasHeight();
    protected abstract int getDataAreaMarginLeft();
    protected abstract int getDataAreaMarginRight();
    protected abstract int getDataAreaMarginTop();
    protected abstract int getCanvasWidth();
    protected abstract int getDataAreaMarginBottom();
	protected abstract float getTextSize();
    protected abstract void drawCircle(float x, float y, float radius);
	protected abstract void setPaintStyle( PaintStyle style );
    protected abstract void drawFilledPolygon(float[] pointList);
    protected abstract void drawText(float x, float y, String s);
    protected abstract void drawInfoBoxBackground(int x1, int y1, int x2, int y2);
    protected abstract void drawLine(float x1, float y1, float x2, float y2);
    protected abstract void drawRect(int x1, int y1, int x2, int y2);

	protected abstract void drawPath(Path path);
    protected abstract void drawPath(ArrayList<PointF> points);
    protected abstract void drawImage(int x, int y, int width, int height, InputStream is);

	/**
	 * Selects whether drawCircle fills, outlines or does both. The shared layers fill in white,
	 * then stroke in the outline colour.
	 */
	protected enum PaintStyle {
		STROKE,
		FILL,
		STROKE_AND_FILL,
	}
}
