/*
 * Lists FPHDCXInfoBeans entries with an invoice name, a once amount and a monthly amount, one
 * holder-cached row per entry.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.FPHDCXInfoBeans;

import java.util.List;

public class InvoiceQueryAdapter extends BaseAdapter {

    private Context context;
    private List<FPHDCXInfoBeans> invoices;

    public InvoiceQueryAdapter(Context context, List<FPHDCXInfoBeans> invoices) {
        this.context = context;
        this.invoices = invoices;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly.
        return invoices.size();
    }

    @Override
    public Object getItem(int position) {
        return invoices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceViewHolder holder;
        if (convertView == null) {
            holder = new InvoiceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fphdcx_item, null);
            holder.invoiceNameView = (TextView) convertView.findViewById(R.id.fphdcx_item_tv1);
            holder.onceAmountView = (TextView) convertView.findViewById(R.id.fphdcx_item_tv2);
            holder.monthlyAmountView = (TextView) convertView.findViewById(R.id.fphdcx_item_tv3);
            convertView.setTag(holder);
        } else {
            holder = (InvoiceViewHolder) convertView.getTag();
        }
        // All three texts are overwritten on each bind, so a recycled row shows only the current
        // invoice's values.
        holder.invoiceNameView.setText(invoices.get(position).getInvoiceName());
        holder.onceAmountView.setText(invoices.get(position).getOnceAmount());
        holder.monthlyAmountView.setText(invoices.get(position).getMonthlyAmount());
        return convertView;
    }

    /**
     * Caches the three text views, which are found once when the row is inflated.
     */
    private class InvoiceViewHolder {
        private TextView invoiceNameView;
        private TextView onceAmountView;
        private TextView monthlyAmountView;
    }
}
