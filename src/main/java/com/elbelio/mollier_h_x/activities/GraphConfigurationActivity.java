/*
 * Hosts a GraphConfigurationFragment. When the fragment reports a save, the activity returns the
 * id of the configured diagram to its caller with RESULT_OK. The fragment is found by tag or
 * created with the intent extras, and the save listener is attached again on each onCreate. The id
 * is read through getGraphConfiguration().getDiagram() only at close time, so it reflects the
 * fragment's state at that moment.
 */
package com.elbelio.mollier_h_x.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.events.OnGraphConfigurationSaveClickedEvent;
import com.elbelio.mollier_h_x.fragments.GraphConfigurationFragment;

public class GraphConfigurationActivity extends TrackingActivity {

    GraphConfigurationFragment mGraphConfigurationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mGraphConfigurationFragment = (GraphConfigurationFragment) getSupportFragmentManager().findFragmentByTag("graphConfigurationFragment");

        if(mGraphConfigurationFragment == null) {
            mGraphConfigurationFragment = new GraphConfigurationFragment();
            mGraphConfigurationFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activityFrame, mGraphConfigurationFragment, "graphConfigurationFragment").commit();
        }

        // The back key keeps its default handling here and does not run closeGraphConfiguration,
        // so only the save event produces this result.
        mGraphConfigurationFragment.setOnGraphConfigurationSaveClickedEventListener(new OnGraphConfigurationSaveClickedEvent() {
            @Override
            public void onGraphConfigurationSaveClicked() {
                closeGraphConfiguration();
            }
        });
    }

    private void closeGraphConfiguration() {
        Intent updateIntent = new Intent();
        // The id goes under the "diagram" extra, the same key AirflowListActivity uses for its
        // result, so a caller reads both results the same way.
        updateIntent.putExtra("diagram", mGraphConfigurationFragment.getGraphConfiguration().getDiagram().get_id());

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
}
