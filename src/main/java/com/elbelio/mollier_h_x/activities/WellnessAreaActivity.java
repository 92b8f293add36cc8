/*
 * Hosts the wellness area fragment and, when its save event fires, finishes with RESULT_OK and the
 * id of the diagram the edited area belongs to. The fragment is reused by tag after recreation,
 * and it receives the launch extras as arguments.
 */
package com.elbelio.mollier_h_x.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.events.OnWellnessAreaSaveClickedEvent;
import com.elbelio.mollier_h_x.fragments.WellnessAreaFragment;

public class WellnessAreaActivity extends TrackingActivity {

    WellnessAreaFragment wellnessAreaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        wellnessAreaFragment = (WellnessAreaFragment) getSupportFragmentManager().findFragmentByTag("wellnessArea");
        if (wellnessAreaFragment == null) {
            wellnessAreaFragment = new WellnessAreaFragment();
            wellnessAreaFragment.setArguments(this.getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, wellnessAreaFragment, "wellnessArea").commit();
        }
        wellnessAreaFragment.setOnWellnessAreaSaveClickedEventListener(new OnWellnessAreaSaveClickedEvent() {
            @Override
            public void onWellnessAreaSaveClicked() {
                saveAndCloseWellnessArea();
            }
        });
    }

    /**
     * Reads the id through the fragment's wellness area object and its diagram, so both must be
     * set by the time save is clicked. The caller gets the id under the "diagram" extra.
     */
    private void saveAndCloseWellnessArea() {
        Intent data = new Intent();
        data.putExtra("diagram", wellnessAreaFragment.getWellnessAreaVO().getDiagram().get_id());
        setResult(RESULT_OK,data);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home clears the task and restarts at MainActivity instead of returning a result.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
