/*
 * Edits the chart settings of one diagram: upper and lower temperature, upper humidity, air
 * pressure and through flow, each typed into a field or stepped with a pair of buttons. The values
 * come from a stored configuration whose id arrives in the arguments, or from string-resource
 * defaults when there are no arguments. Each field's text watcher runs a check method only while
 * that field has focus; the check clamps out-of-range input, shows a dialog and greys out the step
 * button at a bound. The step buttons move focus to their field before writing, so the same check
 * also runs after a button press. Saving parses every field, writes the configuration, and
 * recomputes relative humidity and power for every air transition of the diagram. It then stores
 * the configuration, stamps the diagram's modification time and notifies the registered listener.
 */
package com.elbelio.mollier_h_x.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.dialogs.InvalidUserInputDialogFragment;
import com.elbelio.mollier_h_x.events.OnGraphConfigurationSaveClickedEvent;
import com.elbelio.mollier_h_x.helper.Helper;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.physics.AirConfiguration;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

/**
 * Fragment holding the five settings fields; the values live in the EditTexts until
 * saveGraphConfiguration copies them into mGraphConfiguration.
 */
public class GraphConfigurationFragment extends Fragment {

    /** Instances containing the graph configuration view */
    private EditText mTMaxView, mTMinView, mXMaxView, mAirPressureView, mThroughFlowView;
    private Button mResetButton;
    /**
     * Step controls, two per field; the check methods and resetSettings enable or disable them
     * with Helper.enableViewAndChildren so a bound cannot be passed by stepping.
     */
    private View mTmaxDecrement, mTmaxIncrement, mTminDecrement, mTminIncrement, mXMaxDecrement,
            mXMaxIncrement, mAirPressureDecrement, mAirPressureIncrement, mThroughFlowDecrement,
            mThroughFlowIncrement;

     /** graph configuration VO */
    private GraphConfigurationVO mGraphConfiguration;
    /** graph configuration dao */
    private static Dao< GraphConfigurationVO, Integer > mGraphConfigurationDao;

    /** number format for text inputs */
    private NumberFormat mNumberFormat;

    /**
     * US number format, so parsing treats "." as the decimal separator; every parse first replaces
     * "," with "." so that text written by String.format in a comma-decimal default locale still
     * reads back, e.g. "12,50" becomes "12.50" and parses to 12.5.
     */
    public GraphConfigurationFragment() {
        mNumberFormat = DecimalFormat.getNumberInstance(Locale.US);
    }

    /**
     * Registering the options menu makes onCreateOptionsMenu add the save action, which is the
     * only path to saveGraphConfiguration in this class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Looks up every view and wires its listeners before any value is written, so setSettings and
     * resetSettings can rely on all fields and buttons existing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_graph_configuration, container, false);

        mTMaxView = (EditText) result.findViewById(R.id.graphConfigurationTMax);
        mTMinView = (EditText) result.findViewById(R.id.graphConfigurationTMin);
        mXMaxView = (EditText) result.findViewById(R.id.graphConfigurationXMax);
        mAirPressureView = (EditText) result.findViewById(R.id.graphConfigurationAirPressure);
        mThroughFlowView = (EditText) result.findViewById(R.id.graphConfigurationThroughFlow);

        // Reacts only after the edit is complete; the focus test below keeps programmatic setText
        // calls on an unfocused field from running the check.
        mTMaxView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without this test, filling the fields in setSettings or resetSettings, or
                // writing a clamped value after clearFocus, would run the check again.
                if (mTMaxView.hasFocus()) {
                    checkTMaxTextEdit();
                }
            }
        });

        mTmaxDecrement = result.findViewById(R.id.graphConfigurationTMaxDecrement);
        mTmaxDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTMaxByButton(false);
            }
        });
        mTmaxIncrement = result.findViewById(R.id.graphConfigurationTMaxIncrement);
        mTmaxIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTMaxByButton(true);
            }
        });

        mTMinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTMinView.hasFocus()) {
                    checkTMinTextEdit();
                }
            }
        });

        mTminDecrement = result.findViewById(R.id.graphConfigurationTMinDecrement);
        mTminDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTMinByButton(false);
            }
        });
        mTminIncrement = result.findViewById(R.id.graphConfigurationTMinIncrement);
        mTminIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTMinByButton(true);
            }
        });

        mXMaxView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mXMaxView.hasFocus()) {
                    checkXMaxTextEdit();
                }
            }
        });

        mXMaxDecrement = result.findViewById(R.id.graphConfigurationXMaxDecrement);
        mXMaxDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeXMaxByButton(false);
            }
        });
        mXMaxIncrement = result.findViewById(R.id.graphConfigurationXMaxIncrement);
        mXMaxIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeXMaxByButton(true);
            }
        });

        mAirPressureView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAirPressureView.hasFocus()) {
                    checkAirPressureTextEdit();
                }
            }
        });

        mAirPressureDecrement = result.findViewById(R.id.graphConfigurationAirPressureDecrement);
        mAirPressureDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAirPressureByButton(false);
            }
        });
        mAirPressureIncrement = result.findViewById(R.id.graphConfigurationAirPressureIncrement);
        mAirPressureIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAirPressureByButton(true);
            }
        });

        mThroughFlowView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mThroughFlowView.hasFocus()) {
                    checkThroughFlowTextEdit();
                }
            }
        });

        mThroughFlowDecrement = result.findViewById(R.id.graphConfigurationThroughFlowDecrement);
        mThroughFlowDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeThroughFlowByButton(false);
            }
        });
        mThroughFlowIncrement = result.findViewById(R.id.graphConfigurationThroughFlowIncrement);
        mThroughFlowIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeThroughFlowByButton(true);
            }
        });

        // Restores the resource defaults in the fields only; nothing is stored until save.
        mResetButton = (Button) result.findViewById(R.id.graphConfigurationResetButton);
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSettings();
            }
        });

        // The DAO is fetched before the arguments are read because queryForId below needs it; a
        // failure is only logged.
        try {
            mGraphConfigurationDao = Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class);
        } catch (SQLException e) {
            Timber.e(e, "Error performing GraphConfigurationFragment create dao");
        }

        // The argument "graphConfiguration" carries the id of an existing row; getInt yields 0
        // when the key is absent.
        if (getArguments() != null) {
            int id = getArguments().getInt("graphConfiguration");
            try {
                mGraphConfiguration = mGraphConfigurationDao.queryForId(id);
            } catch (SQLException e) {
                Timber.e(e, "Error performing GraphConfigurationFragment queryForId");
            }
            // setSettings runs even if the query failed, in which case mGraphConfiguration may
            // still be unset.
            setSettings();
        } else {
            // Without arguments a fresh configuration object is used and the fields get the
            // resource defaults, with all step buttons enabled.
            mGraphConfiguration = new GraphConfigurationVO();
            resetSettings();
        }

        // One shared listener that reformats a field to two decimals whenever it gains or loses
        // focus, e.g. "7" becomes "7.00"; unparsable text is logged and left as typed.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                TextView v = (TextView) view;
                try {
                    // The focus listener is invoked for all four fields it is attached to, so the
                    // view is read through its TextView type rather than a specific field.
                    Float value = mNumberFormat.parse(v.getText().toString().replace(",", ".")).floatValue();
                    // The new text is set while focus is changing; the check runs again only when
                    // the field still has focus at this point.
                    v.setText(String.format("%.2f", value));
                } catch (ParseException e) {
                    Timber.w(e, "Error parsing input");
                }
            }
        };

        // Through flow is not attached, so it keeps whole-number text without decimals.
        mTMaxView.setOnFocusChangeListener(listener);
        mTMinView.setOnFocusChangeListener(listener);
        mXMaxView.setOnFocusChangeListener(listener);
        mAirPressureView.setOnFocusChangeListener(listener);

        return result;
    }

    /**
     * Only layouts that contain a fragment_wrapper view get the tap-to-close behaviour.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping the wrapper pops the back stack, closing this screen without saving.
        if (view.findViewById(R.id.fragment_wrapper) != null) {
            view.findViewById(R.id.fragment_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Fills the fields from mGraphConfiguration; the four float values get two decimals and
     * through flow is shown as a plain integer.
     */
    private void setSettings() {
        mTMaxView.setText(String.format("%.2f", mGraphConfiguration.getMaximumTemperature()));
        mTMinView.setText(String.format("%.2f", mGraphConfiguration.getMinimumTemperature()));
        mXMaxView.setText(String.format("%.2f", mGraphConfiguration.getMaximumHumidity()));
        mAirPressureView.setText(String.format("%.2f", mGraphConfiguration.getAirPressure()));
        mThroughFlowView.setText(String.valueOf(mGraphConfiguration.getThrougFlow()));
    }

    /**
     * Writes the resource defaults into the fields; the float defaults go through Float.parseFloat
     * only to be reformatted to two decimals.
     */
    private void resetSettings() {
        mTMaxView.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.graph_configuration_tmax)) ));
        mTMinView.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.graph_configuration_tmin)) ));
        mXMaxView.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.graph_configuration_xmax)) ));
        mAirPressureView.setText(String.format("%.2f", Float.parseFloat(getResources().getString(R.string.graph_configuration_air_pressure)) ));
        // Through flow is copied from the resource unchanged, matching its integer display.
        mThroughFlowView.setText(getResources().getString(R.string.graph_configuration_through_flow));

        // The fields are not focused here, so their watchers skip the checks and the button states
        // must be reset directly; all ten step buttons are enabled.
        Helper.enableViewAndChildren(mTmaxDecrement, true);
        Helper.enableViewAndChildren(mTmaxIncrement, true);
        Helper.enableViewAndChildren(mTminDecrement, true);
        Helper.enableViewAndChildren(mTminIncrement, true);
        Helper.enableViewAndChildren(mXMaxDecrement, true);
        Helper.enableViewAndChildren(mXMaxIncrement, true);
        Helper.enableViewAndChildren(mAirPressureDecrement, true);
        Helper.enableViewAndChildren(mAirPressureIncrement, true);
        Helper.enableViewAndChildren(mThroughFlowDecrement, true);
        Helper.enableViewAndChildren(mThroughFlowIncrement, true);
    }

    /**
     * Reads the field, clamps it into the resource range and sets the step buttons. For instance,
     * if the upper bound parsed to 50 and the user typed 60, the dialog shows the maximum hint
     * with "50.00", the field becomes "50.00" and the increment button is disabled.
     */
    private void checkTMaxTextEdit() {
        try {
            // Text that cannot be parsed (for example an empty field) is logged and leaves both
            // the field and the buttons unchanged.
            float tMax = mNumberFormat.parse(mTMaxView.getText().toString().replace(",", ".")).floatValue();
            float tMaxMin = Float.parseFloat(getString(R.string.graph_configuration_tmax_min));
            float tMaxMax = Float.parseFloat(getString(R.string.graph_configuration_tmax_max));

            // Both buttons are enabled first so that a value that has moved off a bound re-enables
            // the button greyed out at that bound earlier.
            Helper.enableViewAndChildren(mTmaxDecrement, true);
            Helper.enableViewAndChildren(mTmaxIncrement, true);

            if (tMax < tMaxMin) {
                // Focus is cleared before the clamped value is written so that the watcher, which
                // requires focus, does not run this check again.
                mTMaxView.clearFocus();
                showInvalidUserInputDialog(true, tMaxMin);
                mTMaxView.setText(String.format("%.2f", tMaxMin));
                Helper.enableViewAndChildren(mTmaxDecrement, false);
            } else if (tMax > tMaxMax) {
                mTMaxView.clearFocus();
                showInvalidUserInputDialog(false, tMaxMax);
                mTMaxView.setText(String.format("%.2f", tMaxMax));
                Helper.enableViewAndChildren(mTmaxIncrement, false);
            } else if (tMax == tMaxMax) {
                Helper.enableViewAndChildren(mTmaxIncrement, false);
            } else if (tMax == tMaxMin) {
                Helper.enableViewAndChildren(mTmaxDecrement, false);
            }
        } catch (ParseException e) {
            Timber.e(e, "parse tMax failed");
        }
    }

    /**
     * Parses the current text and passes it, the step size and the resource bounds to
     * Helper.calculateFloatValue, then writes the result.
     */
    private void changeTMaxByButton(Boolean isIncrease) {
        try {
            Float tMax = mNumberFormat.parse(mTMaxView.getText().toString().replace(",", ".")).floatValue();
            Float step = Float.parseFloat(getResources().getString(R.string.float_count_step_five));
            Float tMaxMin = Float.parseFloat(getString(R.string.graph_configuration_tmax_min));
            Float tMaxMax = Float.parseFloat(getString(R.string.graph_configuration_tmax_max));

            Float newValue = Helper.calculateFloatValue(isIncrease, tMax, step, tMaxMin, tMaxMax);

            // Focus is requested before setText so the field's watcher runs checkTMaxTextEdit on
            // the new value and updates the button states.
            mTMaxView.requestFocus();
            mTMaxView.setText(String.format("%.2f", newValue));
        } catch (ParseException e) {
            Timber.e(e, "parse tMax failed");
        }
    }

    /**
     * Same clamp-and-button logic as checkTMaxTextEdit, using the lower-temperature bounds and
     * buttons.
     */
    private void checkTMinTextEdit() {
        try {
            float tMin = mNumberFormat.parse(mTMinView.getText().toString().replace(",", ".")).floatValue();
            float tMinMin = Float.parseFloat(getString(R.string.graph_configuration_tmin_min));
            float tMinMax = Float.parseFloat(getString(R.string.graph_configuration_tmin_max));

            Helper.enableViewAndChildren(mTminDecrement, true);
            Helper.enableViewAndChildren(mTminIncrement, true);

            if (tMin < tMinMin) {
                mTMinView.clearFocus();
                showInvalidUserInputDialog(true, tMinMin);
                mTMinView.setText(String.format("%.2f", tMinMin));
                Helper.enableViewAndChildren(mTminDecrement, false);
            } else if (tMin > tMinMax) {
                mTMinView.clearFocus();
                showInvalidUserInputDialog(false, tMinMax);
                mTMinView.setText(String.format("%.2f", tMinMax));
                Helper.enableViewAndChildren(mTminIncrement, false);
            } else if (tMin == tMinMax) {
                Helper.enableViewAndChildren(mTminIncrement, false);
            } else if (tMin == tMinMin) {
                Helper.enableViewAndChildren(mTminDecrement, false);
            }
        } catch (ParseException e) {
            Timber.e(e, "parse tMin failed");
        }
    }

    /**
     * Same stepping flow as changeTMaxByButton with the lower-temperature bounds; focus is
     * requested first so the watcher re-checks the new value.
     */
    private void changeTMinByButton(Boolean isIncrease) {
        try {
            Float tMin = mNumberFormat.parse(mTMinView.getText().toString().replace(",", ".")).floatValue();
            Float step =  Float.parseFloat(getResources().getString(R.string.float_count_step_five));
            Float tMinMin = Float.parseFloat(getString(R.string.graph_configuration_tmin_min));
            Float tMinMax = Float.parseFloat(getString(R.string.graph_configuration_tmin_max));

            Float newValue = Helper.calculateFloatValue(isIncrease, tMin, step, tMinMin, tMinMax);

            mTMinView.requestFocus();
            mTMinView.setText(String.format("%.2f", newValue));
        } catch (ParseException e) {
            Timber.e(e, "parse tMin failed");
        }
    }

    /**
     * Same clamp-and-button logic as checkTMaxTextEdit for the upper humidity bounds.
     */
    private void checkXMaxTextEdit() {
        try {
            float xMax = mNumberFormat.parse(mXMaxView.getText().toString().replace(",", ".")).floatValue();
            float xMaxMin = Float.parseFloat(getString(R.string.graph_configuration_xmax_min));
            float xMaxMax = Float.parseFloat(getString(R.string.graph_configuration_xmax_max));

            Helper.enableViewAndChildren(mXMaxDecrement, true);
            Helper.enableViewAndChildren(mXMaxIncrement, true);

            if (xMax < xMaxMin) {
                mXMaxView.clearFocus();
                showInvalidUserInputDialog(true, xMaxMin);
                mXMaxView.setText(String.format("%.2f", xMaxMin));
                Helper.enableViewAndChildren(mXMaxDecrement, false);
            } else if (xMax > xMaxMax) {
                mXMaxView.clearFocus();
                showInvalidUserInputDialog(false, xMaxMax);
                mXMaxView.setText(String.format("%.2f", xMaxMax));
                Helper.enableViewAndChildren(mXMaxIncrement, false);
            } else if (xMax == xMaxMax) {
                Helper.enableViewAndChildren(mXMaxIncrement, false);
            } else if (xMax == xMaxMin) {
                Helper.enableViewAndChildren(mXMaxDecrement, false);
            }
        } catch (ParseException e) {
            Timber.e(e, "parse XMax failed");
        }
    }

    /**
     * Steps the humidity value by the same step resource as the temperatures, between the humidity
     * bounds.
     */
    private void changeXMaxByButton(Boolean isIncrease) {
        try {
            Float xMax = mNumberFormat.parse(mXMaxView.getText().toString().replace(",", ".")).floatValue();
            Float step = Float.parseFloat(getResources().getString(R.string.float_count_step_five));
            Float xMaxMin = Float.parseFloat(getString(R.string.graph_configuration_xmax_min));
            Float xMaxMax = Float.parseFloat(getString(R.string.graph_configuration_xmax_max));

            Float newValue = Helper.calculateFloatValue(isIncrease, xMax, step, xMaxMin, xMaxMax);

            mXMaxView.requestFocus();
            mXMaxView.setText(String.format("%.2f", newValue));
        } catch (ParseException e) {
            Timber.e(e, "parse xMax failed");
        }
    }

    /**
     * Same clamp-and-button logic for air pressure, with its own resource bounds.
     */
    private void checkAirPressureTextEdit() {
        try {
            float airPressure = mNumberFormat.parse(mAirPressureView.getText().toString().replace(",", ".")).floatValue();
            float airPressureMin = Float.parseFloat(getString(R.string.graph_configuration_air_pressure_min));
            float airPressureMax = Float.parseFloat(getString(R.string.graph_configuration_air_pressure_max));

            Helper.enableViewAndChildren(mAirPressureDecrement, true);
            Helper.enableViewAndChildren(mAirPressureIncrement, true);

            if (airPressure < airPressureMin) {
                mAirPressureView.clearFocus();
                showInvalidUserInputDialog(true, airPressureMin);
                mAirPressureView.setText(String.format("%.2f", airPressureMin));
                Helper.enableViewAndChildren(mAirPressureDecrement, false);
            } else if ( airPressure > airPressureMax) {
                mAirPressureView.clearFocus();
                showInvalidUserInputDialog(false, airPressureMax);
                mAirPressureView.setText(String.format("%.2f", airPressureMax));
                Helper.enableViewAndChildren(mAirPressureIncrement, false);
            } else if (airPressure == airPressureMax) {
                Helper.enableViewAndChildren(mAirPressureIncrement, false);
            } else if (airPressure == airPressureMin) {
                Helper.enableViewAndChildren(mAirPressureDecrement, false);
            }
        } catch (ParseException e) {
            Timber.e(e, "parse AirPressure failed");
        }
    }

    /**
     * Steps air pressure by the same step resource used for the temperatures.
     */
    private void changeAirPressureByButton(Boolean isIncrease) {
        try {
            Float airPressure = mNumberFormat.parse(mAirPressureView.getText().toString().replace(",", ".")).floatValue();
            Float step = Float.parseFloat(getResources().getString(R.string.float_count_step_five));
            Float airPressureMin = Float.parseFloat(getString(R.string.graph_configuration_air_pressure_min));
            Float airPressureMax = Float.parseFloat(getString(R.string.graph_configuration_air_pressure_max));

            Float newValue = Helper.calculateFloatValue(isIncrease, airPressure, step, airPressureMin, airPressureMax);

            mAirPressureView.requestFocus();
            mAirPressureView.setText(String.format("%.2f", newValue));
        } catch (ParseException e) {
            Timber.e(e, "parse AirPressure failed");
        }
    }

    /**
     * Integer variant of the check: text, bounds and messages are whole numbers.
     */
    private void checkThroughFlowTextEdit() {
        try {
            // intValue drops any fraction, so "1500.9" is checked as 1500.
            int throughFlow = mNumberFormat.parse(mThroughFlowView.getText().toString().replace(",", ".")).intValue();
            int throughFlowMin = Integer.parseInt(getString(R.string.graph_configuration_through_flow_min));
            int throughFlowMax = Integer.parseInt(getString(R.string.graph_configuration_through_flow_max));

            Helper.enableViewAndChildren(mThroughFlowDecrement, true);
            Helper.enableViewAndChildren(mThroughFlowIncrement, true);

            if (throughFlow < throughFlowMin) {
                mThroughFlowView.clearFocus();
                // The bound is passed as an int, so it autoboxes to Integer and the dialog shows
                // it without decimals.
                showInvalidUserInputDialog(true, throughFlowMin);
                mThroughFlowView.setText(String.valueOf(throughFlowMin));
                Helper.enableViewAndChildren(mThroughFlowDecrement, false);
            } else if (throughFlow > throughFlowMax) {
                mThroughFlowView.clearFocus();
                showInvalidUserInputDialog(false, throughFlowMax);
                mThroughFlowView.setText(String.valueOf(throughFlowMax));
                Helper.enableViewAndChildren(mThroughFlowIncrement, false);
            } else if (throughFlow == throughFlowMax) {
                Helper.enableViewAndChildren(mThroughFlowIncrement, false);
            } else if (throughFlow == throughFlowMin) {
                Helper.enableViewAndChildren(mThroughFlowDecrement, false);
            }
        } catch (ParseException e) {
            Timber.e(e, "parse ThroughFlow failed");
        }
    }

    /**
     * Steps through flow by its own step resource; the arithmetic is done in floats while the
     * field shows integers.
     */
    private void changeThroughFlowByButton(Boolean isIncrease) {
        try {
            Float throughFlow = mNumberFormat.parse(mThroughFlowView.getText().toString().replace(",", ".")).floatValue();
            Float step = Float.parseFloat(getResources().getString(R.string.float_count_step_thousand));
            Float throughFlowMin = Float.parseFloat(getString(R.string.graph_configuration_through_flow_min));
            Float throughFlowMax = Float.parseFloat(getString(R.string.graph_configuration_through_flow_max));

            Float newValue = Helper.calculateFloatValue(isIncrease, throughFlow, step, throughFlowMin, throughFlowMax);

            mThroughFlowView.requestFocus();
            // The stepped value is written as an integer, e.g. 2500.0 becomes "2500", keeping the
            // field in the format its check and save expect.
            mThroughFlowView.setText(String.valueOf(newValue.intValue()));
        } catch (ParseException e) {
            Timber.e(e, "parse ThroughFlow failed");
        }
    }

    /**
     * limit carries the bound for both the minimum and the maximum case; isMin picks the
     * message. A float argument autoboxes to Float and is shown with two decimals. An int
     * autoboxes to Integer and goes through toString.
     */
    private void showInvalidUserInputDialog(Boolean isMin, Object limit) {
        String value;
        if (limit.getClass().equals(Float.class)) {
            value = String.format("%.2f", limit);
        } else {
            value = limit.toString();
        }
        // isMin picks the minimum or maximum hint; the formatted bound is inserted into the chosen
        // resource string.
        String alertDialogMsg = (isMin) ? getString(R.string.graph_configuration_hint_minimum, value) : getString(R.string.graph_configuration_hint_maximum, value);

        InvalidUserInputDialogFragment invalidUserInputDialog = InvalidUserInputDialogFragment.create(alertDialogMsg);
        // The dialog is shown with a fixed tag through the fragment manager this fragment is
        // attached to.
        invalidUserInputDialog.show(getFragmentManager(), "dialog_invalid_user_input");
    }
    
    // Event for graph configuration save button click to update air transitions etc.
    OnGraphConfigurationSaveClickedEvent onClickedListener;
    
    /**
     * Parses all fields before touching any data, so a parse failure writes nothing. Temperatures
     * and humidity are truncated to int, air pressure stays a float and through flow is truncated
     * to int. After the transition updates, the configuration and the diagram's timestamp are
     * stored and the listener is called.
     */
    public void saveGraphConfiguration() {
        try {
            // The cast drops the fraction, e.g. "12.75" is stored as 12.
            int tmax = (int)mNumberFormat.parse(mTMaxView.getText().toString().replace(",", ".")).floatValue();
            int tmin = (int)mNumberFormat.parse(mTMinView.getText().toString().replace(",", ".")).floatValue();

            mGraphConfiguration.setMaximumTemperature(tmax);
            mGraphConfiguration.setMinimumTemperature(tmin);
            mGraphConfiguration.setMaximumHumidity((int)mNumberFormat.parse(mXMaxView.getText().toString().replace(",", ".")).floatValue());
            mGraphConfiguration.setAirPressure(mNumberFormat.parse(mAirPressureView.getText().toString().replace(",", ".")).floatValue());
            mGraphConfiguration.setThrougFlow(mNumberFormat.parse(mThroughFlowView.getText().toString().replace(",", ".")).intValue());

            DiagramVO diagram = mGraphConfiguration.getDiagram();

            // update humidity and power for all air transitions
            AirConfiguration airConfiguration = new AirConfiguration();
            // The configured pressure is scaled by 100 before the relative-humidity calculations,
            // e.g. 1013.25 becomes 101325.0; one AirConfiguration is shared by every transition
            // below.
            airConfiguration.mAirPressure = mGraphConfiguration.getAirPressure() * 100.0F;

            // Copies are iterated, so the collections returned by the model are not walked
            // directly while their entries are being updated.
            for (AirFlowVO airFlow: new ArrayList<AirFlowVO>(diagram.getAirFlows())) {

                // previous air transition (indices start at 1), null for the first transition
                AirTransitionsVO previousAirTransition;

                ArrayList<AirTransitionsVO> airTransitions = new ArrayList<AirTransitionsVO>(airFlow.getAirTransitions());

                for (AirTransitionsVO transition: airTransitions) {
                    previousAirTransition = null;

                    // Transition indices start at 1 and are used as list positions, so index i has
                    // its predecessor at position i - 2; e.g. index 3 reads the element at
                    // position 1. Index 1 or a single-element list leaves the predecessor null.
                    if (airTransitions.size() > 1 && transition.getIndex() > 1) {
                        previousAirTransition = airTransitions.get(transition.getIndex()-2);
                    }

                    // update relative humidity
                    airConfiguration.mTemperature = transition.getTemperature();
                    // The shared configuration's temperature is set to this transition's
                    // temperature first, so the humidity is computed for this transition's own
                    // state at the common pressure.
                    transition.setRelativeHumidity(airConfiguration.calculateRelativeHumidity(transition.getSpecificHumidity()));

                    // update power, except for mixing and static transitions
                    if (transition.getType() != AirTransitionsVO.AirTransitionType.AirTransitionMixingType &&
                        transition.getType() != AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType &&
                            previousAirTransition != null) {
                        // Power comes from the enthalpy of the predecessor and of this transition
                        // together with the saved through flow; mixing and static transitions, and
                        // transitions without a predecessor, keep their stored power.
                        transition.setPower(AirConfiguration.calculatePowerForEnthalpy(previousAirTransition.getSpecificEnthalpy(), transition.getSpecificEnthalpy(), mGraphConfiguration.getThrougFlow()));
                    }

                    try {
                        // Each transition is written on its own; an SQLException is logged and the
                        // loop continues with the next transition.
                        Dao<AirTransitionsVO, Integer> airTransitionDao = Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class);
                        airTransitionDao.update(transition);
                    } catch (SQLException e) {
                        Timber.e(e, "Error performing GraphConfigurationFragment saveGraphConfiguration update air transition" );
                    }
                }
            }
        } catch (ParseException e) {
            Timber.e(e, "Error performing GraphConfigurationFragment saveGraphConfiguration ParseException set GraphConfiguration");
            // A field without a number stops the save: nothing is written and the screen stays open.
            return;
        }

        // Stores the configuration and stamps the diagram's last modification time.
        try {
            // If this update throws, the diagram's timestamp is not written either; the error is
            // only logged.
            mGraphConfigurationDao.update(mGraphConfiguration);
            DiagramVO diagram = mGraphConfiguration.getDiagram();
            diagram.setLastModification(System.currentTimeMillis());
            Dao<DiagramVO, Integer> diagramDao = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class);
            diagramDao.update(diagram);
        } catch (SQLException e) {
            Timber.e(e, "Error performing GraphConfigurationFragment saveGraphConfiguration SQLException update GraphConfiguration");
        }
        
        // notify listener to update diagram
        if (onClickedListener != null) {
            // Called whenever parsing succeeded, even if a database write above failed.
            onClickedListener.onGraphConfigurationSaveClicked();
        }
    }

    /**
     * Adds this fragment's menu, which holds the save action, on top of the items from super.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_graph_configuration, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save action runs saveGraphConfiguration and consumes the event; other items go to
        // the default handling.
        if (item.getItemId() == R.id.action_save) {
            saveGraphConfiguration();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the field itself; typed values reach it only after saveGraphConfiguration has run.
     */
    public GraphConfigurationVO getGraphConfiguration() {
        return mGraphConfiguration;
    }

    /**
     * Keeps a single listener, replacing any earlier one; passing null stops the notification
     * after saving.
     */
    public void setOnGraphConfigurationSaveClickedEventListener(OnGraphConfigurationSaveClickedEvent eventListener) {
        onClickedListener = eventListener;
    }
}
