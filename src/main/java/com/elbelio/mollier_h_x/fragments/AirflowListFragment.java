/*
 * Shows the airflows of one diagram in a RecyclerView, sorted by name, and lets the user open,
 * add, rename, replace and delete them. onCreateView binds the adapter to mAirflowList, fetches
 * the DAOs, loads the diagram named by the "diagram" argument and then calls updateAirflowList.
 * That method filters every stored airflow by diagram id and hands the result to setAirflows on
 * the main thread. A tap opens an airflow through the registered listener unless a contextual
 * action mode is active; in that mode, taps and long presses toggle selection, and its delete
 * action removes the selected rows from the database and the list.
 */
package com.elbelio.mollier_h_x.fragments;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.MainActivity;
import com.elbelio.mollier_h_x.components.AirflowListAdapter;
import com.elbelio.mollier_h_x.events.OnAirflowListItemClickedEvent;
import com.elbelio.mollier_h_x.helper.VerticalSpacingItemDecoration;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.persistence.DatabaseHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AirflowListFragment extends Fragment {

    /**
     * The DAOs are static, so every instance shares them, and each onCreateView fetches them
     * again; if getDao throws, the previous value or null remains.
     */
    private static Dao<AirFlowVO, Integer> mAirflowDao;
    private static Dao<DiagramVO, Integer> mDiagramDao;
    private DiagramVO mDiagram;
    /**
     * The adapter is built over this exact list instance, so the list is changed in place and
     * adapter positions index straight into it.
     */
    private ArrayList<AirFlowVO> mAirflowList;
    private AirflowListAdapter airflowListAdapter;
    OnAirflowListItemClickedEvent onClickedListener;
    /**
     * Non-null while the contextual action bar is shown; the tap listener checks it to choose
     * between opening and selecting.
     */
    private ActionMode mActionMode;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to contribute the add-airflow item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_airflow_list, container, false);
        if (view != null) {
            RecyclerView listView = view.findViewById(R.id.airflowListView);
            listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            listView.addItemDecoration(new VerticalSpacingItemDecoration(getContext(), 8));
            mAirflowList = new ArrayList<>();
            airflowListAdapter = new AirflowListAdapter(mAirflowList);
            listView.setAdapter(airflowListAdapter);

            airflowListAdapter.setOnItemClickListener((parent, itemView, position, id) -> {
                if (mActionMode == null) {
                    openAirflow(mAirflowList.get(position));
                } else {
                    onListItemCheck(position);
                }
            });

            // A long press always toggles selection, and returning true consumes the event so no
            // ordinary click follows.
            airflowListAdapter.setOnItemLongClickListener((parent, itemView, position, id) -> {
                onListItemCheck(position);
                return true;
            });

            try {
                mAirflowDao = Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class);
                mDiagramDao = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class);
            } catch (SQLException e) {
                Timber.e(e, "Error performing AirflowListFragment getDaos");
            }

            // Without arguments, mDiagram only comes from setDiagram, and while it is null
            // updateAirflowList loads nothing.
            if (getArguments() != null) {
                int diagramId = getArguments().getInt("diagram");
                try {
                    mDiagram = mDiagramDao.queryForId(diagramId);
                } catch (SQLException e) {
                    Timber.e(e, "Error performing AirflowListFragment queryForId");
                }
            }

            updateAirflowList();
        }

        return view;
    }

    /**
     * Swaps the list for the loading indicator; getView() is still null while onCreateView runs,
     * so the call made from there changes nothing.
     */
    private void showListView(boolean show) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.airflowListView).setVisibility(show ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.loading).setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only layouts that contain fragment_wrapper get this handler, which pops the back stack
        // when the background is tapped.
        if (view.findViewById(R.id.fragment_wrapper) != null) {
            // Set background fragment onclick listener
            view.findViewById(R.id.fragment_wrapper).setOnClickListener(v -> getFragmentManager().popBackStack());
        }
    }

    /**
     * Clears and refills the list rather than replacing the reference, because the adapter holds
     * this same instance.
     */
    private void setAirflows(List<AirFlowVO> airflows) {
        mAirflowList.clear();
        mAirflowList.addAll(airflows);
        if (airflowListAdapter != null) {
            airflowListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches by diagram id and sorts case-insensitively, so "beta" and "Alpha" come out as
     * "Alpha", "beta"; doFinally shows the list again even when loading fails.
     */
    public void updateAirflowList() {
        if (mDiagram != null) {
            showListView(false);
            DatabaseHelper.getDatabaseObjects(AirFlowVO.class)
                    .filter(vo -> vo.getDiagram().get_id() == mDiagram.get_id())
                    .toSortedList((first, second) -> first.getName().compareToIgnoreCase(second.getName()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> showListView(true))
                    .subscribe(this::setAirflows, throwable -> Timber.e(throwable, "Error loading airflows"));
        }
    }

    public void addAirflowToList() {
        AirFlowVO airFlowVO = new AirFlowVO();
        airFlowVO.setName(getString(R.string.airflow_new_default_name));
        airFlowVO.setSelected(1);
        airFlowVO.setDiagram(mDiagram);
        airFlowVO.setAirFlowID("0");
        // Cycles through the first four default colors: with five airflows already listed, 5 % 4 =
        // 1 picks the second color.
        int colorPos = mAirflowList.size() % 4;

        // Set default colors
        TypedArray resArray = getResources().obtainTypedArray(R.array.airflow_default_colors);
        airFlowVO.setColor(resArray != null ? resArray.getColor(colorPos, 0) : Color.GREEN);
        resArray.recycle();

        // Every existing airflow is deselected and saved, so the new one, created with selected 1,
        // is the only selected airflow.
        try {
            // First deselect all airflows
            for (AirFlowVO airflow : mAirflowList) {
                airflow.setSelected(0);
                mAirflowDao.update(airflow);
            }

            // The new airflow is persisted before it joins the list; the diagram's timestamp is
            // only saved and reloaded when its airflow collection is non-null.
            mAirflowDao.create(airFlowVO);
            mAirflowList.add(airFlowVO);
            if (mDiagram != null) {
                if (mDiagram.getAirFlows() != null) {
                    mDiagram.setLastModification(System.currentTimeMillis());
                    mDiagramDao.update(mDiagram);
                    mDiagram = mDiagramDao.queryForSameId(mDiagram);
                }
            }
            mAirflowDao.update(airFlowVO);
        } catch (Exception ex) {
            Timber.e(ex, "Error performing AirflowListFragment addNewAirflow");
        }

        if (airflowListAdapter != null) {
            airflowListAdapter.notifyDataSetChanged();
        }
    }

    private void openAirflow(AirFlowVO airflow) {
        if (onClickedListener != null) {
            onClickedListener.onAirflowListItemClicked(airflow);
        }
    }

    /**
     * Copies only the name onto the first entry equal to the given airflow; other fields of the
     * list entry stay as they were.
     */
    public void editSelectedAirflow(AirFlowVO airFlowVO) {
        for (AirFlowVO airflow : mAirflowList) {
            if (airflow.equals(airFlowVO)) {
                airflow.setName(airFlowVO.getName());
                break;
            }
        }
        airflowListAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by id and swaps the object both in the list and in the diagram's airflow collection,
     * so mDiagram must be set and hold its airflows.
     */
    public void updateSelectedAirflow(AirFlowVO airFlowVO) {
        for (int i = 0; i < mAirflowList.size(); i++) {
            if (mAirflowList.get(i).get_id() == airFlowVO.get_id()) {
                mDiagram.getAirFlows().remove(mAirflowList.get(i));
                mAirflowList.set(i, airFlowVO);
                mDiagram.getAirFlows().add(airFlowVO);
                break;
            }
        }
        airflowListAdapter.notifyDataSetChanged();
    }

    private void deleteSelectedAirflow() {
        SparseBooleanArray selectedAirflows = airflowListAdapter.getSelectedIds();

        // Selected positions refer to the list as it was before any deletion
        ArrayList<AirFlowVO> oldList = (ArrayList<AirFlowVO>) mAirflowList.clone();
        // Keys are positions: with [A, B, C] and positions 0 and 2 selected, removing A shifts C
        // to index 1, but the snapshot still maps 2 to C.
        for (int i = 0; i < selectedAirflows.size(); i++) {
            AirFlowVO vo = oldList.get(selectedAirflows.keyAt(i));
            try {
                mAirflowDao.delete(vo);
                mAirflowList.remove(vo);
                // The diagram's timestamp is saved and the diagram reloaded once per deleted
                // airflow.
                mDiagram.setLastModification(System.currentTimeMillis());
                mDiagramDao.update(mDiagram);
                mDiagram = mDiagramDao.queryForSameId(mDiagram);
            } catch (SQLException e) {
                Timber.e(e, "Error performing AirflowListFragment deleteSelectedAirflow");
            }
        }

        // Close CAB
        airflowListAdapter.removeSelection();
        airflowListAdapter.notifyDataSetChanged();
        mActionMode = null;

        // The host's class must equal MainActivity exactly, so a subclass does not trigger opening
        // the first remaining airflow.
        if (mAirflowList.size() > 0 && getActivity().getClass().equals(MainActivity.class)) {
            // Only trigger selected event on MainActivity
            openAirflow(mAirflowList.get(0));
        }
    }

    public void setOnAirflowListItemClickedEventListener(OnAirflowListItemClickedEvent listener) {
        onClickedListener = listener;
    }

    /**
     * The first selected item starts the action mode; dropping back to zero selected items leaves
     * the mode open.
     */
    private void onListItemCheck(int position) {
        airflowListAdapter.toggleSelection(position);
        boolean hasCheckedItems = airflowListAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = getActivity().startActionMode(actionModeCallBack);
    }

    public DiagramVO getDiagram() {
        return mDiagram;
    }

    /**
     * Only stores the diagram; the list is reloaded when updateAirflowList is called.
     */
    public void setDiagram(DiagramVO diagram) {
        mDiagram = diagram;
    }

    //region ContextActionBar
    private ActionMode.Callback actionModeCallBack = new ActionMode.Callback() {

        // Returning true lets the action mode start even when no menu inflater is available.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            if (inflater != null) {
                inflater.inflate(R.menu.context_fragment_airflow_list, menu);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // finish() then runs onDestroyActionMode, which clears the selection a second
                    // time and resets mActionMode.
                    deleteSelectedAirflow();
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            airflowListAdapter.removeSelection();
            airflowListAdapter.notifyDataSetChanged();
            mActionMode = null;
        }
    };
    //endregion

    //region Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_airflow_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items fall through to the default handling.
        if (item.getItemId() == R.id.action_add_airflow) {
            addAirflowToList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion
}
