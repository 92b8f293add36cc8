/*
 * Shows a titled list of airflow-state actions for a clicked diagram point. Only index 1 does
 * anything: it passes the click parameters from the arguments to onUpActionSetAirflowState of the
 * fragment tagged "diagram". Every other index just lets the list dialog close.
 */
package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.DiagramFragment;
import com.elbelio.mollier_h_x.model.UserClickParams;

public class SetAirflowStateDialogFragment extends DialogFragment {

    public static SetAirflowStateDialogFragment newInstance(UserClickParams givenParams) {
        SetAirflowStateDialogFragment dialogFragment = new SetAirflowStateDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("user.click.params", givenParams);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Resolves the title text here with getString, which gives the same result as passing the
        // resource id the way the add-transition dialog does.
        builder.setTitle(getString(R.string.airflow_button_point));
        builder.setItems(R.array.list_add_airflow_state, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Looked up at click time; if no fragment has that tag, choosing index 1 has no
                // effect.
                DiagramFragment diagramFragment = (DiagramFragment) getFragmentManager().findFragmentByTag("diagram");

                // Index 0 and any other index fall to the default branch, which takes no action.
                switch (which) {
                    case 1:
                        if (diagramFragment != null) {
                            diagramFragment.onUpActionSetAirflowState((UserClickParams) getArguments().getSerializable("user.click.params"));
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        return builder.create();
    }
}
