/*
 * BaseAdapter that shows each entry of the given list as a record_item row with a type label,
 * amount and date-time. The list is stored by reference, so getCount and getItem read its current
 * contents. Its entries must be RecordItem, because getView casts them.
 */
package com.dranevia.bd.cardbag.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.info.RecordItem;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

    final RecordActivity activity;
    private Context context = null;
    private ArrayList records = null;
    
    public RecordAdapter(RecordActivity activity, Context context, ArrayList list) {
        this.activity = activity;
        this.context = context;
        this.records = list;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordItem item = (RecordItem) getItem(position);
        View view = null;
        // Inflates only when no recycled view is offered; no holder is kept, so the three
        // TextViews are looked up again on every call.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.record_item, null);
        } else {
            view = convertView;
        }
        TextView type = view.findViewById(R.id.type);
        TextView dateTime = view.findViewById(R.id.data_time);
        TextView amount = view.findViewById(R.id.amount);
        // +:充值；-:消费；
        String sign = item.getSign();
        // Any other sign, null included, leaves the type label empty.
        String typeText = "";
        if ("+".equals(sign)) {
            typeText = "充值";
        } else if ("-".equals(sign)) {
            typeText = "消费";
        }
        type.setText(typeText);
        amount.setText(item.getAmount());
        dateTime.setText(item.getDate() + " " +item.getTime());
        return view;
    }

}
