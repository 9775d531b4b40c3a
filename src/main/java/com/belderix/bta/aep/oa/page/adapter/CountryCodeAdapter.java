/*
 * Binds CountrySort rows to one-line list items and maps a section letter to its first row for the
 * letter bar. It keeps the caller's list itself, and positions double as ids.
 */
package com.belderix.bta.aep.oa.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belderix.bta.aep.oa.page.data.CountrySort;

import java.util.List;

/**
 * Rows of the country picker: the name and the dial code.
 */
public class CountryCodeAdapter extends BaseAdapter {
    private final Context context;
    private final List<CountrySort> list;

    public CountryCodeAdapter(Context context, List<CountrySort> list, String entrance) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first row of the letter's section, or -1. */
    public int getPositionForSection(int section) {
        // A linear scan compares the first char of sortLetters with section as a char code, so
        // section 65 finds the first "A" row. Every row needs a non-empty sortLetters.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).sortLetters.charAt(0) == section) return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        CountrySort country = list.get(position);
        // Two spaces and a plus join the name and the code, so Chile with code 56 reads "Chile
        // +56".
        view.setText(country.displayName + "  +" + country.code);
        return view;
    }
}
