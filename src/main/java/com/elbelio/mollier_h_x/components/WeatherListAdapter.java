/*
 * Shows weather entries in a RecyclerView and filters them by the start of their location name in
 * the device language. The adapter keeps the full list and a filtered list. The filter finds
 * matches in the full list, and publishResults swaps in the filtered list and redraws. Binding,
 * item counts and click positions all use the filtered list. A row is reported as selected when
 * its weather id equals the id of the weather on the given diagram.
 */
package com.elbelio.mollier_h_x.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.databinding.WeatherListEntryBinding;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.WeatherVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherListAdapter extends RecyclerView.Adapter<WeatherListAdapter.ViewHolder> implements Filterable {
    /**
     * Diagram whose weather decides which row isSelected reports.
     */
    private DiagramVO mDiagramVO;
    /**
     * The list the rows show; it starts as the same object as mWeatherList.
     */
    private List<WeatherVO> mFilteredWeatherList;
    private WeatherFilter mFilter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private List<WeatherVO> mWeatherList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        WeatherListEntryBinding binding;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
        }
    }

    private class WeatherFilter extends Filter {
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lower-cased once so that both sides of startsWith are compared in lower case.
            String charString = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            // An empty query returns the full list object itself, showing every entry.
            if (charString == null || charString.length() <= 0) {
                filterResults.count = WeatherListAdapter.this.mWeatherList.size();
                filterResults.values = WeatherListAdapter.this.mWeatherList;
            } else {
                List<WeatherVO> filteredList = new ArrayList<>();
                String locale = Locale.getDefault().getLanguage();
                for (WeatherVO weather : WeatherListAdapter.this.mWeatherList) {
                    // Picks the name by device language: German for "de", French for "fr", and
                    // English otherwise.
                    String location = locale.equals("de") ? weather.getNameDE() : locale.equals("fr") ? weather.getNameFR() : weather.getNameEN();
                    // Prefix match only: "be" matches a name starting with "Berlin" but not a name
                    // that contains "be" later on.
                    if (location.toLowerCase().startsWith(charString)) {
                        filteredList.add(weather);
                    }
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            }
            return filterResults;
        }

        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A null result becomes an empty list, so getItemCount and binding still work.
            if (filterResults.values == null) {
                WeatherListAdapter.this.mFilteredWeatherList = new ArrayList<>();
            } else {
                WeatherListAdapter.this.mFilteredWeatherList = (List<WeatherVO>) filterResults.values;
            }
            WeatherListAdapter.this.notifyDataSetChanged();
        }
    }

    public WeatherListAdapter(List<WeatherVO> weatherList, DiagramVO diagram) {
        this.mWeatherList = weatherList;
        this.mFilteredWeatherList = weatherList;
        this.mDiagramVO = diagram;
    }

    public List<WeatherVO> getFilteredWeatherList() {
        return this.mFilteredWeatherList;
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_list_entry, parent, false));
    }

    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binding.setAdapter(this);
        holder.binding.setWeather(this.mFilteredWeatherList.get(position));
    }

    public int getItemCount() {
        return this.mFilteredWeatherList.size();
    }

    public boolean isSelected(WeatherVO weatherVO) {
        // If the diagram has no weather, no row is selected; otherwise only the row whose id
        // matches is selected.
        if (this.mDiagramVO.getWeather() == null || weatherVO.get_id() != this.mDiagramVO.getWeather().get_id()) {
            return false;
        }
        return true;
    }

    public void onWeatherClick(WeatherVO weather) {
        if (this.mOnItemClickListener != null) {
            // The position refers to the filtered list, so it indexes getFilteredWeatherList and
            // not the full list.
            this.mOnItemClickListener.onItemClick(null, null, this.mFilteredWeatherList.indexOf(weather), 0);
        }
    }

    public Filter getFilter() {
        // Created on the first call and reused on later calls.
        if (this.mFilter == null) {
            this.mFilter = new WeatherFilter();
        }
        return this.mFilter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
