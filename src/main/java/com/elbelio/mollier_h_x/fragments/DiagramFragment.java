package com.elbelio.mollier_h_x.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.AirTransitionActivity;
import com.elbelio.mollier_h_x.activities.AirflowListActivity;
import com.elbelio.mollier_h_x.activities.DiagramActivity;
import com.elbelio.mollier_h_x.activities.GraphConfigurationActivity;
import com.elbelio.mollier_h_x.activities.MainActivity;
import com.elbelio.mollier_h_x.activities.TransitionsActivity;
import com.elbelio.mollier_h_x.activities.UserSettingsActivity;
import com.elbelio.mollier_h_x.activities.WeatherMapActivity;
import com.elbelio.mollier_h_x.activities.WellnessAreaActivity;
import com.elbelio.mollier_h_x.dialogs.AddAirTransitionDialogFragment;
import com.elbelio.mollier_h_x.dialogs.InvalidUserInputDialogFragment;
import com.elbelio.mollier_h_x.dialogs.PdfAppDialogFragment;
import com.elbelio.mollier_h_x.dialogs.SetAirflowStateDialogFragment;
import com.elbelio.mollier_h_x.helper.AirTransitionValidator;
import com.elbelio.mollier_h_x.helper.Helper;
import com.elbelio.mollier_h_x.helper.PdfHelper;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.UserClickParams;
import com.elbelio.mollier_h_x.model.WeatherVO;
import com.elbelio.mollier_h_x.persistence.DatabaseHelper;
import com.elbelio.mollier_h_x.physics.AirConfiguration;
import com.elbelio.mollier_h_x.renderer.DiagramView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Contains the diagram and uses the user input actions from the diagram
 */
public class DiagramFragment extends Fragment implements DiagramView.OnTouchUpActionListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Keys for intent extras and fragment arguments shared with the editor activities and panels.
     * EXTRA_DIAGRAM also holds this fragment's own diagram id in its arguments, where newInstance,
     * setDiagram, onResume and onActivityResult write or read it.
     */
    public static final String EXTRA_DIAGRAM = "diagram";
    public static final String EXTRA_AIRFLOW = "airFlow";
    public static final String EXTRA_WEATHER = "weather";
    public static final String EXTRA_PARENT_AIR_TRANSITION = "parentAirTransition";
    public static final String EXTRA_AIR_TRANSITION = "airTransition";
    public static final String EXTRA_AIR_TRANSITION_MIXING = "airTransitionMixing";
    public static final String EXTRA_TRANSITION_TYPE = "transitionType";
    public static final String EXTRA_WELLNESS_AREA = "wellnessArea";
    public static final String EXTRA_GRAPH_CONFIGURATION = "graphConfiguration";

    /**
     * Request codes passed to startActivityForResult in onOptionsItemSelected; onActivityResult
     * branches on them and reloads the diagram only when the result is RESULT_OK.
     */
    public static final int RESULT_TRANSITIONS = 1;
    public static final int RESULT_AIRFLOW = 2;
    public static final int RESULT_GRAPH_CONFIGURATION = 3;
    public static final int RESULT_WELLNESS_AREA = 4;
    public static final int RESULT_WEATHER_DATA = 5;

    /**
     * The DAOs are static, so every instance shares the ones set by the most recent onCreate. If
     * getDao throws there, a field keeps its previous value, which is null when no earlier
     * onCreate set it.
     */
    private static Dao<AirFlowVO, Integer> mAirflowDao;
    private static Dao<DiagramVO, Integer> mDiagramDao;
    private static Dao<WeatherVO, Integer> mWeatherDao;
    private static Dao<AirTransitionsVO, Integer> mAirTransitionsDao;

    /**
     * Static guard that stops the weather menu item from adding a second weather map panel.
     * openWeatherMapFragment uses add rather than replace, so a second call would stack another
     * map. The guard is set after opening and cleared by closeWeatherMapFragment and by each
     * diagram load in updateDiagram.
     */
    public static boolean isWeatherMapAlreadyOpen = false;

    /**
     * Created on demand in setReceiver, registered with the host activity in onStart and
     * unregistered in onStop.
     */
    private DiagramReceiver mDiagramReceiver;
    /**
     * The type picked in the transitions panel or returned by TransitionsActivity; null means no
     * type is chosen. addAirTransition reads it and resets it to null only after a transition has
     * passed validation. The other two add methods reset it to null as soon as they start.
     */
    private AirTransitionsVO.AirTransitionType mCurrentTransitionType = null;
    /**
     * The diagram being shown. It stays null until setDiagram receives one, which is why
     * onTouchUpAction and onPrepareOptionsMenu check it before use.
     */
    private DiagramVO mDiagram;
    /**
     * Id that updateDiagram filters on. It is set from the arguments in onResume and
     * onActivityResult and from the diagram itself in setDiagram.
     */
    private int diagramID;
    /**
     * Handler for the main thread, used by the PDF export thread to post its result or error back
     * to the UI.
     */
    private Handler mHandler;

    // No-arg constructor is mandatory for Fragment.
    public DiagramFragment() {
    }

    /**
     * @param diagram the id of the diagram to show
     * @return a instance of {@link DiagramFragment}
     */
    public static DiagramFragment newInstance(int diagram) {
        // The id goes into the arguments rather than a field so it survives recreation of the
        // fragment; onResume reads it back from there.
        DiagramFragment fragment = new DiagramFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_DIAGRAM, diagram);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per instance because of setRetainInstance below, so the handler and the DAO
        // lookups are not repeated when the activity is recreated.
        super.onCreate(savedInstanceState);

        // Create handler for UI thread callbacks
        mHandler = new Handler();
        // Retaining the instance keeps mDiagram, mCurrentTransitionType and the handler across
        // configuration changes. setHasOptionsMenu makes the host call onCreateOptionsMenu,
        // onPrepareOptionsMenu and onOptionsItemSelected on this fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // All four DAOs come from the application-wide database helper, so this fragment and the
        // other screens share the same tables.
        try {
            mAirflowDao = Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class);
            mDiagramDao = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class);
            mWeatherDao = Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class);
            mAirTransitionsDao = Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class);
        } catch (SQLException e) {
            // Failure is only logged; the fragment keeps running with whatever the static DAO
            // fields held before.
            Timber.e(e, "Error performing DiagramFragment");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered per host and removed in onDetach: the retained instance outlives the
        // FragmentManager of a recreated activity, and onCreate and onDestroy do not run again.
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Counterpart of the registration in onAttach, so the listener is never left on the
        // FragmentManager of a destroyed activity.
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The id is read again on each resume because setDiagram may have written a different
        // diagram's id into the arguments since newInstance. A missing key gives 0 from getInt.
        Bundle bundle = getArguments();
        diagramID = bundle.getInt(EXTRA_DIAGRAM);
        // Loads the diagram asynchronously, then hooks up callbacks on any side panel that already
        // exists, such as panels the FragmentManager restored after recreation, so they report
        // back to this instance.
        updateDiagram();
        updateListeners();
    }

    private void updateListeners() {
        // Each block finds a panel by the same tag its open method uses and sets the same callback
        // that method sets; a panel that is absent is skipped.
        AirflowListFragment airflowListFragment = (AirflowListFragment) getFragmentManager().findFragmentByTag
                ("airflowListFragment");
        if (airflowListFragment != null) {
            airflowListFragment.setOnAirflowListItemClickedEventListener(this::openAirTransitionsList);
        }

        WeatherMapFragment weatherMapFragment = (WeatherMapFragment) getFragmentManager().findFragmentByTag
                ("weatherMapFragment");
        if (weatherMapFragment != null) {
            // A marker click on the weather map closes the map and reloads the diagram from the
            // database.
            weatherMapFragment.setOnGoogleMapsMarkerClickedEventListener(markerId -> {
                closeWeatherMapFragment();
                updateDiagram();
            });
        }

        AirTransitionsListFragment airTransitionsListFragment = (AirTransitionsListFragment) getFragmentManager()
                .findFragmentByTag("airTransitionsListFragment");
        if (airTransitionsListFragment != null) {
            airTransitionsListFragment.setOnAirTransitionsClearClickedEventListener(() ->
                    DiagramFragment.this.closeAirTransitionsListFragment());
        }

        AirTransitionFragment airTransitionFragment = (AirTransitionFragment) getFragmentManager().findFragmentByTag
                ("airTransitionFragment");
        if (airTransitionFragment != null) {
            airTransitionFragment.setOnAirTransitionSaveClickedEventListener(() ->
                    DiagramFragment.this.closeAirTransitionFragment());
        }

        TransitionsFragment transitionsFragment = (TransitionsFragment) getFragmentManager().findFragmentByTag
                ("transitionsFragment");
        if (transitionsFragment != null) {
            // The chosen type is stored before the panel closes, so the next touch on the diagram
            // uses it.
            transitionsFragment.setOnTransitionsFinishListener(transitionType -> {
                DiagramFragment.this.mCurrentTransitionType = transitionType;
                DiagramFragment.this.closeTransitionsFragment();
            });
        }

        GraphConfigurationFragment graphConfigurationFragment = (GraphConfigurationFragment) getFragmentManager()
                .findFragmentByTag("graphConfigurationFragment");
        if (graphConfigurationFragment != null) {
            graphConfigurationFragment.setOnGraphConfigurationSaveClickedEventListener(() ->
                    DiagramFragment.this.closeGraphConfigurationFragment());
        }

        WellnessAreaFragment wellnessAreaFragment = (WellnessAreaFragment) getFragmentManager()
                .findFragmentByTag("wellnessAreaFragment");
        if (wellnessAreaFragment != null) {
            wellnessAreaFragment.setOnWellnessAreaSaveClickedEventListener(this::closeWellnessAreaFragment);
        }
    }

    private void updateUI() {
        // Both checks are needed: there is no host before attach or after detach, and no view
        // before onCreateView or after onDestroyView. In either case the call does nothing, and
        // the next updateDiagram or setDiagram call redraws.
        if (getActivity() != null && getView() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mDiagram.getName());
            ((DiagramView) getView().findViewById(R.id.diagram)).setDiagram(mDiagram);
            ((DiagramView) getView().findViewById(R.id.diagram)).resetZoomPan();
            // Makes the host call onPrepareOptionsMenu again, so the menu icons take the color of
            // the airflow that is now selected.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment registers itself as the touch listener, so each finished touch on the
        // diagram arrives in onTouchUpAction.
        View rootView = inflater.inflate(R.layout.fragment_diagram, container, false);
        ((DiagramView) rootView.findViewById(R.id.diagram)).setOnTouchUpActionListener(this);
        return rootView;
    }

    /**
     * Clears the cached bitmap from the diagramview, needed when orientation changes
     */
    public void clearCachedBitmapInRenderer() {
        // Does nothing while detached or without a view; otherwise it delegates to the DiagramView
        // renderer.
        if (getActivity() != null && getView() != null) {
            ((DiagramView) getView().findViewById(R.id.diagram)).clearCachedBitmapInRenderer();
        }
    }

    /**
     * Updates the UI with the specified new diagram
     *
     * @param diagram ignored when null
     */
    public void setDiagram(DiagramVO diagram) {
        // A null diagram leaves the current one, the arguments and the view unchanged.
        if (diagram == null)
            return;

        // The field and the argument are kept in step, so a later onResume or onActivityResult
        // reloads this diagram rather than the one passed to newInstance.
        mDiagram = diagram;
        diagramID = diagram.get_id();

        if (getArguments() != null)
            getArguments().putInt(EXTRA_DIAGRAM, diagram.get_id());

        // The default configuration is only attached in memory and is not saved here. Its range
        // runs from -10 to 40 for temperature and up to 25 for absolute humidity, with a through
        // flow of 10000 and a pressure of 1013.25, the standard sea-level value in hPa, which the
        // add methods multiply by 100 to get Pa.
        if (this.mDiagram.getGraphConfiguration() == null) {
            GraphConfigurationVO config = new GraphConfigurationVO();
            config.setDiagram(this.mDiagram);
            config.setMaximumHumidity(25);
            config.setMaximumTemperature(40);
            config.setMinimumTemperature(-10);
            config.setThrougFlow(10000);
            config.setAirPressure(1013.25f);
            this.mDiagram.setGraphConfiguration(config);
        }

        // Every accepted diagram ends here, including reloads after back-stack changes, so the
        // view also resets its zoom and pan each time.
        updateUI();
    }

    /**
     * The user wants to start a new airflow at the clicked state.
     */
    public void onUpActionAddAirflow(UserClickParams params) {
        // Always starts a new airflow, whatever is selected or chosen.
        addAirTransitionWithNewAirflow(params);
    }

    /**
     * The user wants to mix the clicked state into the selected airflow. If there is no airflow yet
     * a new airflow is added instead.
     */
    public void onUpActionMix(UserClickParams params) {
        // getAirFlows must be non-null here. An existing airflow means the clicked point is mixed
        // into the selected one; an empty diagram starts a new airflow instead.
        if (mDiagram.getAirFlows().size() == 0)
            addAirTransitionWithNewAirflow(params);
        else
            addAirTransitionMixedInAirflow(params);
    }

    public void onUpActionSetAirflowState(UserClickParams params) {
        // With no airflows a new one is started. With no type chosen, a selected airflow that has
        // no transitions gets its first point through addAirTransition; any other case, including
        // no selected airflow, goes to mixing, which itself falls back to a new airflow. When a
        // type is chosen, addAirTransition applies it.
        if (mDiagram.getAirFlows().size() == 0) {
            addAirTransitionWithNewAirflow(params);
        } else if (mCurrentTransitionType == null) {
            AirFlowVO selected = mDiagram.getSelectedAirflow();
            if (selected != null && (selected.getAirTransitions() == null || selected.getAirTransitions().isEmpty()))
                addAirTransition(params);
            else
                addAirTransitionMixedInAirflow(params);
        } else
            addAirTransition(params);
    }

    /**
     * The user has made a click on the diagram but no diagram specific action (static temp and humidity,
     * adiabatic humidification and cooling) was selected. So this will give the user the options
     * all possible user interactions.
     */
    private void onDiagramClicked() {
        // Shows the add-transition dialog without attaching the click parameters, unlike
        // onTouchUpAction, which builds the dialog through newInstance(params).
        new AddAirTransitionDialogFragment()
                .show(getFragmentManager(), "dialog_add_air_transition");
    }

    /**
     * Adds a air transition which starts a new air flow at the current active diagram, the default
     * type AirTransitionType.AirTransitionStaticTempAndHumidityType is added to the airflow.
     * <p>
     * Then the air transition activity or fragment is opened
     */
    public void addAirTransitionWithNewAirflow(UserClickParams params) {
        // A new airflow starts without a chosen transition type, so any earlier choice is dropped
        // first.
        mCurrentTransitionType = null;
        float temperature = params.temperature;
        float absHumidity = params.absHumidity;

        // The click is clamped to the configured ranges. For example, with -10 to 40 and a
        // humidity maximum of 25, a click at 45 degrees and humidity 30 becomes 40 and 25, and a
        // humidity of -2 becomes 0.
        if (temperature < mDiagram.getGraphConfiguration().getMinimumTemperature())
            temperature = mDiagram.getGraphConfiguration().getMinimumTemperature();
        else if (temperature > mDiagram.getGraphConfiguration().getMaximumTemperature())
            temperature = mDiagram.getGraphConfiguration().getMaximumTemperature();

        if (absHumidity < 0)
            absHumidity = 0;
        else if (absHumidity > mDiagram.getGraphConfiguration().getMaximumHumidity())
            absHumidity = mDiagram.getGraphConfiguration().getMaximumHumidity();

        // AirConfiguration is used only as a calculator here. The pressure is converted from hPa
        // to Pa, so 1013.25 becomes 101325.
        AirConfiguration tempConfig = new AirConfiguration();
        tempConfig.mTemperature = temperature;
        tempConfig.mAirPressure = mDiagram.getGraphConfiguration().getAirPressure() * 100.0f;

        float relHumidity = tempConfig.calculateRelativeHumidity(absHumidity);
        float enthalpy = tempConfig.calculateEnthalpy(absHumidity);

        // Relative humidity is compared against 1 as the saturation limit. A point above it only
        // shows an error dialog, and nothing has been saved at that stage.
        if (relHumidity > 1) {
            InvalidUserInputDialogFragment errorDialog = InvalidUserInputDialogFragment.
                    create(getString(R.string.error_validation_humidity_relative_max_exceed));
            errorDialog.show(getFragmentManager(), "dialog_air_transition_validator");
            return;
        }

        AirFlowVO newAirflow = new AirFlowVO();
        newAirflow.setName(getString(R.string.airflow_new_default_name));

        // the new airflow becomes the selected one, only one airflow can be selected at a time
        newAirflow.setSelected(1);
        newAirflow.setDiagram(mDiagram);
        newAirflow.setAirFlowID("0");

        // apply a default color, cycling through the first four default airflow colors
        int defaultColorIndex = mDiagram.getAirFlows().size() % 4;
        TypedArray colors = getResources().obtainTypedArray(R.array.airflow_default_colors);
        newAirflow.setColor(colors != null ? colors.getColor(defaultColorIndex, 0) : Color.GREEN);
        // A TypedArray has to be recycled once its values have been read.
        colors.recycle();

        // The first point of an airflow gets index 1 and no mixing share; the clicked values are
        // stored as computed above.
        AirTransitionsVO transitionVO = new AirTransitionsVO();
        transitionVO.setIndex(1);
        transitionVO.setMixingPercentage(0);
        transitionVO.setNewTransition(true);
        transitionVO.setTemperature(temperature);
        transitionVO.setSpecificHumidity(absHumidity);
        transitionVO.setRelativeHumidity(relHumidity);
        transitionVO.setSpecificEnthalpy(enthalpy);
        transitionVO.setPower(0);

        // NOTE: changing the tempConfig state after this point will not affecting this
        // transition model
        transitionVO.setType(AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType);

        transitionVO.setAirFlow(newAirflow);
        // Only the in-memory diagram is changed here; the database update follows in the try block
        // below.
        mDiagram.setLastModification(System.currentTimeMillis());

        try {
            // Deselection runs before the new airflow is created, so the query cannot catch the
            // new row.
            List<AirFlowVO> selectedAirflows = mAirflowDao.queryBuilder()
                    .where().eq("diagram_id", mDiagram.get_id())
                    .and().eq("selected", 1).query();
            for (AirFlowVO item : selectedAirflows) {
                item.setSelected(0);
                mAirflowDao.update(item);
            }
            // The transition is created while the new airflow has no id yet. The update after the
            // airflow has been created writes the transition again, so its airflow reference
            // carries the generated id.
            mAirTransitionsDao.create(transitionVO);
            mAirflowDao.create(newAirflow);
            mDiagramDao.update(mDiagram);
            mAirTransitionsDao.update(transitionVO);
            mAirflowDao.update(newAirflow);
        } catch (SQLException e) {
            // Errors are only logged, and the method still goes on to open the editor.
            Timber.e(e, "Error performing DiagramFragment addAirTransitionWithNewAirflow");
        }

        // Under DiagramActivity the editor opens as AirTransitionActivity and receives the three
        // ids. Under other hosts AirTransitionFragment is added to the tabletFrame container and
        // receives the objects.
        if (getActivity() instanceof DiagramActivity) {
            Intent newAirTransitionPassed = new Intent(
                    getActivity(),
                    AirTransitionActivity.class);
            newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_DIAGRAM, mDiagram.get_id());
            newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_AIRFLOW, newAirflow.get_id());
            newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_AIR_TRANSITION, transitionVO.get_id());
            startActivity(newAirTransitionPassed);
        } else {
            openAirTransitionFragment(newAirflow, transitionVO, null, null);
        }
    }

    /**
     * Add (and mix) an air transition to an already existing air flow
     */
    public void addAirTransition(UserClickParams params) {
        // Works on the airflow flagged as selected in the database for this diagram, not on
        // mDiagram's in-memory list.
        try {
            AirFlowVO selectedAirflow = mAirflowDao.queryBuilder()
                    .where()
                    .eq("diagram_id", mDiagram.get_id())
                    .and()
                    .eq("selected", 1)
                    .queryForFirst();
            // As in addAirTransitionMixedInAirflow: without a selected airflow a new one is started.
            if (selectedAirflow == null) {
                addAirTransitionWithNewAirflow(params);
                return;
            }

            // Same clamping as in addAirTransitionWithNewAirflow. The humidity checks test the raw
            // parameter, which equals humidUser at that point.
            float tempUser = params.temperature;
            float humidUser = params.absHumidity;

            if (tempUser < mDiagram.getGraphConfiguration().getMinimumTemperature())
                tempUser = mDiagram.getGraphConfiguration().getMinimumTemperature();
            else if (tempUser > mDiagram.getGraphConfiguration().getMaximumTemperature())
                tempUser = mDiagram.getGraphConfiguration().getMaximumTemperature();

            if (params.absHumidity < 0)
                humidUser = 0;
            else if (params.absHumidity > mDiagram.getGraphConfiguration().getMaximumHumidity())
                humidUser = mDiagram.getGraphConfiguration().getMaximumHumidity();

            float relHumidUser;
            float specificEnthalpyUser;

            AirConfiguration tempConfig = new AirConfiguration();
            tempConfig.mTemperature = tempUser;
            tempConfig.mAirPressure = mDiagram.getGraphConfiguration().getAirPressure() * 100.0f;

            // Snapshot of the chosen type, which decides the saturation check and how the new
            // point is derived from the previous one.
            AirTransitionsVO.AirTransitionType transitionType = mCurrentTransitionType;

            relHumidUser = tempConfig.calculateRelativeHumidity(humidUser);
            specificEnthalpyUser = tempConfig.calculateEnthalpy(humidUser);

            // Above-saturation points are rejected except for cooling and adiabatic
            // humidification, which are passed on to getNewAirTransitionForTransition even when
            // the relative humidity exceeds 1.
            if (relHumidUser > 1
                    && transitionType != AirTransitionsVO.AirTransitionType.AirTransitionCoolingType
                    && transitionType != AirTransitionsVO.AirTransitionType.AirTransitionAdiabaticHumidificationType) {
                InvalidUserInputDialogFragment errorDialog = InvalidUserInputDialogFragment
                        .create(getString(R.string.error_validation_humidity_relative_max_exceed));
                errorDialog.show(getFragmentManager(), "dialog_air_transition_validator");
                return;
            }

            // Holds only the requested point; the transition that is saved comes from
            // AirConfiguration.
            AirTransitionsVO newAirTransitionRequested = new AirTransitionsVO();
            newAirTransitionRequested.setTemperature(tempUser);
            newAirTransitionRequested.setSpecificHumidity(humidUser);
            newAirTransitionRequested.setRelativeHumidity(relHumidUser);
            newAirTransitionRequested.setSpecificEnthalpy(specificEnthalpyUser);

            AirTransitionsVO lastAirTransitionAfterMixing = null;
            AirTransitionsVO refAirTransition = null;

            // we need the last added air transition of the current air flow
            List<AirTransitionsVO> existingTransitions = new ArrayList<>(selectedAirflow.getAirTransitions());
            if (!existingTransitions.isEmpty()) {
                refAirTransition = existingTransitions.get(existingTransitions.size() - 1);
                lastAirTransitionAfterMixing = tempConfig
                        .getNewAirTransitionForTransition(newAirTransitionRequested, refAirTransition,
                                transitionType);
            } else {
                // An airflow without transitions gets a start transition built from the raw click
                // parameters and the calculator instead of a transition relative to a previous
                // point.
                lastAirTransitionAfterMixing = tempConfig
                        .getNewStartAirTransition(params, tempConfig);
            }

            // check if method fails
            AirTransitionValidator validator = new AirTransitionValidator(
                    getActivity(), getFragmentManager());
            // The validator may return a changed transition or null. A null result ends the method
            // before anything is saved, and the chosen type stays set.
            lastAirTransitionAfterMixing = validator
                    .validateAndChangeAirTransition(lastAirTransitionAfterMixing, selectedAirflow);

            if (lastAirTransitionAfterMixing == null)
                return;

            // The new point goes after the existing ones, so an airflow with 3 transitions gives
            // index 4.
            lastAirTransitionAfterMixing.setIndex(Math.max(1, selectedAirflow.getAirTransitions().size() + 1));
            lastAirTransitionAfterMixing.setMixingPercentage(0);
            lastAirTransitionAfterMixing.setNewTransition(true);

            lastAirTransitionAfterMixing.setAirFlow(selectedAirflow);
            // The chosen type is used up here, so the next touch without a new choice goes back to
            // the untyped paths.
            mCurrentTransitionType = null;
            mDiagram.setLastModification(System.currentTimeMillis());

            try {
                // The transition is created first so it has an id, then the airflow and the
                // diagram with its new modification time are updated, and the transition is
                // written once more.
                mAirTransitionsDao.create(lastAirTransitionAfterMixing);
                mAirflowDao.update(selectedAirflow);
                mDiagramDao.update(mDiagram);
                mAirTransitionsDao.update(lastAirTransitionAfterMixing);
            } catch (SQLException e) {
                Timber.e(e, "Error performing DiagramFragment addAirTransitionWithNewAirflow");
            }

            // The parent id is added only when a previous transition served as reference, that is,
            // when the airflow already had transitions.
            if (getActivity() instanceof DiagramActivity) {
                Intent newAirTransitionPassed = new Intent(
                        getActivity(),
                        AirTransitionActivity.class);
                newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_DIAGRAM, mDiagram.get_id());
                newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_AIRFLOW, selectedAirflow.get_id());
                newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_AIR_TRANSITION, lastAirTransitionAfterMixing.get_id());

                if (refAirTransition != null) {
                    newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_PARENT_AIR_TRANSITION, refAirTransition.get_id());
                }
                startActivity(newAirTransitionPassed);
            } else {
                openAirTransitionFragment(selectedAirflow, lastAirTransitionAfterMixing, null,
                        null);
            }
        } catch (SQLException e) {
            // Catches a failure of the selected-airflow query at the top; nothing is saved or
            // opened in that case.
            Timber.e(e, "Error adding air transition");

        }
    }

    /**
     * Mix an air transition properly to the current active air flow
     */
    public void addAirTransitionMixedInAirflow(UserClickParams params) {

        // Mixing ignores any chosen type, so the choice is cleared before anything else.
        mCurrentTransitionType = null;
        AirFlowVO currentlySelectedAirflow = new AirFlowVO();

        try {
            // queryForFirst returns null when no airflow is selected, which is the case handled
            // right below.
            currentlySelectedAirflow = mAirflowDao.queryBuilder()
                    .where().eq("diagram_id", mDiagram.get_id())
                    .and().eq("selected", 1).queryForFirst();
        } catch (SQLException e) {
            Timber.e(e, "Error performing DiagramFragment addAirTransitionMixedInAirflow get active airflow");
        }

        if (currentlySelectedAirflow == null) {
            addAirTransitionWithNewAirflow(params);
            return;
        }

        // The last transition in iteration order is the point the click is mixed with; without
        // one, only the clicked point is stored.
        AirTransitionsVO lastAirTransition = null;
        List<AirTransitionsVO> existingTransitions = new ArrayList<>(currentlySelectedAirflow.getAirTransitions());
        if (existingTransitions.size() > 0)
            lastAirTransition = existingTransitions.get(existingTransitions.size() - 1);

        float temperature = params.temperature;
        float absHumidity = params.absHumidity;

        // Same clamping to the configured ranges as in the other add methods.
        if (temperature < mDiagram.getGraphConfiguration().getMinimumTemperature())
            temperature = mDiagram.getGraphConfiguration().getMinimumTemperature();
        else if (temperature > mDiagram.getGraphConfiguration().getMaximumTemperature())
            temperature = mDiagram.getGraphConfiguration().getMaximumTemperature();

        if (params.absHumidity < 0)
            absHumidity = 0;
        else if (params.absHumidity > mDiagram.getGraphConfiguration().getMaximumHumidity())
            absHumidity = mDiagram.getGraphConfiguration().getMaximumHumidity();

        AirConfiguration tempConfig = new AirConfiguration();
        tempConfig.mTemperature = temperature;
        tempConfig.mAirPressure = mDiagram.getGraphConfiguration().getAirPressure() * 100.0f;

        float relativeHumidity = tempConfig.calculateRelativeHumidity(absHumidity);
        float enthalpy = tempConfig.calculateEnthalpy(absHumidity);

        // Rejected points show the error dialog, and nothing has been saved yet.
        if (relativeHumidity > 1) {
            // Make error msg
            InvalidUserInputDialogFragment errorDialog = InvalidUserInputDialogFragment
                    .create(getString(R.string.error_validation_humidity_relative_max_exceed));
            errorDialog.show(getFragmentManager(), "dialog_air_transition_validator");
            return;
        }

        // The clicked point takes the next index and the mixed point the one after. With 2
        // existing transitions they get 3 and 4.
        int newIndexForAirTransition = currentlySelectedAirflow.getAirTransitions().size() + 1;

        AirTransitionsVO newAirTransitionAfterMixing = new AirTransitionsVO();

        // transition to new air transition
        // NOTE: changing the tempConfig state after this point will not affecting this
        // transition model
        newAirTransitionAfterMixing.setIndex(newIndexForAirTransition);
        newAirTransitionAfterMixing.setMixingPercentage(0);
        newAirTransitionAfterMixing.setNewTransition(true);
        newAirTransitionAfterMixing.setPower(0);
        newAirTransitionAfterMixing.setRelativeHumidity(relativeHumidity);
        newAirTransitionAfterMixing.setSpecificEnthalpy(enthalpy);
        newAirTransitionAfterMixing.setSpecificHumidity(absHumidity);
        newAirTransitionAfterMixing.setTemperature(temperature);
        newAirTransitionAfterMixing.setType(AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType);
        newAirTransitionAfterMixing.setAirFlow(currentlySelectedAirflow);

        // transition to mixed air transition
        AirTransitionsVO mixedTransition = new AirTransitionsVO();
        // The mixed point lies halfway between the last point and the clicked one. Example: last
        // 20 degrees and humidity 8, click 30 and 12; the halves are 5 and 2, giving 25 and 10.
        // Relative humidity and enthalpy are recomputed at the midpoint temperature, not averaged.
        if (lastAirTransition != null) {

            float interpolatedTemp = (newAirTransitionAfterMixing.getTemperature() - lastAirTransition
                    .getTemperature()) / 2;
            tempConfig.mTemperature = newAirTransitionAfterMixing.getTemperature() - interpolatedTemp;

            float interpolatedHumidity = (newAirTransitionAfterMixing.getSpecificHumidity() - lastAirTransition
                    .getSpecificHumidity()) / 2;

            float specificHumidity = newAirTransitionAfterMixing.getSpecificHumidity() - interpolatedHumidity;
            float interpolatedMixedRelHumidity = tempConfig
                    .calculateRelativeHumidity(specificHumidity);
            float interpolatedMixedEnthalpy = tempConfig.calculateEnthalpy(specificHumidity);

            // transition to mixed air transition
            // NOTE: changing the tempConfig state after this point will not affecting this
            // transition model
            mixedTransition.setIndex(newIndexForAirTransition + 1);
            // Marks an equal-parts mix, and the point is not flagged as new.
            mixedTransition.setMixingPercentage(50);
            mixedTransition.setNewTransition(false);
            mixedTransition.setPower(0);

            mixedTransition.setRelativeHumidity(interpolatedMixedRelHumidity);
            mixedTransition.setSpecificEnthalpy(interpolatedMixedEnthalpy);
            mixedTransition.setSpecificHumidity(specificHumidity);
            mixedTransition.setTemperature(tempConfig.mTemperature);
            mixedTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionMixingType);
            mixedTransition.setAirFlow(currentlySelectedAirflow);
        }

        mDiagram.setLastModification(System.currentTimeMillis());

        try {
            // The mixed point is stored only when there was a previous point. Otherwise only the
            // clicked point is created before the airflow and the diagram are updated.
            mAirTransitionsDao.create(newAirTransitionAfterMixing);
            if (lastAirTransition != null) {
                mAirTransitionsDao.create(mixedTransition);
            }
            mAirflowDao.update(currentlySelectedAirflow);
            mDiagramDao.update(mDiagram);
        } catch (SQLException e) {
            Timber.e(e, "Error performing DiagramFragment addAirTransitionMixedInAirflow");
        }

        if (getActivity() instanceof DiagramActivity) {
            Intent newAirTransitionPassed = new Intent(
                    getActivity(),
                    AirTransitionActivity.class);
            // The editor activity gets the clicked point's id and, when a mix was made, the ids of
            // the mixed point and of the previous point it was mixed with.
            newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_DIAGRAM, mDiagram.get_id());
            newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_AIRFLOW, currentlySelectedAirflow.get_id());
            newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_AIR_TRANSITION, newAirTransitionAfterMixing.get_id());

            if (lastAirTransition != null) {
                newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_AIR_TRANSITION_MIXING,
                        mixedTransition.get_id());
                newAirTransitionPassed.putExtra(DiagramFragment.EXTRA_PARENT_AIR_TRANSITION,
                        lastAirTransition.get_id());
            }

            startActivity(newAirTransitionPassed);
        } else {
            // The unfilled placeholder is not handed on, as it was not stored.
            openAirTransitionFragment(currentlySelectedAirflow, newAirTransitionAfterMixing,
                    lastAirTransition != null ? mixedTransition : null, lastAirTransition);
        }
    }

    // ============= Menu Actions ===============
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The items available depend on the menu resource; onOptionsItemSelected handles two
        // different sets of ids depending on the host.
        inflater.inflate(R.menu.fragment_diagram, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Colorize the transitions and airflow icons
        if (mDiagram != null && mDiagram.getSelectedAirflow() != null) {
            AirFlowVO currentSelectedAirflow = mDiagram.getSelectedAirflow();
            MenuItem transitionsItem = menu.findItem(R.id.action_transitions);
            if (transitionsItem != null) {
                transitionsItem.getIcon().setColorFilter(currentSelectedAirflow.getColor(), PorterDuff.Mode
                        .SRC_ATOP);
            }
            MenuItem airflowItem = menu.findItem(R.id.action_airflow);
            if (airflowItem != null) {
                airflowItem.getIcon().setColorFilter(currentSelectedAirflow.getColor(), PorterDuff.Mode
                        .SRC_ATOP);
            }
        } else {
            MenuItem transitionsItem = menu.findItem(R.id.action_transitions);
            if (transitionsItem != null) {
                transitionsItem.getIcon().clearColorFilter();
            }
            MenuItem airflowItem = menu.findItem(R.id.action_airflow);
            if (airflowItem != null) {
                airflowItem.getIcon().clearColorFilter();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Under DiagramActivity, settings open as activities, and their results return through
        // onActivityResult. Under other hosts they open as panels in the tabletFrame container.
        int id = item.getItemId();

        if (getActivity() instanceof DiagramActivity) {
            if (id == R.id.action_transition_settings) {
                Intent i = new Intent(getActivity(), TransitionsActivity.class);
                i.putExtra(EXTRA_DIAGRAM, mDiagram.get_id());
                // The request code ties the result to its branch in onActivityResult, which
                // reloads the diagram and picks up the chosen type.
                startActivityForResult(i, RESULT_TRANSITIONS);
                return true;
            } else if (id == R.id.action_airflow_settings) {
                Intent i = new Intent(getActivity(), AirflowListActivity.class);
                i.putExtra(EXTRA_DIAGRAM, mDiagram.get_id());
                startActivityForResult(i, RESULT_AIRFLOW);
                return true;
            } else if (id == R.id.action_diagram_setting) {
                Intent i = new Intent(getActivity(), GraphConfigurationActivity.class);
                // The graph configuration must have been saved with an id for the activity to load
                // it; the default set by setDiagram is not saved by this fragment.
                i.putExtra(EXTRA_GRAPH_CONFIGURATION, mDiagram.getGraphConfiguration().get_id());
                startActivityForResult(i, RESULT_GRAPH_CONFIGURATION);
                return true;
            } else if (id == R.id.action_wellness_settings) {
                // open wellness area
                Intent i = new Intent(getActivity(), WellnessAreaActivity.class);
                // Requires the diagram to have a wellness area, as getWellnessArea() is
                // dereferenced directly.
                i.putExtra(EXTRA_WELLNESS_AREA, mDiagram.getWellnessArea().get_id());
                startActivityForResult(i, RESULT_WELLNESS_AREA);
                return true;
            } else if (id == R.id.action_weather_settings) {
                // open weather map
                Intent i = new Intent(getActivity(), WeatherMapActivity.class);
                i.putExtra(EXTRA_DIAGRAM, mDiagram.get_id());
                startActivityForResult(i, RESULT_WEATHER_DATA);
                return true;
            } else if (id == R.id.action_create_pdf) {
                // Create pdf file with bitmap of diagram
                startPdfExport();
                return true;
            } else if (id == R.id.action_user_settings) {
                startActivity(new Intent(getActivity(), UserSettingsActivity.class));
                return true;
            } else if (id == android.R.id.home) {
                // Back arrow in action bar was clicked
                Intent upIntent = new Intent(getActivity(), MainActivity.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else {
            // While a transition editor panel exists, all items go to the superclass, so no other
            // panel replaces it.
            if (getFragmentManager().findFragmentByTag("airTransitionFragment") != null)
                return super.onOptionsItemSelected(item);
            if (id == R.id.action_transitions) {
                openTransitionsFragment();
                return true;
            } else if (id == R.id.action_airflow) {
                openAirflowListFragment();
                return true;
            } else if (id == R.id.action_graph_configuration) {
                openGraphConfigurationFragment();
                return true;
            } else if (id == R.id.action_wellness) {
                openWellnessAreaFragment();
                return true;
            } else if (id == R.id.action_weather) {
                // Opens the map only when the static guard is clear and then sets it, so repeated
                // taps add no further maps.
                if (!isWeatherMapAlreadyOpen) {
                    openWeatherMapFragment();
                    isWeatherMapAlreadyOpen = true;
                }
                return true;
            } else if (id == R.id.action_export) {
                // Create pdf file with bitmap of diagram
                startPdfExport();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    // ============= Fragment Actions ===========

    protected void openTransitionsFragment() {
        // Reuses the panel registered under its tag or creates a new one, and returns early when
        // it is already on screen.
        TransitionsFragment fragment = (TransitionsFragment) getFragmentManager().findFragmentByTag
                ("transitionsFragment");
        if (fragment == null) {
            fragment = new TransitionsFragment();
        }

        if (fragment.isVisible()) {
            return;
        }

        // An existing Bundle is cleared and refilled in place rather than replaced through
        // setArguments, so keys from an earlier opening are dropped either way.
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            fragment.getArguments().clear();
            fragment.getArguments().putSerializable(EXTRA_DIAGRAM, mDiagram.get_id());
        } else {
            bundle = new Bundle();
            bundle.putSerializable(EXTRA_DIAGRAM, mDiagram.get_id());
            fragment.setArguments(bundle);
        }

        // Pops every back-stack entry first, so opening a panel replaces the current stack of
        // panels instead of piling up on it.
        clearBackStack();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.tabletFrame, fragment, "transitionsFragment");
        // Only a panel that is not yet added gets a back-stack entry, so that popping it later
        // removes it and triggers onBackStackChanged.
        if (!fragment.isAdded()) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // The callback is set after commit; a commit runs later on the main thread, so it is in
        // place before the panel can report.
        fragment.setOnTransitionsFinishListener((transitionType) -> {
            this.mCurrentTransitionType = transitionType;
            closeTransitionsFragment();
        });
    }

    private void closeTransitionsFragment() {
        TransitionsFragment transitionsFragment = (TransitionsFragment) getFragmentManager()
                .findFragmentByTag("transitionsFragment");
        // Removing the panel and popping its back-stack entry both change the stack, and
        // onBackStackChanged then reloads the diagram.
        getFragmentManager().beginTransaction().remove(transitionsFragment).commit();
        getFragmentManager().popBackStack();
    }

    protected void openAirflowListFragment() {
        AirflowListFragment fragment = (AirflowListFragment) getFragmentManager()
                .findFragmentByTag("airflowListFragment");
        if (fragment == null) {
            fragment = new AirflowListFragment();
        }

        if (fragment.isVisible()) {
            return;
        }

        // The airflow list only needs the diagram id; stale keys from an earlier opening are
        // cleared first.
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            fragment.getArguments().clear();
            fragment.getArguments().putSerializable(EXTRA_DIAGRAM, mDiagram.get_id());
        } else {
            bundle = new Bundle();
            bundle.putSerializable(EXTRA_DIAGRAM, mDiagram.get_id());
            fragment.setArguments(bundle);
        }
        clearBackStack();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.tabletFrame, fragment, "airflowListFragment");
        if (!fragment.isAdded()) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // A click on an airflow in the list opens that airflow's transitions table.
        fragment.setOnAirflowListItemClickedEventListener(this::openAirTransitionsList);
    }

    private void closeAirflowListFragment() {
        getFragmentManager().beginTransaction().remove(getFragmentManager()
                .findFragmentByTag("airflowListFragment")).commit();
        getFragmentManager().popBackStack();
    }

    /**
     * Opens the air transition table fragment
     */
    protected void openAirTransitionsList(AirFlowVO airflow) {
        AirTransitionsListFragment fragment = (AirTransitionsListFragment) getFragmentManager()
                .findFragmentByTag("airTransitionsListFragment");
        if (fragment == null) {
            fragment = new AirTransitionsListFragment();
        }

        if (fragment.isVisible()) {
            return;
        }

        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            fragment.getArguments().clear();
            // The whole AirFlowVO is passed as a Serializable argument, not just its id.
            fragment.getArguments().putSerializable(EXTRA_AIRFLOW, airflow);
        } else {
            bundle = new Bundle();
            bundle.putSerializable(EXTRA_AIRFLOW, airflow);
            fragment.setArguments(bundle);
        }
        if (!fragment.isVisible()) {
            getFragmentManager().beginTransaction().replace(R.id.tabletFrame, fragment,
                    "airTransitionsListFragment").addToBackStack(null).commit();
        }

        fragment.setOnAirTransitionsClearClickedEventListener(() -> DiagramFragment.this
                .closeAirTransitionsListFragment());
    }

    private void closeAirTransitionsListFragment() {
        // Same remove-then-pop sequence as the other close methods.
        getFragmentManager().beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("airTransitionsListFragment")).commit();
        getFragmentManager().popBackStack();
    }

    protected void openAirTransitionFragment(AirFlowVO airflow,
                                             AirTransitionsVO airTransition,
                                             AirTransitionsVO mixedAirTransition,
                                             AirTransitionsVO parentAirTransition) {
        // The editor is added rather than replaced, so it lies over whatever panel is already in
        // the tabletFrame container.
        AirTransitionFragment fragment = (AirTransitionFragment) getFragmentManager().findFragmentByTag
                ("airTransitionFragment");
        if (fragment == null) {
            fragment = new AirTransitionFragment();
        }

        if (fragment.isVisible()) {
            return;
        }

        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            fragment.getArguments().clear();
            fragment.getArguments().putSerializable(EXTRA_DIAGRAM, mDiagram.get_id());
            fragment.getArguments().putSerializable(EXTRA_AIRFLOW, airflow.get_id());
            fragment.getArguments().putSerializable(EXTRA_AIR_TRANSITION, airTransition.get_id());
            // The parent id is written together with the mixed one, so parentAirTransition must be
            // non-null whenever mixedAirTransition is; addAirTransitionMixedInAirflow passes both
            // or neither.
            if (mixedAirTransition != null) {
                fragment.getArguments().putSerializable(EXTRA_AIR_TRANSITION_MIXING,
                        mixedAirTransition.get_id());
                fragment.getArguments().putSerializable(EXTRA_PARENT_AIR_TRANSITION,
                        parentAirTransition.get_id());
            }
        } else {
            bundle = new Bundle();
            bundle.putSerializable(EXTRA_DIAGRAM, mDiagram.get_id());
            bundle.putSerializable(EXTRA_AIRFLOW, airflow.get_id());
            bundle.putSerializable(EXTRA_AIR_TRANSITION, airTransition.get_id());
            if (mixedAirTransition != null) {
                bundle.putSerializable(EXTRA_AIR_TRANSITION_MIXING, mixedAirTransition.get_id());
                bundle.putSerializable(EXTRA_PARENT_AIR_TRANSITION, parentAirTransition.get_id());
            }
            fragment.setArguments(bundle);
        }

        if (!fragment.isVisible()) {
            getFragmentManager().beginTransaction().add(R.id.tabletFrame, fragment,
                    "airTransitionFragment").addToBackStack(null).commit();
        }

        fragment.setOnAirTransitionSaveClickedEventListener(() ->
                DiagramFragment.this.closeAirTransitionFragment());
    }

    /**
     * After closing, the diagram is reloaded so the edited transition shows up, and the soft
     * keyboard used in the editor is hidden.
     */
    private void closeAirTransitionFragment() {
        getFragmentManager().beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("airTransitionFragment")).commit();
        getFragmentManager().popBackStack();
        updateDiagram();
        Helper.hideSoftInput(getActivity(), getView());
    }

    protected void openGraphConfigurationFragment() {
        GraphConfigurationFragment fragment = (GraphConfigurationFragment) getFragmentManager()
                .findFragmentByTag("graphConfigurationFragment");
        if (fragment == null) {
            fragment = new GraphConfigurationFragment();
        }

        if (fragment.isVisible()) {
            return;
        }

        // The panel is given the id of the diagram's current graph configuration.
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            fragment.getArguments().clear();
            fragment.getArguments().putSerializable(EXTRA_GRAPH_CONFIGURATION,
                    mDiagram.getGraphConfiguration().get_id());
        } else {
            bundle = new Bundle();
            bundle.putSerializable(EXTRA_GRAPH_CONFIGURATION,
                    mDiagram.getGraphConfiguration().get_id());
            fragment.setArguments(bundle);
        }
        clearBackStack();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.tabletFrame, fragment, "graphConfigurationFragment");
        if (!fragment.isAdded()) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        fragment.setOnGraphConfigurationSaveClickedEventListener(() -> DiagramFragment.this.closeGraphConfigurationFragment());
    }

    /**
     * The configuration held by the panel replaces the one in mDiagram in memory only; nothing is
     * written to the database here.
     */
    private void closeGraphConfigurationFragment() {
        GraphConfigurationFragment graphConfigurationFragment = (GraphConfigurationFragment) getFragmentManager()
                .findFragmentByTag("graphConfigurationFragment");
        GraphConfigurationVO graphConfiguration = graphConfigurationFragment.getGraphConfiguration();
        mDiagram.setGraphConfiguration(graphConfiguration);
        getFragmentManager().beginTransaction().remove(graphConfigurationFragment).commit();
        getFragmentManager().popBackStack();
        Helper.hideSoftInput(getActivity(), getView());
    }

    protected void openWellnessAreaFragment() {
        WellnessAreaFragment fragment = (WellnessAreaFragment) getFragmentManager()
                .findFragmentByTag("wellnessAreaFragment");
        if (fragment == null) {
            fragment = new WellnessAreaFragment();
        }

        if (fragment.isVisible()) {
            return;
        }

        // The panel is given the id of the diagram's wellness area, which must exist.
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            fragment.getArguments().clear();
            fragment.getArguments().putSerializable(EXTRA_WELLNESS_AREA,
                    mDiagram.getWellnessArea().get_id());
        } else {
            bundle = new Bundle();
            bundle.putSerializable(EXTRA_WELLNESS_AREA,
                    mDiagram.getWellnessArea().get_id());
            fragment.setArguments(bundle);
        }
        clearBackStack();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.tabletFrame, fragment, "wellnessAreaFragment");
        if (!fragment.isAdded()) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        fragment.setOnWellnessAreaSaveClickedEventListener(this::closeWellnessAreaFragment);
    }

    /**
     * As with the graph configuration, the panel's wellness area replaces the one in mDiagram in
     * memory only.
     */
    protected void closeWellnessAreaFragment() {
        WellnessAreaFragment wellnessAreaFragment = (WellnessAreaFragment) getFragmentManager()
                .findFragmentByTag("wellnessAreaFragment");
        mDiagram.setWellnessArea(wellnessAreaFragment.getWellnessAreaVO());
        getFragmentManager().beginTransaction().remove(wellnessAreaFragment).commit();
        getFragmentManager().popBackStack();
        Helper.hideSoftInput(getActivity(), getView());
    }

    protected void openWeatherMapFragment() {
        WeatherMapFragment fragment = (WeatherMapFragment) getFragmentManager().findFragmentByTag
                ("weatherMapFragment");
        if (fragment == null) {
            fragment = new WeatherMapFragment();
        }

        if (fragment.isVisible()) {
            return;
        }

        // The fragment is removed in its own transaction before being added again, and add is used
        // instead of replace, so the map lies over the current panel.
        Bundle bundle = fragment.getArguments();
        getFragmentManager().beginTransaction().remove(fragment).commit();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (bundle != null) {
            fragment.getArguments().clear();
            fragment.getArguments().putSerializable(EXTRA_DIAGRAM, mDiagram.get_id());
        } else {
            bundle = new Bundle();
            bundle.putSerializable(EXTRA_DIAGRAM, mDiagram.get_id());
            fragment.setArguments(bundle);
        }
        clearBackStack();
        transaction.add(R.id.tabletFrame, fragment, "weatherMapFragment");
        // As in the other open methods, only a fragment that is not yet added gets a back-stack
        // entry.
        if (!fragment.isAdded())
            transaction.addToBackStack(null);
        transaction.commit();
        // Mirrors the marker callback bound in updateListeners.
        fragment.setOnGoogleMapsMarkerClickedEventListener(markerId -> {
            closeWeatherMapFragment();
            updateDiagram();
        });
    }

    /**
     * Removes the map, pops its entry and clears the guard so the weather menu item works again.
     */
    public void closeWeatherMapFragment() {
        getFragmentManager()
                .beginTransaction()
                .remove(getFragmentManager().findFragmentByTag("weatherMapFragment"))
                .commit();
        getFragmentManager().popBackStack();
        isWeatherMapAlreadyOpen = false;
    }

    // ============ CREATE PDF STUFF

    protected void startPdfExport() {

        // Export needs write access to external storage. Without it, permission is requested with
        // code 0, and onRequestPermissionsResult starts the export again once it is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(
                    getString(R.string.overlay_creating), false);
            // The progress dialog is shown by tag, so openPdf or the error path can dismiss it by
            // the same tag.
            progressDialog.show(getFragmentManager(), "pdf_loading");

            // The PDF is built off the main thread; only the results are posted back through
            // mHandler, because views and fragments may only be touched on the main thread.
            new Thread(() -> {
                PdfHelper pdfh = new PdfHelper(getActivity().getApplicationContext(), mDiagram);
                try {
                    File pdfFile = pdfh.createPdfDocument();
                    mHandler.post(() -> openPdf(pdfFile));
                } catch (Exception e) {
                    Timber.e(e, "Error creating pdf");
                    mHandler.post(() -> {
                        // Show some error msg
                        Toast.makeText(getActivity(), R.string.error_title, Toast.LENGTH_SHORT).show();
                        // On failure the user sees a short error toast, and the progress dialog is
                        // dismissed.
                        ProgressDialogFragment.safeDismiss(getFragmentManager(), "pdf_loading");
                    });
                }
            }).start();
        } else {
            // Request permission
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 with a single granted permission restarts the export; a denial ends
        // silently.
        if (requestCode == 0 && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Proceed with the export of the pdf
            startPdfExport();

        }
    }

    private void openPdf(File pdfFile) {
        if (pdfFile.exists()) {
            // FileProvider turns the file into a content URI; the authority built from the package
            // name must match the provider declared in the manifest.
            Uri path = FileProvider.getUriForFile(getContext(),
                    getContext().getPackageName() + ".fileprovider", pdfFile);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Grants the receiving PDF viewer read access to the content URI.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PackageManager pm = getActivity().getPackageManager();
            // Checks whether any activity can handle the intent before starting it; without one, a
            // dialog explains that no PDF app was found.
            List<ResolveInfo> apps = pm.queryIntentActivities(pdfIntent, PackageManager
                    .MATCH_DEFAULT_ONLY);
            ProgressDialogFragment.safeDismiss(getFragmentManager(), "pdf_loading");
            if (apps.size() > 0) {
                startActivity(pdfIntent);
            } else {
                // Display notification that no app for pdf exists
                new PdfAppDialogFragment().show(getFragmentManager(), "pdfAppDialog");
            }
        }
    }

    private void clearBackStack() {
        // The count is read once, and each popBackStack call queues one pop. With 2 entries, two
        // pops are queued and the stack ends empty once they run.
        int backStackEntryCount = getFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < backStackEntryCount; i++) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * When the airtransaction activity is called, the user changes stuff in this.
     * The data when its getting saved to the database should be updated and
     * therefore applied to current view
     */
    public void onBackPressed() {
        // Reloads the diagram from the database synchronously and redraws, so changes another
        // screen has saved become visible.
        try {
            mDiagram = mDiagramDao.queryForId(mDiagram.get_id());
            updateUI();
        } catch (SQLException e) {
            Timber.e(e, "Error loading diagram");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every RESULT_OK branch reloads the diagram whose id is in the arguments, stamps a
            // new modification time and saves it.
            if (requestCode == RESULT_AIRFLOW) {
                if (resultCode == Activity.RESULT_OK) {
                    // This branch does not call setDiagram; the view is refreshed by the
                    // updateDiagram call in onResume, which runs after this result is delivered.
                    mDiagram = mDiagramDao.queryForId(getArguments().getInt(DiagramFragment.EXTRA_DIAGRAM));
                    mDiagram.setLastModification(System.currentTimeMillis());
                    mDiagramDao.update(mDiagram);
                }

            } else if (requestCode == RESULT_GRAPH_CONFIGURATION) {
                if (resultCode == Activity.RESULT_OK) {
                    diagramID = getArguments().getInt(DiagramFragment.EXTRA_DIAGRAM);
                    mDiagram = mDiagramDao.queryForId(diagramID);
                    mDiagram.setLastModification(System.currentTimeMillis());
                    mDiagramDao.update(mDiagram);
                    setDiagram(mDiagram);
                }

            } else if (requestCode == RESULT_WELLNESS_AREA) {
                if (resultCode == Activity.RESULT_OK) {
                    diagramID = getArguments().getInt(DiagramFragment.EXTRA_DIAGRAM);
                    mDiagram = mDiagramDao.queryForId(diagramID);
                    mDiagram.setLastModification(System.currentTimeMillis());
                    mDiagramDao.update(mDiagram);
                    setDiagram(mDiagram);
                }

            } else if (requestCode == RESULT_TRANSITIONS) {
                if (resultCode == Activity.RESULT_OK) {
                    diagramID = getArguments().getInt(DiagramFragment.EXTRA_DIAGRAM);
                    mDiagram = mDiagramDao.queryForId(diagramID);
                    // The type chosen in TransitionsActivity comes back as a Serializable extra,
                    // and the next touch uses it.
                    mCurrentTransitionType = (AirTransitionsVO.AirTransitionType) data.getSerializableExtra
                            (EXTRA_TRANSITION_TYPE);
                    mDiagram.setLastModification(System.currentTimeMillis());
                    mDiagramDao.update(mDiagram);
                    setDiagram(mDiagram);
                }

            } else if (requestCode == RESULT_WEATHER_DATA) {
                if (resultCode == Activity.RESULT_OK) {
                    diagramID = getArguments().getInt(DiagramFragment.EXTRA_DIAGRAM);
                    mDiagram = mDiagramDao.queryForId(diagramID);
                    mDiagram.setLastModification(System.currentTimeMillis());
                    mDiagramDao.update(mDiagram);
                    setDiagram(mDiagram);
                    // Besides the synchronous reload, an asynchronous reload through updateDiagram
                    // is started, which also clears the weather map guard.
                    updateDiagram();
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing diagram or missing result data, is only logged.
            Timber.e(e, "Error handling activity result");
        }
    }

    private void setReceiver() {
        if (mDiagramReceiver == null)
            mDiagramReceiver = new DiagramReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The filter covers the three action names that DiagramReceiver handles.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_REQUIRED");
        intentFilter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_NETWORK_REQUIRED");
        intentFilter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHER_DATA");
        // The receiver is registered with the host activity each time the fragment starts; onStop
        // unregisters it.
        getActivity().registerReceiver(mDiagramReceiver, intentFilter);
    }

    /**
     * Get the value when the user made an action on the diagram, in case the user didn't choose
     * a specific option from the menu, he gets the choice of the type of action to make.
     */
    @Override
    public void onTouchUpAction(UserClickParams params) {

        // Touches are ignored until a diagram has been loaded.
        if (mDiagram == null)
            return;

        // An empty diagram asks for a starting air state. A null airflow list skips this branch
        // and goes on to the selected-airflow check.
        if (mDiagram.getAirFlows() != null && mDiagram.getAirFlows().size() == 0) {
            SetAirflowStateDialogFragment.newInstance(params).show(
                    getFragmentManager(), "add-airflow-state");
        } else if (mCurrentTransitionType == null) {
            AirFlowVO currentlySelectedAirflow = new AirFlowVO();

            try {
                // The selected airflow is read from the database, as in the add methods.
                currentlySelectedAirflow = mAirflowDao.queryBuilder()
                        .where().eq("diagram_id", mDiagram.get_id())
                        .and().eq("selected", 1).queryForFirst();
            } catch (SQLException e) {
                Timber.e(e, "Error performing DiagramFragment addAirTransitionMixedInAirflow get active airflow");
            }

            if (currentlySelectedAirflow == null) {
                SetAirflowStateDialogFragment.newInstance(params).show(
                        getFragmentManager(), "add-airflow-state");
                return;
            }
            List<AirTransitionsVO> existingTransitions = new ArrayList<>(currentlySelectedAirflow.getAirTransitions());

            // A selected airflow without points asks for a starting state; one with points offers
            // the add-transition choices.
            if (existingTransitions.size() == 0) {
                SetAirflowStateDialogFragment.newInstance(params).show(
                        getFragmentManager(), "add-airflow-state");
            } else {
                AddAirTransitionDialogFragment.newInstance(params).show(
                        getFragmentManager(), "add-transition");
            }
        } else {
            // With a transition type already chosen, the set-state dialog is shown with the click
            // parameters.
            SetAirflowStateDialogFragment.newInstance(params).show(
                    getFragmentManager(), "add-airflow-state");
        }
    }

    /**
     * Triggered when the fragment back stack changes, e.g. when an action is completed
     */
    @Override
    public void onBackStackChanged() {
        // Every push or pop of a panel reloads the diagram and refreshes the menu icons, which is
        // how saves made in panels become visible.
        updateDiagram();
        getActivity().invalidateOptionsMenu();
    }

    // Register the broadcast receiver
    @Override
    public void onStart() {
        super.onStart();
        // Registers the receiver each time the fragment becomes visible.
        setReceiver();
    }

    // Unregister the broadcast receiver
    @Override
    public void onStop() {
        super.onStop();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; such errors are only logged.
        if (mDiagramReceiver != null) {
            // Unregister broadcast receiver
            try {
                getActivity().unregisterReceiver(mDiagramReceiver);
            } catch (Exception e) {
                Timber.e(e, "DiagramFragment Error: unregister Receiver failed");
            }
        }
    }

    private void updateDiagram() {
        // Takes the diagram objects emitted by DatabaseHelper, keeps the one whose id equals
        // diagramID and handles it on the main thread. When no diagram matches, nothing changes;
        // errors are logged. The subscription is not stored.
        DatabaseHelper
                .getDatabaseObjects(DiagramVO.class)
                .filter(vo -> vo.get_id() == diagramID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    setDiagram(vo);
                    // A finished load also clears the weather map guard.
                    isWeatherMapAlreadyOpen = false;
                }, e -> {
                    Timber.e(e, "Error loading diagram");
                });
    }

    /**
     * An inner class, so it uses the fragment's mDiagram, DAOs and host activity directly.
     */
    public class DiagramReceiver extends BroadcastReceiver {

        // Keep care: This method is directly called on Main Thread!
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("DiagramFragment: GET INTENT: %s", intent.getAction());

            // A weather answer reloads the diagram synchronously only when the boolean extra
            // "data" is true; a missing extra counts as false.
            if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHER_DATA")) {
                boolean dataSuccess = intent.getBooleanExtra("data", false);
                if (dataSuccess) {
                    try {
                        DiagramVO diagram = mDiagramDao.queryForId(mDiagram.get_id());
                        setDiagram(diagram);
                    } catch (SQLException e) {
                        Timber.e("DiagramReceiver Error performing onReceive queryForId ");
                    }
                }
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_REQUIRED")) {
                // The login and network answers only show a long toast with the matching error
                // text.
                Toast.makeText(getActivity(), getString(R.string.error_notRegistered), Toast.LENGTH_LONG).show();
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_NETWORK_REQUIRED")) {
                Toast.makeText(getActivity(), getString(R.string.error_communication_notreachable), Toast.LENGTH_LONG).show();
            } else {
                // Any other action is logged as unexpected and otherwise ignored.
                Timber.e("DiagramReceiver Error: Wrong Intent >> %s", intent.getAction());
            }
        }
    }
}
