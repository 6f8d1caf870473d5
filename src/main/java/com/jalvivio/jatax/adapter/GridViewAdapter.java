/*
 * Binds GridViewItemBean items to grid cells that show an icon above a title, and sizes each
 * cell's divider from the screen width held by AppConfig. getView inflates a cell or reuses a
 * recycled one, fills it, and attaches a GridMenuClickListener built from the activity, the bean
 * and this adapter. The icon and clickListener fields are overwritten on every bind, so they hold
 * only what the latest getView produced.
 */
package com.jalvivio.jatax.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.GridViewItemBean;
import com.jalvivio.jatax.menu.GridMenuClickListener;
import com.jalvivio.jatax.util.AppConfig;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Activity activity;
    private List<GridViewItemBean> items;
    private Handler handler;
    private Drawable icon;
    private GridMenuClickListener clickListener;

    public GridViewAdapter(Activity activity, List<GridViewItemBean> items, Handler handler) {
        this.activity = activity;
        this.items = items;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of throwing.
        if (items == null){
            return 0;
        }else {
            return items.size();
        }

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GridViewItemBean bean = items.get(position);
        GridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GridViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.gridview_item, null);
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.icon);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }
        // A fresh listener is made on every bind, so a recycled cell's click goes to the item it
        // shows now, not the one it showed before.
        clickListener = new GridMenuClickListener(activity, bean, this);
        icon = activity.getResources().getDrawable(items.get(position).getImg());
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            // The drawable goes in the top slot, which puts the icon above the title text.
            viewHolder.titleText.setCompoundDrawables(null, icon, null, null);
        }
        viewHolder.titleText.setText(bean.getTitle());
        convertView.setOnClickListener(clickListener);
        adjustItemHeight(viewHolder.divider);
        return convertView;
    }
    /**
     * 调整item的高度，使得每个grid和下面的divider高度一致
     */
    public void adjustItemHeight(View view) {

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The divider height is one third of the screen width, e.g. a width of 300 gives 100. This
        // runs on every bind, recycled cells included.
        params.height = AppConfig.getInstance().getScreenWidth() / 3;
        // Setting the params back is what makes the view request a new layout; changing
        // params.height alone would not.
        view.setLayoutParams(params);
    }
    /**
     * Caches the two views found once per inflated cell, so recycled cells skip findViewById.
     */
    private class GridViewHolder {
        private TextView titleText;
        private View divider;
    }
}
