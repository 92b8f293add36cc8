/*
 * Shows the air transitions of one airflow as a vertical list and lets the user rename one, delete
 * the selected one or delete them all. The airflow arrives serialized under "airFlow" in the
 * arguments and is reloaded by id in onCreateView. That method then loads the airflow's
 * transitions asynchronously, sorts them by index and passes them to the adapter on the main
 * thread. Deletions go through the static DAOs, update the airflow and stamp the owning diagram's
 * last modification time.
 */
package com.elbelio.mollier_h_x.fragments;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.components.AirTransitionsListAdapter;
import com.elbelio.mollier_h_x.dialogs.ChangeAirTransitionNameDialogFragment;
import com.elbelio.mollier_h_x.dialogs.ChangeAirflowNameAndColorDialogFragment;
import com.elbelio.mollier_h_x.events.OnAirTransitionsListClearClickedEvent;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.persistence.DatabaseHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AirTransitionsListFragment extends Fragment {
    /**
     * Static, so every instance shares it; onCreateView reassigns it and the delete methods rely
     * on it.
     */
    private static Dao<AirFlowVO, Integer> mAirflowDao;
    private static Dao<AirTransitionsVO, Integer> mAirTransitionsDao;
    OnAirTransitionsListClearClickedEvent onClickedListener;
    private AirFlowVO mAirflow;
    /**
     * The adapter holds this same instance, so once the adapter exists the list is refilled in
     * place and never replaced.
     */
    private List<AirTransitionsVO> mAirTransitionList;
    private AirTransitionsListAdapter mAirTransitionsListAdapter;
    private RecyclerView airflowTransitionsRecyclerView;
    /**
     * Non-null while the contextual delete mode is open, so a second one is not started.
     */
    private ActionMode mActionMode;

    /**
     * On delete, removes the selected transition and finishes the mode, which then clears the
     * adapter selection in onDestroyActionMode.
     */
    private ActionMode.Callback actionModeCallBack = new ActionMode.Callback() {
        @Override
        public void onDestroyActionMode( ActionMode pActionMode ) {
            mAirTransitionsListAdapter.removeSelection();
            mAirTransitionsListAdapter.notifyDataSetChanged();
            mActionMode = null;
        }

        @Override
        public boolean onCreateActionMode( ActionMode pActionMode, Menu pMenu ) {
            MenuInflater menuInflater = pActionMode.getMenuInflater();

            if ( menuInflater != null ) {
                menuInflater.inflate( R.menu.context_fragment_air_transition, pMenu );
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode( ActionMode pActionMode, Menu pMenu ) {
            // Returning false tells the framework the menu needed no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked( ActionMode pActionMode, MenuItem pMenuItem ) {
            switch ( pMenuItem.getItemId() ) {
                case R.id.action_delete:
                    deleteSelectedAirTransition();
                    pActionMode.finish();

                    return true;
            }

            // Unhandled items return false, so the click counts as not consumed.
            return false;
        }
    };

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are not called.
        setHasOptionsMenu( true );
    }

    @Override
    public View onCreateView( LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState ) {
        View rootView = pInflater.inflate( R.layout.fragment_airflow_transitions, pContainer, false );
        try {
            // If a lookup throws, the error is only logged and the DAO keeps its earlier value,
            // which may be null.
            mAirflowDao = Mollier_h_x.getDatabaseHelper().getDao( AirFlowVO.class );
            mAirTransitionsDao = Mollier_h_x.getDatabaseHelper().getDao( AirTransitionsVO.class );
        } catch ( SQLException pEx ) {
            Timber.e( pEx, "Error performing AirTransitionsListFragment");
        }

        airflowTransitionsRecyclerView = rootView.findViewById( R.id.airflowTransitionsListView );
        airflowTransitionsRecyclerView.setLayoutManager( new LinearLayoutManager( getContext(), LinearLayoutManager.VERTICAL, false ) );

        if ( getArguments() != null ) {
            mAirflow = (AirFlowVO) getArguments().getSerializable( "airFlow" );

            try {
                // Replaces the deserialized copy with the stored row, so its transitions
                // collection and diagram come from the database.
                mAirflow = mAirflowDao.queryForId( mAirflow.get_id() );
            } catch ( SQLException pEx ) {
                Timber.e( pEx, "Error performing AirTransitionsListFragment");
            }

            TextView title = rootView.findViewById( R.id.airTransitionsTitle );

            // Layouts without a title view fall back to the activity title.
            if ( title != null ) {
                title.setText( mAirflow.getName() );
            } else {
                getActivity().setTitle( mAirflow.getName() );
            }

            // Runs before onCreateView returns, while getView() is still null, so its first
            // showListView(false) has no effect. doFinally shows the list once loading ends.
            updateAirTransitionList();
        }

        return rootView;
    }

    /**
     * Switches between the list and the loading indicator, and does nothing while the fragment has
     * no view.
     */
    private void showListView( boolean pShow ) {
        View rootView = getView();

        if ( rootView != null ) {
            rootView.findViewById( R.id.airflowTransitionsListView ).setVisibility( pShow ? View.VISIBLE : View.GONE );
            rootView.findViewById( R.id.loading ).setVisibility( pShow ? View.GONE : View.VISIBLE );
        }
    }

    @Override
    public void onViewCreated( View pView, Bundle pSavedInstanceState ) {
        super.onViewCreated( pView, pSavedInstanceState );

        // Only layouts with a wrapper view get this; tapping it pops the back stack.
        if ( pView.findViewById( R.id.fragment_wrapper ) != null ) {
            pView.findViewById( R.id.fragment_wrapper )
                    .setOnClickListener( pViewEvent -> getFragmentManager().popBackStack() );
        }
    }

    private void setAirTransitionList( List<AirTransitionsVO> pList ) {
        // A null result leaves the current list and adapter untouched.
        if ( pList == null ) {
            return;
        }

        if ( mAirTransitionList == null ) {
            mAirTransitionList = new ArrayList<>();
        }

        // Clearing and refilling keeps the object the adapter holds, so notifyDataSetChanged is
        // enough to refresh it.
        mAirTransitionList.clear();
        mAirTransitionList.addAll( pList );

        // Also true for a view made again for the same fragment: its list has no adapter yet.
        if ( airflowTransitionsRecyclerView.getAdapter() == null ) {
            mAirTransitionsListAdapter = new AirTransitionsListAdapter( mAirTransitionList );
            airflowTransitionsRecyclerView.setAdapter( mAirTransitionsListAdapter );
            // A row click opens the rename dialog for the transition at that position in
            // mAirTransitionList.
            mAirTransitionsListAdapter.setOnItemClickListener( ( pAdapterView, pView, pPosition, pId ) -> editSelectedAirTransition( pPosition ) );
        } else {
            mAirTransitionsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes every loaded transition row and empties both the local list and the airflow's
     * collection. It then persists the airflow and stamps the diagram with the current time. An
     * SQLException skips the remaining steps and is only logged; the adapter is notified either
     * way.
     */
    public void deleteAirTransitions() {
        if ( mAirTransitionList == null ) {
            return;
        }

        try {
            for ( AirTransitionsVO transitionsVO : mAirTransitionList ) {
                mAirTransitionsDao.delete( transitionsVO );
            }

            mAirTransitionList.clear();
            mAirflow.getAirTransitions().clear();
            mAirflowDao.update( mAirflow );
            DiagramVO diagram = mAirflow.getDiagram();
            diagram.setLastModification( System.currentTimeMillis() );
            Mollier_h_x.getDatabaseHelper().getDao( DiagramVO.class ).update( diagram );
        } catch ( SQLException pEx ) {
            Timber.e( pEx, "Error performing AirTransitionsListFragment deleteAirTransitions update airflow");
        }

        mAirTransitionsListAdapter.notifyDataSetChanged();
    }

    private void onListItemCheck( int pPosition ) {
        mAirTransitionsListAdapter.toggleSelection( pPosition );

        if ( mActionMode == null ) {
            mActionMode = getActivity().startActionMode( actionModeCallBack );
        }
    }

    private void editSelectedAirTransition( int pPosition ) {
        ChangeAirTransitionNameDialogFragment.newInstance( mAirTransitionList.get( pPosition ) )
                .show( getFragmentManager(), "dialog_change_name" );
    }

    /**
     * Keeps the transitions whose airflow id matches mAirflow and sorts them by ascending index,
     * so indices 2, 0, 1 become 0, 1, 2. The result goes to setAirTransitionList on the main
     * thread; errors are only logged, and doFinally restores the list after success or error.
     */
    public void updateAirTransitionList() {
        showListView( false );

        DatabaseHelper.getDatabaseObjects( AirTransitionsVO.class )
                .filter( pItem -> pItem.getAirFlow() != null )
                .filter( pItem -> pItem.getAirFlow().get_id() == mAirflow.get_id() )
                .toSortedList( ( pFirst, pSecond ) -> pFirst.getIndex() < pSecond.getIndex() ? -1 : 1 )
                .observeOn( AndroidSchedulers.mainThread() )
                .doFinally( () -> showListView( true ) )
                .subscribe( this::setAirTransitionList,
                            pEx -> {
                                Timber.e( pEx, "Error loading air transitions" );
                            } );
    }

    /**
     * Removes the adapter's selected item from the local list and deletes its row, then updates
     * the airflow and the diagram timestamp. Finally it clears the selection and the mode
     * reference; the caller finishes the mode afterwards.
     */
    private void deleteSelectedAirTransition() {
        AirTransitionsVO airTransitionsVO = mAirTransitionList.remove( mAirTransitionsListAdapter.getSelectedId() );

        try {
            mAirTransitionsDao.delete( airTransitionsVO );
            mAirflowDao.update( mAirflow );
            DiagramVO diagram = mAirflow.getDiagram();
            diagram.setLastModification( System.currentTimeMillis() );
            Mollier_h_x.getDatabaseHelper().getDao( DiagramVO.class ).update( diagram );
        } catch ( SQLException pEx ) {
            Timber.e( pEx, "Error performing AirflowListFragment deleteSelectedAirflow");
        }

        mAirTransitionsListAdapter.removeSelection();
        mAirTransitionsListAdapter.notifyDataSetChanged();
        mActionMode = null;
    }

    private void editAirflow() {
        ChangeAirflowNameAndColorDialogFragment.newInstance( mAirflow )
                .show( getFragmentManager(), "dialog_change_airflow_name_and_color" );
    }

    public AirFlowVO getAirflow() {
        return mAirflow;
    }

    /**
     * Swaps the shown airflow and retitles it as onCreateView does, if a view exists; the
     * arguments bundle is then emptied.
     */
    public void setAirflow( AirFlowVO pAirflow ) {
        mAirflow = pAirflow;

        if ( getView() != null ) {
            TextView title = getView().findViewById( R.id.airTransitionsTitle );

            if ( title != null ) {
                title.setText( mAirflow.getName() );
            } else {
                getActivity().setTitle( mAirflow.getName() );
            }
        }

        if ( getArguments() != null ) {
            getArguments().clear();
        }
    }

    public void setOnAirTransitionsClearClickedEventListener( OnAirTransitionsListClearClickedEvent pOnClickedListener ) {
        onClickedListener = pOnClickedListener;
    }

    @Override
    public void onCreateOptionsMenu( Menu pMenu, MenuInflater pInflater ) {
        super.onCreateOptionsMenu( pMenu, pInflater );
        pInflater.inflate( R.menu.fragment_airflow_transitions, pMenu );
    }

    /**
     * Delete clears all transitions of the airflow, edit opens the name and colour dialog, and
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem pItem ) {
        if ( pItem.getItemId() == R.id.action_delete ) {
            deleteAirTransitions();

            return true;
        }

        if ( pItem.getItemId() == R.id.action_edit ) {
            editAirflow();

            return true;
        }

        return super.onOptionsItemSelected( pItem );
    }
}
