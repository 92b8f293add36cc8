/*
 * Shows a titled list of actions for a point the user clicked on the diagram and forwards the
 * choice to the fragment tagged "diagram". Item 1 asks that fragment to add an airflow, item 2
 * asks it to mix, and item 0 or any other index cancels. The click parameters travel in the
 * arguments bundle, so they are still available when the fragment is re-created.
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

public class AddAirTransitionDialogFragment extends DialogFragment {

    public static AddAirTransitionDialogFragment newInstance(UserClickParams givenParams) {
        AddAirTransitionDialogFragment dialogFragment = new AddAirTransitionDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in the click handler for items 1 and 2.
        args.putSerializable("user.click.params", givenParams);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.airflow_button_point);
        builder.setItems(R.array.list_add_air_transition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The lookup happens at click time. If no fragment with that tag exists, items 1
                // and 2 do nothing and the list dialog simply closes.
                DiagramFragment diagramFragment = (DiagramFragment) getFragmentManager().findFragmentByTag("diagram");

                switch (which) {
                    case 0:
                        dialog.cancel();
                        break;
                    case 1:
                        if (diagramFragment != null) {

                            diagramFragment.onUpActionAddAirflow((UserClickParams) getArguments().getSerializable("user.click.params"));
                        }
                        break;
                    case 2:
                        if (diagramFragment != null) {

                            diagramFragment.onUpActionMix((UserClickParams) getArguments().getSerializable("user.click.params"));
                        }
                        break;
                    default:
                        dialog.cancel();
                        break;
                }
            }
        });

        return builder.create();
    }
}
