/*
 * Fills a result row with eight text fields from each QSCXInfoBean, inflating the row and looking
 * its views up once, then reusing them on recycling. The bean getters are bound field for field to
 * the holder's TextViews.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.QSCXInfoBean;

import java.util.List;

public class QscxResultAdapter extends BaseAdapter {
    private Context context;
    private List<QSCXInfoBean> beans;

    public QscxResultAdapter(Context context, List<QSCXInfoBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // No null check, so the list must be non-null for as long as the adapter is attached.
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QscxResultViewHolder viewHolder;
        // Only a freshly inflated row pays for the eight findViewById lookups; recycled rows take
        // them from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.qscx_item, null);
            viewHolder = new QscxResultViewHolder();
            viewHolder.taxpayerNameText = (TextView) convertView.findViewById(R.id.qscx_nsrname_item);
            viewHolder.registrationNumText = (TextView) convertView.findViewById(R.id.qscx_result_loadnum_item);
            viewHolder.qsszText = (TextView) convertView.findViewById(R.id.qscx_result_qssz_item);
            viewHolder.totalText = (TextView) convertView.findViewById(R.id.qscx_result_total_item);
            viewHolder.responsibleNameText = (TextView) convertView.findViewById(R.id.qscx_result_fzrname_item);
            viewHolder.certificateNameText = (TextView) convertView.findViewById(R.id.qscx_result_zjname_item);
            viewHolder.certificateNumText = (TextView) convertView.findViewById(R.id.qscx_result_zjnum_item);
            viewHolder.taxOfficeText = (TextView) convertView.findViewById(R.id.qscx_result_ssjg_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QscxResultViewHolder) convertView.getTag();
        }
        // All eight texts are set on every bind, since a recycled row would otherwise keep values
        // from the item it showed before.
        viewHolder.taxpayerNameText.setText(beans.get(position).getNsrmc());
        viewHolder.registrationNumText.setText(beans.get(position).getSwdjh());
        // Each getter's result goes straight to setText, so it must be text; a numeric value would
        // be taken as a resource id by the int overload.
        viewHolder.qsszText.setText(beans.get(position).getQssz());
        viewHolder.totalText.setText(beans.get(position).getHj());
        viewHolder.responsibleNameText.setText(beans.get(position).getFzrxm());
        viewHolder.certificateNameText.setText(beans.get(position).getZjmc());
        viewHolder.certificateNumText.setText(beans.get(position).getZjhm());
        viewHolder.taxOfficeText.setText(beans.get(position).getSkssswjg());
        return convertView;
    }

    /**
     * Keeps the row's eight TextViews, found once when the row is inflated.
     */
    class QscxResultViewHolder {
        TextView taxpayerNameText;
        TextView registrationNumText;
        TextView qsszText;
        TextView totalText;
        TextView responsibleNameText;
        TextView certificateNameText;
        TextView certificateNumText;
        TextView taxOfficeText;
    }

}
