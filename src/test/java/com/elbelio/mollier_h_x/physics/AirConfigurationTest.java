/*
 * Checks AirConfiguration's psychrometric formulas against reference values at standard pressure:
 * saturation pressure, the conversion between specific and relative humidity, enthalpy, power and
 * dew point. It also checks building a start state from a click and a heating transition from that
 * state. Each test builds fresh configurations through air, so no state carries over.
 */
package com.elbelio.mollier_h_x.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO.AirTransitionType;
import com.elbelio.mollier_h_x.model.UserClickParams;

import org.junit.Test;

/**
 * The psychrometric rules the diagram and the transitions rest on.
 */
public class AirConfigurationTest {

    /**
     * Sets the fields directly; 101325 Pa is the standard atmospheric pressure that the reference
     * values assume.
     */
    private static AirConfiguration air(float temperature) {
        AirConfiguration configuration = new AirConfiguration();
        configuration.mTemperature = temperature;
        configuration.mAirPressure = 101325f;
        return configuration;
    }

    @Test
    public void saturationPressureFollowsTemperature() {
        // Saturation pressure is about 611 Pa at 0 °C and 2337 Pa at 20 °C; the tolerances allow
        // for the approximation the formula uses.
        assertEquals(611f, air(0f).calculatePartPressureWater(), 0.5f);
        assertEquals(2337f, air(20f).calculatePartPressureWater(), 5f);
        assertTrue(air(30f).calculatePartPressureWater() > air(20f).calculatePartPressureWater());
    }

    @Test
    public void specificAndRelativeHumidityAreInverse() {
        AirConfiguration configuration = air(20f);
        float x = configuration.calculateSpecificHumidity(0.5f);
        // At 20 °C and 50 % the specific humidity is about 7.26 g/kg, and converting that back
        // must return 0.5.
        assertEquals(7.26f, x, 0.05f);
        assertEquals(0.5f, configuration.calculateRelativeHumidity(x), 0.005f);
        // saturated air at 20 °C
        assertEquals(1f, configuration.calculateRelativeHumidity(configuration.calculateSpecificHumidity(1f)), 0.01f);
    }

    @Test
    public void enthalpyPowerAndDewPoint() {
        // The values fit h = 1.006 t + x (2501 + 1.86 t) / 1000: dry air at 20 °C gives 20.12, and
        // adding 7.26 g/kg gives 20.12 + 18.43 = 38.55.
        assertEquals(38.55f, air(20f).calculateEnthalpy(7.26f), 0.05f);
        assertEquals(20.12f, air(20f).calculateEnthalpy(0f), 0.01f);
        // Swapping the start and end enthalpies only flips the sign of the result.
        assertEquals(3.35f, AirConfiguration.calculatePowerForEnthalpy(20f, 30f, 1000f), 0.01f);
        assertEquals(-3.35f, AirConfiguration.calculatePowerForEnthalpy(30f, 20f, 1000f), 0.01f);
        // Air at 20 °C and 50 % condenses at about 9.3 °C.
        assertEquals(9.3f, air(20f).calculateDewPoint(0.5f), 0.1f);
        // below 0 °C the Magnus constants over ice apply: the dew point stays below the temperature
        float frost = air(-10f).calculateDewPoint(0.5f);
        assertTrue(frost < -10f && frost > -25f);
    }

    @Test
    public void heatingKeepsSpecificHumidityAndLowersRelativeHumidity() {
        AirConfiguration configuration = air(20f);
        UserClickParams click = new UserClickParams();
        click.temperature = 20f;
        click.absHumidity = 7.26f;
        // A click at 20 °C and 7.26 g/kg becomes a state with fixed temperature and humidity,
        // whose relative humidity comes out at 0.5.
        AirTransitionsVO start = configuration.getNewStartAirTransition(click, configuration);
        assertEquals(AirTransitionType.AirTransitionStaticTempAndHumidityType, start.getType());
        assertEquals(0.5f, start.getRelativeHumidity(), 0.01f);

        AirTransitionsVO heated = new AirTransitionsVO();
        heated.setTemperature(30f);
        heated.setSpecificHumidity(10f);
        // The heated state was given 10 g/kg, but heating carries over the start's 7.26, so only
        // the 30 °C target survives.
        configuration.getNewAirTransitionForTransition(heated, start, AirTransitionType.AirTransitionHeatingType);
        assertEquals(AirTransitionType.AirTransitionHeatingType, heated.getType());
        assertEquals(30f, heated.getTemperature(), 0f);
        assertEquals(7.26f, heated.getSpecificHumidity(), 0f);
        // The relative humidity is recomputed for 7.26 g/kg at 30 °C, so it falls below the
        // start's 0.5.
        assertEquals(air(30f).calculateRelativeHumidity(7.26f), heated.getRelativeHumidity(), 0.001f);
        assertEquals(0f, heated.getPower(), 0f);
    }
}
