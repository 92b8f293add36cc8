/*
 * Shows diagrams in a RecyclerView with data-bound rows and keeps the selected positions in a
 * SparseBooleanArray. It supports both multi-selection through toggleSelection and single
 * selection through setSingleSelection. Each bound row receives this adapter, and its click,
 * long-click and color methods locate the diagram in the shared list with indexOf. Clicks are
 * forwarded as positions to AdapterView listeners, and every selection change redraws all rows.
 */
package com.elbelio.mollier_h_x.components;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.databinding.DiagramListEntryBinding;
import com.elbelio.mollier_h_x.model.DiagramVO;

import java.util.ArrayList;

public class DiagramListAdapter extends RecyclerView.Adapter<DiagramListAdapter.ViewHolder> {
    private ArrayList<DiagramVO> mDiagramList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Keys are selected positions; only true values are stored, because deselection deletes the
     * key.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public DiagramListEntryBinding binding;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
        }
    }

    public DiagramListAdapter(ArrayList<DiagramVO> diagramList) {
        this.mDiagramList = diagramList;
        this.mSelectedItemsIds = new SparseBooleanArray();
    }

    public DiagramVO getItem(int position) {
        // The position must lie within the list bounds.
        return this.mDiagramList.get(position);
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.diagram_list_entry, parent, false));
    }

    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binding.setDiagram(this.mDiagramList.get(position));
        holder.binding.setContext(holder.itemView.getContext());
        holder.binding.setAdapter(this);
    }

    public int getItemCount() {
        return this.mDiagramList.size();
    }

    public void toggleSelection(int pos) {
        // A missing key reads as false, so an unselected position becomes selected and a selected
        // one is removed.
        selectView(pos, !this.mSelectedItemsIds.get(pos));
    }

    public void setSingleSelection(int pos) {
        // A fresh array drops every earlier selection; for example, with 1 and 4 selected,
        // setSingleSelection(2) leaves only 2 selected.
        this.mSelectedItemsIds = new SparseBooleanArray();
        this.mSelectedItemsIds.put(pos, true);
        notifyDataSetChanged();
    }

    public void removeSelection() {
        this.mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value) {
            this.mSelectedItemsIds.put(position, value);
        } else {
            this.mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array; selectView changes it in place, while setSingleSelection and
        // removeSelection swap in a new one.
        return this.mSelectedItemsIds;
    }

    public int getPosition(DiagramVO diagram) {
        // Returns -1 when the diagram is not in the list.
        return this.mDiagramList.indexOf(diagram);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public void onDiagramClick(DiagramVO diagram) {
        if (this.mOnItemClickListener != null) {
            // The view and id arguments are null and 0; only the position is passed on to the
            // listener.
            this.mOnItemClickListener.onItemClick(null, null, this.mDiagramList.indexOf(diagram), 0);
        }
    }

    public boolean onDiagramLongClick(DiagramVO diagram) {
        if (this.mOnItemLongClickListener != null) {
            this.mOnItemLongClickListener.onItemLongClick(null, null, this.mDiagramList.indexOf(diagram), 0);
        }
        // Returns true so the long click counts as handled even when no listener is set.
        return true;
    }

    public int getCardBackgroundColor(Context context, DiagramVO diagram) {
        int activeColor = context.getResources().getColor(R.color.listEntryActiveBackground);
        // Only selected positions are highlighted. Otherwise the color is transparent.
        if (!this.mSelectedItemsIds.get(this.mDiagramList.indexOf(diagram))) {
            activeColor = Color.TRANSPARENT;
        }
        return activeColor;
    }
}
