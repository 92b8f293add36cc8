/*
 * Edits one step of an air flow shown on a diagram: the user sets temperature, specific humidity
 * and relative humidity, and, for a mixing step, a mixing percentage. onCreateView wires the input
 * listeners, loads the diagram, the air flow and the transitions through ORMLite DAOs using ids
 * from the arguments bundle, and then calls setDataFields to seed the fields and enable inputs by
 * transition type. Each field's check method parses the text, clamps it to the diagram limits,
 * derives the dependent humidity through AirConfiguration, passes the result through
 * AirTransitionValidator and stores the accepted values in mTemperature, mSpecificHumidity and
 * mRelativeHumidity. The save menu item runs all three checks and writes to the database. It then
 * either switches to the mixing view or notifies the registered listener.
 */
package com.elbelio.mollier_h_x.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.databinding.FragmentAirTransitionBinding;
import com.elbelio.mollier_h_x.dialogs.InvalidUserInputDialogFragment;
import com.elbelio.mollier_h_x.events.OnAirTransitionSaveClickedEvent;
import com.elbelio.mollier_h_x.helper.AirTransitionValidator;
import com.elbelio.mollier_h_x.helper.Helper;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO.AirTransitionType;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.physics.AirConfiguration;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class AirTransitionFragment extends Fragment {

    /**
     * The DAOs are static, so every instance shares them; each onCreateView assigns them again
     * before use.
     */
    private static Dao<AirTransitionsVO, Integer> mAirTransitionsDao;
    private static Dao<AirFlowVO, Integer> mAirflowDao;
    private static Dao<DiagramVO, Integer> mDiagramDao;

    private AirFlowVO mAirflowVO;

    private FragmentAirTransitionBinding mBinding;

    private DiagramVO mDiagram;
    /**
     * The mixing percentage, from 0 to 100, kept in step with the seek bar and its text field.
     * When saving a mixing step it is the weight given to the parent transition's values.
     */
    private int mMixingPercentage;
    private AirTransitionsVO mAirTransitionsVO;
    private AirTransitionsVO mAirTransitionsMixingVO;
    /**
     * The preceding transition. It is required for the mixing calculation and, when present, for
     * the power calculation on save.
     */
    private AirTransitionsVO mParentAirTransitionsVO;
    /**
     * Holds the air pressure and the current temperature. Every humidity and enthalpy conversion
     * in this class reads these two values.
     */
    private AirConfiguration mAirConfiguration;
    /**
     * The last accepted values. Relative humidity is kept as a fraction, while its text field
     * shows a percentage, so every read and write converts by 100.
     */
    private float mTemperature;
    private float mSpecificHumidity;
    private float mRelativeHumidity;

    /**
     * The type of the edited transition, read in setDataFields. It lets the check methods treat
     * cooling differently.
     */
    private AirTransitionType mAirtransitionType;

    OnAirTransitionSaveClickedEvent onClickedListener;
    /**
     * The working transition handed to the validator. It starts as the same object as
     * mAirTransitionsVO, so its setters change that transition until the validator returns a
     * different object.
     */
    private AirTransitionsVO mValidationAirTransition;

    /**
     * Text of a field just before its latest edit. beforeTextChanged of whichever of the three
     * value fields is being edited records it, and each check method returns early when the
     * current text still equals it.
     */
    private String mTempBeforeInputChangeValue;
    /**
     * US formatting expects '.' as the decimal separator, which is why every parse first replaces
     * commas with dots.
     */
    private NumberFormat mNumberFormat;


    /**
     * Whether each group of input and step buttons may be used for the current transition type.
     * setDataFields sets these flags and checkButtonStates applies them again after each change.
     */
    private boolean tempEnabled;
    private boolean specHumidityEnabled;
    private boolean relHumidityEnabled;

    public AirTransitionFragment() {
        mNumberFormat = DecimalFormat.getNumberInstance(Locale.US);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called and the save item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_air_transition, container, false);
        // Exposes this fragment to the layout's binding expressions.
        mBinding.setFragment(this);

        // The fragment starts in the value editing view; the mixing view appears only after a save
        // that has both a mixing and a parent transition.
        mBinding.airTransitionNewView.setVisibility(View.VISIBLE);
        mBinding.airTransitionMixingView.setVisibility(View.GONE);

        // Only the previous text is recorded here. Validation waits until the field loses focus,
        // so partly typed numbers are not checked while the user types.
        mBinding.airTransitionTemperature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mTempBeforeInputChangeValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Losing focus is the trigger that validates and applies a typed temperature.
        mBinding.airTransitionTemperature.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                checkAirTransitionTemperatureTextEdit();
            }
        });

        mBinding.airTransitionSpecificHumidity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mTempBeforeInputChangeValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        mBinding.airTransitionSpecificHumidity.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                checkAirTransitionSpecificHumidityTextEdit();
            }
        });

        mBinding.airTransitionRelativeHumidity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mTempBeforeInputChangeValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        mBinding.airTransitionRelativeHumidity.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                checkAirTransitionRelativeHumidityTextEdit();
            }
        });

        // The percentage is checked on every text change, but only while the field has focus. Text
        // that the seek bar writes while the field is unfocused is therefore not parsed back.
        mBinding.airTransitionMixingPercentage.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (mBinding.airTransitionMixingPercentage.hasFocus()) {
                    checkAirTransitionMixingPercentageTextEdit();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The seek bar writes its value into the text field only when that field is unfocused, so
        // it never overwrites what the user is typing.
        mBinding.airTransitionMixingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!mBinding.airTransitionMixingPercentage.hasFocus()) {
                    mBinding.airTransitionMixingPercentage.setText(progress + "");
                    mMixingPercentage = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A failed lookup is only logged, and the static DAOs keep their earlier values.
        try {
            mAirTransitionsDao = Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class);
            mAirflowDao = Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class);
            mDiagramDao = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class);
        } catch (SQLException e) {
            Timber.e(e, "Error performing AirTransitionFragment");
        }

        // The keys "diagram", "airFlow" and "airTransition" are always read. "airTransitionMixing"
        // and "parentAirTransition" are read only when present, which leaves the mixing and parent
        // fields null otherwise.
        if (getArguments() != null) {
            try {
                mDiagram = mDiagramDao.queryForId(getArguments().getInt("diagram"));
                mAirflowVO = mAirflowDao.queryForId(getArguments().getInt("airFlow"));
                mAirTransitionsVO = mAirTransitionsDao.queryForId(getArguments().getInt("airTransition"));
                if (getArguments().containsKey("airTransitionMixing")) {
                    mAirTransitionsMixingVO = mAirTransitionsDao.queryForId(getArguments().getInt("airTransitionMixing"));
                }
                if (getArguments().containsKey("parentAirTransition")) {
                    mParentAirTransitionsVO = mAirTransitionsDao.queryForId(getArguments().getInt("parentAirTransition"));
                }
            } catch (SQLException e) {
                Timber.e(e, "Error performing AirTransitionFragment get diagram");
            }
        }
        mAirConfiguration = new AirConfiguration();
        // The graph's air pressure, multiplied by 100, becomes the pressure used by all later
        // conversions in this fragment.
        mAirConfiguration.mAirPressure = mDiagram.getGraphConfiguration().getAirPressure() * 100;

        // Fields are seeded only once the diagram and the edited transition have been loaded.
        if (mDiagram != null && mBinding.airTransitionName != null && mAirTransitionsVO != null) {
            setDataFields();
        }
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view.findViewById(R.id.fragment_wrapper) != null){
            // A tap on the wrapper area pops the back stack, which closes this fragment without
            // saving.
            view.findViewById(R.id.fragment_wrapper).setOnClickListener(v -> {
                getFragmentManager().popBackStack();
            });
        }
    }

    /**
     * Copies the edited transition into the working fields and the binding. It also decides which
     * inputs may be used for the transition's type.
     */
    private void setDataFields() {

        boolean isStaticType = mAirTransitionsVO.getType() == AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType;
        // For any type other than static, the air flow's render data is recomputed first. The
        // flow's last transition then replaces the one loaded by id as the transition being
        // edited.
        if (!isStaticType) {
            mAirflowVO.updateRenderData(mDiagram, getActivity(), getFragmentManager());

            List<AirTransitionsVO> airTransitionsVOS = new ArrayList<AirTransitionsVO>(mAirflowVO.getAirTransitions());
            mAirTransitionsVO = airTransitionsVOS.get(airTransitionsVOS.size() - 1);
        }
        // Seeds the conversion temperature, so the first humidity conversion uses the transition's
        // own temperature.
        mAirConfiguration.mTemperature = mAirTransitionsVO.getTemperature();

        mTemperature = mAirTransitionsVO.getTemperature();
        mSpecificHumidity = mAirTransitionsVO.getSpecificHumidity();
        mRelativeHumidity = mAirTransitionsVO.getRelativeHumidity();
        mAirtransitionType = mAirTransitionsVO.getType();
        mValidationAirTransition = mAirTransitionsVO;

        mBinding.setTransition(mAirTransitionsVO);
        mBinding.airTransitionName.requestFocus();

        // Only the listed types set the enable flags and touch the views; other types, such as
        // mixing, leave the flags at false. For example, heating enables temperature alone,
        // isothermic humidification enables both humidities but not temperature, and static, cool
        // drying and both rotor types enable all three.
        switch (mAirTransitionsVO.getType()) {
            case AirTransitionStaticTempAndHumidityType:
            case AirTransitionHeatingType:
            case AirTransitionAdiabaticHumidificationType:
            case AirTransitionIsothermicHumidificationType:
            case AirTransitionCoolingType:
            case AirTransitionCoolDryingType:
            case AirTransitionRotorDryingType:
            case AirTransitionRotorHeatingType:
                tempEnabled = (mAirTransitionsVO.getType() == AirTransitionType.AirTransitionStaticTempAndHumidityType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionHeatingType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionAdiabaticHumidificationType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionCoolingType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionCoolDryingType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionRotorDryingType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionRotorHeatingType);

                specHumidityEnabled = (mAirTransitionsVO.getType() == AirTransitionType.AirTransitionStaticTempAndHumidityType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionIsothermicHumidificationType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionCoolDryingType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionRotorDryingType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionRotorHeatingType);

                relHumidityEnabled = mAirTransitionsVO.getType() == AirTransitionType.AirTransitionStaticTempAndHumidityType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionIsothermicHumidificationType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionCoolDryingType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionRotorDryingType
                        || mAirTransitionsVO.getType() == AirTransitionType.AirTransitionRotorHeatingType;

                Helper.enableViewAndChildren(mBinding.airTransitionTemperature, tempEnabled);
                Helper.enableViewAndChildren(mBinding.airTransitionTemperatureDecrement, tempEnabled);
                Helper.enableViewAndChildren(mBinding.airTransitionTemperatureIncrement, tempEnabled);

                Helper.enableViewAndChildren(mBinding.airTransitionSpecificHumidity, specHumidityEnabled);
                Helper.enableViewAndChildren(mBinding.airTransitionSpecificHumidityDecrement, specHumidityEnabled);
                Helper.enableViewAndChildren(mBinding.airTransitionSpecificHumidityIncrement, specHumidityEnabled);

                Helper.enableViewAndChildren(mBinding.airTransitionRelativeHumidity, relHumidityEnabled);
                Helper.enableViewAndChildren(mBinding.airTransitionRelativeHumidityDecrement, relHumidityEnabled);
                Helper.enableViewAndChildren(mBinding.airTransitionRelativeHumidityIncrement, relHumidityEnabled);

                break;
            default:
                break;
        }

    }

    /**
     * Validates a typed temperature while holding specific humidity fixed, so the relative
     * humidity follows from the new temperature. It returns true when the value is accepted,
     * including after clamping, because valueChanged is reset once the final value is written
     * back. It returns false only when the derived relative humidity is rejected after the value
     * was clamped or altered by the validator.
     */
    private boolean checkAirTransitionTemperatureTextEdit() {
        boolean valueChanged = false;
        try {
            // Unchanged text means nothing to recompute, so the method reports success without
            // touching any state.
            if (mTempBeforeInputChangeValue.equals(mBinding.airTransitionTemperature.getText().toString().replace(",", "."))) {
                return true;
            }
            // DecimalFormat parses from the start of the text and throws ParseException if no
            // number begins there; the catch below logs it. For example, "21,5" becomes "21.5" and
            // parses as 21.5.
            float newTemperatureValue = mNumberFormat.parse(mBinding.airTransitionTemperature.getText().toString().replace(",", ".")).floatValue();
            // String.format uses the default locale and may write a comma. Every parse therefore
            // replaces commas first.
            mBinding.airTransitionTemperature.setText(String.format("%.2f", newTemperatureValue));

            float minimumTemperature = mDiagram.getGraphConfiguration().getMinimumTemperature();
            float maximumTemperature = mDiagram.getGraphConfiguration().getMaximumTemperature();

            // The value is clamped to the diagram's temperature range. For example, with a minimum
            // of -10 an entry of -15 shows the minimum hint, becomes -10 and marks valueChanged.
            if (newTemperatureValue < minimumTemperature) {
                showInvalidUserInputDialog(true, minimumTemperature);
                newTemperatureValue = minimumTemperature;
                valueChanged = true;
            } else if (newTemperatureValue > maximumTemperature) {
                showInvalidUserInputDialog(false, maximumTemperature);
                newTemperatureValue = maximumTemperature;
                valueChanged = true;
            }

            // The conversion temperature is set before the call, because calculateRelativeHumidity
            // uses the configuration's current temperature.
            mAirConfiguration.mTemperature = newTemperatureValue;
            float newHumidityValue = mAirConfiguration.calculateRelativeHumidity(mSpecificHumidity);

            mValidationAirTransition.setTemperature(newTemperatureValue);
            mValidationAirTransition.setRelativeHumidity(newHumidityValue);
            AirTransitionValidator airTransitionValidator = new AirTransitionValidator(getActivity(), getFragmentManager());

            // The validator may return an adjusted transition or null. A non-null result replaces
            // the working copy, and its humidity and temperature win.
            AirTransitionsVO airTransitionsVO = airTransitionValidator.validateAndChangeAirTransition(mValidationAirTransition, mAirflowVO);

            if (airTransitionsVO != null) {
                mValidationAirTransition = airTransitionsVO;
                newHumidityValue = airTransitionsVO.getRelativeHumidity();
                if (newTemperatureValue != airTransitionsVO.getTemperature()) {
                    newTemperatureValue = airTransitionsVO.getTemperature();
                    valueChanged = true;
                }
            }

            // The value is accepted when relative humidity is at most 1, or for cooling at any
            // value, where it is then capped at 1. For example, a computed 1.08 while cooling is
            // stored as 1 and shown as "100.00".
            if (newHumidityValue <= 1 || mAirtransitionType == AirTransitionType.AirTransitionCoolingType) {

                if (newHumidityValue > 1) {
                    newHumidityValue = 1;
                }

                // Clearing focus first keeps the relative humidity field's own focus listener from
                // validating the text being written into it.
                mBinding.airTransitionRelativeHumidity.clearFocus();
                mRelativeHumidity = newHumidityValue;
                mBinding.airTransitionRelativeHumidity.setText(String.format("%.2f", newHumidityValue * 100));
                mTemperature = newTemperatureValue;
                if (valueChanged) {
                    mBinding.airTransitionTemperature.setText(String.format("%.2f", newTemperatureValue));
                    valueChanged = false;
                }
            } else {

                // A rejected result shows the humidity error, puts the conversion temperature back
                // to the last accepted one and reverts the text.
                showInvalidRelativeHumidity(newHumidityValue < 0);

                mAirConfiguration.mTemperature = mTemperature;
                if (mTempBeforeInputChangeValue != "") {
                    mTempBeforeInputChangeValue = "";
                    mBinding.airTransitionTemperature.setText(String.format("%.2f", mTemperature));
                }
            }
            // The step buttons are updated after every pass, because the accepted values may now
            // sit at a limit.
            checkButtonStates();
        } catch (Exception e) {
            Timber.e(e, "parse AirTransitionTemperature failed");
        }
        return !valueChanged;
    }

    /**
     * Steps from the last accepted temperature rather than from the field text. The step size
     * comes from a string resource. setText fires beforeTextChanged, which stores the old text, so
     * the following check sees a difference and processes the stepped value.
     */
    public void changeAirTransitionTemperatureByButton(boolean increment) {
        try {
            float currentValue = mTemperature;
            float stepOne = Float.parseFloat(getResources().getString(R.string.float_count_step_one));
            float newValue = increment ? (currentValue + stepOne) : (currentValue - stepOne);

            mBinding.airTransitionTemperature.clearFocus();
            mBinding.airTransitionTemperature.setText(String.format("%.2f", newValue));
            checkAirTransitionTemperatureTextEdit();

        } catch (Exception e) {
            Timber.e(e, "Error AirTransitionTemperature failed");
        }
    }

    /**
     * Validates a typed specific humidity against 0 and the diagram's maximum humidity. Relative
     * humidity is derived at the current conversion temperature. The return value follows the same
     * rule as the temperature check.
     */
    private boolean checkAirTransitionSpecificHumidityTextEdit() {
        boolean valueChanged = false;
        try {
            if (mTempBeforeInputChangeValue.equals(mBinding.airTransitionSpecificHumidity.getText().toString().replace(",", "."))) {
                return true;
            }
            float newValue = mNumberFormat.parse(mBinding.airTransitionSpecificHumidity.getText().toString().replace(",", ".")).floatValue();

            mBinding.airTransitionSpecificHumidity.setText(String.format("%.2f", newValue));

            float minimumHumidityValue = 0f;
            float maximumHumidityValue = mDiagram.getGraphConfiguration().getMaximumHumidity();

            if (newValue < minimumHumidityValue) {
                showInvalidUserInputDialog(true, minimumHumidityValue);
                newValue = minimumHumidityValue;
                valueChanged = true;
            } else if (newValue > maximumHumidityValue) {
                showInvalidUserInputDialog(false, maximumHumidityValue);
                newValue = maximumHumidityValue;
                valueChanged = true;
            }

            // Only cooling caps a derived relative humidity above 1 to saturation here; for other
            // types, the check below rejects such a value.
            float newRelativeHumidity = mAirConfiguration.calculateRelativeHumidity(newValue);
            if (newRelativeHumidity > 1 && mAirtransitionType == AirTransitionType.AirTransitionCoolingType) {
                newRelativeHumidity = 1;
            }

            mValidationAirTransition.setSpecificHumidity(newValue);
            mValidationAirTransition.setRelativeHumidity(newRelativeHumidity);
            AirTransitionValidator airTransitionValidator = new AirTransitionValidator(getActivity(), getFragmentManager());

            AirTransitionsVO airTransitionsVO = airTransitionValidator.validateAndChangeAirTransition(mValidationAirTransition, mAirflowVO);

            // Any non-null validator result counts as a change, so the specific humidity text is
            // rewritten with the validator's value when it is accepted.
            if (airTransitionsVO != null) {
                mValidationAirTransition = airTransitionsVO;
                newRelativeHumidity = airTransitionsVO.getRelativeHumidity();
                newValue = airTransitionsVO.getSpecificHumidity();
                valueChanged = true;
            }

            // Accepts only a relative humidity between 0 and 1 inclusive. In that case both
            // humidity fields and the stored values are updated together.
            if (!(newRelativeHumidity < 0) && !(newRelativeHumidity > 1)) {
                mBinding.airTransitionRelativeHumidity.clearFocus();
                mRelativeHumidity = newRelativeHumidity;
                mBinding.airTransitionRelativeHumidity.setText(String.format("%.2f", newRelativeHumidity * 100));
                mSpecificHumidity = newValue;

                if (valueChanged) {
                    mBinding.airTransitionSpecificHumidity.setText(String.format("%.2f", newValue));
                    valueChanged = false;
                }
            } else {
                if (newRelativeHumidity < 0) {
                    showInvalidRelativeHumidity(true);
                } else if (newRelativeHumidity > 1) {
                    showInvalidRelativeHumidity(false);
                }

                // On rejection the specific humidity text goes back to the last accepted value.
                if (mTempBeforeInputChangeValue != "") {
                    mTempBeforeInputChangeValue = "";
                    mBinding.airTransitionSpecificHumidity.setText(String.format("%.2f", mSpecificHumidity));
                }
            }
            checkButtonStates();
        } catch (ParseException e) {
            Timber.e(e, "parse AirTransitionSpecificHumidity failed");
        }
        return !valueChanged;
    }

    public void changeAirTransitionSpecificHumidityByButton(boolean increment) {
        try {
            float currentValue = mSpecificHumidity;
            float stepOne = Float.parseFloat(getResources().getString(R.string.float_count_step_one));
            float newValue = increment ? (currentValue + stepOne) : (currentValue - stepOne);

            mBinding.airTransitionSpecificHumidity.clearFocus();
            mBinding.airTransitionSpecificHumidity.setText(String.format("%.2f", newValue));

            checkAirTransitionSpecificHumidityTextEdit();

        } catch (Exception e) {
            Timber.e(e, "Error AirTransitionSpecificHumidity failed");
        }
    }

    /**
     * Validates a typed relative humidity. The field holds a percentage, so "55" becomes the
     * fraction 0.55. Values outside 0 to 100 are clamped with a dialog, and specific humidity is
     * then derived at the current conversion temperature.
     */
    private boolean checkAirTransitionRelativeHumidityTextEdit() {
        boolean valueChanged = false;
        try {
            if (mTempBeforeInputChangeValue.equals(mBinding.airTransitionRelativeHumidity.getText().toString().replace(",", "."))) {
                return true;
            }
            float newValue = mNumberFormat.parse(mBinding.airTransitionRelativeHumidity.getText().toString().replace(",", ".")).floatValue() * 0.01f;
            mBinding.airTransitionRelativeHumidity.setText(String.format("%.2f", newValue * 100));

            if (newValue < 0) {
                showInvalidRelativeHumidity(false);
                valueChanged = true;
                newValue = 0;
            } else if (newValue > 1) {
                showInvalidRelativeHumidity(false);
                valueChanged = true;
                newValue = 1;
            }
            // Derives the specific humidity that yields this relative humidity at the
            // configuration's temperature.
            float newSpecificHumidity = mAirConfiguration.calculateSpecificHumidity(newValue);

            mValidationAirTransition.setSpecificHumidity(newSpecificHumidity);
            mValidationAirTransition.setRelativeHumidity(newValue);
            AirTransitionValidator airTransitionValidator = new AirTransitionValidator(getActivity(), getFragmentManager());

            AirTransitionsVO airTransitionsVO = airTransitionValidator.validateAndChangeAirTransition(mValidationAirTransition, mAirflowVO);

            if (airTransitionsVO != null) {
                mValidationAirTransition = airTransitionsVO;
                newValue = airTransitionsVO.getRelativeHumidity();
                newSpecificHumidity = airTransitionsVO.getSpecificHumidity();
                valueChanged = true;
            }

            // The derived specific humidity is capped to the diagram's maximum humidity before it
            // is stored or shown.
            float maximumHumidityValue = mDiagram.getGraphConfiguration().getMaximumHumidity();
            if (newSpecificHumidity > maximumHumidityValue) {
                newSpecificHumidity = maximumHumidityValue;
            }

            // When accepted, the relative humidity text is rewritten only if the validator changed
            // it, while the specific humidity text is always refreshed from the derived value.
            if (!(newValue < 0) && !(newValue > 1)) {
                mRelativeHumidity = newValue;
                if (valueChanged) {
                    mBinding.airTransitionRelativeHumidity.setText(String.format("%.2f", newValue * 100));
                }
                mSpecificHumidity = newSpecificHumidity;
                mBinding.airTransitionSpecificHumidity.setText(String.format("%.2f", newSpecificHumidity));
                valueChanged = false;
            } else {
                // On rejection, the minimum hint with 0 is shown and the text reverts to the last
                // accepted percentage.
                showInvalidUserInputDialog(true, 0f);

                if (mTempBeforeInputChangeValue != "") {
                    mTempBeforeInputChangeValue = "";
                    mBinding.airTransitionRelativeHumidity.setText(String.format("%.2f", mRelativeHumidity * 100));
                }
            }

            checkButtonStates();
        } catch (ParseException e) {
            Timber.e(e, "parse AirTransitionRelativeHumidity failed");
        }
        return !valueChanged;
    }

    /**
     * Works in percent: with a stored 0.50 and a step s, the field receives 50 + s. The check then
     * converts that back to a fraction.
     */
    public void changeAirTransitionRelativeHumidityByButton(boolean increment) {
        try {
            float currentValue = mRelativeHumidity * 100;
            float stepOne = Float.parseFloat(getResources().getString(R.string.float_count_step_one));
            float newValue = increment ? (currentValue + stepOne) : (currentValue - stepOne);

            mBinding.airTransitionRelativeHumidity.clearFocus();
            mBinding.airTransitionRelativeHumidity.setText(String.format("%.2f", newValue));

            checkAirTransitionRelativeHumidityTextEdit();

        } catch (Exception e) {
            Timber.e(e, "Error AirTransitionRelativeHumidity failed");
        }
    }

    /**
     * Enables the step buttons again according to the type flags, then disables the increment at
     * or above a limit's maximum, or else the decrement at or below its minimum. For example, a
     * temperature equal to the graph maximum disables only its increment button.
     */
    private void checkButtonStates() {
        float minimumTemperature = mDiagram.getGraphConfiguration().getMinimumTemperature();
        float maximumTemperature = mDiagram.getGraphConfiguration().getMaximumTemperature();

        Helper.enableViewAndChildren(mBinding.airTransitionTemperatureDecrement, tempEnabled);
        Helper.enableViewAndChildren(mBinding.airTransitionTemperatureIncrement, tempEnabled);
        if (mTemperature >= maximumTemperature) {
            Helper.enableViewAndChildren(mBinding.airTransitionTemperatureIncrement, false);
        } else if (mTemperature <= minimumTemperature) {
            Helper.enableViewAndChildren(mBinding.airTransitionTemperatureDecrement, false);
        }

        float maximumHumidityValue = mDiagram.getGraphConfiguration().getMaximumHumidity();
        Helper.enableViewAndChildren(mBinding.airTransitionSpecificHumidityDecrement, specHumidityEnabled);
        Helper.enableViewAndChildren(mBinding.airTransitionSpecificHumidityIncrement, specHumidityEnabled);
        if (mSpecificHumidity >= maximumHumidityValue) {
            Helper.enableViewAndChildren(mBinding.airTransitionSpecificHumidityIncrement, false);
        } else if (mSpecificHumidity <= 0) {
            Helper.enableViewAndChildren(mBinding.airTransitionSpecificHumidityDecrement, false);
        }

        Helper.enableViewAndChildren(mBinding.airTransitionRelativeHumidityDecrement, relHumidityEnabled);
        Helper.enableViewAndChildren(mBinding.airTransitionRelativeHumidityIncrement, relHumidityEnabled);
        // relative humidity is stored as a fraction (0..1)
        if (mRelativeHumidity >= 1) {
            Helper.enableViewAndChildren(mBinding.airTransitionRelativeHumidityIncrement, false);
        } else if (mRelativeHumidity <= 0) {
            Helper.enableViewAndChildren(mBinding.airTransitionRelativeHumidityDecrement, false);
        }
    }

    /**
     * Parses the percentage and truncates it to an int, so "33.7" gives 33. Values outside 0 to
     * 100 are clamped with a dialog, and the seek bar is moved to match. Focus is cleared before a
     * clamped value is written, so the seek bar listener may update the field and the stored
     * percentage as well.
     */
    private void checkAirTransitionMixingPercentageTextEdit() {
        try {
            int newValue = mNumberFormat.parse(mBinding.airTransitionMixingPercentage.getText().toString().replace(",", ".")).intValue();
            if (newValue < 0) {
                mBinding.airTransitionMixingPercentage.clearFocus();
                showInvalidUserInputDialog(true, 0);
                mBinding.airTransitionMixingPercentage.setText(String.format("%d", 0));
                mBinding.airTransitionMixingSeekBar.setProgress(0);
                newValue = 0;
            } else if (newValue > 100) {
                mBinding.airTransitionMixingPercentage.clearFocus();
                showInvalidUserInputDialog(false, 100);
                mBinding.airTransitionMixingPercentage.setText(String.format("%d", 100));
                mBinding.airTransitionMixingSeekBar.setProgress(100);
                newValue = 100;
            } else {
                mBinding.airTransitionMixingSeekBar.setProgress(newValue);
            }
            mMixingPercentage = newValue;
        } catch (ParseException e) {
            Timber.e(e, "parse AirTransitionMixingPercentage failed");
        }
    }

    /**
     * Floats are shown with two decimals and other values through toString. For example, a minimum
     * of -10f appears as "-10.00" and the Integer 100 as "100" inside the hint text.
     */
    private void showInvalidUserInputDialog(boolean isMinimum, Object value) {

        String textValue;
        if (value.getClass().equals(Float.class)) {
            textValue = String.format("%.2f", value);
        } else{
            textValue = value.toString();
        }

        final InvalidUserInputDialogFragment dialogFragment = InvalidUserInputDialogFragment
                .create(isMinimum ?
                        getString(R.string.graph_configuration_hint_minimum, textValue) :
                        getString(R.string.graph_configuration_hint_maximum, textValue));

        dialogFragment.show(getFragmentManager(), "dialog_invalid_user_input");
    }

    /**
     * Shows the relative humidity error dialog under the same tag as the input limit dialog.
     */
    private void showInvalidRelativeHumidity(boolean valueToLow) {
        final InvalidUserInputDialogFragment dialogFragment = InvalidUserInputDialogFragment.create(
                valueToLow ? getString(R.string.error_validation_humidity_relative_max_exceed) :
                        getString(R.string.error_validation_humidity_relative_max_exceed));
        dialogFragment.show(getFragmentManager(), "dialog_invalid_user_input");
    }

    /**
     * Switches to the mixing view for the mixing transition. The default of 50 is set in the text,
     * the seek bar and the field, and the labels show the parent's and the edited transition's
     * indexes followed by a dot.
     */
    private void showAndSetMixingAirTransition() {
        mBinding.airTransitionMixingView.setVisibility(View.VISIBLE);
        mBinding.airTransitionNewView.setVisibility(View.GONE);

        mBinding.airTransitionName.setText(mAirTransitionsMixingVO.getName());
        mBinding.airTransitionMixingPercentage.setText("50");
        mBinding.airTransitionMixingSeekBar.setProgress(50);
        mBinding.airTransitionMixingId1.setText(mParentAirTransitionsVO.getIndex() + ".");
        mBinding.airTransitionMixingId2.setText(mAirTransitionsVO.getIndex() + ".");
        mMixingPercentage = 50;
    }

    /**
     * Runs in two passes when both a mixing and a parent transition exist. The first save stores
     * the edited transition and opens the mixing view; the next save stores the mixing transition
     * and notifies the listener.
     */
    private void saveAirTransition() {
        if (mBinding.airTransitionNewView.getVisibility() == View.VISIBLE) {
            // The && short-circuits, so each check runs only if the one before it passed. Any
            // false return leaves the method without writing to the database.
            if (checkAirTransitionTemperatureTextEdit() && checkAirTransitionSpecificHumidityTextEdit() &&
                    checkAirTransitionRelativeHumidityTextEdit()) {
                // Enthalpy below must be computed at the accepted temperature, so the conversion
                // temperature is set from it first.
                mAirConfiguration.mTemperature = mTemperature;
                // An empty name is stored as null.
                mAirTransitionsVO.setName(mBinding.airTransitionName.length() == 0 ? null : mBinding.airTransitionName.getText().toString());
                try {
                    mAirTransitionsVO.setTemperature(mTemperature);
                    mAirTransitionsVO.setSpecificHumidity(mSpecificHumidity);
                    mAirTransitionsVO.setRelativeHumidity(mRelativeHumidity);
                    mAirTransitionsVO.setSpecificEnthalpy(mAirConfiguration.calculateEnthalpy(mSpecificHumidity));
                    mAirTransitionsVO.setNewTransition(false);

                    // For types other than mixing and static, the air flow's last transition
                    // receives the accepted temperature before the render data is recomputed.
                    if (mAirTransitionsVO.getType() != AirTransitionType.AirTransitionMixingType
                            && mAirTransitionsVO.getType() != AirTransitionType.AirTransitionStaticTempAndHumidityType) {
                        List<AirTransitionsVO> airTransitionsVOs = new ArrayList<AirTransitionsVO>(mAirflowVO.getAirTransitions());
                        AirTransitionsVO lastTransition = airTransitionsVOs.remove(airTransitionsVOs.size() - 1);

                        lastTransition.setTemperature(mTemperature);
                        airTransitionsVOs.add(mAirTransitionsVO);

                        mAirflowVO.updateRenderData(mDiagram, getActivity(), getFragmentManager());
                        mAirTransitionsVO = airTransitionsVOs.get(airTransitionsVOs.size() - 1);
                    }

                    if (mAirTransitionsVO.getType() != AirTransitionType.AirTransitionMixingType &&
                            mAirTransitionsVO.getType() != AirTransitionType.AirTransitionStaticTempAndHumidityType
                            && mParentAirTransitionsVO != null) {
                        // Power comes from the enthalpy change between the parent and this
                        // transition and the graph's throughflow. It is only computed when a
                        // parent exists.
                        float power = AirConfiguration.calculatePowerForEnthalpy(
                                mParentAirTransitionsVO.getSpecificEnthalpy(),
                                mAirTransitionsVO.getSpecificEnthalpy(),
                                mDiagram.getGraphConfiguration().getThrougFlow());
                        mAirTransitionsVO.setPower(power);
                    }


                } catch (Exception e) {
                    Timber.e(e, "Error performing AirTransitionFragment saveAirTransition ParseException");
                }
            } else {
                return;
            }
            try {
                // The update runs even if the block above logged an error, so whatever values were
                // set by then are persisted.
                mAirTransitionsDao.update(mAirTransitionsVO);
            } catch (Exception e) {
                Timber.e(e, "Error performing AirTransitionFragment saveAirTransition");
            }

            // With both mixing and parent transitions present, the method stops here and waits for
            // a second save in the mixing view.
            if (mAirTransitionsMixingVO != null && mParentAirTransitionsVO != null) {
                showAndSetMixingAirTransition();
                return;
            }
        } else {
            mAirTransitionsMixingVO.setName(mBinding.airTransitionName.length() == 0 ? null : mBinding.airTransitionName.getText().toString());
            // Stores the complement of the seek bar value: a progress of 30 is saved as 70.
            mAirTransitionsMixingVO.setMixingPercentage(100 - mBinding.airTransitionMixingSeekBar.getProgress());

            // Moves the value from the edited transition toward the parent by the mixing
            // percentage. For example, with 30 °C current, 10 °C parent and 25 %, the difference
            // 20 shrinks to 5, giving 25 °C.
            float tempDifference = mAirTransitionsVO.getTemperature() - mParentAirTransitionsVO.getTemperature();
            tempDifference = tempDifference * mMixingPercentage / 100;
            float newTemperature = mAirTransitionsVO.getTemperature() - tempDifference;

            // A separate configuration at the mixed temperature keeps mAirConfiguration unchanged
            // while the mixed humidities are derived.
            AirConfiguration mixingPrecalculated = new AirConfiguration();
            mixingPrecalculated.mAirPressure = mDiagram.getGraphConfiguration().getAirPressure() * 100;
            mixingPrecalculated.mTemperature = newTemperature;

            // The same interpolation applies to specific humidity: 8 and 4 at 50 % give 6.
            float humidityDifference = mAirTransitionsVO.getSpecificHumidity() - mParentAirTransitionsVO.getSpecificHumidity();
            humidityDifference = humidityDifference * mMixingPercentage / 100;
            float newSpecificHumidity = mAirTransitionsVO.getSpecificHumidity() - humidityDifference;

            float newRelativeHumidity = mixingPrecalculated.calculateRelativeHumidity(newSpecificHumidity);
            float newEnthalpy = mixingPrecalculated.calculateEnthalpy(newSpecificHumidity);

            mAirTransitionsMixingVO.setTemperature(newTemperature);

            mAirTransitionsMixingVO.setSpecificHumidity(newSpecificHumidity);
            mAirTransitionsMixingVO.setSpecificEnthalpy(newEnthalpy);
            mAirTransitionsMixingVO.setRelativeHumidity(newRelativeHumidity);
            mAirTransitionsMixingVO.setNewTransition(false);

            try {
                mAirTransitionsDao.update(mAirTransitionsMixingVO);
            } catch (Exception e) {
                Timber.e(e, "Error performing AirTransitionFragment saveAirTransition mAirTransitionsMixingVO");
            }
        }

        // The listener is called from a zero-delay post, so it runs after the current menu
        // handling returns. It must have been set through
        // setOnAirTransitionSaveClickedEventListener before any save.
        Handler handler = new Handler();
        handler.postDelayed((new Runnable() {
            @Override
            public void run() {
                onClickedListener.onAirTransitionSaveClicked();
            }
        }), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_air_transition, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_save) {
            saveAirTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the callback that a completed save invokes.
     */
    public void setOnAirTransitionSaveClickedEventListener(OnAirTransitionSaveClickedEvent onClickedListener) {
        this.onClickedListener = onClickedListener;
    }
}
