/*
 * Shows a list of items in a RecyclerView and narrows it by a search string, with each row showing
 * a name, an identifier and an icon. The adapter holds a full list and a visible list. Binding,
 * counting and click positions all use the visible list, which the filter from getFilter replaces
 * after matching names. Each ViewHolder passes row clicks, with the row's position in the visible
 * list, to the onItemClickListener given to the constructor.
 */
package com.velberia.blockmaker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AddonAdapter extends RecyclerView.Adapter<AddonAdapter.ViewHolder> implements Filterable {
    /**
     * Full list that every search starts from; the adapter never edits it.
     */
    private ArrayList<Item> mItems;
    /**
     * Rows currently shown. publishResults swaps in a new list here rather than editing this one.
     */
    public ArrayList<Item> filteredItems;
    onItemClickListener itemClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scroll_list, parent, false);
        return new ViewHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = filteredItems.get(position);
        holder.addonItemName.setText(item.getmName());
        holder.addonItemIdentifier.setText(item.getmIdentifier());

        // A decoded bitmap is used when present; only items without one fall back to their
        // resource id.
        if (item.getImageIcon() != null){
            holder.addonItemIcon.setImageBitmap(item.getImageIcon());
        }
        else{
            holder.addonItemIcon.setImageResource(item.getImageResourceId());
        }
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String searchString = constraint.toString();
                // Runs on a worker thread, so the result is built here and only publishResults
                // replaces filteredItems, on the UI thread.
                ArrayList<Item> results;

                // An empty search restores the full list object itself, not a copy.
                if (searchString.isEmpty()) {
                    results = mItems;
                } else {
                    ArrayList<Item> tempFiltered = new ArrayList<>();
                    for (Item item : mItems) {

                        // Case-insensitive substring match on the name only. For example, "sto"
                        // keeps "Stone" and "Cobblestone", but a match on the identifier alone
                        // keeps nothing.
                        if (item.getmName().toLowerCase().contains(searchString.toLowerCase())) {
                            tempFiltered.add(item);
                        }
                    }

                    results = tempFiltered;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                filteredItems = (ArrayList<Item>) results.values;
                // A full refresh is needed because both the row count and every position can
                // change with the new list.
                notifyDataSetChanged();
            }
        };
    }

    public interface onItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView addonItemName;
        public TextView addonItemIdentifier;
        public ImageView addonItemIcon;
        onItemClickListener itemClickListener;

        public ViewHolder(@NonNull View itemView, onItemClickListener onItemClickListener) {
            super(itemView);
            this.addonItemName = itemView.findViewById(R.id.addon_item_name);
            this.addonItemIdentifier = itemView.findViewById(R.id.addon_item_identifier);
            this.addonItemIcon = itemView.findViewById(R.id.addon_item_icon);

            this.itemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // After a search this position indexes the visible list, not the full list.
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) if the row is no longer
            // bound.
            itemClickListener.onItemClick(getAdapterPosition());
        }
    }

    public AddonAdapter(ArrayList<Item> itemList, onItemClickListener itemClickListener) {
        this.mItems = itemList;
        // Both fields start as the same list, so before any search the visible list is the full
        // list.
        this.filteredItems = itemList;
        this.itemClickListener = itemClickListener;
    }
}
