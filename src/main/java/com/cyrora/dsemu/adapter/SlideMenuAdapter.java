/*
 * Feeds a ListView with one row per SlideMenuItemModel, showing the item's drawable resource as
 * its icon and its name as text. The list is fixed at construction and has no setter, and
 * positions double as ids.
 */
package com.cyrora.dsemu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrora.dsemu.model.SlideMenuItemModel;

import java.util.List;

import vn.lta.nds.R;

/**
 * The rows of the slide menu: one icon and name an item.
 */
public class SlideMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<SlideMenuItemModel> listMenu;

    public SlideMenuAdapter(Context context, List<SlideMenuItemModel> listMenu) {
        this.context = context;
        this.listMenu = listMenu;
    }

    @Override
    public int getCount() {
        // Unlike the feed adapter, a null list is not handled here, so the constructor must
        // receive one.
        return listMenu.size();
    }

    @Override
    public SlideMenuItemModel getItem(int position) {
        return listMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false so the row gets the list's layout params, while the ListView
            // itself adds the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_slide_menu, parent, false);
        }
        SlideMenuItemModel item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        return convertView;
    }
}
