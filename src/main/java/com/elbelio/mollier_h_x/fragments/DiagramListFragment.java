/*
 * Shows the stored diagrams as a name-sorted list and lets the user open, add, rename, delete and
 * synchronize them. Each onResume reloads the diagrams not flagged for deletion into diagramList,
 * which backs the adapter. In dual-pane layouts it then reopens the diagram whose id was last
 * stored in preferences. A long press starts an action mode whose menu acts on the adapter's
 * selected positions, and renaming goes through a dialog that calls back onDialogPositiveClick or
 * onDialogNegativeClick. Sync requests start MollierService, and broadcast answers reach the
 * receiver registered in onCreate, which closes the progress dialog and updates the list or sync
 * button.
 */
package com.elbelio.mollier_h_x.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.components.DiagramListAdapter;
import com.elbelio.mollier_h_x.dialogs.ChangeDiagramNameDialogFragment;
import com.elbelio.mollier_h_x.dialogs.EvaluationDialogFragment;
import com.elbelio.mollier_h_x.dialogs.RegisterForMoreDiagramsDialogFragment;
import com.elbelio.mollier_h_x.events.OnDiagramListItemClickedEvent;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WeatherVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;
import com.elbelio.mollier_h_x.persistence.DatabaseHelper;
import com.elbelio.mollier_h_x.services.MollierService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DiagramListFragment extends Fragment {

    /**
     * Static, so every instance shares these DAOs; each onCreate fetches them again from the app's
     * database helper, and if one lookup throws, the assignments after it are skipped and keep
     * their earlier value (null before any success).
     */
    private static Dao<DiagramVO, Integer> mDiagramDao;
    private static Dao<UserVO, Integer> mUserDao;
    private static Dao<WellnessAreaVO, Integer> mWellnessAreaDao;
    private static Dao<GraphConfigurationVO, Integer> mGraphConfigurationDao;
    private static Dao<AirFlowVO, Integer> mAirflowDao;
    private static Dao<WeatherVO, Integer> mWeatherDao;
    /**
     * Created and registered with the activity in onCreate and unregistered in onDestroy.
     */
    private DiagramListReceiver mReceiver;
    /**
     * Main-thread handler used to defer work: the dual-pane reopen in setDiagrams and the
     * progress-dialog dismissal in the receiver.
     */
    private Handler mHandler;

    /**
     * Backing list handed to the adapter in onViewCreated; click positions index straight into it,
     * so changes to it are followed by notifyDataSetChanged.
     */
    private ArrayList<DiagramVO> diagramList;
    /**
     * Non-null only while the contextual action mode runs; the click listeners branch on it, and
     * the paths that end the mode set it back to null.
     */
    private ActionMode actionMode;

    /**
     * Adapter showing single items with all required views and functions
     */
    public DiagramListAdapter diagramListAdapter;
    /**
     * Receives the chosen diagram in openDiagram; set through
     * setOnDiagramListItemClickedEventListener.
     */
    OnDiagramListItemClickedEvent onClickedListener;

    /**
     * Callback for long click events
     */
    private ActionMode.Callback actionModeCallBack = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem changeNameItem = menu.findItem(R.id.action_edit_name);
            // Rerun on each invalidate(), so the rename item shows only while exactly one position
            // is selected, e.g. it hides as soon as a second item is toggled on.
            changeNameItem.setVisible(diagramListAdapter.getSelectedIds().size() == 1);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode ends, including after mode.finish() in onActionItemClicked,
            // so the selection is cleared and the next plain click opens a diagram again.
            diagramListAdapter.removeSelection();
            diagramListAdapter.notifyDataSetChanged();
            actionMode = null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_fragment_diagram_list, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            // Both actions finish the mode after running, which clears the adapter selection
            // through onDestroyActionMode.
            if (itemId == R.id.action_delete) {
                deleteSelectedDiagram();
                mode.finish();
                return true;
            } else if (itemId == R.id.action_edit_name) {
                changeSelectedDiagramName();
                mode.finish();
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu add the list's add and refresh menu.
        setHasOptionsMenu(true);
        mHandler = new Handler();
        try {
            mDiagramDao = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class);
            mWellnessAreaDao = Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class);
            mGraphConfigurationDao = Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class);
            mAirflowDao = Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class);
            mWeatherDao = Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class);
            mUserDao = Mollier_h_x.getDatabaseHelper().getDao(UserVO.class);
        } catch (SQLException e) {
            Timber.e(e, "Error performing DiagramListFragment");
        }
        // Registered here, before any view exists, so sync answers are received for the whole
        // lifetime of the fragment until onDestroy.
        setReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            try {
                // Any exception while unregistering is logged rather than thrown, so onDestroy
                // still completes.
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Timber.e(e, "DiagramListFragment Error: unregister Receiver failed");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diagram_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.diagram_list_title);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.diagramListView);

        // Set up LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Defines margin (spacing) between different items
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item but the first gets a top offset of 8dp converted to pixels, e.g. 16px
                // on a density-2 screen, so spacing appears only between items.
                if (parent.getChildAdapterPosition(view) > 0) {
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                    outRect.top = margin;
                }
            }
        };

        // Add defined margin to view
        recyclerView.addItemDecoration(itemDecoration);

        // Set up adapter
        diagramList = new ArrayList<>();
        diagramListAdapter = new DiagramListAdapter(diagramList);
        recyclerView.setAdapter(diagramListAdapter);

        // Set click listener
        diagramListAdapter.setOnItemClickListener((parent, itemView, position, id) -> {
            // Outside action mode a click opens the diagram; inside it the click toggles that
            // position and invalidate() reruns onPrepareActionMode to update the rename item.
            if (actionMode == null) {
                // Open the clicked diagram
                openDiagram(diagramList.get(position));
            } else {
                // Toggle selection of the clicked item
                diagramListAdapter.toggleSelection(position);
                actionMode.invalidate();
            }
        });

        // Set long click listener
        diagramListAdapter.setOnItemLongClickListener((parent, itemView, position, id) -> {
            // The first long press selects only that position and starts the action mode; later
            // long presses just refresh its menu. Returning true reports the long press as
            // consumed.
            if (actionMode == null) {
                // Enter multiple selection mode
                diagramListAdapter.setSingleSelection(position);
                actionMode = getActivity().startActionMode(actionModeCallBack);
            } else {
                // Change current menu
                actionMode.invalidate();
            }

            // Consume click
            return true;
        });

        ImageButton addButton = (ImageButton)view.findViewById(R.id.diagramListAddButton);
        // Either button may be absent from the inflated layout, so each is wired only if found.
        if (addButton != null) {
            addButton.setOnClickListener(v -> addNewDiagram());
        }

        ImageButton syncButton = (ImageButton)view.findViewById(R.id.diagramListSyncButton);
        if (syncButton != null) {
            syncButton.setOnClickListener(v -> synchronizeDiagramList());

            try {
                // Shown only when the first stored user is confirmed; if the user query throws,
                // the visibility set in the layout is kept.
                syncButton.setVisibility(isLoggedInAndActiveUser() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                Timber.w(e, "Error checking if user is logged in");
            }
        }

        // Ask for evaluation
        if (savedInstanceState == null || !savedInstanceState.getBoolean("checkedEvaluation", false)) {
            checkEvaluation();
        }
    }

    /**
     * Shows / hides loading item
     * @param visible Pass true to make the loading view visible, false to hide it.
     */
    private void showLoadingView(boolean visible) {
        View view = getView();
        if (view == null) {
            return;
        }

        // The loading view replaces the content only when loading starts with an empty list; a
        // reload over existing items keeps them visible, and any call with false shows the
        // content.
        boolean hasItems = diagramListAdapter != null && diagramListAdapter.getItemCount() > 0;
        if (!hasItems && visible) {
            view.findViewById(R.id.content).setVisibility(View.GONE);
            view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.content).setVisibility(View.VISIBLE);
            view.findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so changes made on other screens appear here.
        updateDiagramList();
    }

    public void updateDiagramList() {
        showLoadingView(true);
        // Diagrams flagged willDelete are dropped, the rest sorted by name ignoring case (e.g.
        // "abc" before "Beta") and delivered on the main thread; doFinally hides the loading view
        // whether loading succeeds or fails.
        DatabaseHelper.getDatabaseObjects(DiagramVO.class)
                .filter(d -> !d.isWillDelete())
                .toSortedList((first, second) -> first.getName().compareToIgnoreCase(second.getName()))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> showLoadingView(false))
                .subscribe(this::setDiagrams, e -> Timber.e(e, "Error loading diagrams"));
    }

    private void setReceiver() {
        mReceiver = new DiagramListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_SYNC_DIAGRAMS");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_SYNC_DIAGRAMS_FAILED");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_REQUIRED");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_NETWORK_REQUIRED");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_USER");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGOUT_USER");
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Called when updated diagram list is loaded from database.
     * Updates list and adapter content and possibly opens a diagram if in dual-pane
     * mode.
     * @param diagramVOs List of diagrams loaded from DB
     */
    public void setDiagrams(List<DiagramVO> diagramVOs) {
        // An empty result creates a first diagram: with diagramList just cleared, its size 0 stays
        // under addNewDiagram's limit, and the reload that addNewDiagram starts calls this method
        // again with the new diagram.
        diagramList.clear();
        if (diagramVOs.size() == 0) {
            addNewDiagram();
        } else {
            diagramList.addAll(diagramVOs);
        }
        if (diagramListAdapter != null) {
            diagramListAdapter.notifyDataSetChanged();
        }

        // Finding tabletFrame marks the dual-pane layout, where a diagram is opened next to the
        // list.
        if (getActivity() != null && getActivity().findViewById(R.id.tabletFrame) != null) {
            // Posted so it runs after the current main-thread work; by then the fragment may be
            // detached, hence the activity check.
            mHandler.post(() -> {
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // The id of the diagram opened last, so that adding or renaming diagrams, which
                // re-sorts the list by name, keeps it open.
                int lastSelectedDiagram = prefs.getInt("last_selected_diagram", -1);
                int lastSelectedPosition = -1;
                // Scans every item; a later match overwrites an earlier one.
                for (int i = 0; i < diagramListAdapter.getItemCount(); i++) {
                    if (diagramListAdapter.getItem(i).get_id() == lastSelectedDiagram) {
                        lastSelectedPosition = i;
                    }
                }

                // A single diagram is always opened. A missing or deleted stored diagram falls
                // back to the first item.
                if (diagramListAdapter.getItemCount() == 1) {
                    openDiagram(diagramListAdapter.getItem(0));
                } else if (lastSelectedPosition == -1) {
                    // With zero items nothing is opened.
                    if (diagramListAdapter.getItemCount() > 1) {
                        openDiagram(diagramListAdapter.getItem(0));
                    }
                } else {
                    openDiagram(diagramListAdapter.getItem(lastSelectedPosition));
                }
            });
        }
    }

    /**
     * Shows a progress dialog and triggers synchronization of the diagram list
     */
    private void synchronizeDiagramList() {
        // The tag "diagram_sync" is what DiagramListReceiver uses to dismiss this dialog when any
        // answer broadcast arrives.
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(false);
        dialog.show(getFragmentManager(), "diagram_sync");

        Intent intent = new Intent(getActivity(), MollierService.class);
        intent.setAction("com.elbelio.mollier_h_x.intent.action.INTENT_SYNC_DIAGRAMS");
        getActivity().startService(intent);
    }

    /**
     * Adds a new empty diagram to the database
     */
    public void addNewDiagram() {
        // Without a confirmed first user, including when the query fails, the user counts as
        // unconfirmed.
        boolean isConfirmedUser = false;
        try {
            List<UserVO> userList = mUserDao.queryForAll();
            int nUsers = userList.size();
            if (nUsers > 0 && userList.get(0).isConfirmed() == 1) {
                isConfirmedUser = true;
            }

        } catch (SQLException e) {
            Timber.e(e, "Error performing DiagramListFramgent addNewDiagram SQLException" +
                    "mUserDao.queryForAll()");
        }

        // Unconfirmed users get at most three listed diagrams: with 3 shown, a fourth request
        // opens the register dialog and creates nothing.
        if (!isConfirmedUser && diagramList.size() >= 3) {
            RegisterForMoreDiagramsDialogFragment dialog = new RegisterForMoreDiagramsDialogFragment();
            dialog.show(getFragmentManager(), "dialog_register_for_more_diagrams");
            return;
        }

        DiagramVO diagram = new DiagramVO();
        // DiagramID "0" is the value deleteSelectedDiagram checks to delete rows outright rather
        // than flag them with willDelete.
        diagram.setDiagramID("0");
        diagram.setCreated(System.currentTimeMillis());
        diagram.setLastModification(System.currentTimeMillis());
        diagram.setWillDelete(false);

        WellnessAreaVO wellnessArea = new WellnessAreaVO();
        wellnessArea.setTemperature1(20.0f);
        wellnessArea.setTemperature2(26.0f);
        wellnessArea.setTemperature3(26.0f);
        wellnessArea.setTemperature4(20.0f);
        wellnessArea.setHumidity1(5.8f);
        wellnessArea.setHumidity2(8.3f);
        wellnessArea.setHumidity3(13.7f);
        wellnessArea.setHumidity4(9.5f);
        wellnessArea.setDiagram(diagram);
        diagram.setWellnessArea(wellnessArea);

        GraphConfigurationVO graphConfiguration = new GraphConfigurationVO();
        graphConfiguration.setMaximumHumidity(25.0f);
        graphConfiguration.setMaximumTemperature(40f);
        graphConfiguration.setMinimumTemperature(-15.0f);
        graphConfiguration.setAirPressure(1013.25f);
        graphConfiguration.setThrougFlow(10000);
        graphConfiguration.setDiagram(diagram);
        diagram.setGraphConfiguration(graphConfiguration);

        // The child rows are created first, then the diagram; createOrUpdate fills in the
        // generated id, which the default name uses, e.g. id 7 gives the default name followed by
        // " 7".
        try {
            mWellnessAreaDao.create(wellnessArea);
            mGraphConfigurationDao.create(graphConfiguration);
            mDiagramDao.createOrUpdate(diagram);

            String newName = getString(R.string.diagram_new_default_name) + " " + diagram.get_id();
            diagram.setName(newName);
            mDiagramDao.update(diagram);

            // The child rows were created while the diagram had no id yet, so they are written
            // again now that it has one.
            mWellnessAreaDao.update(wellnessArea);
            mGraphConfigurationDao.update(graphConfiguration);
        } catch (SQLException e) {
            Timber.e(e, "Error performing DiagramListFragment addNewDiagram");
        }

        // The reload sorts the new diagram into place by name.
        updateDiagramList();

        if (diagramListAdapter != null) {
            diagramListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the diagram detail screen with the clicked diagram
     * @param diagram Clicked diagram to be shown
     */
    private void openDiagram(DiagramVO diagram) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor e = prefs.edit();
        // The diagram's id is stored so that setDiagrams can reopen it in dual-pane mode.
        e.putInt("last_selected_diagram", diagram.get_id());
        e.apply();

        // invalidateOptionsMenu runs only when a listener is set and the activity is attached, but
        // the listener is called regardless, so it has to be set before any diagram is opened.
        if (onClickedListener != null && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        onClickedListener.onDiagramListItemClicked(diagram);
    }

    /**
     * Calls the change diagram name dialog for the selected diagram
     */
    private void changeSelectedDiagramName() {
        // keyAt(0) is the smallest position in the selection array, which is the single selected
        // one while the rename item is visible.
        DialogFragment dialog = ChangeDiagramNameDialogFragment.newInstance(diagramList.get(diagramListAdapter.getSelectedIds().keyAt(0)));
        dialog.show(getFragmentManager(), "dialog_change_name");
    }

    /**
     * Applies entered name to selected diagram
     * @param dialog Change diagram name dialog
     */
    private void updateSelectedDiagram(DialogFragment dialog) {
        // Reads the name the user typed into the dialog's dialog_name field.
        EditText nameTextField = (EditText) dialog.getDialog().findViewById(R.id.dialog_name);
        String newName = nameTextField.getText().toString();

        // Looks up the diagram by the same first selected position that changeSelectedDiagramName
        // used.
        DiagramVO diagram = diagramList.get(diagramListAdapter.getSelectedIds().keyAt(0));

        diagram.setName(newName);

        diagramListAdapter.removeSelection();
        actionMode = null;

        diagram.setLastModification(System.currentTimeMillis());

        try {
            // Only the diagram row is updated and no reload follows, so the list keeps its old
            // order until the next updateDiagramList.
            mDiagramDao.update(diagram);
            diagramListAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            Timber.e(e, "Error performing DiagramListFragment updateSelectedDiagram");
        }
    }

    /**
     * Deletes selected local diagrams from the database, marks synchronized ones for deletion
     * and reloads the list.
     */
    private void deleteSelectedDiagram() {
        SparseBooleanArray selected = diagramListAdapter.getSelectedIds();
        // Selection keys are positions from before any removal, so they are looked up in this
        // copy: with [A, B, C] and 0 and 2 selected, removing A shifts C to index 1 in
        // diagramList, but the copy still gives C for 2.
        ArrayList<DiagramVO> itemsCopy = (ArrayList<DiagramVO>) diagramList.clone();
        DiagramVO diagram;

        for (int i = 0; i < selected.size(); i++) {
            diagram = itemsCopy.get(selected.keyAt(i));
            diagramList.remove(diagram);
            // Diagrams whose DiagramID is not "0" are only flagged willDelete, which
            // updateDiagramList filters out; the others are deleted together with their wellness
            // area, graph configuration, weather and air flows.
            if (!diagram.getDiagramID().equals("0")) {
                diagram.setWillDelete(true);
                try {
                    mDiagramDao.update(diagram);
                } catch (SQLException e) {
                    Timber.e(e, "Error performing DiagramListFragment deleteSelectedDiagram update");
                }
            } else {
                try {
                    mDiagramDao.delete(diagram);
                    mWellnessAreaDao.delete(diagram.getWellnessArea());
                    mGraphConfigurationDao.delete(diagram.getGraphConfiguration());
                    mWeatherDao.delete(diagram.getWeather());
                    mAirflowDao.delete(diagram.getAirFlows());
                } catch (SQLException e) {
                    Timber.e(e, "Error performing DiagramListFragment deleteSelectedDiagram delete");
                }
            }
        }

        // The caller then finishes the action mode, and onDestroyActionMode repeats this cleanup.
        diagramListAdapter.removeSelection();
        diagramListAdapter.notifyDataSetChanged();
        actionMode = null;

        updateDiagramList();
    }

    /**
     * @return Number of diagrams in the list
     */
    public int getDiagramLength() {
        // Counts the last loaded list, which excludes diagrams flagged willDelete.
        return diagramList.size();
    }

    /**
     * Checks if the app has already been evaluated and if not increments the app starts
     */
    private void checkEvaluation() {
        // Uses the app's own preferences file, not the default preferences that hold the last
        // selected diagram.
        SharedPreferences settings = getActivity().getSharedPreferences(Mollier_h_x.PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.getBoolean("evaluated", false)) {
            return;
        }

        // The counter starts at 1 and rises on each check below 10, so the first check stores 2,
        // the ninth stores 10, and the tenth shows the dialog once; "evaluated" then stops all
        // further counting.
        int nStarts = settings.getInt("starts", 1);
        if (nStarts < 10) {
            settings.edit().putInt("starts", ++nStarts).apply();
        } else {
            settings.edit().putBoolean("evaluated", true).apply();
            EvaluationDialogFragment dialog = new EvaluationDialogFragment();
            dialog.show(getFragmentManager(), "evaluationDialog");
        }
    }

    /**
     * Setter for click listener
     * @param listener Listener notified when a diagram is opened
     */
    public void setOnDiagramListItemClickedEventListener(OnDiagramListItemClickedEvent listener) {
        onClickedListener = listener;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Dialog callbacks
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void onDialogPositiveClick(DialogFragment dialog) {
        updateSelectedDiagram(dialog);
    }

    public void onDialogNegativeClick(DialogFragment dialog) {
        // Do nothing except resetting action mode
        diagramListAdapter.removeSelection();
        diagramListAdapter.notifyDataSetChanged();
        actionMode = null;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Menu handling
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //if diagram list is visible
        if (getView() != null && getActivity().findViewById(R.id.tabletFrame) == null) {
            // Skipped in dual-pane layouts (tabletFrame present) and before the view exists.
            inflater.inflate(R.menu.fragment_diagram_list, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Refresh is visible only for a confirmed first user; a failing query leaves it as
        // inflated and only logs a warning.
        try {
            MenuItem refresh = menu.findItem(R.id.action_refresh);
            if (refresh != null) {
                refresh.setVisible(isLoggedInAndActiveUser());
            }
        } catch (Exception e) {
            Timber.w("Error checking for logged in user");
        }
    }

    /**
     * Only the first user row counts; an empty table gives false, and query errors propagate to
     * the callers, which catch them.
     */
    private boolean isLoggedInAndActiveUser() throws SQLException {
        List<UserVO> userList = mUserDao.queryForAll();
        return userList != null && userList.size() > 0 && userList.get(0).isConfirmed() == 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_add_diagram) {
            addNewDiagram();
            return true;
        }

        if (item.getItemId() == R.id.action_refresh) {
            synchronizeDiagramList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated to skip checkEvaluation on restore.
        outState.putBoolean("checkedEvaluation", true);
    }

    /**
     * An inner class, so it can use the fragment's handler, fragment manager and view.
     */
    public class DiagramListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every received action first dismisses the sync progress dialog by the tag set in
            // synchronizeDiagramList, posted to the main-thread handler.
            mHandler.post(() -> ProgressDialogFragment.safeDismiss(getFragmentManager(), "diagram_sync"));

            if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_SYNC_DIAGRAMS")) {
                // The list is reloaded only when the answer's "data" extra is true.
                if (intent.getBooleanExtra("data", false)) {
                    updateDiagramList();
                }
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_REQUIRED")) {
                Toast.makeText(getActivity(), getString(R.string.error_notRegistered), Toast.LENGTH_LONG).show();
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_NETWORK_REQUIRED")) {
                Toast.makeText(getActivity(), getString(R.string.error_communication_notreachable), Toast.LENGTH_LONG).show();

            } else if ("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_USER".equals(intent.getAction())) {

                // Since the receiver lives from onCreate to onDestroy, broadcasts can arrive while
                // no view exists; they are then ignored.
                View view = getView();
                if (view == null) {
                    return;
                }

                // The sync button is shown only for a confirmed user sent as the "data" extra; a
                // missing user hides it.
                UserVO user = (UserVO)intent.getSerializableExtra("data");
                View syncButton = view.findViewById(R.id.diagramListSyncButton);
                if (syncButton != null) {
                    syncButton.setVisibility(user != null && user.isConfirmed() == 1 ? View.VISIBLE : View.GONE);
                }

            } else if ("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGOUT_USER".equals(intent.getAction())) {

                View view = getView();
                if (view == null) {
                    return;
                }

                View syncButton = view.findViewById(R.id.diagramListSyncButton);
                if (syncButton != null) {
                    syncButton.setVisibility(View.GONE);
                }

            } else {
                // The sync-failed action registered in setReceiver has no branch of its own, so
                // after the dialog is dismissed it is logged here.
                Timber.e("DiagramListFragment Error: Wrong Intent >> %s", intent.getAction());
            }
        }
    }

}
