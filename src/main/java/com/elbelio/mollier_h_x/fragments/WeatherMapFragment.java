/*
 * Shows weather entries as map markers and as a searchable list, and lets the user attach one of
 * them to a diagram loaded from the database. onCreate loads the DAOs, the diagram named by the
 * "diagram" argument and the first confirmed user, then registers a receiver for service answers.
 * onViewCreated builds the views and, when Play services are available, starts the async map setup
 * and reload(), which hands the sorted rows to checkWeatherData. Marker and list taps both go
 * through activateWeather, which saves the diagram and either asks MollierService for data or
 * notifies the listener and the diagram fragment.
 */
package com.elbelio.mollier_h_x.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.WeatherMapActivity;
import com.elbelio.mollier_h_x.components.WeatherListAdapter;
import com.elbelio.mollier_h_x.dialogs.RegisterForMoreWeatherDialogFragment;
import com.elbelio.mollier_h_x.events.OnGoogleMapsMarkerClickedEvent;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WeatherVO;
import com.elbelio.mollier_h_x.persistence.DatabaseHelper;
import com.elbelio.mollier_h_x.services.MollierService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class WeatherMapFragment extends Fragment {
    private UserVO mUser;
    private WeatherVO mDefaultWeatherVO;
    /**
     * The DAOs are static, so all instances share them and each onCreate overwrites them with the
     * ones from the application's database helper.
     */
    private static Dao<UserVO, Integer> mUserDao;
    private static Dao<WeatherVO, Integer> mWeatherDao;
    private static Dao<DiagramVO, Integer> mDiagramDao;
    private LinearLayout mWeatherDefaultView, mWeatherListContainer;
    private RecyclerView mWeatherListView;
    private SearchView mWeatherListSearchView;
    private DiagramVO mDiagram;
    private WeatherListAdapter mWeatherListAdapter;
    /**
     * Child SupportMapFragment looked up in setUpMapIfNeeded; showMap and showList hide and show
     * it instead of removing it, so its markers survive the switch.
     */
    private Fragment mapFragment;
    /**
     * Null until the getMapAsync callback runs; onDestroyView resets it so the next
     * setUpMapIfNeeded requests the map again.
     */
    private GoogleMap mMap;
    /**
     * Rows last passed to checkWeatherData, already sorted by localized name; kept so the map
     * callback can add markers for rows that arrived before the map was ready.
     */
    private List<WeatherVO> weatherEntryList;
    private Menu menu;
    private OnGoogleMapsMarkerClickedEvent onMarkerClickedListener;
    /**
     * Created in onCreate on the main thread; the receiver posts dialog dismissals through it.
     */
    private Handler mHandler;
    private WeatherReceiver mReceiver;

    /**
     * Maps each added marker to its WeatherVO id; replaced by every setWeatherMap call and read by
     * onMarkerClicked.
     */
    private HashMap<Marker, Integer> markerMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failed DAO lookup is only logged; the static fields then keep the value an earlier
        // instance set, or stay null.
        try {
            mDiagramDao = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class);
            mWeatherDao = Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class);
            mUserDao = Mollier_h_x.getDatabaseHelper().getDao(UserVO.class);
        } catch (SQLException e) {
            Timber.e(e, "Error performing WeatherMapFragment");
        }
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, so a missing argument becomes a lookup of
            // id 0.
            int diagramID = getArguments().getInt("diagram");
            try {
                mDiagram = mDiagramDao.queryForId(diagramID);
            } catch (SQLException e) {
                Timber.e(e, "Error performing WeatherMapFragment queryForId");
            }
        }
        try {
            // The user is the first row whose isConfirmed column equals 1; with no such row mUser
            // stays null, which later shows the default-weather row instead of the search field.
            mUser = mUserDao.queryBuilder().where().eq("isConfirmed", 1).queryForFirst();
        } catch (SQLException e) {
            Timber.e(e, "Error performing WeatherMapFragment queryForUser");
        }

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu would not be invoked for
        // this fragment.
        setHasOptionsMenu(true);
        mHandler = new Handler();
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active while
        // the view is destroyed and rebuilt in between.
        setReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Inflate the layout for this fragment
         */
        View rootView = null;
        try {
            // On an inflate failure null is returned; the fragment then has no view and
            // onViewCreated is not called.
            rootView = inflater.inflate(R.layout.fragment_weather_map, container, false);
        } catch (InflateException e) {
            Timber.e(e, "Tap icon to fast");
            rootView = null;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fragment_wrapper is optional in the layout; where it exists, tapping it pops the back
        // stack to close this fragment.
        if (view.findViewById(R.id.fragment_wrapper) != null)
            view.findViewById(R.id.fragment_wrapper).setOnClickListener(v -> getFragmentManager().popBackStack());

        mWeatherListContainer = (LinearLayout) view.findViewById(R.id.weatherListContainer);
        // The list starts hidden so the map is shown first; saved state further down may switch
        // this.
        mWeatherListContainer.setVisibility(View.GONE);

        /*
         * Prepare default Weather View
         */
        mWeatherDefaultView = (LinearLayout) view.findViewById(R.id.weatherDefaultView);
        mWeatherDefaultView.setOnClickListener(v -> openDefaultWeather());

        /*
         * Prepare ListView
         */
        mWeatherListView = (RecyclerView) view.findViewById(R.id.weatherListView);
        mWeatherListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        mWeatherListSearchView = (SearchView) view.findViewById(R.id.weatherListSearchView);
        // Both submit and every text change run the adapter's filter; before the rows are loaded
        // there is no adapter and the query is ignored.
        mWeatherListSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mWeatherListAdapter != null) {
                    mWeatherListAdapter.getFilter().filter(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (mWeatherListAdapter != null) {
                    mWeatherListAdapter.getFilter().filter(query);
                }
                return true;
            }
        });
        // A missing user and an unconfirmed user are treated alike: both see the single
        // default-weather row, while confirmed users get the search field instead.
        if (mUser == null || mUser.isConfirmed() == 0) {
            mWeatherDefaultView.setVisibility(View.VISIBLE);
            mWeatherListSearchView.setVisibility(View.GONE);
        } else {
            mWeatherDefaultView.setVisibility(View.GONE);
            mWeatherListSearchView.setVisibility(View.VISIBLE);
        }
        // Only a SUCCESS result loads the map and the data; any other result shows the platform's
        // error dialog with request code 10, and map and list stay empty.
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
        switch (available) {
            case ConnectionResult.SUCCESS:
                setUpMapIfNeeded();
                // The "loading" tag is the one that reload's doFinally and the receiver dismiss.
                ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(getString(R.string.overlay_loadingWeather), false);
                progressDialog.show(getFragmentManager(), "loading");
                /*
                 * Automatically load weather data and check if we need to load them
                 */
                reload();
                break;
            default:
                GooglePlayServicesUtil.getErrorDialog(available, getActivity(), 10).show();
                break;
        }
        if (savedInstanceState != null) {
            // Restores the value written by onSaveInstanceState; a missing key defaults to GONE,
            // which selects the map.
            if (savedInstanceState.getInt("listVisibility", View.GONE) == View.VISIBLE) {
                showList();
            } else {
                showMap();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment is removed from the parent fragment manager only when the host is not
        // WeatherMapActivity and is not finishing; any exception from the commit is only logged.
        if (!(getActivity() instanceof WeatherMapActivity) && getActivity() != null && !getActivity().isFinishing()) {
            Fragment mapFragment = getFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                try {
                    getFragmentManager().beginTransaction().remove(mapFragment).commit();
                } catch (Exception e) {
                    Timber.e(e, "Error removing map fragment");
                }
            }
        }
        // A view made again asks for its own map and list adapter.
        mMap = null;
        mWeatherListAdapter = null;
    }

    /*
     * Initializing map
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mapFragment = getChildFragmentManager().findFragmentById(R.id.map);

            ((SupportMapFragment) mapFragment).getMapAsync(googleMap -> {
                // This callback runs once the map is ready, on the main thread; every use of mMap
                // depends on this assignment.
                mMap = googleMap;
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mMap.getUiSettings().setRotateGesturesEnabled(false);
                // Selection is bound to a tap on the marker's info window, not on the marker
                // itself.
                mMap.setOnInfoWindowClickListener(marker -> onMarkerClicked(marker));
                // Weather rows loaded before the map came get their markers now.
                if (weatherEntryList != null) setWeatherMap();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the map request while mMap is still null, for example after onDestroyView
        // cleared it.
        setUpMapIfNeeded();
    }

    /*
     * Check if mWeatherDAO contains Weather data. If no data are available then call MollierService to
     * reload data from server.
     *
     * If listEntryList are exists then we build Weatherlist and add to our Map markers
     */
    private void checkWeatherData(List<WeatherVO> listEntryList) {
        // An empty table starts MollierService with INTENT_GET_WEATHERS; its ANSWER_GET_WEATHERS
        // broadcast makes the receiver call reload, which comes back here with the stored rows.
        if (listEntryList.size() == 0) {
            /*
             * Reload weather data
             */
            Intent intent = new Intent(getActivity(), MollierService.class);
            intent.setAction("com.elbelio.mollier_h_x.intent.action.INTENT_GET_WEATHERS");
            getActivity().startService(intent);
        } else {
            this.weatherEntryList = listEntryList;
            // Markers are added now only if the map is ready; otherwise the getMapAsync callback
            // adds them from weatherEntryList.
            if (mMap != null) setWeatherMap();
            setWeatherList();
            // The separate default row is filled only when no confirmed user was found; its title
            // follows the device language: "de" gives the German name, "fr" the French, any other
            // the English.
            if (mUser == null) {
                String currentLang = Locale.getDefault().getLanguage();
                String title = "";
                try {
                    mDefaultWeatherVO = mWeatherDao.queryBuilder().where().eq("isDefault", 1).queryForFirst();
                    if (currentLang.equals("de")) {
                        title = mDefaultWeatherVO.getNameDE();
                    } else if (currentLang.equals("fr")) {
                  /* France */
                        title = mDefaultWeatherVO.getNameFR();
                    } else {
                  /* Others (may be english) */
                        title = mDefaultWeatherVO.getNameEN();
                    }
                } catch (SQLException e) {
                    Timber.e(e, "Error performing WeatherMapFragment checkWeatherData");
                }

                ((TextView) getView().findViewById(R.id.weatherDefaultTitle)).setText(title);
                ImageView selectionIcon = (ImageView) getView().findViewById(R.id.weatherDefaultSelected);
                // The checkmark shows only when the diagram's weather has the same id as the
                // default entry.
                if (mDiagram.getWeather() != null && mDefaultWeatherVO != null && mDiagram.getWeather().get_id() == mDefaultWeatherVO.get_id()) {
                    selectionIcon.setVisibility(View.VISIBLE);
                } else {
                    selectionIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hue 0 gives a red marker and hue 120 a green one. The default entry is always green; for a
     * confirmed user an entry with children is green and one without is red; for anyone else every
     * other entry is red. Example: confirmed user, entry with getDefault 0 and isHasChildren true
     * gives green.
     */
    private void setWeatherMap() {
        // Hue = 0 -> RGB Red
        markerMap = new HashMap<Marker, Integer>();

        String currentLang = Locale.getDefault().getLanguage();
        BitmapDescriptor redIcon = BitmapDescriptorFactory.defaultMarker(0.0f);
        BitmapDescriptor greenIcon = BitmapDescriptorFactory.defaultMarker(120.0f);

        for (WeatherVO entry : weatherEntryList) {
            // Activity.runOnUiThread runs the block at once when already on the main thread, as
            // both callers are, and queues it otherwise.
            getActivity().runOnUiThread(() -> {
                        LatLng geoCor = new LatLng(entry.getLatitude(), entry.getLongitude());
                        MarkerOptions markerOps = new MarkerOptions().position(geoCor);

                        String title = "";
                        if (currentLang.equals("de")) {
                            title = entry.getNameDE();
                        } else if (currentLang.equals("fr")) {
                  /* France */
                            title = entry.getNameFR();
                        } else {
                  /* Others (may be english) */
                            title = entry.getNameEN();
                        }
                        markerOps.title(title);
                        if (entry.getDefault() == 1) {
                            markerOps.icon(greenIcon);
                        } else if (mUser != null && mUser.isConfirmed() != 0) {
                            if (entry.isHasChildren()) {
                                markerOps.icon(greenIcon);
                            } else {
                                markerOps.icon(redIcon);
                            }
                        } else {
                            markerOps.icon(redIcon);
                        }

                        Marker marker = mMap.addMarker(markerOps);
                        // The marker object is the key; onMarkerClicked reads the entry id back
                        // from it.
                        markerMap.put(marker, entry.get_id());
                    }
            );
        }
    }

    private void setWeatherList() {
        // An existing adapter keeps the copied list it was built with and is only told to redraw.
        if (mWeatherListAdapter != null || weatherEntryList == null) {
            mWeatherListAdapter.notifyDataSetChanged();
        } else {
            // A copy, so removing the default entry below does not change weatherEntryList, which
            // the map uses.
            List<WeatherVO> filteredEntryList = new ArrayList<>(weatherEntryList);
            if (mUser == null) {
                /*
                 * Remove Default Weather from List
                 */
                for (WeatherVO entry : filteredEntryList) {
                    // Without a confirmed user the default entry is shown in its own row, so it is
                    // dropped from the list; the break after the removal keeps the for-each loop
                    // from continuing over a list it just changed.
                    if (entry.getDefault() == 1) {
                        filteredEntryList.remove(entry);
                        break;
                    }
                }
            }
            mWeatherListAdapter = new WeatherListAdapter(filteredEntryList, mDiagram);
            mWeatherListView.setAdapter(mWeatherListAdapter);
            mWeatherListAdapter.setOnItemClickListener((parent, view, position, id) -> {
                // The position refers to the filtered list, so the entry is read from
                // getFilteredWeatherList rather than from the unfiltered copy.
                WeatherVO weatherEntry = mWeatherListAdapter.getFilteredWeatherList().get(position);
                activateWeather(weatherEntry);
            });
        }
    }

    private void openDefaultWeather() {
        // Acts as a toggle: with no weather the default entry is attached and the listener gets
        // its id; with any weather, default or not, the weather is removed and the listener gets
        // -1.
        if (mDiagram.getWeather() == null) {
            /*
             * Set weather to diagram if no weather was selected and set the default weather
             */
            try {
                mDiagram.setWeather(mDefaultWeatherVO);
                mDiagramDao.update(mDiagram);
                // The diagram fragment is found by the tag "diagram"; if it is absent, only the
                // database row changes.
                DiagramFragment diagramFragment = ((DiagramFragment) getFragmentManager().findFragmentByTag("diagram"));
                if (diagramFragment != null) {
                    diagramFragment.setDiagram(mDiagram);
                }
            } catch (SQLException e) {
                Timber.e(e, "Error performing WeatherMapFragment openDefaultWeather");
            }
            if (onMarkerClickedListener != null && mDefaultWeatherVO != null)
                onMarkerClickedListener.onGoogleMapsMarkerClicked(mDefaultWeatherVO.get_id());
        } else {
            /*
             * Remove current weather from the diagram to use the default grid
             */
            try {
                mDiagram.setWeather(null);
                mDiagramDao.update(mDiagram);
                DiagramFragment diagramFragment = ((DiagramFragment) getFragmentManager().findFragmentByTag("diagram"));
                if (diagramFragment != null) {
                    diagramFragment.setDiagram(mDiagram);
                }
            } catch (SQLException e) {
                Timber.e(e, "Error performing WeatherMapFragment openDefaultWeather");
            }

            if (onMarkerClickedListener != null) {
                onMarkerClickedListener.onGoogleMapsMarkerClicked(-1);
            }
        }
    }

    private void activateWeather(WeatherVO weatherEntry) {
        /*
         * First - check if a weather was already selected
         * Second - Check if weather which was selected normal or premium
         * Third  - Rebuild the diagram if a premium grid was selected
         */
        if ((mUser == null || mUser.isConfirmed() == 0) && weatherEntry != null && weatherEntry.get_id() != mDefaultWeatherVO.get_id()) {
            /*
             * Not a premium user and not the default weather
             */
            showRegisterDialog();
            return;
        }
        boolean isDeselect = false;
        // Choosing the entry that is already attached detaches it, so a second tap on the same
        // entry toggles it off.
        if (mDiagram.getWeather() != null && mDiagram.getWeather().get_id() == weatherEntry.get_id()) {
            isDeselect = true;
            mDiagram.setWeather(null);
        } else {
            mDiagram.setWeather(weatherEntry);
        }
        // The adapter was built with this same mDiagram object, so redrawing it updates the
        // selection marks.
        mWeatherListAdapter.notifyDataSetChanged();
        try {
            // The modification time is stamped in milliseconds before the diagram row is saved.
            mDiagram.setLastModification(System.currentTimeMillis());
            mDiagramDao.update(mDiagram);
        } catch (SQLException e) {
            Timber.e(e, "Error performing WeatherMapFragment activateWeather");
        }
        // Selecting an entry without children asks the service for its data by weatherID and shows
        // the loading dialog; the listener is notified later by the ANSWER_GET_WEATHER_DATA branch
        // of the receiver. An entry with children, or a deselect, notifies the listener at once.
        if (!weatherEntry.isHasChildren() && !isDeselect) {
            /*
             * If this weather is premium and we deselect an already activated weather no reload is necessery
             */
            Intent intent = new Intent(getActivity(), MollierService.class);
            intent.setAction("com.elbelio.mollier_h_x.intent.action.INTENT_GET_WEATHER_DATA");
            intent.putExtra("weather", mDiagram.getWeather().getWeatherID());
            getActivity().startService(intent);
            ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(getString(R.string.overlay_loadingWeather), false);
            progressDialog.show(getFragmentManager(), "loading");
        } else {
            if (onMarkerClickedListener != null) {
                // As in openDefaultWeather: on deselect the listener receives -1, on a select with
                // children the entry id.
                if (isDeselect) onMarkerClickedListener.onGoogleMapsMarkerClicked(-1);
                else onMarkerClickedListener.onGoogleMapsMarkerClicked(weatherEntry.get_id());
            }
        }
        // In every branch, including while the service request is still running, the cached bitmap
        // is cleared and the updated diagram is handed to the diagram fragment.
        DiagramFragment diagramFragment = ((DiagramFragment) getFragmentManager().findFragmentByTag("diagram"));
        if (diagramFragment != null) {
            diagramFragment.clearCachedBitmapInRenderer();
            diagramFragment.setDiagram(mDiagram);
        }
    }

    private void onMarkerClicked(Marker marker) {
        if (marker == null || markerMap == null) return;
        Marker selectedMarker = null;
        for (Marker itemMarker : markerMap.keySet()) {
            // Markers are matched by position, not by identity; if two entries share a position,
            // whichever the HashMap yields last is chosen.
            if (itemMarker.getPosition().equals(marker.getPosition())) {
                selectedMarker = itemMarker;
            }
        }
        if (selectedMarker == null) return;

        // The entry is read again from the database, so activateWeather gets the stored row rather
        // than anything held by the marker.
        int weatherEntryID = markerMap.get(selectedMarker);
        WeatherVO weatherEntry = null;
        try {
            weatherEntry = mWeatherDao.queryForId(weatherEntryID);
        } catch (Exception e) {
            Timber.e(e, "Error performing WeatherMapFragment onMarkerClicked");
        }
        if (weatherEntry != null) activateWeather(weatherEntry);
    }

    private void showRegisterDialog() {
        RegisterForMoreWeatherDialogFragment dialog = new RegisterForMoreWeatherDialogFragment();
        dialog.show(getFragmentManager(), "dialog_register_for_more_weather");
    }

    private void showMap() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.show(mapFragment);
        ft.commit();
        mWeatherListContainer.setVisibility(View.GONE);
        // invalidateOptionsMenu makes onPrepareOptionsMenu swap the list and map actions for the
        // new visibility.
        getActivity().invalidateOptionsMenu();
    }

    private void showList() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.hide(mapFragment);
        ft.commit();
        mWeatherListContainer.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_weather_map, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mWeatherListView != null) {
            // Each toggle action offers the view that is not showing; the remove action appears
            // only while the diagram has a weather.
            menu.findItem(R.id.action_weather_list).setVisible(mWeatherListContainer.getVisibility() == View.GONE);
            menu.findItem(R.id.action_weather_map).setVisible(mWeatherListContainer.getVisibility() != View.GONE);
        }
        menu.findItem(R.id.action_remove_weather).setVisible(mDiagram != null && mDiagram.getWeather() != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_weather_list) {
            showList();
            return true;
        } else if (item.getItemId() == R.id.action_weather_map) {
            showMap();
            return true;
        } else if (item.getItemId() == R.id.action_remove_weather) {
            try {
                // Removing the weather stamps and saves the diagram, then closes this screen: it
                // pops the back stack and, inside WeatherMapActivity, finishes the activity.
                mDiagram.setWeather(null);
                mDiagram.setLastModification(System.currentTimeMillis());
                mDiagramDao.update(mDiagram);
                getFragmentManager().popBackStack();
                if (getActivity() instanceof WeatherMapActivity) {
                    getActivity().finish();
                }
                DiagramFragment diagramFragment = ((DiagramFragment) getFragmentManager().findFragmentByTag("diagram"));
                if (diagramFragment != null) {
                    diagramFragment.setDiagram(mDiagram);
                    // The static flag on DiagramFragment is reset only when a diagram fragment
                    // with the tag "diagram" was found.
                    DiagramFragment.isWeatherMapAlreadyOpen = false;
                }
            } catch (SQLException e) {
                Timber.e(e, "Error removing weather");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The listener receives a weather entry id when one is attached and -1 when the weather is
     * removed.
     */
    public void setOnGoogleMapsMarkerClickedEventListener(OnGoogleMapsMarkerClickedEvent listener) {
        onMarkerClickedListener = listener;
    }

    /*
     * BROADCAST RECIEVER
     */
    public class WeatherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The manager is read here, before the posted dismissals run, so those lambdas use it.
            FragmentManager fm = getFragmentManager();
            Timber.d("WeatherMapFragment: GET INTENT: %s", intent.getAction());
            if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHERS")) {
                boolean dataSuccess = intent.getBooleanExtra("data", false);
                // Without a view there is nothing to fill; a new view loads the rows itself.
                if (dataSuccess && getView() != null) {
                    reload();
                } else {
                    /*
                     * Close Loading Dialog
                     */
                    mHandler.post(() -> ProgressDialogFragment.safeDismiss(fm, "loading"));
                }
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHER_DATA")) {
                boolean dataSuccess = intent.getBooleanExtra("data", false);
                if (dataSuccess) {
                    String weatherID = mDiagram.getWeather().getWeatherID();
                    // On success the listener gets the id of the weather now attached to the
                    // diagram; the loading dialog is closed whether or not the request succeeded.
                    if (onMarkerClickedListener != null)
                        onMarkerClickedListener.onGoogleMapsMarkerClicked(mDiagram.getWeather().get_id());
                }
                mHandler.post(() -> ProgressDialogFragment.safeDismiss(fm, "loading"));
            }else if(intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_REQUIRED")) {
                /*
                 * Show Message "Register required"
                 */
                Toast.makeText(getActivity(), getString(R.string.error_notRegistered), Toast.LENGTH_LONG).show();
            } else if (intent.getAction().equals("com.elbelio.mollier_h_x.intent.action.ANSWER_NETWORK_REQUIRED")) {
                // A network failure both shows a message and closes the loading dialog.
                Toast.makeText(getActivity(), getString(R.string.error_communication_notreachable), Toast.LENGTH_LONG).show();
                /*
                 * Close ProgressDialog
                 */
                mHandler.post(() -> ProgressDialogFragment.safeDismiss(fm, "loading"));
            } else {
                // Any other action is only logged.
                Timber.e("WeatherMapFragment Error: Wrong Intent >> %s", intent.getAction());
            }
        }

    }

    private void setReceiver() {
        mReceiver = new WeatherReceiver();
        final IntentFilter filter = new IntentFilter();
        // The filter matches the default category and the four ANSWER_ actions the receiver
        // handles.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHERS");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_REQUIRED");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_NETWORK_REQUIRED");
        filter.addAction("com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHER_DATA");
        // Registered on the activity, so answers arrive only between onCreate and the unregister
        // call in onDestroy.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores VISIBLE or GONE, which onViewCreated compares against VISIBLE to choose between
        // list and map.
        outState.putInt("listVisibility", mWeatherListContainer.getVisibility());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failed unregister is only logged.
        if (mReceiver != null)
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Timber.e("WeatherMapFragment Error: unregister Receiver failed");
            }
    }


    private void reload() {
        String currentLang = Locale.getDefault().getLanguage();
        // toSortedList collects every stored row into one list, and observeOn delivers it to
        // checkWeatherData on the main thread; doFinally closes the loading dialog after success
        // or error.
        DatabaseHelper.getDatabaseObjects(WeatherVO.class)
                .toSortedList((o1, o2) -> {
                    // Names start from the German name, or an empty string if it is null, so
                    // entries without a name sort first.
                    String left = "";
                    String right = "";

                    if (o1.getNameDE() != null) {
                        left = o1.getNameDE();
                    }
                    if (o2.getNameDE() != null) {
                        right = o2.getNameDE();
                    }

                    // "en" and "fr" replace each name with the English or French one when it is
                    // not null; any other language sorts by the German name. Example: locale "it"
                    // sorts by nameDE, and an entry with a null nameEN under "en" keeps its German
                    // name.
                    if (currentLang.equals("en")) {
                        if (o1.getNameEN() != null) left = o1.getNameEN();
                        if (o2.getNameEN() != null) right = o2.getNameEN();
                    }
                    if (currentLang.equals("fr")) {
                        if (o1.getNameFR() != null) left = o1.getNameFR();
                        if (o2.getNameFR() != null) right = o2.getNameFR();
                    }
                    // Sorting ignores case, so "alpen" and "Alpen" compare equal.
                    return left.compareToIgnoreCase(right);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> ProgressDialogFragment.safeDismiss(getFragmentManager(), "loading"))
                .subscribe(list ->
                                checkWeatherData(list)
                        , e -> {
                            // A failed load is only logged; doFinally still closes the dialog.
                            Timber.e(e, "Error loading weather list");
                        });
    }


}
