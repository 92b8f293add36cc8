/*
 * Lets the user rename an air transition. The transition is put into the arguments, restored in
 * onCreate and shown in an edit field. On OK it is written back through the DAO, and then the list
 * fragment tagged "airTransitionsListFragment" is refreshed. Cancel closes the dialog without
 * changes.
 */
package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.AirTransitionsListFragment;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;

import java.sql.SQLException;

import timber.log.Timber;

public class ChangeAirTransitionNameDialogFragment extends DialogFragment {

    private AirTransitionsVO airTransitionsVO;

    public static ChangeAirTransitionNameDialogFragment newInstance(AirTransitionsVO airTransition) {
        ChangeAirTransitionNameDialogFragment changeAirTransitionNameDialogFragment = new ChangeAirTransitionNameDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_AIR_TRANSITION, airTransition);
        changeAirTransitionNameDialogFragment.setArguments(args);
        return changeAirTransitionNameDialogFragment;
    }

    private static final String EXTRA_AIR_TRANSITION = "airTransition";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the transition is available when the field is
        // pre-filled.
        airTransitionsVO = (AirTransitionsVO) getArguments().getSerializable(EXTRA_AIR_TRANSITION);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_name, null);

        final EditText nameField = (EditText) view.findViewById(R.id.dialog_name);
        // Either null leaves the field empty instead of failing while the dialog is built.
        if (nameField != null && airTransitionsVO != null) {
            nameField.setText(airTransitionsVO.getName());
        }
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = nameField.getText().toString();
                        try {
                            // Empty input is stored as null rather than as an empty string, so ""
                            // and no name end up the same.
                            airTransitionsVO.setName(TextUtils.isEmpty(text) ? null : text);
                            // If the update throws, the in-memory name is already changed, the
                            // list is not refreshed and the error is only logged.
                            Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class).update(airTransitionsVO);

                            AirTransitionsListFragment listFragment = (AirTransitionsListFragment) getFragmentManager().findFragmentByTag("airTransitionsListFragment");
                            if (listFragment != null) {
                                listFragment.updateAirTransitionList();
                            }
                        } catch (SQLException e) {
                            Timber.e(e, "Error performing ChangeAirTransitionNameDialogFragment updateSelectedAirTransition");
                        }
                    }
                })
                .setNegativeButton(R.string.button_title_cancel, null)
                .create();
    }
}
