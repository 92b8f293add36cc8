/*
 * Holds one air state or transition step of an air flow as an ORMLite table row, which XStream can
 * also write as an "airTransition" XML element. The setters for values that shape the flow notify
 * the owning AirFlowVO through setNewRenderDataIsNeeded, but only once airFlow is set. Values
 * assigned before setAirFlow therefore send no notice until setAirFlow sends its own.
 * getTypeString turns the stored type into a label from Android string resources, so it needs a
 * Context.
 */
package com.elbelio.mollier_h_x.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbelio.mollier_h_x.R;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

@DatabaseTable
@XStreamAlias("airTransition")
public class AirTransitionsVO implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * Row key generated by the database and left out of XML, so exported data identifies a
     * transition only by airTransitionID.
     */
    @DatabaseField(generatedId = true)
    @XStreamOmitField
    private int _id;

    @DatabaseField
    private String airTransitionID;

    /**
     * The owning flow is loaded together with this row because of foreignAutoRefresh, and it is
     * left out of XML.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @XStreamOmitField
    private AirFlowVO airFlow;
    /**
     * This field has no column, so the database never stores it; XStream still writes it because
     * it is not omitted.
     */
    private String airFlowID;

    @DatabaseField
    private int index;

    @DatabaseField
    private String name;

    @DatabaseField
    private float power;

    @DatabaseField
    private float relativeHumidity;

    @DatabaseField
    private float specificEnthalpy;

    @DatabaseField
    private float specificHumidity;

    @DatabaseField
    private float temperature;

    @DatabaseField
    private AirTransitionType type;

    @DatabaseField
    private boolean isNewTransition;

    @DatabaseField
    private int mixingPercentage;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getAirTransitionID() {
        return airTransitionID;
    }

    public void setAirTransitionID(String airTransitionID) {
        this.airTransitionID = airTransitionID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        // Notifies only when attached to a flow: a transition built before setAirFlow, as in
        // DiagramVO.getTestInstance, stays silent until setAirFlow runs.
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Unlike the numeric, type and flag setters, the name, ID and _id setters send no render
        // notice.
        this.name = name;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public float getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setRelativeHumidity(float relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public float getSpecificEnthalpy() {
        return specificEnthalpy;
    }

    public void setSpecificEnthalpy(float specificEnthalpy) {
        this.specificEnthalpy = specificEnthalpy;
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public float getSpecificHumidity() {
        return specificHumidity;
    }

    public void setSpecificHumidity(float specificHumidity) {
        this.specificHumidity = specificHumidity;
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public AirTransitionType getType() {
        return type;
    }

    public void setType(AirTransitionType type) {
        this.type = type;
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public boolean isNewTransition() {
        return isNewTransition;
    }

    public void setNewTransition(boolean isNewTransition) {
        this.isNewTransition = isNewTransition;
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public int getMixingPercentage() {
        return mixingPercentage;
    }

    public void setMixingPercentage(int mixingPercentage) {
        this.mixingPercentage = mixingPercentage;
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public AirFlowVO getAirFlow() {
        return airFlow;
    }

    public void setAirFlow(AirFlowVO airFlow) {
        // Only the new flow is told; a flow set earlier gets no notice that this transition left
        // it, and passing null sends nothing.
        this.airFlow = airFlow;
        if (airFlow != null) {
            airFlow.setNewRenderDataIsNeeded();
        }
    }

    public String getTypeString(Context context) {

        // type must be set, because a switch on a null enum throws NullPointerException. Each
        // resource suffix is the constant's ordinal plus one, whatever order the cases are listed
        // in. For example, AirTransitionCoolingType at position 3 reads transition_type_name_4,
        // and AirTransitionAdiabaticHumidificationType at position 2 reads transition_type_name_3.
        switch (type) {
            case AirTransitionStaticTempAndHumidityType:
                return context.getString(R.string.transition_type_name_1);
            case AirTransitionHeatingType:
                return context.getString(R.string.transition_type_name_2);
            case AirTransitionCoolingType:
                return context.getString(R.string.transition_type_name_4);
            case AirTransitionRotorDryingType:
                return context.getString(R.string.transition_type_name_5);
            case AirTransitionMixingType:
                return context.getString(R.string.transition_type_name_6);
            case AirTransitionIsothermicHumidificationType:
                return context.getString(R.string.transition_type_name_7);
            case AirTransitionRotorHeatingType:
                return context.getString(R.string.transition_type_name_8);
            case AirTransitionCoolDryingType:
                return context.getString(R.string.transition_type_name_9);
            case AirTransitionAdiabaticHumidificationType:
                return context.getString(R.string.transition_type_name_3);
        }

        // All nine constants have a case, so null is returned only for a constant added to the
        // enum without a matching case.
        return null;
    }

    /**
     * The trailing comments give each constant's position, which is the transition_type_name
     * suffix used in getTypeString minus one.
     */
    public enum AirTransitionType {

        AirTransitionStaticTempAndHumidityType,                //0
        AirTransitionHeatingType,                              //1
        AirTransitionAdiabaticHumidificationType,              //2
        AirTransitionCoolingType,                              //3
        AirTransitionRotorDryingType,                          //4
        AirTransitionMixingType,                               //5
        AirTransitionIsothermicHumidificationType,             //6
        AirTransitionRotorHeatingType,                         //7
        AirTransitionCoolDryingType                            //8
    }
}
