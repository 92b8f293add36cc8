/*
 * Shows air flows in a RecyclerView with data-bound rows and tracks a multi-selection of positions
 * in a SparseBooleanArray. Rows receive this adapter and call back into it for click, long click,
 * background color and color taps. The click handlers turn the tapped flow into its list index
 * with indexOf before passing it to the AdapterView listeners. Every selection change redraws all
 * rows. A color tap marks only the tapped flow as selected in the model, stamps each flow's
 * diagram with the current time, and writes both the flow and the diagram through ORMLite DAOs.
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

import com.j256.ormlite.dao.Dao;
import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.databinding.AirflowListEntryBinding;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.DiagramVO;

import java.sql.SQLException;
import java.util.ArrayList;

import timber.log.Timber;

public class AirflowListAdapter extends RecyclerView.Adapter<AirflowListAdapter.ViewHolder> {
    private Dao<AirFlowVO, Integer> mAirflowDao;
    private ArrayList<AirFlowVO> mAirflowList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Keys are selected positions, and only true values are stored, because deselected positions
     * are deleted; so size() equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public AirflowListEntryBinding binding;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
        }
    }

    public AirflowListAdapter(ArrayList<AirFlowVO> airflowList) {
        this.mAirflowList = airflowList;
        this.mSelectedItemsIds = new SparseBooleanArray();
        try {
            this.mAirflowDao = Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class);
        } catch (SQLException e) {
            Timber.e(e, "Error performing AirflowListAdapter getDao");
        }
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.airflow_list_entry, parent, false));
    }

    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binding.setAirflow(this.mAirflowList.get(position));
        holder.binding.setContext(holder.itemView.getContext());
        holder.binding.setAdapter(this);
    }

    public int getItemCount() {
        return this.mAirflowList.size();
    }

    public void toggleSelection(int pos) {
        // SparseBooleanArray.get returns false for a missing key, so an unselected position
        // becomes selected and a selected one is removed.
        selectView(pos, !this.mSelectedItemsIds.get(pos));
    }

    public void removeSelection() {
        // A new array replaces the old one, so a reference obtained earlier from getSelectedIds
        // still holds the old selection.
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

    public int getSelectedCount() {
        return this.mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, which selectView changes in place.
        return this.mSelectedItemsIds;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public long getItemId(int position) {
        return 0;
    }

    public void onAirFlowClick(AirFlowVO airFlow) {
        if (this.mOnItemClickListener != null) {
            this.mOnItemClickListener.onItemClick(null, null, this.mAirflowList.indexOf(airFlow), 0);
        }
    }

    public boolean onAirFlowLongClick(AirFlowVO airFlow) {
        if (this.mOnItemLongClickListener != null) {
            this.mOnItemLongClickListener.onItemLongClick(null, null, this.mAirflowList.indexOf(airFlow), 0);
        }
        // Returns true so the long click counts as handled, even when no listener is set.
        return true;
    }

    public int getBackgroundColor(Context context, AirFlowVO airflow) {
        int activeColor = context.getResources().getColor(R.color.listEntryActiveBackground);
        // Uses the same position keys as toggleSelection; for example, after toggleSelection(3)
        // only the flow at index 3 is colored.
        if (!this.mSelectedItemsIds.get(this.mAirflowList.indexOf(airflow))) {
            activeColor = Color.TRANSPARENT;
        }
        return activeColor;
    }

    public void onColorClick(AirFlowVO tappedAirFlow) {
        // Every flow in the list is rewritten: flows equal to the tapped one get 1 and all others
        // get 0.
        for (AirFlowVO airflow : this.mAirflowList) {
            if (airflow.equals(tappedAirFlow)) {
                airflow.setSelected(1);
            } else {
                airflow.setSelected(0);
            }
            try {
                // The diagram timestamp and update run once for every flow in the loop, not once
                // per tap.
                DiagramVO diagram = airflow.getDiagram();
                diagram.setLastModification(System.currentTimeMillis());
                this.mAirflowDao.update(airflow);
                Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).update(diagram);
            } catch (SQLException e) {
                Timber.e(e, "Error performing AirflowListAdapter update airflow");
            }
        }
        // Redraws after all flows have been updated, so the rows show the new selected values.
        notifyDataSetChanged();
    }
}
