/*
 * Implements the airflow row binding with a dirty-bit mask: each setter records its value, sets a
 * bit and requests a rebind, and executeBindings then recomputes only the view properties that
 * depend on the changed bits. Airflow changes update the swatch, title and selected marker, and
 * any change recomputes the card color through the adapter. Card clicks, card long clicks and
 * swatch clicks go through three listener objects tagged with source ids, and each is forwarded to
 * the adapter together with the current airflow.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelio.mollier_h_x.BR;

public class AirflowListEntryBindingImpl extends AirflowListEntryBinding implements com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener, com.elbelio.mollier_h_x.generated.callback.OnLongClickListener.Listener {

    /**
     * Both tables are null because the layout includes no other layouts and has no views
     * referenced only by id.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback54;
    /**
     * Ids 1 and 3 are click sources and id 2 is the long-click source; all three are attached once
     * per full invalidation.
     */
    private final android.view.View.OnClickListener mCallback52;
    private final android.view.View.OnLongClickListener mCallback53;

    public AirflowListEntryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the 4 tagged views, indexed by binding number, for the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AirflowListEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 0 is the card root, and indexes 1 to 3 are the swatch, the marker and the title.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Removes the binding tags that were used while mapping the views.
        this.airflowEntryColor.setTag(null);
        this.airflowEntrySelected.setTag(null);
        this.airflowEntryTitle.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback54 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 3);
        mCallback52 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        mCallback53 = new com.elbelio.mollier_h_x.generated.callback.OnLongClickListener(this, 2);
        // Triggers the first pass so the listeners exist before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 alone is enough for a full pass because masks 0xa and 0xf both include
                // it.
                mDirtyFlags = 0x8L;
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
        // An unknown id returns false; a value of the wrong type throws ClassCastException.
        if (BR.adapter == variableId) {
            setAdapter((com.elbelio.mollier_h_x.components.AirflowListAdapter) variable);
        }
        else if (BR.airflow == variableId) {
            setAirflow((com.elbelio.mollier_h_x.model.AirFlowVO) variable);
        }
        else if (BR.context == variableId) {
            setContext((android.content.Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAdapter(@Nullable com.elbelio.mollier_h_x.components.AirflowListAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            // The bit layout differs from the air-transition row: here 0x1 is the adapter, 0x2 the
            // airflow and 0x4 the context.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }
    @Override
    public void setAirflow(@Nullable com.elbelio.mollier_h_x.model.AirFlowVO Airflow) {
        this.mAirflow = Airflow;
        synchronized(this) {
            // Bit 0x2 is part of mask 0xa, so only an airflow change or a full invalidation
            // refreshes the swatch, title and marker.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.airflow);
        super.requestRebind();
    }
    @Override
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.context);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the mask under the lock, so setters called during the pass
            // schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean airflowIsSelected = false;
        com.elbelio.mollier_h_x.components.AirflowListAdapter adapter = mAdapter;
        int airflowColor = 0;
        android.content.Context context = mContext;
        com.elbelio.mollier_h_x.model.AirFlowVO airflow = mAirflow;
        java.lang.String airflowName = null;
        int adapterBackgroundColor = 0;
        int airflowEntrySelectedVisibility = 0;

        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xaL) != 0) {

                    // A null airflow leaves the color at 0 (transparent), the title null and the
                    // row not selected.
                    if (airflow != null) {
                        // read airflow.selected
                        airflowIsSelected = airflow.isSelected() == 1;
                        // read airflow.color
                        airflowColor = airflow.getColor();
                        // read airflow.name
                        airflowName = airflow.getName();
                    }
                    if((dirtyFlags & 0xaL) != 0) {
                        if(airflowIsSelected) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                    }
                    // Uses GONE rather than INVISIBLE, so an unselected row gives up the marker's
                    // space.
                    airflowEntrySelectedVisibility = airflowIsSelected ? android.view.View.VISIBLE : android.view.View.GONE;
            }


            // Runs for any bit in 0xf, so a context or adapter change also refreshes the card
            // color; a null adapter leaves it at 0.
            if (adapter != null) {
                // read adapter.getBackgroundColor(context, airflow)
                adapterBackgroundColor = adapter.getBackgroundColor(context, airflow);
            }

        }
        if ((dirtyFlags & 0xaL) != 0) {

            // Wraps the color int in a ColorDrawable and sets it as the swatch's background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.airflowEntryColor, androidx.databinding.adapters.Converters.convertColorToDrawable(airflowColor));
            this.airflowEntrySelected.setVisibility(airflowEntrySelectedVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.airflowEntryTitle, airflowName);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Attached only on construction or invalidateAll; the callbacks read the variables at
            // click time.
            this.airflowEntryColor.setOnClickListener(mCallback54);
            this.mboundView0.setOnClickListener(mCallback52);
            this.mboundView0.setOnLongClickListener(mCallback53);
        }
        if ((dirtyFlags & 0xfL) != 0) {

            this.mboundView0.setCardBackgroundColor(adapterBackgroundColor);
        }
    }

    // source 1: card click, source 3: color swatch click
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A null adapter drops the click; a null airflow is still forwarded.
        switch(sourceId) {
            case 1: {
                com.elbelio.mollier_h_x.components.AirflowListAdapter adapter = mAdapter;
                com.elbelio.mollier_h_x.model.AirFlowVO airflow = mAirflow;
                if (adapter != null) {
                    adapter.onAirFlowClick(airflow);
                }
                break;
            }
            case 3: {
                com.elbelio.mollier_h_x.components.AirflowListAdapter adapter = mAdapter;
                com.elbelio.mollier_h_x.model.AirFlowVO airflow = mAirflow;
                if (adapter != null) {
                    adapter.onColorClick(airflow);
                }
                break;
            }
        }
    }

    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0) {
        // The source id is not checked because the card is the only long-click source. Returning
        // the adapter's result tells the view whether the long press was consumed; without an
        // adapter it returns false, so normal handling continues.
        com.elbelio.mollier_h_x.components.AirflowListAdapter adapter = mAdapter;
        com.elbelio.mollier_h_x.model.AirFlowVO airflow = mAirflow;
        if (adapter != null) {
            return adapter.onAirFlowLongClick(airflow);
        }
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adapter
        flag 1 (0x2L): airflow
        flag 2 (0x4L): context
        flag 3 (0x8L): null
        flag 4 (0x10L): airflow not selected
        flag 5 (0x20L): airflow selected
    flag mapping end*/
}
