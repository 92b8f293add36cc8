/*
 * Shows one diagram whose database id arrives as the "diagram" intent extra, with -1 used when the
 * extra is absent. The DiagramFragment is reused by tag or created from that id. The activity then
 * loads the DiagramVO through the shared database helper's DAO, sets the window title to its name
 * and passes the object to the fragment. If no row is found, the title and fragment are left as
 * they are, and a SQL error is only logged.
 */
package com.elbelio.mollier_h_x.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.fragments.DiagramFragment;
import com.elbelio.mollier_h_x.model.DiagramVO;

import java.sql.SQLException;

import timber.log.Timber;

public class DiagramActivity extends TrackingActivity {

    DiagramFragment mDiagramFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDiagramFragment = (DiagramFragment) getSupportFragmentManager().findFragmentByTag("diagram");

        if(mDiagramFragment == null) {
            mDiagramFragment = DiagramFragment.newInstance(getIntent().getIntExtra("diagram", -1));
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, mDiagramFragment, "diagram").commit();
        }

        try {
            // This load runs on every onCreate, so a restored fragment is also handed a freshly
            // queried diagram.
            final DiagramVO diagram = Mollier_h_x.getDatabaseHelper().<Dao<DiagramVO, Integer>, DiagramVO>getDao(DiagramVO.class).queryForId(getIntent().getIntExtra("diagram", -1));
            if (diagram != null) {
                setTitle(diagram.getName());

                mDiagramFragment.setDiagram(diagram);
            }
        } catch (final SQLException e) {
            Timber.e(e, "Error loading diagram from db");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
