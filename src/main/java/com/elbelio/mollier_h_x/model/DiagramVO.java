/*
 * Root record of one diagram, stored as an ORMLite row and written as a "diagram" XML element,
 * linking its air flows, wellness area, chart configuration and weather station. It also carries
 * unsaved finger-position state. getSelectedAirflow scans the eagerly loaded flows for the first
 * one flagged as selected. getTestInstance builds a full sample graph in memory, sets the
 * back-reference on each child, and asks the app's database helper for empty foreign collections
 * to hold weather entries, transitions and flows. If that part throws, the error is logged and a
 * partly filled diagram is returned.
 */
package com.elbelio.mollier_h_x.model;

import android.graphics.Color;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.model.AirTransitionsVO.AirTransitionType;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

import timber.log.Timber;

@DatabaseTable
@XStreamAlias("diagram")
public class DiagramVO implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * Database-generated key, left out of XML; diagramID is the identity that exported data keeps.
     */
    @DatabaseField(generatedId = true)
    @XStreamOmitField
    private int _id;

    @DatabaseField
    private String diagramID;

    @DatabaseField
    private String userID;

    @DatabaseField
    private long created;

    @DatabaseField
    private long lastModification;

    @DatabaseField
    private long lastUpdate;

    @DatabaseField
    private String name;

    /**
     * eager = true loads every flow together with the diagram, so getSelectedAirflow iterates a
     * list already in memory.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AirFlowVO> airFlows;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private WellnessAreaVO wellnessArea;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private GraphConfigurationVO graphConfiguration;

    /**
     * Unlike wellnessArea and graphConfiguration, the weather station is left out of XML.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @XStreamOmitField
    private WeatherVO weather;

    @DatabaseField
    private boolean willDelete;

    /**
     * These three fields have no columns, so they live only in memory and reset whenever a diagram
     * is read from the database.
     */
    private boolean showValuesAtFinger;
    private float fingerPosX;
    private float fingerPosY;

    public static DiagramVO getTestInstance() {

        DiagramVO testV = new DiagramVO();
        testV.setName("Test Diagram");
        testV.setDiagramID("test-diagram-0");

        // The sample chart spans temperatures from -10 to 40, humidity up to 25, an air pressure
        // of 1013.25 and a throughflow of 10000.
        GraphConfigurationVO gCV = new GraphConfigurationVO();
        gCV.setDiagram(testV);
        gCV.setMaximumHumidity(25f);
        gCV.setMaximumTemperature(40.0f);
        gCV.setMinimumTemperature(-10.0f);
        gCV.setThrougFlow(10000);
        gCV.setAirPressure(1013.25f);
        gCV.setGraphConfigurationID("test-graph-configuration-0");
        testV.setGraphConfiguration(gCV);

        AirFlowVO airFlowVO = new AirFlowVO();
        airFlowVO.setName("Test Luftstrom 1");
        airFlowVO.setSelected(1);
        airFlowVO.setDiagram(testV);
        airFlowVO.setAirFlowID("test-airflow-0");
        airFlowVO.setColor(Color.GREEN);

        // All values are set before setAirFlow, so airFlow is still null and none of these setters
        // notifies; only setAirFlow does.
        AirTransitionsVO airTransitionV1 = new AirTransitionsVO();
        airTransitionV1.setAirTransitionID("test-transition-1");
        airTransitionV1.setName("Test Luftzustand 1");
        airTransitionV1.setIndex(0);
        airTransitionV1.setMixingPercentage(30);
        airTransitionV1.setNewTransition(true);
        airTransitionV1.setPower(80);
        airTransitionV1.setRelativeHumidity(20);
        airTransitionV1.setSpecificEnthalpy(40);
        airTransitionV1.setSpecificHumidity(20);
        airTransitionV1.setTemperature(30);
        airTransitionV1.setType(AirTransitionType.AirTransitionStaticTempAndHumidityType);
        airTransitionV1.setAirFlow(airFlowVO);

        AirTransitionsVO airTransitionV2 = new AirTransitionsVO();
        airTransitionV2.setAirTransitionID("test-transition-2");
        airTransitionV2.setName("Kühltrocknen");
        airTransitionV2.setIndex(1);
        airTransitionV2.setMixingPercentage(30);
        airTransitionV2.setNewTransition(true);
        airTransitionV2.setPower(80);
        airTransitionV2.setRelativeHumidity(0.824f);
        airTransitionV2.setSpecificEnthalpy(20);
        airTransitionV2.setSpecificHumidity(4);
        airTransitionV2.setTemperature(5);
        airTransitionV2.setType(AirTransitionType.AirTransitionCoolDryingType);
        airTransitionV2.setAirFlow(airFlowVO);

        // Four temperature and humidity pairs, numbered 1 to 4: (20, 5.8), (26, 8.3), (26, 13.7)
        // and (20, 9.5).
        WellnessAreaVO wellnessAreaVO = new WellnessAreaVO();
        wellnessAreaVO.setWellnessAreaID("test-wellnessarea-0");
        wellnessAreaVO.setDiagram(testV);
        wellnessAreaVO.setHumidity1(5.8f);
        wellnessAreaVO.setHumidity2(8.3f);
        wellnessAreaVO.setHumidity3(13.7f);
        wellnessAreaVO.setHumidity4(9.5f);
        wellnessAreaVO.setTemperature1(20);
        wellnessAreaVO.setTemperature2(26);
        wellnessAreaVO.setTemperature3(26);
        wellnessAreaVO.setTemperature4(20);
        testV.setWellnessArea(wellnessAreaVO);

        WeatherVO weatherVO = new WeatherVO();
        weatherVO.setDefault(1);
        weatherVO.setDiagram(testV);
        weatherVO.setLatitude(51.060387F);
        weatherVO.setLongitude(13.737609F);
        weatherVO.setNameDE("Dresden");
        weatherVO.setNameEN("Dresden");
        weatherVO.setNameFR("Dresden");
        weatherVO.setWeatherID("0");

        try {
            // The string must match the name of a foreign collection field in the DAO's class,
            // here entries in WeatherVO; any exception from this lookup is caught below.
            ForeignCollection<WeatherEntryVO> wEntryCollection = Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class).getEmptyForeignCollection("entries");

            for (int i = 0; i < 300; i++) {
                WeatherEntryVO weatherEntryVO = new WeatherEntryVO();
                // relHumidity falls in [5, 20) and temp equals relHumidity + 5 plus up to i *
                // 0.05. At i = 0, temp lies in [10, 25); at i = 299 the extra can reach 14.95, so
                // temp stays below 39.95.
                float relHumidity = (float) (Math.random() * 15) + 5;
                float temp = relHumidity + 5 + (float) (Math.random() * i * 0.05f);
                weatherEntryVO.setTemperature(temp);
                weatherEntryVO.setRelativeHumidity(relHumidity);
                weatherEntryVO.setWeather(weatherVO);
                // IDs are the loop counter as text, "0" to "299".
                weatherEntryVO.setWeatherEntryID("" + i);
                wEntryCollection.add(weatherEntryVO);
            }
            weatherVO.setEntries(wEntryCollection);

            // Weather is attached only after all 300 entries are added, so a failure earlier in
            // the block leaves the diagram without weather and without air flows.
            testV.setWeather(weatherVO);

            ForeignCollection<AirTransitionsVO> aTransCollection = Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).getEmptyForeignCollection("airTransitions");
            aTransCollection.add(airTransitionV1);
            aTransCollection.add(airTransitionV2);
            airFlowVO.setAirTransitions(aTransCollection);
            // setAirFlow already notified the flow, but before setAirTransitions gave it its
            // transitions; this call comes after the collection is attached.
            airFlowVO.setNewRenderDataIsNeeded();

            // The string must match this class's own airFlows field.
            ForeignCollection<AirFlowVO> airFlowCollection = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).getEmptyForeignCollection("airFlows");
            airFlowCollection.add(airFlowVO);

            testV.setAirFlows(airFlowCollection);

        } catch (Exception e) {
            // Nothing is rethrown: the name, ID, graph configuration and wellness area set before
            // the try block remain, and the caller gets a diagram that may lack weather and flows.
            Timber.e(e, "Error adding test data");
        }

        return testV;
    }

    public ForeignCollection<AirFlowVO> getAirFlows() {
        return airFlows;
    }

    public void setAirFlows(ForeignCollection<AirFlowVO> airFlows) {
        this.airFlows = airFlows;
    }

    public GraphConfigurationVO getGraphConfiguration() {
        return graphConfiguration;
    }

    public void setGraphConfiguration(GraphConfigurationVO graphConfiguration) {
        this.graphConfiguration = graphConfiguration;
    }

    public WeatherVO getWeather() {
        return weather;
    }

    public void setWeather(WeatherVO weather) {
        this.weather = weather;
    }

    public boolean isWillDelete() {
        return willDelete;
    }

    public void setWillDelete(boolean willDelete) {
        this.willDelete = willDelete;
    }

    public String getDiagramID() {
        return diagramID;
    }

    public void setDiagramID(String diagramID) {
        this.diagramID = diagramID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastModification() {
        return lastModification;
    }

    public void setLastModification(long lastModification) {
        this.lastModification = lastModification;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WellnessAreaVO getWellnessArea() {
        return wellnessArea;
    }

    public void setWellnessArea(WellnessAreaVO wellnessArea) {
        this.wellnessArea = wellnessArea;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setShowFingerState(boolean aState) {
        showValuesAtFinger = aState;
    }

    public boolean shouldShowValuesAtFinger() {
        return showValuesAtFinger;
    }

    public float getFingerPosX() {
        return fingerPosX;
    }

    public void setFingerPosX(float aPosX) {
        fingerPosX = aPosX;
    }

    public float getFingerPosY() {
        return fingerPosY;
    }

    public void setFingerPosY(float aPosY) {
        fingerPosY = aPosY;
    }


    public AirFlowVO getSelectedAirflow() {

        // A diagram built or read without flows returns null here instead of failing on the loop.
        if (airFlows != null && !airFlows.isEmpty()) {
            for (AirFlowVO AFV : airFlows) {
                // The first flow in iteration order holding 1 wins if several do; any other value
                // counts as not selected.
                if (AFV.isSelected() == 1) {
                    return AFV;
                }
            }
        }

        // Returned when there are no flows or when none has selected equal to 1.
        return null;
    }
}
