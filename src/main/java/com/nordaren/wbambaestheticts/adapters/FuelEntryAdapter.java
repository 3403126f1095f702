package com.nordaren.wbambaestheticts.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaren.wbambaestheticts.R;
import com.nordaren.wbambaestheticts.model.FuelEntry;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lists fuel entries, one row per item. It keeps the caller's list itself, not a copy, so changes
 * to that list show after the adapter is notified.
 */
public class FuelEntryAdapter extends BaseAdapter {
    Context context;
    List<FuelEntry> rowItems;
    public FuelEntryAdapter(Context context, List<FuelEntry> items) {
        this.context = context;
        this.rowItems = items;
    }

    /**
     * Caches the nine row TextViews so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {

        private TextView textView1;
        private TextView textView2;
        private TextView textView3;
        private TextView textView4;
        private TextView textView5;
        private TextView textView6;
        private TextView textView7;
        private TextView textView8;
        private TextView textView9;

        private ViewHolder(View convertView) {
            textView1 = (TextView) convertView.findViewById(R.id.fid);
            textView2 = (TextView) convertView.findViewById(R.id.fdate);
            textView3 = (TextView) convertView.findViewById(R.id.fkmpl);
            textView4 = (TextView) convertView.findViewById(R.id.odo);
            textView5 = (TextView) convertView.findViewById(R.id.fbunk);
            textView6 = (TextView) convertView.findViewById(R.id.fpaymode);
            textView7 = (TextView) convertView.findViewById(R.id.fqty);
            textView8 = (TextView) convertView.findViewById(R.id.fup);
            textView9 = (TextView) convertView.findViewById(R.id.famt);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle. A recycled row already
        // carries its holder as the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fuelentry_details, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FuelEntry rowItem = (FuelEntry) getItem(position);
        // Two decimal places whatever the variable name says, e.g. 5 gives "5.00" and 0.5 gives
        // "0.50".
        DecimalFormat fourDec = new DecimalFormat("0.00");
        String quantity = fourDec.format(Double.valueOf(rowItem.getQty()));
        String unitprice = fourDec.format(Double.valueOf(rowItem.getPrice()));
        String amt = fourDec.format(Double.valueOf(rowItem.getAmount()));
        holder.textView1.setText("Fuel Entry Id :- "+rowItem.getFuelentryid());
        holder.textView2.setText("Date :- "+rowItem.getEntrydate());
        holder.textView3.setText("kmpl :- "+rowItem.getKmpl());
        holder.textView4.setText("Odometer Reading :- "+rowItem.getOdo());
        holder.textView5.setText("Bunk Name :- "+rowItem.getBunk());
        holder.textView6.setText("Payment Mode :- "+rowItem.getPaymode());
        holder.textView7.setText("Quantity :- "+quantity);
        holder.textView8.setText("Unit Price :- "+unitprice);
        holder.textView9.setText("Amount :- "+amt);


        return convertView;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Equals position unless an equal entry comes earlier in the list. indexOf returns the
        // first match, so duplicates share that earlier id.
        return rowItems.indexOf(getItem(position));
    }

}
