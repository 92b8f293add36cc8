/*
 * Psychrometric formulas that read two mutable fields, mTemperature and mAirPressure, instead of
 * taking them as arguments, so callers must set them before calling. Saturation vapour pressure
 * comes from calculatePartPressureWater, and the specific and relative humidity conversions are
 * built on it. Enthalpy, dew point and heating power follow from those values. The two transition
 * builders fill AirTransitionsVO records, and one of them sets mTemperature before it calls the
 * humidity and enthalpy methods.
 */
package com.elbelio.mollier_h_x.physics;

import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.UserClickParams;

/**
 * Psychrometric calculations for humid air.
 * Temperature in °C, pressure in Pa, specific humidity in g/kg.
 */

public class AirConfiguration {
    /**
     * The ratio 287.1 / 461.5 ≈ 0.62210 is the constant written out in calculateSpecificHumidity.
     */
    public static final float gasConstantAir = 287.1F; // Gas constant of dry air in J/(kgK)
    public static final float gasConstantExhalation = 461.5F; // Gas constant of water vapour in J/(kgK)
    /**
     * Total pressure in Pa, used as p in both humidity conversions.
     */
    public float mAirPressure;
    public static final int HumidityPlotType10 = 10;
    public static final int HumidityPlotType100 = 100;
    public static final int HumidityPlotType20 = 20;
    public static final int HumidityPlotType30 = 30;
    public static final int HumidityPlotType40 = 40;
    public static final int HumidityPlotType50 = 50;
    public static final int HumidityPlotType60 = 60;
    public static final int HumidityPlotType70 = 70;
    public static final int HumidityPlotType80 = 80;
    public static final int HumidityPlotType90 = 90;
    /**
     * Temperature in °C that every instance formula reads, and that
     * getNewAirTransitionForTransition may overwrite.
     */
    public float mTemperature;


    /**
     * Saturation vapour pressure in Pa as 611 * exp(aT - bT² + cT³ - dT⁴); at 20 °C the exponent
     * is 1.4514 - 0.1175 + 0.0078 - 0.0003 ≈ 1.3415, giving ≈ 2337 Pa.
     */
    public float calculatePartPressureWater() {
        return (float) (611.0d * Math.exp((Math.pow(10.0d, -2.0d) * 7.257d * this.mTemperature) - (Math.pow(10.0d, -4.0d) * 2.937d * Math.pow(this.mTemperature, 2.0d)) + (Math.pow(10.0d, -7.0d) * 9.81d * Math.pow(this.mTemperature, 3.0d)) - (Math.pow(10.0d, -9.0d) * 1.901d * Math.pow(this.mTemperature, 4.0d))));
    }

    /**
     * x = 0.6221 * ps * φ / (p - ps * φ), where φ is a fraction; at 20 °C, 101325 Pa and φ = 0.5
     * this is 726.9 / 100156.5 ≈ 0.00726, which becomes 7.26 g/kg.
     */
    public float calculateSpecificHumidity(float relativeHumidity) {
        float saturationPressure = calculatePartPressureWater();
        float specificHumidity = ((saturationPressure * 0.62210184f) * relativeHumidity) / (this.mAirPressure - (saturationPressure * relativeHumidity));
        specificHumidity *= 1000.0f;
        // The sign is dropped, so a negative quotient (when relativeHumidity * saturationPressure
        // exceeds mAirPressure) comes back positive.
        return specificHumidity < 0.0f ? specificHumidity * -1.0f : specificHumidity;
    }

    /**
     * φ = p * x / (x + 0.622) / ps, with x in kg/kg; the * 10² and / 100 cancel, so a fraction is
     * returned. For 7.26 g/kg at 20 °C: 735.6 / 0.62926 / 2337 ≈ 0.50. The 0.622 differs from
     * 0.62210184, so a round trip through both methods is not exact.
     */
    public float calculateRelativeHumidity(float specificHumidity) {
        float saturationPressure = calculatePartPressureWater();
        float humidityRatio = specificHumidity / 1000.0f;
        double pressureTimesHumidityRatio = this.mAirPressure * humidityRatio;
        return ((float) (pressureTimesHumidityRatio / (humidityRatio + 0.622d) / saturationPressure * Math.pow(10.0d, 2.0d))) / 100.0f;
    }

    /**
     * Specific enthalpy in kJ/kg from mTemperature and specificHumidity in g/kg. Example: 20 °C
     * and 7.26 g/kg give 20.12 + 0.00726 * 2538.8 ≈ 38.55.
     */
    public float calculateEnthalpy(float specificHumidity) {
        return (float) ((this.mTemperature * 1.006d) + ((specificHumidity / Math.pow(10.0d, 3.0d)) * ((this.mTemperature * 1.86d) + 2501.6d)));
    }

    /**
     * Example: startEnthalpy = 20, endEnthalpy = 30, throughFlow = 1000 gives 10 * 1.2 * 1.006 *
     * 1000 / 3600 ≈ 3.35.
     */
    public static float calculatePowerForEnthalpy(float startEnthalpy, float endEnthalpy, float throughFlow) {
        // The sign is kept, so an endEnthalpy below startEnthalpy gives negative power.
        double enthalpyDifference = endEnthalpy - startEnthalpy;
        return (float) (enthalpyDifference * 1.2d * 1.006d * throughFlow / 3600.0d);
    }

    /**
     * Magnus formula, with one constant pair at or above 0 °C and another below. relativeHumidity
     * is a fraction. Example: 20 °C and 0.5 give ≈ 9.3 °C. With relativeHumidity = 0, log10
     * yields -Infinity and the result is NaN.
     */
    public float calculateDewPoint(float relativeHumidity) {
        float magnusB = this.mTemperature >= 0.0f ? 237.3f : 240.7f;
        float magnusA = this.mTemperature >= 0.0f ? 7.5f : 7.6f;
        float temperature = this.mTemperature;
        double vapourPressure = relativeHumidity * (float) (6.1078d * Math.pow(10.0d, (magnusA * temperature) / (temperature + magnusB)));
        float exponent = (float) Math.log10(vapourPressure / 6.1078d);
        return (magnusB * exponent) / (magnusA - exponent);
    }

    /**
     * Changes and returns the passed newAirTransition, not a copy. The heating, humidification and
     * cooling branches also overwrite this.mTemperature.
     */
    public AirTransitionsVO getNewAirTransitionForTransition(AirTransitionsVO newAirTransition, AirTransitionsVO previousAirTransition, AirTransitionsVO.AirTransitionType transitionType) {
        // The type is always written first, whichever branch runs.
        newAirTransition.setType(transitionType);
        switch (transitionType) {
            case AirTransitionStaticTempAndHumidityType:
            case AirTransitionCoolDryingType:
            case AirTransitionRotorDryingType:
            case AirTransitionRotorHeatingType:
                // Here the values already on newAirTransition stay as they are, and the setters
                // write them back unchanged; only power is reset.
                newAirTransition.setTemperature(newAirTransition.getTemperature());
                newAirTransition.setSpecificHumidity(newAirTransition.getSpecificHumidity());
                newAirTransition.setRelativeHumidity(newAirTransition.getRelativeHumidity());
                newAirTransition.setSpecificEnthalpy(newAirTransition.getSpecificEnthalpy());
                newAirTransition.setPower(0.0f);
                break;
            case AirTransitionHeatingType:
            case AirTransitionAdiabaticHumidificationType:
            case AirTransitionCoolingType:
                // Temperature comes from the new point and specific humidity from the previous
                // one; relative humidity and enthalpy are then recomputed.
                newAirTransition.setTemperature(newAirTransition.getTemperature());
                newAirTransition.setSpecificHumidity(previousAirTransition.getSpecificHumidity());
                // This must come before the next two calls, because calculateRelativeHumidity and
                // calculateEnthalpy read mTemperature.
                this.mTemperature = newAirTransition.getTemperature();
                newAirTransition.setRelativeHumidity(calculateRelativeHumidity(previousAirTransition.getSpecificHumidity()));
                newAirTransition.setSpecificEnthalpy(calculateEnthalpy(newAirTransition.getSpecificHumidity()));
                newAirTransition.setPower(0.0f);
                break;
            case AirTransitionIsothermicHumidificationType:
                // Temperature is taken from the previous point and humidity from the new one;
                // mTemperature is set first for the same reason as above.
                this.mTemperature = previousAirTransition.getTemperature();
                newAirTransition.setTemperature(previousAirTransition.getTemperature());
                newAirTransition.setSpecificHumidity(newAirTransition.getSpecificHumidity());
                newAirTransition.setRelativeHumidity(calculateRelativeHumidity(newAirTransition.getSpecificHumidity()));
                newAirTransition.setSpecificEnthalpy(calculateEnthalpy(newAirTransition.getSpecificHumidity()));
                newAirTransition.setPower(0.0f);
                break;
        }
        return newAirTransition;
    }

    /**
     * Builds a static start point from a tapped position; relative humidity and enthalpy use the
     * passed airConfiguration's current mTemperature and mAirPressure, while
     * userClickParams.temperature is only stored.
     */
    public AirTransitionsVO getNewStartAirTransition(UserClickParams userClickParams, AirConfiguration airConfiguration) {
        AirTransitionsVO airTransitionsVO = new AirTransitionsVO();
        airTransitionsVO.setType(AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType);
        airTransitionsVO.setTemperature(userClickParams.temperature);
        airTransitionsVO.setSpecificHumidity(userClickParams.absHumidity);
        airTransitionsVO.setRelativeHumidity(airConfiguration.calculateRelativeHumidity(userClickParams.absHumidity));
        airTransitionsVO.setSpecificEnthalpy(airConfiguration.calculateEnthalpy(userClickParams.absHumidity));
        airTransitionsVO.setPower(0.0f);
        return airTransitionsVO;
    }
}
