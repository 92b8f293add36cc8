/*
 * Holds one temperature and relative humidity reading of a weather station as an ORMLite row that
 * points back to its WeatherVO. The station's entries collection gathers these rows.
 */
package com.elbelio.mollier_h_x.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class WeatherEntryVO implements Serializable {

    private static final long serialVersionUID = 1;

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * foreignAutoRefresh loads the owning station each time an entry row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private WeatherVO weather;

    /**
     * The sample data in DiagramVO uses the loop counter as text, "0" to "299".
     */
    @DatabaseField
    private String weatherEntryID;

    @DatabaseField
    private float temperature;

    @DatabaseField
    private float relativeHumidity;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getWeatherEntryID() {
        return weatherEntryID;
    }

    public void setWeatherEntryID(String weatherEntryID) {
        this.weatherEntryID = weatherEntryID;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setRelativeHumidity(float relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public WeatherVO getWeather() {
        return weather;
    }

    public void setWeather(WeatherVO weather) {
        this.weather = weather;
    }
}
