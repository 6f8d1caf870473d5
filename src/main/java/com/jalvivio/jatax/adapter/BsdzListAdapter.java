/*
 * Shows one row per BSDZInfoBean with its name, address, telephone and working hours, plus a
 * navigation button. Views are inflated once per row and kept in a holder tag for recycling.
 * Pressing the button starts MyMapActivity with the station's address and coordinates as intent
 * extras.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivio.jatax.MyMapActivity;
import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.BSDZInfoBean;

import java.util.List;

public class BsdzListAdapter extends BaseAdapter {
    private Context context;
    private List<BSDZInfoBean> stations;

    public BsdzListAdapter(Context context, List<BSDZInfoBean> stations) {
        this.context = context;
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return (null == stations ? 0 : stations.size());
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BsdzViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bsdz_item, null);
            holder = new BsdzViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.bsdz_tv_name);
            holder.navigationButton = (Button) convertView.findViewById(R.id.bsdz_btn_navigation);
            holder.addressView = (TextView) convertView.findViewById(R.id.bsdz_tv_address);
            holder.dutyTelView = (TextView) convertView.findViewById(R.id.bsdz_tv_dutyTel);
            holder.workTimeView = (TextView) convertView.findViewById(R.id.bsdz_tv_workTime);
            convertView.setTag(holder);
        } else {
            holder = (BsdzViewHolder) convertView.getTag();
        }
        // All four texts are overwritten on every bind, so no value from a recycled row's previous
        // station remains.
        holder.nameView.setText(stations.get(position).getName());
        holder.addressView.setText(stations.get(position).getAddress());
        holder.dutyTelView.setText(stations.get(position).getTel());
        holder.workTimeView.setText(stations.get(position).getWorkTime());
        // The listener is set again on each bind and captures the final position, so a recycled
        // row's button navigates to the station it currently shows.
        holder.navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyMapActivity.class);
                intent.putExtra("address", stations.get(position).getAddress());
                intent.putExtra("longitude", stations.get(position).getLongitude());
                // The latitude travels under the key "dimensionality", not "latitude". Any reader
                // of these extras must use the same three key names.
                intent.putExtra("dimensionality", stations.get(position).getLatitude());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class BsdzViewHolder {
        TextView nameView;
        Button navigationButton;
        TextView addressView;
        TextView dutyTelView;
        TextView workTimeView;
    }
}
