/*
 * Declares the view handles and bindable variables for one airflow list row backed by the
 * airflow_list_entry layout, with static factories that either inflate that layout or attach to an
 * existing view. The concrete subclass implements the setters, and the getters return whatever was
 * last stored. The row shows an airflow's color swatch, name and selected marker, while the card
 * color and click handling come through the adapter variable.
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
import com.elbelio.mollier_h_x.components.AirflowListAdapter;
import com.elbelio.mollier_h_x.model.AirFlowVO;

public abstract class AirflowListEntryBinding extends ViewDataBinding {
  /**
   * Swatch whose background is the airflow color; it also handles clicks on its own.
   */
  @NonNull
  public final ImageView airflowEntryColor;

  /**
   * Marker that is shown only while the airflow is selected.
   */
  @NonNull
  public final ImageView airflowEntrySelected;

  @NonNull
  public final TextView airflowEntryTitle;

  @Bindable
  protected AirFlowVO mAirflow;

  @Bindable
  protected Context mContext;

  /**
   * Supplies the card background color and receives the click and long-click events.
   */
  @Bindable
  protected AirflowListAdapter mAdapter;

  /**
   * The three views arrive already cast from the subclass's mapped view array.
   */
  protected AirflowListEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView airflowEntryColor, ImageView airflowEntrySelected, TextView airflowEntryTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.airflowEntryColor = airflowEntryColor;
    this.airflowEntrySelected = airflowEntrySelected;
    this.airflowEntryTitle = airflowEntryTitle;
  }

  public abstract void setAirflow(@Nullable AirFlowVO airflow);

  @Nullable
  public AirFlowVO getAirflow() {
    return mAirflow;
  }

  public abstract void setContext(@Nullable Context context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  public abstract void setAdapter(@Nullable AirflowListAdapter adapter);

  @Nullable
  public AirflowListAdapter getAdapter() {
    return mAdapter;
  }

  /**
   * Inflates with the default DataBindingComponent; root supplies layout params even when
   * attachToRoot is false.
   */
  @NonNull
  public static AirflowListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AirflowListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AirflowListEntryBinding>inflateInternal(inflater, R.layout.airflow_list_entry, root, attachToRoot, component);
  }

  @NonNull
  public static AirflowListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AirflowListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AirflowListEntryBinding>inflateInternal(inflater, R.layout.airflow_list_entry, null, false, component);
  }

  /**
   * Binds to a view that is already inflated from airflow_list_entry, such as a recycled row.
   */
  public static AirflowListEntryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AirflowListEntryBinding bind(@NonNull View view, @Nullable Object component) {
    return (AirflowListEntryBinding)bind(component, view, R.layout.airflow_list_entry);
  }
}
