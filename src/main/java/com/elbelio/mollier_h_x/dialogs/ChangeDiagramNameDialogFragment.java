/*
 * Renames a diagram. The diagram is restored from the arguments in onCreate and shown in an edit
 * field. On OK the name and last-modification time are set and saved through the DAO, every
 * diagram list found in two containers is refreshed, and the open diagram fragment gets the
 * renamed object.
 */
package com.elbelio.mollier_h_x.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.DiagramFragment;
import com.elbelio.mollier_h_x.fragments.DiagramListFragment;
import com.elbelio.mollier_h_x.model.DiagramVO;

import java.sql.SQLException;

import timber.log.Timber;

public class ChangeDiagramNameDialogFragment extends DialogFragment {

    private DiagramVO mDiagram;

    public static ChangeDiagramNameDialogFragment newInstance(DiagramVO diagram) {
        ChangeDiagramNameDialogFragment changeDiagramNameDialogFragment = new ChangeDiagramNameDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DIAGRAM, diagram);
        changeDiagramNameDialogFragment.setArguments(args);
        return changeDiagramNameDialogFragment;
    }

    private static final String EXTRA_DIAGRAM = "diagram";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before onCreateDialog pre-fills the field.
        mDiagram = (DiagramVO) getArguments().getSerializable(EXTRA_DIAGRAM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_change_name, null);

        final EditText nameField = (EditText) view.findViewById(R.id.dialog_name);
        // A missing field or diagram leaves the field blank instead of failing while the dialog is
        // built.
        if (nameField != null && mDiagram != null) {
            nameField.setText(mDiagram.getName());
        }
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = nameField.getText().toString();
                        try {
                            // Unlike the transition dialog, an empty entry is saved as an empty
                            // string, not null.
                            mDiagram.setName(text);
                            // The timestamp is set before the DAO update, so the saved row carries
                            // both changes in one write.
                            mDiagram.setLastModification(System.currentTimeMillis());
                            Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).update(mDiagram);

                            //Notify all diagram lists about their data change
                            DiagramListFragment diagramListFragment = (DiagramListFragment) getFragmentManager().findFragmentById(R.id.diagramListFragment);
                            // Skipped when that container holds no fragment.
                            if (diagramListFragment != null) {
                                diagramListFragment.updateDiagramList();
                            }
                            // The list can also sit in the activity frame, so that container is
                            // checked as well, and each result is refreshed on its own.
                            diagramListFragment = (DiagramListFragment) getFragmentManager().findFragmentById(R.id.activityFrame);
                            if (diagramListFragment != null) {
                                diagramListFragment.updateDiagramList();
                            }

                            //Update title within current diagram
                            DiagramFragment diagramFragment = (DiagramFragment) getFragmentManager().findFragmentByTag("diagram");
                            // Passes the renamed diagram to the fragment tagged "diagram", if one
                            // is attached.
                            if (diagramFragment != null) {
                                diagramFragment.setDiagram(mDiagram);
                            }

                        } catch (SQLException e) {
                            // On failure the in-memory name and time are already changed, but no
                            // list or diagram view is refreshed.
                            Timber.e(e, "Error performing DiagramListFragment updateSelectedDiagram");
                        }
                    }
                })
                .setNegativeButton(R.string.button_title_cancel, null)
                .create();
    }
}
