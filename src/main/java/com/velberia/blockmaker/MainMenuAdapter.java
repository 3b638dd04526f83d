package com.velberia.blockmaker;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each MainItem as a row with its icon, name and description. Tapping a row runs the
 * item's own click listener.
 */
public class MainMenuAdapter extends ArrayAdapter<MainItem> {

    public MainMenuAdapter(Context context, ArrayList<MainItem> items, Intent intent) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_item, parent, false);
        }

        MainItem item = getItem(position);
        ImageView icon = row.findViewById(R.id.main_item_icon);
        // Items built from a bitmap keep NO_RESOURCE_ID, the others have no bitmap.
        if (item.getImageResource() != null) {
            icon.setImageBitmap(item.getImageResource());
        } else {
            icon.setImageResource(item.getImageResourceId());
        }
        ((TextView) row.findViewById(R.id.main_item_name)).setText(item.getMenuName());
        ((TextView) row.findViewById(R.id.main_item_description)).setText(item.getMenuDescription());
        row.setOnClickListener(item.getOnClickListener());

        return row;
    }
}
