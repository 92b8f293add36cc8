/*
 * Binds the weather_list_entry layout to a WeatherVO and a WeatherListAdapter. It holds the
 * entry's title text view and default-icon image view, and exposes the two bound variables through
 * getters. The setters are abstract, so the concrete subclass decides how assigning a variable
 * marks views for a rebind. The inflate overloads build a new view tree from the layout, while
 * bind attaches to a view already inflated from it. The overloads without a component pass
 * DataBindingUtil's default component.
 */
package com.elbelio.mollier_h_x.databinding;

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
import com.elbelio.mollier_h_x.components.WeatherListAdapter;
import com.elbelio.mollier_h_x.model.WeatherVO;

public abstract class WeatherListEntryBinding extends ViewDataBinding {
  @NonNull
  public final TextView weatherEntryTitle;

  @NonNull
  public final ImageView weatherIsDefaultIcon;

  /**
   * Bound weather item, returned by getWeather and assigned only through the subclass's
   * setWeather.
   */
  @Bindable
  protected WeatherVO mWeather;

  /**
   * Bound adapter, returned by getAdapter and assigned only through the subclass's setAdapter.
   */
  @Bindable
  protected WeatherListAdapter mAdapter;

  /**
   * The subclass supplies both views after it has located them in the inflated layout, so the
   * public final fields are filled before any binding runs.
   */
  protected WeatherListEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView weatherEntryTitle, ImageView weatherIsDefaultIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.weatherEntryTitle = weatherEntryTitle;
    this.weatherIsDefaultIcon = weatherIsDefaultIcon;
  }

  public abstract void setWeather(@Nullable WeatherVO weather);

  @Nullable
  public WeatherVO getWeather() {
    return mWeather;
  }

  public abstract void setAdapter(@Nullable WeatherListAdapter adapter);

  @Nullable
  public WeatherListAdapter getAdapter() {
    return mAdapter;
  }

  @NonNull
  public static WeatherListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WeatherListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates under root and attaches to it only when attachToRoot is true; root still supplies
    // layout parameters when it is not attached.
    return ViewDataBinding.<WeatherListEntryBinding>inflateInternal(inflater, R.layout.weather_list_entry, root, attachToRoot, component);
  }

  @NonNull
  public static WeatherListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WeatherListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the returned view tree stands alone until the caller adds
    // it somewhere.
    return ViewDataBinding.<WeatherListEntryBinding>inflateInternal(inflater, R.layout.weather_list_entry, null, false, component);
  }

  public static WeatherListEntryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WeatherListEntryBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from weather_list_entry, because the binding is resolved by
    // that layout id before the cast.
    return (WeatherListEntryBinding)bind(component, view, R.layout.weather_list_entry);
  }
}
