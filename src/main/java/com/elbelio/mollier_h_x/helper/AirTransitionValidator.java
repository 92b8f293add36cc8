/*
 * Checks a new or edited air transition against the transition before it in an air flow, so that
 * each step changes temperature or humidity only in the direction its type allows. On a violation
 * it shows an error dialog; a new transition is then rejected with null, while an already listed
 * one is clamped to the previous value and returned. A flow with no transitions accepts only a
 * static temperature-and-humidity starting point.
 */
package com.elbelio.mollier_h_x.helper;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.dialogs.InvalidUserInputDialogFragment;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;

import java.util.ArrayList;

public class AirTransitionValidator {

    /**
     * The context resolves the error strings, and the fragment manager hosts the error dialogs.
     */
    private Context context;
    private FragmentManager fragmentManager;

    public AirTransitionValidator(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns changedEntity, possibly changed in place, or null when it must not be added. An
     * entity counts as already added only if it is the same object as the list's last element; an
     * edited entity further back is treated as new and compared with the last one.
     */
    public AirTransitionsVO validateAndChangeAirTransition(AirTransitionsVO changedEntity, AirFlowVO entity) {
        // The copy gives index access to the last elements; the flow's own list is never changed
        // here.
        ArrayList<AirTransitionsVO> listAirTransitions = new ArrayList<AirTransitionsVO>(entity.getAirTransitions());

        // Any other starting type returns null without showing a dialog.
        if (entity.getAirTransitions().isEmpty()) {
            if (changedEntity.getType() != AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType) {
                return null;
            }
        }
        else {
            AirTransitionsVO previousEntity = listAirTransitions.get(listAirTransitions.size() - 1);
            boolean isNewEntity = true;

            // An already added entity is compared with the one before it
            if (previousEntity == changedEntity && listAirTransitions.size() > 1) {
                previousEntity = listAirTransitions.get(listAirTransitions.size() - 2);
                isNewEntity = false;
            }

            // Only the first failing check in a case is reported and corrected. Types without a
            // case, such as a later static entry, are returned unchecked.
            switch (changedEntity.getType()) {
                case AirTransitionHeatingType:
                    // Heating must not lower temperature: with previous 20 and new 18 a new entry
                    // is rejected, while an edited one is raised to 20.
                    if (previousEntity.getTemperature() > changedEntity.getTemperature()) {
                        showValidationErrorMessage(context.getString(R.string.error_validation_heating_temperature, previousEntity.getTemperature()));
                        if (isNewEntity) {
                            return null;
                        }
                        else{
                            changedEntity.setTemperature(previousEntity.getTemperature());
                        }
                    }
                    break;
                // Adiabatic humidification shares the cooling rule that temperature must not rise
                // above the previous value.
                case AirTransitionAdiabaticHumidificationType:
                case AirTransitionCoolingType:
                    if (previousEntity.getTemperature() < changedEntity.getTemperature()) {
                        showValidationErrorMessage(context.getString(R.string.error_validation_cooling_temperature, previousEntity.getTemperature()));
                        if (isNewEntity) {
                            return null;
                        }
                        else{
                            changedEntity.setTemperature(previousEntity.getTemperature());
                        }
                    }
                    break;
                case AirTransitionIsothermicHumidificationType:
                    // Isothermic humidification must not lower specific humidity.
                    if (previousEntity.getSpecificHumidity() > changedEntity.getSpecificHumidity()) {
                        showValidationErrorMessage(context.getString(R.string.error_validation_humidify_isotermic_humidity, previousEntity.getSpecificHumidity()));
                        if (isNewEntity) {
                            return null;
                        }
                        else{
                            changedEntity.setSpecificHumidity(previousEntity.getSpecificHumidity());
                        }
                    }
                    break;
                case AirTransitionRotorDryingType:
                    // Rotor drying must not raise specific humidity or lower temperature, and
                    // humidity is checked first, so a humidity clamp skips the temperature check.
                    if (previousEntity.getSpecificHumidity() < changedEntity.getSpecificHumidity()) {
                        showValidationErrorMessage(context.getString(R.string.error_validation_rotordrying_humidity, previousEntity.getSpecificHumidity()));
                        if (isNewEntity) {
                            return null;
                        }
                        else{
                            changedEntity.setSpecificHumidity(previousEntity.getSpecificHumidity());
                        }
                    }
                    else if (previousEntity.getTemperature() > changedEntity.getTemperature()) {
                        showValidationErrorMessage(context.getString(R.string.error_validation_rotordrying_temperature, previousEntity.getTemperature()));
                        if (isNewEntity) {
                            return null;
                        }
                        else{
                            changedEntity.setTemperature(previousEntity.getTemperature());
                        }
                    }
                    break;
                case AirTransitionCoolDryingType:
                    // Cooling-drying must not raise specific humidity or temperature or lower
                    // relative humidity, checked in that order.
                    if (previousEntity.getSpecificHumidity() < changedEntity.getSpecificHumidity()) {
                        showValidationErrorMessage(context.getString(R.string.error_validation_cooldrying_humidity, previousEntity.getSpecificHumidity()));
                        if (isNewEntity) {
                            return null;
                        }
                        else{
                            changedEntity.setSpecificHumidity(previousEntity.getSpecificHumidity());
                        }
                    }
                    else if (previousEntity.getTemperature() < changedEntity.getTemperature()) {
                        showValidationErrorMessage(context.getString(R.string.error_validation_cooldrying_temperature, previousEntity.getTemperature()));
                        if (isNewEntity) {
                            return null;
                        }
                        else{
                            changedEntity.setTemperature(previousEntity.getTemperature());
                        }
                    }
                    else if (previousEntity.getRelativeHumidity() > changedEntity.getRelativeHumidity()) {
                        // The message shows relative humidity times 100, so a stored 0.45 appears
                        // as 45.
                        showValidationErrorMessage(context.getString(R.string.error_validation_cooldrying_relativehumidity, previousEntity.getRelativeHumidity()*100));
                        if (isNewEntity) {
                            return null;
                        }
                        else{
                            changedEntity.setRelativeHumidity(previousEntity.getRelativeHumidity());
                        }
                    }
                    break;
            }
        }

        return changedEntity;
    }

    /**
     * Shows the message in an InvalidUserInputDialogFragment under a fixed tag; show only commits
     * a fragment transaction, so the validator returns before the user sees the dialog.
     */
    public void showValidationErrorMessage(String errorMessage) {
        DialogFragment dialog;
        dialog = InvalidUserInputDialogFragment.create(errorMessage);
        dialog.show(fragmentManager, "dialog_air_transition_validator");
    }
}
