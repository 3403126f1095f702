/*
 * Feeds a list widget with one row per FuelEntry from a list the caller supplies, inflating the
 * fuelentry_details layout and filling nine labelled text fields. Rows are recycled: the first
 * inflation stores a ViewHolder in the view's tag, and later binds reuse it, so the view lookups
 * run once per row view. Quantity, unit price and amount are shown with two decimals; the other
 * fields are printed as they come.
 */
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

public class FuelEntryAdapter extends BaseAdapter {
    Context context;
    /**
     * Kept by reference, so getCount and getItem always read the caller's current list.
     */
    List<FuelEntry> rowItems;
    public FuelEntryAdapter(Context context, List<FuelEntry> items) {
        this.context = context;
        this.rowItems = items;
    }

    private class ViewHolder {

        private TextView tvFuelEntryId;
        private TextView tvDate;
        private TextView tvKmpl;
        private TextView tvOdo;
        private TextView tvBunk;
        private TextView tvPaymode;
        private TextView tvQuantity;
        private TextView tvUnitPrice;
        private TextView tvAmount;

        private ViewHolder(View convertView) {
            tvFuelEntryId = (TextView) convertView.findViewById(R.id.fid);
            tvDate = (TextView) convertView.findViewById(R.id.fdate);
            tvKmpl = (TextView) convertView.findViewById(R.id.fkmpl);
            tvOdo = (TextView) convertView.findViewById(R.id.odo);
            tvBunk = (TextView) convertView.findViewById(R.id.fbunk);
            tvPaymode = (TextView) convertView.findViewById(R.id.fpaymode);
            tvQuantity = (TextView) convertView.findViewById(R.id.fqty);
            tvUnitPrice = (TextView) convertView.findViewById(R.id.fup);
            tvAmount = (TextView) convertView.findViewById(R.id.famt);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new one is inflated with its
        // holder attached as the tag. Otherwise the stored tag is read back, which works because
        // every view this adapter returns was created here.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fuelentry_details, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FuelEntry rowItem = (FuelEntry) getItem(position);
        // Two decimal places, e.g. 5 gives "5.00" and 0.5 gives "0.50".
        DecimalFormat twoDec = new DecimalFormat("0.00");
        // DecimalFormat rounds half-even by default, so digits past two decimals are rounded
        // rather than cut off.
        String quantity = twoDec.format(Double.valueOf(rowItem.getQty()));
        String unitprice = twoDec.format(Double.valueOf(rowItem.getPrice()));
        String amt = twoDec.format(Double.valueOf(rowItem.getAmount()));
        holder.tvFuelEntryId.setText("Fuel Entry Id :- "+rowItem.getFuelentryid());
        holder.tvDate.setText("Date :- "+rowItem.getEntrydate());
        holder.tvKmpl.setText("kmpl :- "+rowItem.getKmpl());
        holder.tvOdo.setText("Odometer Reading :- "+rowItem.getOdo());
        holder.tvBunk.setText("Bunk Name :- "+rowItem.getBunk());
        holder.tvPaymode.setText("Payment Mode :- "+rowItem.getPaymode());
        holder.tvQuantity.setText("Quantity :- "+quantity);
        holder.tvUnitPrice.setText("Unit Price :- "+unitprice);
        holder.tvAmount.setText("Amount :- "+amt);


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
        // indexOf returns the first position holding an equal item, so entries that compare equal
        // share the lower position as their id; otherwise the id equals the position.
        return rowItems.indexOf(getItem(position));
    }

}
