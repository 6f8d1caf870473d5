/*
 * Lists GRFCJYQueryInfoBean records with address, creation time, type and status. A status equal
 * to the grfcjy_status_pass string is shown as an icon; any other status is shown as text.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.GRFCJYQueryInfoBean;

import java.util.List;

public class QueryAdapter extends BaseAdapter {
    private Context context;
    private List<GRFCJYQueryInfoBean> queries;

    public QueryAdapter(Context context, List<GRFCJYQueryInfoBean> queries) {
        this.context = context;
        this.queries = queries;
    }

    @Override
    public int getCount() {
        return (null == queries ? 0 : queries.size());
    }

    @Override
    public Object getItem(int position) {
        return queries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QueryViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grfcjy_query_item, null);
            holder = new QueryViewHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.grfcjy_query_item_addr);
            holder.statusView = (TextView) convertView.findViewById(R.id.grfcjy_query_item_status);
            holder.timeView = (TextView) convertView.findViewById(R.id.grfcjy_query_item_time);
            holder.typeView = (TextView) convertView.findViewById(R.id.grfcjy_query_item_type);
            holder.passImage = (ImageView) convertView.findViewById(R.id.grfcjy_query_item_tongguo);
            convertView.setTag(holder);
        } else {
            holder = (QueryViewHolder) convertView.getTag();
        }
        holder.addressView.setText(queries.get(position).getEstateAddress());
        holder.timeView.setText(queries.get(position).getCreateAt());
        holder.typeView.setText(queries.get(position).getType());
        // The status must be non-null, because equals is called on it. It matches the pass state
        // only when it equals that resource text exactly.
        String status = queries.get(position).getStatus();
        // 审核通过时显示图标，否则显示状态文字
        if (status.equals(context.getString(R.string.grfcjy_status_pass))) {
            // Each branch sets the visibility of both views, because a recycled row may have been
            // showing the other state.
            holder.statusView.setVisibility(View.GONE);
            holder.passImage.setVisibility(View.VISIBLE);
        } else {
            // statusView's text is updated only in this branch; in the pass branch it keeps its
            // old text but stays hidden.
            holder.statusView.setText(status);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.passImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    class QueryViewHolder {
        TextView addressView;
        TextView timeView;
        TextView statusView;
        TextView typeView;
        ImageView passImage;
    }

}
