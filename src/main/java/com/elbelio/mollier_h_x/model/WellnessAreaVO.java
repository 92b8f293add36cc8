/*
 * Persists and serialises one diagram's comfort zone. ORMLite stores each instance as a row whose
 * four temperature and humidity pairs are the corners of the quadrilateral, linked to its
 * DiagramVO by a foreign key. XStream writes it as a "wellnessArea" element without the local row
 * id and without the diagram reference. The getters and setters copy plain values with no checks,
 * so nothing here keeps the corners in order or keeps the values within a range.
 */
package com.elbelio.mollier_h_x.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

/**
 * The comfort zone of one diagram, a quadrilateral given by four corners. temperature1 and
 * temperature4 are the minimum, temperature2 and temperature3 the maximum temperature; the
 * humidities run left-bottom, left-top, right-top, right-bottom.
 */
@DatabaseTable
@XStreamAlias("wellnessArea")
public class WellnessAreaVO implements Serializable {

    private static final long serialVersionUID = 1;

    public WellnessAreaVO() {
        super();
    }

    /**
     * ORMLite assigns this id when the row is created. XStream leaves it out, so it is meaningful
     * only in the local database.
     */
    @DatabaseField(generatedId = true)
    @XStreamOmitField
    private int _id;

    /**
     * Corner n is the pair (temperatureN, humidityN). For example, (temperature1, humidity1) is
     * the left-bottom corner at the minimum temperature.
     */
    @DatabaseField
    private float temperature1;

    @DatabaseField
    private float temperature2;

    @DatabaseField
    private float temperature3;

    @DatabaseField
    private float temperature4;

    @DatabaseField
    private float humidity1;

    @DatabaseField
    private float humidity2;

    @DatabaseField
    private float humidity3;

    @DatabaseField
    private float humidity4;

    /**
     * The back-reference is left out of XStream output, so an exported wellness area does not
     * refer to its enclosing diagram again.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @XStreamOmitField
    private DiagramVO diagram;

    /**
     * Unlike _id, this string is both stored and written by XStream. It is therefore the
     * identifier that an XML round trip keeps.
     */
    @DatabaseField
    private String wellnessAreaID;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public float getTemperature1() {
        return temperature1;
    }

    public void setTemperature1(float temperature1) {
        this.temperature1 = temperature1;
    }

    public float getTemperature2() {
        return temperature2;
    }

    public void setTemperature2(float temperature2) {
        this.temperature2 = temperature2;
    }

    public float getTemperature3() {
        return temperature3;
    }

    public void setTemperature3(float temperature3) {
        this.temperature3 = temperature3;
    }

    public float getTemperature4() {
        return temperature4;
    }

    public void setTemperature4(float temperature4) {
        this.temperature4 = temperature4;
    }

    public float getHumidity1() {
        return humidity1;
    }

    public void setHumidity1(float humidity1) {
        this.humidity1 = humidity1;
    }

    public float getHumidity2() {
        return humidity2;
    }

    public void setHumidity2(float humidity2) {
        this.humidity2 = humidity2;
    }

    public float getHumidity3() {
        return humidity3;
    }

    public void setHumidity3(float humidity3) {
        this.humidity3 = humidity3;
    }

    public float getHumidity4() {
        return humidity4;
    }

    public void setHumidity4(float humidity4) {
        this.humidity4 = humidity4;
    }

    public String getWellnessAreaID() {
        return wellnessAreaID;
    }

    public void setWellnessAreaID(String wellnessAreaID) {
        this.wellnessAreaID = wellnessAreaID;
    }

    /**
     * Because of foreignAutoRefresh, ORMLite loads the whole DiagramVO whenever this area is read
     * from its table. After XStream reads an area back, this stays null, because the field is
     * omitted.
     */
    public DiagramVO getDiagram() {
        return diagram;
    }

    public void setDiagram(DiagramVO diagram) {
        this.diagram = diagram;
    }
}
