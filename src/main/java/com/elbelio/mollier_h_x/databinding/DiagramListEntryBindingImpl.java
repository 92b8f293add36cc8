/*
 * Keeps one diagram list row in sync with its three variables and forwards card clicks to the
 * adapter. Each setter stores its value, sets one bit in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits under the object lock, then refreshes only the
 * views whose inputs changed: the title from the diagram name, the date from the created timestamp
 * formatted for the context, and the card background from the adapter. Click and long-click on the
 * card reach the two _internalCallback methods through listener objects built in the constructor,
 * and those pass the current diagram to the adapter.
 */
package com.elbelio.mollier_h_x.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelio.mollier_h_x.BR;

import java.text.DateFormat;

public class DiagramListEntryBindingImpl extends DiagramListEntryBinding implements com.elbelio.mollier_h_x.generated.callback.OnLongClickListener.Listener, com.elbelio.mollier_h_x.generated.callback.OnClickListener.Listener {

    /**
     * Both tables are null: there are no included layouts and no id-only views, so mapBindings
     * finds views solely by their binding tags.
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
    private final android.view.View.OnLongClickListener mCallback38;
    private final android.view.View.OnClickListener mCallback37;

    public DiagramListEntryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 3 views; the casts below show slot 0 is the root card, 1
        // the title and 2 the date.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DiagramListEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The views are now held in fields, so their mapping tags are cleared.
        this.diagramEntryDate.setTag(null);
        this.diagramEntryTitle.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback38 = new com.elbelio.mollier_h_x.generated.callback.OnLongClickListener(this, 2);
        mCallback37 = new com.elbelio.mollier_h_x.generated.callback.OnClickListener(this, 1);
        // Marks the binding dirty so the first executeBindings installs the listeners and fills
        // every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x8 is contained in every mask executeBindings
                // tests (0x8, 0x9, 0xd, 0xf), so a full invalidation also refreshes the title, the
                // date and the colour.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending whenever any dirty bit has not yet been consumed by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false and changes nothing.
        if (BR.diagram == variableId) {
            setDiagram((com.elbelio.mollier_h_x.model.DiagramVO) variable);
        }
        else if (BR.adapter == variableId) {
            setAdapter((com.elbelio.mollier_h_x.components.DiagramListAdapter) variable);
        }
        else if (BR.context == variableId) {
            setContext((android.content.Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDiagram(@Nullable com.elbelio.mollier_h_x.model.DiagramVO Diagram) {
        this.mDiagram = Diagram;
        synchronized(this) {
            // Bit 0x1 lies in masks 0x9, 0xd and 0xf, so a new diagram refreshes the title, the
            // date and the card colour.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.diagram);
        super.requestRebind();
    }
    public void setAdapter(@Nullable com.elbelio.mollier_h_x.components.DiagramListAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            // Bit 0x2 lies only in mask 0xf, so an adapter change recolours the card but leaves
            // both texts untouched.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }
    public void setContext(@Nullable android.content.Context Context) {
        this.mContext = Context;
        synchronized(this) {
            // Bit 0x4 lies in 0xd and 0xf: a new context reformats the date and recolours the
            // card, but the title is not rewritten.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.context);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so changes inside the diagram object never trigger a
        // rebind by themselves.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset happen under the same lock the setters use, so a setter running
            // during this pass sets its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.elbelio.mollier_h_x.model.DiagramVO diagram = mDiagram;
        java.lang.String diagramName = null;
        long diagramCreated = 0L;
        com.elbelio.mollier_h_x.components.DiagramListAdapter adapter = mAdapter;
        int adapterGetCardBackgroundColor = 0;
        android.content.Context context = mContext;
        java.lang.String diagramCreatedText = null;

        // Example: after only setAdapter (0x2), this block runs, skips the 0x9 and 0xd branches,
        // and calls only getCardBackgroundColor.
        if ((dirtyFlags & 0xfL) != 0) {

                if ((dirtyFlags & 0x9L) != 0) {
                    if (diagram != null) {
                        // read diagram.name
                        diagramName = diagram.getName();
                    }
                }
                if ((dirtyFlags & 0xdL) != 0) {
                    if (diagram != null) {
                        // read diagram.created
                        diagramCreated = diagram.getCreated();
                    }
                    // read android.text.format.DateFormat.getDateFormat(context)
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
                    if (dateFormat != null) {
                        // The long is boxed, and java.text.DateFormat treats a Number as
                        // milliseconds since the epoch.
                        diagramCreatedText = dateFormat.format(diagramCreated);
                    }
                }
                // With no adapter the colour stays 0, which is still applied below whenever any
                // bit is set.
                if (adapter != null) {
                    // read adapter.getCardBackgroundColor(context,diagram)
                    adapterGetCardBackgroundColor = adapter.getCardBackgroundColor(context, diagram);
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.diagramEntryDate, diagramCreatedText);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.diagramEntryTitle, diagramName);
        }
        // The callback objects are final, so they are attached only on a full invalidation.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView0.setOnClickListener(mCallback37);
            this.mboundView0.setOnLongClickListener(mCallback38);
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // Mask 0xf covers every variable, so any setter call reapplies the colour.
            this.mboundView0.setCardBackgroundColor(adapterGetCardBackgroundColor);
        }
    }
    // Listener Stub Implementations
    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // diagram
        com.elbelio.mollier_h_x.model.DiagramVO diagram = mDiagram;
        // adapter
        com.elbelio.mollier_h_x.components.DiagramListAdapter adapter = mAdapter;
        // adapter != null
        boolean adapterJavaLangObjectNull = false;
        // adapter.onDiagramLongClick(diagram)
        boolean adapterOnDiagramLongClickDiagram = false;

        // The fields are read once into locals. Without an adapter the long-click returns false,
        // which leaves the event unconsumed.
        adapterJavaLangObjectNull = (adapter) != (null);
        if (adapterJavaLangObjectNull) {

            adapterOnDiagramLongClickDiagram = adapter.onDiagramLongClick(diagram);
        }
        return adapterOnDiagramLongClickDiagram;
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // diagram
        com.elbelio.mollier_h_x.model.DiagramVO diagram = mDiagram;
        // adapter
        com.elbelio.mollier_h_x.components.DiagramListAdapter adapter = mAdapter;
        // adapter != null
        boolean adapterJavaLangObjectNull = false;

        // sourceId is not checked, since the card's listener with id 1 is the only click source.
        adapterJavaLangObjectNull = (adapter) != (null);
        if (adapterJavaLangObjectNull) {

            adapter.onDiagramClick(diagram);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): diagram
        flag 1 (0x2L): adapter
        flag 2 (0x4L): context
        flag 3 (0x8L): null
    flag mapping end*/
}
