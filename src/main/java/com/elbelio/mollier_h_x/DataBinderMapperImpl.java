/*
 * Turns a view inflated from one of seven layouts into its typed binding object. getDataBinder
 * first maps the resource layout id to a private index through INTERNAL_LAYOUT_ID_LOOKUP. It then
 * picks the binding class from the string tag on the root view, so a layout with a sw600dp variant
 * gets a different class for each variant. getLayoutId goes the other way, from tag to resource
 * id, and convertBrIdToString turns a BR id back into its variable name. Every lookup table is
 * static and is filled once in a static initializer.
 */
package com.elbelio.mollier_h_x;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elbelio.mollier_h_x.databinding.AirTransitionListEntryBindingImpl;
import com.elbelio.mollier_h_x.databinding.AirflowListEntryBindingImpl;
import com.elbelio.mollier_h_x.databinding.DiagramListEntryBindingImpl;
import com.elbelio.mollier_h_x.databinding.FragmentAirTransitionBindingImpl;
import com.elbelio.mollier_h_x.databinding.FragmentAirTransitionBindingSw600dpImpl;
import com.elbelio.mollier_h_x.databinding.FragmentUserSettingsBindingImpl;
import com.elbelio.mollier_h_x.databinding.FragmentUserSettingsBindingSw600dpImpl;
import com.elbelio.mollier_h_x.databinding.FragmentWellnessAreaBindingImpl;
import com.elbelio.mollier_h_x.databinding.FragmentWellnessAreaBindingSw600dpImpl;
import com.elbelio.mollier_h_x.databinding.WeatherListEntryBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * only mean that the layout id is not one of these seven.
   */
  private static final int LAYOUT_AIRTRANSITIONLISTENTRY = 1;

  private static final int LAYOUT_AIRFLOWLISTENTRY = 2;

  private static final int LAYOUT_DIAGRAMLISTENTRY = 3;

  private static final int LAYOUT_FRAGMENTAIRTRANSITION = 4;

  private static final int LAYOUT_FRAGMENTUSERSETTINGS = 5;

  private static final int LAYOUT_FRAGMENTWELLNESSAREA = 6;

  private static final int LAYOUT_WEATHERLISTENTRY = 7;

  /**
   * The capacity of 7 matches the seven puts in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.air_transition_list_entry, LAYOUT_AIRTRANSITIONLISTENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.airflow_list_entry, LAYOUT_AIRFLOWLISTENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.diagram_list_entry, LAYOUT_DIAGRAMLISTENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_air_transition, LAYOUT_FRAGMENTAIRTRANSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_settings, LAYOUT_FRAGMENTUSERSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_wellness_area, LAYOUT_FRAGMENTWELLNESSAREA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.weather_list_entry, LAYOUT_WEATHERLISTENTRY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id that is not in the table gives 0, fails the > 0 test, and the method
    // returns null instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag holds the layout folder and file name, and it alone tells which variant of the
      // layout was inflated.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_AIRTRANSITIONLISTENTRY: {
          if ("layout/air_transition_list_entry_0".equals(tag)) {
            return new AirTransitionListEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for air_transition_list_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_AIRFLOWLISTENTRY: {
          if ("layout/airflow_list_entry_0".equals(tag)) {
            return new AirflowListEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for airflow_list_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_DIAGRAMLISTENTRY: {
          if ("layout/diagram_list_entry_0".equals(tag)) {
            return new DiagramListEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diagram_list_entry is invalid. Received: " + tag);
        }
        // The sw600dp tag and the default tag both reach this one index, so the tag chooses
        // between the two binding classes; any other tag throws.
        case  LAYOUT_FRAGMENTAIRTRANSITION: {
          if ("layout-sw600dp/fragment_air_transition_0".equals(tag)) {
            return new FragmentAirTransitionBindingSw600dpImpl(component, view);
          }
          if ("layout/fragment_air_transition_0".equals(tag)) {
            return new FragmentAirTransitionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_air_transition is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERSETTINGS: {
          if ("layout/fragment_user_settings_0".equals(tag)) {
            return new FragmentUserSettingsBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_user_settings_0".equals(tag)) {
            return new FragmentUserSettingsBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWELLNESSAREA: {
          if ("layout/fragment_wellness_area_0".equals(tag)) {
            return new FragmentWellnessAreaBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_wellness_area_0".equals(tag)) {
            return new FragmentWellnessAreaBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_wellness_area is invalid. Received: " + tag);
        }
        case  LAYOUT_WEATHERLISTENTRY: {
          if ("layout/weather_list_entry_0".equals(tag)) {
            return new WeatherListEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for weather_list_entry is invalid. Received: " + tag);
        }
      }
    }
    // A known layout id never gets here, because each case in the switch either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup is done.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. A known layout id whose first view has no tag throws,
      // and every other call ends in null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 without touching the map, and an unknown tag also gives 0 because the map
    // returns null for it.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id that is not in InnerBrLookup, for example 11, gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The list always holds exactly this one further mapper, from the base adapters library.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The table sits in its own nested class, so Java builds it only when convertBrIdToString first
   * reads sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
      // Keys 0 to 10 mirror the constants in BR, so any change there must be made here as well.
      sKeys.put(0, "_all");
      sKeys.put(1, "diagram");
      sKeys.put(2, "fragment");
      sKeys.put(3, "adapter");
      sKeys.put(4, "airflow");
      sKeys.put(5, "wellness");
      sKeys.put(6, "airTransition");
      sKeys.put(7, "context");
      sKeys.put(8, "weather");
      sKeys.put(9, "user");
      sKeys.put(10, "transition");
    }
  }

  /**
   * There are ten tags for seven layouts, because each of the three sw600dp layouts adds a second
   * tag that maps to the same resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/air_transition_list_entry_0", R.layout.air_transition_list_entry);
      sKeys.put("layout/airflow_list_entry_0", R.layout.airflow_list_entry);
      sKeys.put("layout/diagram_list_entry_0", R.layout.diagram_list_entry);
      sKeys.put("layout-sw600dp/fragment_air_transition_0", R.layout.fragment_air_transition);
      sKeys.put("layout/fragment_air_transition_0", R.layout.fragment_air_transition);
      sKeys.put("layout/fragment_user_settings_0", R.layout.fragment_user_settings);
      sKeys.put("layout-sw600dp/fragment_user_settings_0", R.layout.fragment_user_settings);
      sKeys.put("layout/fragment_wellness_area_0", R.layout.fragment_wellness_area);
      sKeys.put("layout-sw600dp/fragment_wellness_area_0", R.layout.fragment_wellness_area);
      sKeys.put("layout/weather_list_entry_0", R.layout.weather_list_entry);
    }
  }
}
