/*
 * Stores chart settings for one diagram as an ORMLite row and writes them to XML as
 * "graphConfiguration": air pressure, the temperature range, a humidity ceiling and a throughflow
 * value. The diagram field points back to the owning DiagramVO and is skipped in XML, while the
 * owner refers to this row through its own foreign field.
 */
package com.elbelio.mollier_h_x.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

@DatabaseTable
@XStreamAlias("graphConfiguration")
public class GraphConfigurationVO implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * ORMLite builds rows through a no-argument constructor, so this one must stay if other
     * constructors are added.
     */
    public GraphConfigurationVO() {
        super();
    }

    @DatabaseField(generatedId = true)
    @XStreamOmitField
    private int _id;

    @DatabaseField
    private float airPressure;

    @DatabaseField
    private float maximumHumidity;

    @DatabaseField
    private float maximumTemperature;

    /**
     * The setters store any value and nothing keeps minimumTemperature below maximumTemperature;
     * the sample diagram uses -10 and 40.
     */
    @DatabaseField
    private float minimumTemperature;

    @DatabaseField
    private int througFlow;

    /**
     * Back-reference to the owner, loaded with this row and left out of XML.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @XStreamOmitField
    private DiagramVO diagram;

    /**
     * Text identity that XML keeps, since _id is omitted there.
     */
    @DatabaseField
    private String graphConfigurationID;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public float getAirPressure() {
        return airPressure;
    }

    public void setAirPressure(float airPressure) {
        this.airPressure = airPressure;
    }

    public float getMaximumHumidity() {
        return maximumHumidity;
    }

    public void setMaximumHumidity(float maximumHumidity) {
        this.maximumHumidity = maximumHumidity;
    }

    public float getMaximumTemperature() {
        return maximumTemperature;
    }

    public void setMaximumTemperature(float maximumTemperature) {
        this.maximumTemperature = maximumTemperature;
    }

    public float getMinimumTemperature() {
        return minimumTemperature;
    }

    public void setMinimumTemperature(float minimumTemperature) {
        this.minimumTemperature = minimumTemperature;
    }

    public int getThrougFlow() {
        return througFlow;
    }

    public void setThrougFlow(int througFlow) {
        this.througFlow = througFlow;
    }

    public String getGraphConfigurationID() {
        return graphConfigurationID;
    }

    public void setGraphConfigurationID(String graphConfigurationID) {
        this.graphConfigurationID = graphConfigurationID;
    }

    public DiagramVO getDiagram() {
        return diagram;
    }

    public void setDiagram(DiagramVO diagram) {
        this.diagram = diagram;
    }
}
