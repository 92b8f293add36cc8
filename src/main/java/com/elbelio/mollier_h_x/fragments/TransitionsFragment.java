/*
 * Lets the user pick one of seven air state changes for the diagram whose id arrives in the
 * "diagram" argument. onCreateView binds each button to a private method that forwards one fixed
 * AirTransitionType to finishTransitions, and works out the selectable flag from the database.
 * onViewCreated then applies that flag to all seven buttons, which relies on onCreateView having
 * run first. A click reaches the caller only through the listener; with no listener set, clicks do
 * nothing.
 */
package com.elbelio.mollier_h_x.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.events.OnTransitionsFinishEvent;
import com.elbelio.mollier_h_x.helper.Helper;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * Fragment to select a state change (transition)
 * for our diagram.
 * <p>
 * The buttons stay disabled unless the selected air flow
 * of the diagram already has transitions.
 * The choice for the state change is passed to the
 * OnTransitionsFinishEvent listener set via setOnTransitionsFinishListener.
 */

public class TransitionsFragment extends Fragment {

    private Button mHeatingBtn;
    private Button mHumidifyAdiabaticBtn;
    private Button mHumidifyIsothermBtn;
    private Button mCoolingBtn;
    private Button mCoolDryingBtn;
    private Button mRotorDryingBtn;
    private Button mRotorHeatingBtn;

    /**
     * Recomputed on each onCreateView and left false when there are no arguments, no diagram, no
     * selected air flow, no transitions or an SQLException.
     */
    private boolean selectable;
    private DiagramVO mDiagram;
    /**
     * Package-private; null means button clicks are silently dropped.
     */
    OnTransitionsFinishEvent onTransitionsFinishListener;

    public TransitionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transitions, container, false);

        mHeatingBtn = view.findViewById(R.id.transitionsHeating);
        mHeatingBtn.setOnClickListener(v -> heating());
        mHumidifyAdiabaticBtn = view.findViewById(R.id.transitionsHumidifyAdiabatic);
        mHumidifyAdiabaticBtn.setOnClickListener(v -> humidifyAdiabatic());
        mHumidifyIsothermBtn = view.findViewById(R.id.transitionsHumidifyIsotherm);
        mHumidifyIsothermBtn.setOnClickListener(v -> humidifyIsotherm());
        mCoolingBtn = view.findViewById(R.id.transitionsCooling);
        mCoolingBtn.setOnClickListener(v -> cooling());
        mCoolDryingBtn = view.findViewById(R.id.transitionsCoolDrying);
        mCoolDryingBtn.setOnClickListener(v -> coolDrying());
        mRotorDryingBtn = view.findViewById(R.id.transitionsRotorDrying);
        mRotorDryingBtn.setOnClickListener(v -> rotorDrying());
        mRotorHeatingBtn = view.findViewById(R.id.transitionsRotorHeating);
        mRotorHeatingBtn.setOnClickListener(v -> rotorHeating());

        // Reset here so a recreated view never keeps the result of an earlier diagram.
        selectable = false;
        if (getArguments() != null) {
            try {
                // A missing "diagram" key reads as 0, and the lookup still runs with that id.
                int diagramId = getArguments().getInt("diagram");
                mDiagram = Mollier_h_x.getDatabaseHelper().<Dao<DiagramVO, Integer>, DiagramVO>getDao(DiagramVO.class).queryForId(diagramId);

                // The air flow query is only run when the diagram exists and has air flows at all.
                if (mDiagram != null && mDiagram.getAirFlows().size() > 0) {
                    // Picks the first air flow of this diagram whose selected column equals 1; if
                    // several are marked, no ordering here decides which one is returned.
                    AirFlowVO airFlow = Mollier_h_x.getDatabaseHelper()
                            .getDao(AirFlowVO.class)
                            .queryBuilder()
                            .where().eq("diagram_id", mDiagram.get_id())
                            .and().eq("selected", 1)
                            .queryForFirst();

                    // Only the selected flow's own transitions count, so other flows with
                    // transitions do not enable the buttons.
                    if (airFlow != null && airFlow.getAirTransitions().size() > 0) {
                        selectable = true;
                    }
                }
            } catch (SQLException e) {
                // After logging, the view is still returned, with every button disabled.
                Timber.e(e, "Error performing TransitionsFragment queryForId");
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * On clicking the white background a selection is not needed and we can simply close
         * the fragment again.
         */
        if (view.findViewById(R.id.fragment_wrapper) != null) {
            // Popping the back stack closes this fragment without notifying the listener.
            view.findViewById(R.id.fragment_wrapper).setOnClickListener(v -> getFragmentManager().popBackStack());
        }

        /**
         * The transitions can only be used if the selected air flow
         * already has at least one transition.
         */
        Helper.enableViewAndChildren(mHeatingBtn, selectable); // Erwärmung
        Helper.enableViewAndChildren(mHumidifyAdiabaticBtn, selectable); // adiabatische Befeuchtung
        Helper.enableViewAndChildren(mHumidifyIsothermBtn, selectable); // isotherme Befeuchtung
        Helper.enableViewAndChildren(mCoolingBtn, selectable); // Abkühlung
        Helper.enableViewAndChildren(mCoolDryingBtn, selectable); // Kühltrocknung
        Helper.enableViewAndChildren(mRotorDryingBtn, selectable); // Rotortrocknung
        Helper.enableViewAndChildren(mRotorHeatingBtn, selectable); // Rotorerwärmung
    }

    /**
     * Each of these handlers maps its button to exactly one transition type, so adding a button
     * means adding a handler and a type here.
     */
    private void heating() {
        finishTransitions(AirTransitionsVO.AirTransitionType.AirTransitionHeatingType);
    }

    private void humidifyAdiabatic() {
        finishTransitions(AirTransitionsVO.AirTransitionType.AirTransitionAdiabaticHumidificationType);
    }

    private void humidifyIsotherm() {
        finishTransitions(AirTransitionsVO.AirTransitionType.AirTransitionIsothermicHumidificationType);
    }

    private void cooling() {
        finishTransitions(AirTransitionsVO.AirTransitionType.AirTransitionCoolingType);
    }

    private void coolDrying() {
        finishTransitions(AirTransitionsVO.AirTransitionType.AirTransitionCoolDryingType);
    }

    private void rotorDrying() {
        finishTransitions(AirTransitionsVO.AirTransitionType.AirTransitionRotorDryingType);
    }

    private void rotorHeating() {
        finishTransitions(AirTransitionsVO.AirTransitionType.AirTransitionRotorHeatingType);
    }

    /**
     * May hold a diagram loaded in onCreateView or one passed to setDiagram, whichever came last.
     */
    public DiagramVO getDiagram() {
        return mDiagram;
    }

    /**
     * Does not recompute selectable or the button states; a later onCreateView with arguments
     * overwrites this value.
     */
    public void setDiagram(DiagramVO diagram) {
        mDiagram = diagram;
    }

    /**
     * Passes the chosen type on unchanged and leaves closing the fragment to the listener.
     */
    private void finishTransitions(AirTransitionsVO.AirTransitionType transitionType) {
        if (onTransitionsFinishListener != null) {
            onTransitionsFinishListener.onTransitionsFinish(transitionType);
        }
    }

    /**
     * The listener is read at click time, so it can be set before or after the view exists.
     */
    public void setOnTransitionsFinishListener(OnTransitionsFinishEvent listener) {
        onTransitionsFinishListener = listener;
    }
}
