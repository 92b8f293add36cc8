/*
 * Binds one diagram list row. Static inflate and bind factories produce an instance for the
 * diagram_list_entry layout and expose its date and title text views as public final fields. Three
 * bindable variables (the diagram, a context and the list adapter) live in protected fields. The
 * concrete subclass writes them through its setters and reads them when it refreshes the row,
 * while the getters here only return them.
 */
package com.elbelio.mollier_h_x.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.components.DiagramListAdapter;
import com.elbelio.mollier_h_x.model.DiagramVO;

public abstract class DiagramListEntryBinding extends ViewDataBinding {
  @NonNull
  public final TextView diagramEntryDate;

  @NonNull
  public final TextView diagramEntryTitle;

  /**
   * Read by the subclass for the title, the date and the card colour, and handed to the adapter on
   * clicks; holds Java's default null until setDiagram runs.
   */
  @Bindable
  protected DiagramVO mDiagram;

  /**
   * Used only to pick the date format and passed into the adapter's colour lookup.
   */
  @Bindable
  protected Context mContext;

  @Bindable
  protected DiagramListAdapter mAdapter;

  /**
   * Receives the two text views already resolved by the caller; the int is the count of observed
   * local fields handed on to ViewDataBinding.
   */
  protected DiagramListEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView diagramEntryDate, TextView diagramEntryTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.diagramEntryDate = diagramEntryDate;
    this.diagramEntryTitle = diagramEntryTitle;
  }

  public abstract void setDiagram(@Nullable DiagramVO diagram);

  @Nullable
  public DiagramVO getDiagram() {
    return mDiagram;
  }

  public abstract void setContext(@Nullable Context context);

  @Nullable
  public Context getContext() {
    return mContext;
  }

  public abstract void setAdapter(@Nullable DiagramListAdapter adapter);

  @Nullable
  public DiagramListAdapter getAdapter() {
    return mAdapter;
  }

  @NonNull
  public static DiagramListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's process-wide default component, so callers need not supply
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiagramListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DiagramListEntryBinding>inflateInternal(inflater, R.layout.diagram_list_entry, root, attachToRoot, component);
  }

  @NonNull
  public static DiagramListEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiagramListEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row is created detached and without parent-derived layout params.
    return ViewDataBinding.<DiagramListEntryBinding>inflateInternal(inflater, R.layout.diagram_list_entry, null, false, component);
  }

  @NonNull
  public static DiagramListEntryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiagramListEntryBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for an already inflated view by the diagram_list_entry layout id and
    // casts the result to this type.
    return (DiagramListEntryBinding)bind(component, view, R.layout.diagram_list_entry);
  }
}
