/*
 * Describes one weather station as an ORMLite row: its position, names in three languages, a
 * source file name, update text, a default flag and a lazily loaded collection of WeatherEntryVO
 * readings. The station links to a diagram, and each entry links back to the station.
 * getLocalizedName picks one of the three names from the device's default language.
 */
package com.elbelio.mollier_h_x.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;

@DatabaseTable
public class WeatherVO implements Serializable {

    private static final long serialVersionUID = 1;

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Stored as float; the sample station uses 51.060387 and 13.737609.
     */
    @DatabaseField
    private float latitude;

    @DatabaseField
    private float longitude;

    @DatabaseField
    private String nameDE;

    @DatabaseField
    private String nameEN;

    @DatabaseField
    private String nameFR;

    @DatabaseField
    private String fileName;

    @DatabaseField
    private String weatherID;

    /**
     * Owning diagram, loaded with this row through foreignAutoRefresh.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private DiagramVO diagram;

    /**
     * Kept as text here, unlike the long timestamps in DiagramVO.
     */
    @DatabaseField
    private String lastUpdate;

    /**
     * An int flag, not a boolean; the sample station sets 1.
     */
    @DatabaseField
    private int isDefault;

    /**
     * eager = false means the readings are not loaded with the station but read from the database
     * when the collection is used, which matters with hundreds of entries like the 300 sample
     * ones.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WeatherEntryVO> entries;

    @DatabaseField
    private boolean hasChildren;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getNameDE() {
        return nameDE;
    }

    public void setNameDE(String nameDE) {
        this.nameDE = nameDE;
    }

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public String getNameFR() {
        return nameFR;
    }

    public void setNameFR(String nameFR) {
        this.nameFR = nameFR;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getWeatherID() {
        return weatherID;
    }

    public void setWeatherID(String weatherID) {
        this.weatherID = weatherID;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public DiagramVO getDiagram() {
        return diagram;
    }

    public void setDiagram(DiagramVO diagram) {
        this.diagram = diagram;
    }

    public int getDefault() {
        return isDefault;
    }

    public void setDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public ForeignCollection<WeatherEntryVO> getEntries() {
        return entries;
    }

    public void setEntries(ForeignCollection<WeatherEntryVO> entries) {
        this.entries = entries;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    /**
     * @return the name of the weather-station depending on the current locale.
     */
    public String getLocalizedName() {
        // Locale language codes are compared exactly: "de" returns nameDE and "fr" returns nameFR,
        // while any other language, for example "it", falls back to nameEN. The chosen name is
        // returned even if it is null, with no fallback to another language.
        String pLang = Locale.getDefault().getLanguage();
        if (pLang.equals("de")) {
            return getNameDE();
        } else if (pLang.equals("fr")) {
            return getNameFR();
        } else {
            return getNameEN();
        }
    }
}
