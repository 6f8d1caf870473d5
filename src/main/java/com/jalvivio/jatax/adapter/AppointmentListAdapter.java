/*
 * Binds a list of counselling sessions. Each row shows title, begin, end and address text as
 * received, plus one button whose caption and enabled state come from the session's status. The
 * status is decided in a fixed order: cancelled, then already ended, then booking not yet open,
 * then booked by the user, otherwise open for booking. The button does no work itself. It records
 * the session id in AppState and posts a Message to the supplied handler: what 98 when the user
 * has booked the session, and what 99 carrying the session object otherwise.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.ZXYYListInfoBean;
import com.jalvivio.jatax.common.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppointmentListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Both the end time and the enabled-at time must parse with this pattern, or the row falls
     * into the catch block below.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * May be null, in which case getCount reports no rows.
     */
    private List<ZXYYListInfoBean> items;
    private Handler handler;

    public AppointmentListAdapter(Context context, List<ZXYYListInfoBean> items, Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        // A fresh row looks up its six views once and keeps them in a holder in its tag; recycled
        // rows take the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zxyy_list_item, null);
            holder = new ListViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.zxyy_item_tv_titel);
            holder.startTimeView = (TextView) convertView.findViewById(R.id.zxyy_item_tv_starttime);
            holder.endTimeView = (TextView) convertView.findViewById(R.id.zxyy_item_tv_endtime);
            holder.addressView = (TextView) convertView.findViewById(R.id.zxyy_item_tv_address);
            holder.contentView = (TextView) convertView.findViewById(R.id.zxyy_item_tv_content);
            holder.actionButton = (Button) convertView.findViewById(R.id.zxyy_item_btn);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position).getTitle());
        // Begin and end are shown as the raw strings, not reformatted.
        holder.startTimeView.setText(items.get(position).getBeginAt());
        holder.endTimeView.setText(items.get(position).getEndAt());
        holder.addressView.setText(items.get(position).getAddress());

        // A ParseException on the end or enabled-at time skips everything after it, including the
        // listener. The row then shows the layout's caption on a disabled button, so a recycled
        // view keeps nothing of the previous row.
        try {
            // Cancellation is checked first, so a cancelled session shows its cause even after it
            // has ended; this is the only branch that shows the content view, and every other
            // branch hides it so a recycled row never keeps a stale cause.
            if (items.get(position).isCanceled()) {
                holder.actionButton.setEnabled(false);
                holder.actionButton.setText(context.getString(R.string.zxyy_yyyqx));
                holder.contentView.setText(items.get(position).getCause());
                holder.contentView.setVisibility(View.VISIBLE);
            } else if (new Date().after(dateTimeFormat.parse(items.get(position).getEndAt()))) {
                holder.contentView.setVisibility(View.GONE);
                holder.actionButton.setEnabled(false);
                holder.actionButton.setText(context.getString(R.string.zxyy_zxyjs));
            } else if (new Date().before(dateTimeFormat.parse(items.get(position).getAppointmentEnabledAt()))) {
                holder.contentView.setVisibility(View.GONE);
                holder.actionButton.setEnabled(false);
                holder.actionButton.setText(context.getString(R.string.zxyy_yywks));
            }else if ( items.get(position).isUserAppointmented()) {
                holder.contentView.setVisibility(View.GONE);
                holder.actionButton.setEnabled(true);
                holder.actionButton.setText(context.getString(R.string.zxyy_yyy));
            } else {
                holder.contentView.setVisibility(View.GONE);
                holder.actionButton.setEnabled(true);
                holder.actionButton.setText(context.getString(R.string.zxyy_sqyy));
            }

            // The listener is attached in every non-failing branch, disabled buttons included, and
            // replaces the one left by a recycled row.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is stored in both cases before the message is sent, so the handler
                    // can read it from AppState.
                    AppState.getInstance().setCounselingId(items.get(position).getId());
                    Message msg = new Message();
                    if (items.get(position).isUserAppointmented()){
                        msg.what=98;
                    }else {
                        msg.what = 99;
                        // Only message 99 carries the session object; message 98 carries nothing
                        // in obj.
                        msg.obj = items.get(position);
                    }
                    handler.sendMessage(msg);
                }
            });

        } catch (ParseException e) {
            e.printStackTrace();
            holder.contentView.setVisibility(View.GONE);
            holder.actionButton.setEnabled(false);
            holder.actionButton.setText(context.getString(R.string.zxyy_sqyy));
        }

        return convertView;
    }

    class ListViewHolder {
        TextView titleView;
        TextView startTimeView;
        TextView endTimeView;
        TextView contentView;
        TextView addressView;
        Button actionButton;
    }

}
