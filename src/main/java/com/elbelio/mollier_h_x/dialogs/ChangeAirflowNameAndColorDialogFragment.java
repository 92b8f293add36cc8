/*
 * Edits an airflow's name and colour. The airflow is restored from the arguments in onCreate, the
 * edit field and colour picker are pre-filled, and four preset buttons let the user pick a colour
 * quickly. On OK the airflow is saved, its diagram gets a new last-modification time and is saved
 * as well, then the airflow list is refreshed and the transitions list receives the edited
 * airflow.
 */
package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.AirTransitionsListFragment;
import com.elbelio.mollier_h_x.fragments.AirflowListFragment;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.DiagramVO;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * Dialog for changing an airflow's name and/or color
 */
public class ChangeAirflowNameAndColorDialogFragment extends DialogFragment {

    private AirFlowVO mAirflow;

    public static ChangeAirflowNameAndColorDialogFragment newInstance(AirFlowVO airflow) {
        ChangeAirflowNameAndColorDialogFragment changeAirflowNameAndColorDialogFragment = new ChangeAirflowNameAndColorDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_AIRFLOW, airflow);
        changeAirflowNameAndColorDialogFragment.setArguments(args);
        return changeAirflowNameAndColorDialogFragment;
    }

    private static final String EXTRA_AIRFLOW = "airflow";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before onCreateDialog builds the views that use it.
        mAirflow = (AirFlowVO) getArguments().getSerializable(EXTRA_AIRFLOW);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_airflow_name_and_color, null);

        final EditText nameField = (EditText) rootView.findViewById(R.id.dialog_airflow_name);
        final ColorPicker colorPicker = (ColorPicker) rootView.findViewById(R.id.dialog_airflow_color_picker);

        if (nameField != null && mAirflow != null) {
            nameField.setText(mAirflow.getName());
        }
        if (colorPicker != null) {
            // Sets the current, old-centre and new-centre colours to the stored colour, so the
            // picker opens showing no change.
            colorPicker.setColor(mAirflow.getColor());
            colorPicker.setOldCenterColor(mAirflow.getColor());
            colorPicker.setNewCenterColor(mAirflow.getColor());
        }

        //Setup the default colors for the color picker
        rootView.findViewById(R.id.colorChooserDefault1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset sets both the new-centre and the selected colour, so getColor on OK
                // returns that preset.
                colorPicker.setNewCenterColor(0xFF00A0E6);
                colorPicker.setColor(0xFF00A0E6);
            }
        });
        rootView.findViewById(R.id.colorChooserDefault2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.setNewCenterColor(0xFFF0821E);
                colorPicker.setColor(0xFFF0821E);
            }
        });
        rootView.findViewById(R.id.colorChooserDefault3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.setNewCenterColor(0xFF32C832);
                colorPicker.setColor(0xFF32C832);
            }
        });
        rootView.findViewById(R.id.colorChooserDefault4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.setColor(0xFFE60A82);
                colorPicker.setNewCenterColor(0xFFE60A82);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = nameField.getText().toString();

                        int oldColor = mAirflow.getColor();
                        // A picker value of 0 counts as no choice and keeps the stored colour; any
                        // other value replaces it.
                        int newColor = (colorPicker.getColor() != 0) ? colorPicker.getColor() : oldColor;
                        try {
                            // The name is stored exactly as typed, including an empty string.
                            mAirflow.setName(text);
                            mAirflow.setColor(newColor);
                            Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).update(mAirflow);

                            // Also mark diagram as modified
                            DiagramVO diagram = mAirflow.getDiagram();
                            // Stamps the owning diagram with the current time and saves it
                            // separately, so diagram lists ordered or shown by modification time
                            // see the change.
                            diagram.setLastModification(System.currentTimeMillis());
                            Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).update(diagram);

                            // Refreshes only if a fragment with this tag is attached; the same
                            // applies to the transitions list below.
                            AirflowListFragment airFlowListFragment = (AirflowListFragment) getFragmentManager().findFragmentByTag("airflowListFragment");
                            if (airFlowListFragment != null) {
                                airFlowListFragment.updateAirflowList();
                            }

                            AirTransitionsListFragment airTransitionsListFragment = (AirTransitionsListFragment) getFragmentManager().findFragmentByTag("airTransitionsListFragment");
                            if (airTransitionsListFragment != null) {
                                // Hands the edited airflow to the transitions list so it works
                                // with the saved name and colour.
                                airTransitionsListFragment.setAirflow(mAirflow);
                            }

                        } catch (SQLException e) {
                            // If either update throws, the later steps are skipped and the
                            // in-memory airflow keeps its new values.
                            Timber.e(e, "Error performing AirTransitionsListFragment updateSelectedAirflow");
                        }
                    }
                })
                .setNegativeButton(R.string.button_title_cancel, null)
                .create();
    }
}
