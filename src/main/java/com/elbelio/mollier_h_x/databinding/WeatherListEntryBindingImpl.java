/*
 * Concrete binding that tracks pending changes in one bit mask: 0x1 for the adapter, 0x2 for the
 * weather and 0x4 for a full rebind. Each setter stores its value, sets its bit under the object
 * lock, notifies listeners and requests a rebind. executeBindings later takes and clears the mask
 * and updates only the views whose inputs are marked. The title's text and colour come from the
 * weather, and the default icon's visibility comes from asking the adapter whether that weather is
 * selected. A click on the root layout reaches the adapter's onWeatherClick through a single
 * callback object.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elbelio.mollier_h_x.BR;

public class WeatherListEntryBindingImpl extends WeatherListEntryBinding implements com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public WeatherListEntryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and collects three bound views: index 0 is the root
        // LinearLayout, 1 is the title and 2 is the icon, which is the order the private
        // constructor casts them in.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private WeatherListEntryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable fields are registered, so onFieldChange never has a field to react
        // to and always returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the binding tags left on the views after mapping; setRootTag then ties the root
        // to this binding.
        this.mboundView0.setTag(null);
        this.weatherEntryTitle.setTag(null);
        this.weatherIsDefaultIcon.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty, so the first pass sets the click listener, the text, the colour
        // and the visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 alone is contained in both the 0x7 and 0x6
                // tests and therefore already refreshes every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false.
        if (BR.adapter == variableId) {
            setAdapter((com.elbelio.mollier_h_x.components.WeatherListAdapter) variable);
        }
        else if (BR.weather == variableId) {
            setWeather((com.elbelio.mollier_h_x.model.WeatherVO) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAdapter(@Nullable com.elbelio.mollier_h_x.components.WeatherListAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            // The adapter bit reaches only the 0x7 block, so setting the adapter re-evaluates the
            // icon's visibility but leaves the title untouched.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }
    @Override
    public void setWeather(@Nullable com.elbelio.mollier_h_x.model.WeatherVO Weather) {
        this.mWeather = Weather;
        synchronized(this) {
            // The weather bit is in both the 0x6 and 0x7 masks, so setting the weather refreshes
            // the text, the colour and the visibility.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.weather);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the mask under the same lock the setters use means a setter that
            // runs during this pass sets bits for the next pass instead of having them lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int visibilityAdapterIsSelectedWeatherInt = 0;
        int colorWeatherIsHasChildrenBlackColorWeatherIsHasChildrenGrayInt = 0;
        java.lang.String weatherGetLocalizedName = null;
        com.elbelio.mollier_h_x.components.WeatherListAdapter adapter = mAdapter;
        com.elbelio.mollier_h_x.model.WeatherVO weather = mWeather;
        boolean adapterIsSelectedWeather = false;
        boolean weatherIsHasChildren = false;

        // Visibility depends on both variables, so any of the three bits triggers it. For example,
        // setAdapter alone gives 0x1, which passes here but fails the 0x6 test below.
        if ((dirtyFlags & 0x7L) != 0) {


                // With a null adapter the flag stays false, so the icon ends up GONE; the weather
                // is passed to isSelected even when it is null.
                if (adapter != null) {
                    // read adapter.isSelected(weather)
                    adapterIsSelectedWeather = adapter.isSelected(weather);
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(adapterIsSelectedWeather) {
                        // The 0x20/0x40 and 0x8/0x10 bits record which branch was taken; nothing
                        // later in this method reads them.
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // read adapter.isSelected(weather) ? View.VISIBLE : View.GONE
                visibilityAdapterIsSelectedWeatherInt = ((adapterIsSelectedWeather) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // A null weather leaves the name null and hasChildren false, so the title is
                // cleared and drawn gray.
                if (weather != null) {
                    // read weather.isHasChildren()
                    weatherIsHasChildren = weather.isHasChildren();
                    // read weather.getLocalizedName()
                    weatherGetLocalizedName = weather.getLocalizedName();
                }
            if((dirtyFlags & 0x6L) != 0) {
                if(weatherIsHasChildren) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read weather.isHasChildren() ? black : gray
                colorWeatherIsHasChildrenBlackColorWeatherIsHasChildrenGrayInt = ((weatherIsHasChildren) ? (android.graphics.Color.BLACK) : (android.graphics.Color.GRAY));
        }
        // The callback object never changes and reads the current variables at click time, so the
        // listener is attached only on a full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.weatherEntryTitle, weatherGetLocalizedName);
            this.weatherEntryTitle.setTextColor(colorWeatherIsHasChildrenBlackColorWeatherIsHasChildrenGrayInt);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.weatherIsDefaultIcon.setVisibility(visibilityAdapterIsSelectedWeatherInt);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // adapter != null
        boolean adapterJavaLangObjectNull = false;
        // adapter
        com.elbelio.mollier_h_x.components.WeatherListAdapter adapter = mAdapter;
        // weather
        com.elbelio.mollier_h_x.model.WeatherVO weather = mWeather;



        adapterJavaLangObjectNull = (adapter) != (null);
        if (adapterJavaLangObjectNull) {




            adapter.onWeatherClick(weather);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
