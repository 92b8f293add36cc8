/*
 * Declares the view handles and bindable variables for one air-transition list row built from the
 * air_transition_list_entry layout, plus static factories that either inflate that layout or
 * attach to an existing view. The concrete subclass implements the three setters, and each setter
 * stores its value in the matching protected field that the getters read back. The row shows a
 * transition's state values next to a name, index, card color and delete icon that the adapter
 * supplies, so callers set the transition, the context and the adapter before the bindings run.
 */
package com.elbelio.mollier_h_x.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.components.AirTransitionsListAdapter;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;

public abstract class AirTransitionListEntryBinding extends ViewDataBinding {
  /**
   * Delete icon; its visibility and its click handling both come from the adapter variable.
   */
  @NonNull
  public final ImageView airTransitionDelete;

  @NonNull
  public final TextView airTransitionID;

  @NonNull
  public final TextView airTransitionName;

  @NonNull
  public final TextView airTransitionPower;

  @NonNull
  public final TextView airTransitionRelativeHumidity;

  @NonNull
  public final TextView airTransitionSpecificEnthalpy;

  @NonNull
  public final TextView airTransitionSpecificHumidity;

  @NonNull
  public final TextView airTransitionTemperature;

  /**
   * Row data; when it is null, the numeric texts fall back to zero values.
   */
  @Bindable
  protected AirTransitionsVO mAirTransition;

  /**
   * Only passed on to the adapter when it computes the row name and card color.
   */
  @Bindable
  protected Context mContext;

  /**
   * Supplies the per-row derived values and receives the row's click events.
   */
  @Bindable
  protected AirTransitionsListAdapter mAdapter;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the concrete subclass
   * passes zero.
   */
  protected AirTransitionListEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView airTransitionDelete, TextView airTransitionID, TextView airTransitionName,
      TextView airTransitionPower, TextView airTransitionRelativeHumidity,
      TextView airTransitionSpecificEnthalpy, TextView airTransitionSpecificHumidity,
      TextView airTransitionTemperature) {
    super(_bindingComponent, _root, _localFieldCount);
    this.airTransitionDelete = airTransitionDelete;
    this.airTransitionID = airTransitionID;
    this.airTransitionName = airTransitionName;
    this.airTransitionPower = airTransitionPower;
    this.airTransitionRelativeHumidity = airTransitionRelativeHumidity;
    this.airTransitionSpecificEnthalpy = airTransitionSpecificEnthalpy;
    this.airTransitionSpecificHumidity = airTransitionSpecificHumidity;
    this.airTransitionTemperature = airTransitionTemperature;
  }

  public abstract void setAirTransition(@Nullable AirTransitionsVO airTransition);

  @Nullable
  public AirTransitionsVO getAirTransition() {
    return mAirTransition;
  }

  public abstract void setContext(@Nullable Context context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  public abstract void setAdapter(@Nullable AirTransitionsListAdapter adapter);

  @Nullable
  public AirTransitionsListAdapter getAdapter() {
    return mAdapter;
  }

  /**
   * Uses the app-wide default DataBindingComponent; root supplies layout params even when
   * attachToRoot is false.
   */
  @NonNull
  public static AirTransitionListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AirTransitionListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AirTransitionListEntryBinding>inflateInternal(inflater, R.layout.air_transition_list_entry, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the row's root layout params are not resolved against any
   * container.
   */
  @NonNull
  public static AirTransitionListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AirTransitionListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AirTransitionListEntryBinding>inflateInternal(inflater, R.layout.air_transition_list_entry, null, false, component);
  }

  /**
   * Binds to a row view that is already inflated instead of inflating a new one; the view must be
   * the root of an air_transition_list_entry layout.
   */
  public static AirTransitionListEntryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AirTransitionListEntryBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (AirTransitionListEntryBinding)bind(component, view, R.layout.air_transition_list_entry);
  }
}
