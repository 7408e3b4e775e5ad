/*
 * Adapts a list of strings to a grid of fixed-size buttons, one per item, each showing the string
 * at its position.
 */
package com.lorrodor.easytime.easytimefree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    List<String> source;
    Context mContext;


    /**
     * Keeps the given list by reference; the grid shows later changes to it only after
     * notifyDataSetChanged.
     */
    public GridViewAdapter(List<String> source, Context mContext) {
        this.source = source;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public Object getItem(int position) {
        return source.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Size is set only on a new button; a recycled convertView gets this position's text.
        if(convertView == null)
        {
            Button button = new Button(mContext);
            // AbsListView.LayoutParams takes pixels, so each button is 85 by 85 pixels whatever
            // the screen density.
            button.setLayoutParams(new AbsListView.LayoutParams(85, 85));
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            convertView = button;
        }
        ((Button) convertView).setText(source.get(position));
        return convertView;
    }

}
