/*
 * Shows a list of air transitions in a RecyclerView through data-bound rows, and answers the row
 * layout's callbacks for label text, row number, highlight color and delete-button visibility.
 * Each bound row receives this adapter, its transition and the row's context, so the layout calls
 * back into methods that find the transition's position in the shared list with indexOf. One
 * selected position is kept; toggleSelection and removeSelection change it and redraw all rows.
 * Clicks are passed on as list positions to an AdapterView listener, and deleting removes entries
 * both from the list and from the database through an ORMLite DAO.
 */
package com.elbelio.mollier_h_x.components;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.elbelio.mollier_h_x.databinding.AirTransitionListEntryBinding;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public class AirTransitionsListAdapter extends RecyclerView.Adapter<AirTransitionsListAdapter.ViewHolder> {
    /**
     * DAO used by onDeleteClick to delete rows; fetched once from the app's database helper in the
     * constructor.
     */
    private Dao<AirTransitionsVO, Integer> mAirTransitionDao;
    /**
     * The caller's list is stored as given, so removals in onDeleteClick change that same list
     * object.
     */
    private List<AirTransitionsVO> mAirTransitionsList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Position of the one highlighted row, or -1 when none is selected.
     */
    private int mSelectedItemsId;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public AirTransitionListEntryBinding binding;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Attaches the layout's generated binding to the row view that was already inflated.
            this.binding = DataBindingUtil.bind(itemView);
        }
    }

    public AirTransitionsListAdapter(List<AirTransitionsVO> airTransitionsList) {
        this.mAirTransitionsList = airTransitionsList;
        // Starts with no row selected.
        this.mSelectedItemsId = -1;
        try {
            this.mAirTransitionDao = Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class);
        } catch (SQLException e) {
            Timber.e(e, "Error performing AirTransitionsListAdapter getDao");
        }
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.air_transition_list_entry, parent, false));
    }

    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The layout reads name, number, color and visibility through this adapter, so the adapter
        // is bound together with the entry.
        holder.binding.setAdapter(this);
        holder.binding.setAirTransition(this.mAirTransitionsList.get(position));
        holder.binding.setContext(holder.itemView.getContext());
    }

    public int getItemCount() {
        return this.mAirTransitionsList.size();
    }

    public void toggleSelection(int position) {
        // Sets the single selected position; calling it again with the same position keeps that
        // position selected rather than clearing it.
        this.mSelectedItemsId = position;
        // A full refresh redraws both the previously and the newly highlighted rows.
        notifyDataSetChanged();
    }

    public void removeSelection() {
        this.mSelectedItemsId = -1;
        notifyDataSetChanged();
    }

    public int getSelectedId() {
        return this.mSelectedItemsId;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getIndex(AirTransitionsVO airTransitions) {
        // Gives a 1-based number: the first entry yields 0 + 1 = 1, and an entry not in the list
        // yields -1 + 1 = 0.
        return this.mAirTransitionsList.indexOf(airTransitions) + 1;
    }

    public String getName(Context context, AirTransitionsVO airTransitions) {
        // Entries whose name is null or empty fall back to the text from getTypeString.
        if (TextUtils.isEmpty(airTransitions.getName())) {
            return airTransitions.getTypeString(context);
        }
        return airTransitions.getName();
    }

    public int getDeleteVisibility(AirTransitionsVO airTransitions) {
        // Only the last entry is visible. All others are gone, so only the final transition
        // offers delete.
        if (this.mAirTransitionsList.indexOf(airTransitions) == this.mAirTransitionsList.size() - 1) {
            return View.VISIBLE;
        }
        return View.GONE;
    }

    public int getCardBackgroundColor(Context context, AirTransitionsVO airTransitions) {
        int activeColor = context.getResources().getColor(R.color.listEntryActiveBackground);
        // The color is transparent unless this entry's position equals the single selected
        // position.
        if (this.mSelectedItemsId != this.mAirTransitionsList.indexOf(airTransitions)) {
            activeColor = Color.TRANSPARENT;
        }
        return activeColor;
    }

    public void onAirTransitionClick(AirTransitionsVO airTransitions) {
        if (this.mOnItemClickListener != null) {
            // The view and id arguments are null and 0; only the position carries information for
            // the listener.
            this.mOnItemClickListener.onItemClick(null, null, this.mAirTransitionsList.indexOf(airTransitions), 0);
        }
    }

    public void onDeleteClick(AirTransitionsVO airTransitions) {
        int position = this.mAirTransitionsList.indexOf(airTransitions);
        // remove by index returns the removed entry, which is then deleted from the database.
        AirTransitionsVO removedAirTransitions = this.mAirTransitionsList.remove(position);
        try {
            this.mAirTransitionDao.delete(removedAirTransitions);
            // A mixing transition also removes the entry directly before it
            if (removedAirTransitions.getType() == AirTransitionsVO.AirTransitionType.AirTransitionMixingType) {
                this.mAirTransitionDao.delete(this.mAirTransitionsList.remove(position - 1));
            }
        } catch (SQLException e) {
            Timber.e(e, "Error performing AirTransitionsListAdapter DeleteAirTransitionClickListener delete airTransitions");
        }
        // Runs even when a delete threw, because the entries were already removed from the list
        // before the database calls.
        notifyDataSetChanged();
    }
}
