/*
 * Backs a list of time slots for one counselling session: each row shows the slot's start and end
 * time, its booked/total count and one action button. The constructor scans all slots once to note
 * whether the user already holds one. While the user holds one, only that slot's button is
 * enabled. Otherwise a button is enabled when its slot has not ended and still has room. Clicking
 * the user's own slot sends message 3 to the supplied handler. Clicking any other slot stores it
 * in AppState and starts ZXYYAddAsnyTask with its id, after a confirmation dialog when AppState's
 * counselling date is today.
 */
package com.jalvivio.jatax.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.asynctasks.ZXYYAddAsnyTask;
import com.jalvivio.jatax.bean.ZXYYDetailInfoBean;
import com.jalvivio.jatax.common.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppointmentDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Parses the bean's begin and end strings, which must match this pattern, and also truncates
     * the current time to whole minutes in the availability check.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private List<ZXYYDetailInfoBean> items;
    private Handler handler;
    /**
     * Set only in the constructor, so it does not follow later changes to the list; the
     * constructor needs a non-null list even though getCount tolerates null.
     */
    private boolean userAppointmented = false;

    /**
     * Formats today so that it can be compared as text with the counselling date held in AppState.
     */
    private SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Written on each click and read only within that click.
     */
    private String appointmentDate;
    private String today;

    public AppointmentDetailAdapter(Context context, List<ZXYYDetailInfoBean> items, Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;

        // Stops at the first slot the user holds; one is enough to switch every row into the
        // already-booked display.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isUserAppointmented()) {
                userAppointmented = true;
                break;
            }
        }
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
        DetailViewHolder holder;
        // Used for the time and availability checks; the click listener instead re-reads
        // items.get(position) when clicked, so it sees whatever sits at that position then.
        final ZXYYDetailInfoBean bean = items.get(position);
        // A null convertView means a fresh row, so the views are looked up once and cached in a
        // holder kept in the view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zxyy_detail_list_item, null);
            holder = new DetailViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.zxyy_detail_item_tv_starttime);
            holder.numText = (TextView) convertView.findViewById(R.id.zxyy_detail_item_tv_num);
            holder.actionButton = (Button) convertView.findViewById(R.id.zxyy_detail_item_btn);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        try {
            // Keeps only the clock part of each end, so a slot from 09:30 to 10:00 shows
            // "09:30~10:00"; if either parse fails the text is left as it was, so a recycled row
            // keeps the previous row's time.
            String timeStr = timeFormat.format(dateTimeFormat.parse(bean.getBeginAt()))+"~"+timeFormat.format(dateTimeFormat.parse(bean.getEndAt()));
            holder.timeText.setText(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Shows booked over capacity, for example "3/10".
        holder.numText.setText(items.get(position).getCount()+"/"+items.get(position).getTotal());
        holder.actionButton.setEnabled(true);
        // This is the final state when the user holds a slot: their own slot is blue and enabled,
        // every other slot is gray and disabled.
        if (items.get(position).isUserAppointmented()) {
            holder.actionButton.setText(context.getString(R.string.appoint_detail));
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.menu_blue));
            holder.actionButton.setEnabled(true);
        } else {
            holder.actionButton.setText(context.getString(R.string.yybtu));
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.menu_gray));
            holder.actionButton.setEnabled(false);
        }
        // Only when the user holds no slot is availability recomputed; the caption stays the one
        // set in the branch above.
        if (!userAppointmented) {
            try {
                // Now is formatted and re-parsed to drop seconds, and the end must be strictly
                // after it: with an end of 10:00 and a clock of 10:00:45, now becomes 10:00, which
                // is not after, so the slot is disabled.
                if (dateTimeFormat.parse(bean.getEndAt()).after(
                        dateTimeFormat.parse(dateTimeFormat.format(new Date())))) {
                    // Needs room left: with total 10, a count of 9 enables the button and a count
                    // of 10 disables it.
                    if (bean.getTotal() > bean.getCount()) {
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.menu_blue));
                        holder.actionButton.setEnabled(true);
                    } else {
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.menu_gray));
                        holder.actionButton.setEnabled(false);
                    }
                } else {
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.menu_gray));
                    holder.actionButton.setEnabled(false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // A new listener is set on every bind so a recycled button never keeps another position's
        // listener.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(items.get(position).isUserAppointmented()){
                    handler.sendEmptyMessage(3);
                }else {

                    // Stores the chosen slot in the shared AppState before the add task is
                    // started.
                    AppState.getInstance().setCounselingSlot(items.get(position));

                    appointmentDate = AppState.getInstance().getCounselingDate();
                    today = chineseDateFormat.format(new Date());
                    // The counselling date is compared with today's date formatted as "yyyy年MM月dd日".
                    // When they match, the user must confirm before the task runs; otherwise it
                    // runs at once. The date must not be null here.
                    if (appointmentDate.equals(today)) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("预约当天不能取消预约，确定预约吗？")
                                .setPositiveButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Runs only after the positive button is chosen;
                                                // cancelling just dismisses the dialog and nothing
                                                // is sent.
                                                new ZXYYAddAsnyTask(context, handler).execute(String.valueOf(items.get(position).getId()));
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        // On any other day the task runs with no confirmation.
                        new ZXYYAddAsnyTask(context, handler).execute(String.valueOf(items.get(position).getId()));
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's three views so recycled rows skip findViewById.
     */
    class DetailViewHolder {
        TextView timeText;
        TextView numText;
        Button actionButton;
    }

}
