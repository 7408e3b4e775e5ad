/*
 * Adapts two parallel lists to list_single rows: each row shows the string at its position and a
 * switch set from the boolean at the same index.
 */
package com.lorrodor.easytime.easytimefree;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomList extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> web;
    private final ArrayList<Boolean> checker;

    public CustomList(Activity context,
                      ArrayList<String> web, ArrayList<Integer> imageId, ArrayList<Boolean> checker) {
        super(context, R.layout.list_single, web);
        this.context = context;
        this.web = web;
        this.checker = checker;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.list_single, null, true);
        TextView textView = rowView.findViewById(R.id.txt);

        textView.setText(web.get(position).toString());
        Switch check = rowView.findViewById(R.id.switch1);
        // checker must hold at least as many entries as web, because the row count comes from web.
        check.setChecked(checker.get(position));
        return rowView;
    }
}
