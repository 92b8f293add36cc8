/*
 * Lists air flows through an AirflowListFragment and opens an AirTransitionsListActivity for the
 * entry the user taps. Before opening, the tapped AirFlowVO has its transition powers updated
 * against the fragment's diagram. It is then sent as the "airFlow" extra with
 * REQUEST_CODE_TRANSITIONS. When that screen returns an intent, the fragment reloads its list.
 * Back returns RESULT_OK with the diagram id under "diagram".
 */
package com.elbelio.mollier_h_x.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.events.OnAirflowListItemClickedEvent;
import com.elbelio.mollier_h_x.fragments.AirflowListFragment;
import com.elbelio.mollier_h_x.model.AirFlowVO;

public class AirflowListActivity extends TrackingActivity {

    /**
     * onActivityResult compares against this code to recognise results from the transitions
     * screen.
     */
    public static final int REQUEST_CODE_TRANSITIONS = 2;
    AirflowListFragment airflowListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        airflowListFragment = (AirflowListFragment) getSupportFragmentManager().findFragmentByTag("airflowListFragment");

        if(airflowListFragment == null) {
            airflowListFragment = new AirflowListFragment();
            airflowListFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, airflowListFragment, "airflowListFragment").commit();
        }

        airflowListFragment.setOnAirflowListItemClickedEventListener(new OnAirflowListItemClickedEvent() {
            @Override
            public void onAirflowListItemClicked(AirFlowVO airFlowVO) {
                // The update happens before the object goes into the intent, so the transitions
                // screen receives powers computed for this diagram.
                airFlowVO.updateTransitionPowers(airflowListFragment.getDiagram());

                openAirflow(airFlowVO);
            }
        });
    }

    private void openAirflow(AirFlowVO airFlowVO) {
        Intent airflowIntent = new Intent(AirflowListActivity.this, AirTransitionsListActivity.class);
        airflowIntent.putExtra("airFlow", airFlowVO);
        startActivityForResult(airflowIntent, REQUEST_CODE_TRANSITIONS);
    }

    private void saveAirflowChanges() {
        Intent updateIntent = new Intent();
        // Only the diagram's id is returned, not the object, so the caller must load the diagram
        // again to see the changes.
        updateIntent.putExtra("diagram", airflowListFragment.getDiagram().get_id());

        setResult(Activity.RESULT_OK, updateIntent);

        finish();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Any non-null intent that comes back under this request
        // code triggers the reload.
        if(requestCode == REQUEST_CODE_TRANSITIONS && data != null) {
            airflowListFragment.updateAirflowList();
        }
    }

    @Override
    public void onBackPressed() {
        saveAirflowChanges();
    }
}
