/*
 * Feeds a list view with one row per ArticleInfoBean, showing only its title. Each row is inflated
 * once from title_list_item and then recycled, and the holder stored as the view's tag keeps the
 * looked-up text views so a rebind does no view search.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.ArticleInfoBean;

import java.util.List;

/**
 * 文章标题列表的适配器
 */
public class ArticleListAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleInfoBean> articles;

    public ArticleListAdapter(Context context, List<ArticleInfoBean> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return (null == articles ? 0 : articles.size()) ;
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is also used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.title_list_item, null);
            holder = new ArticleViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
            // The time field is hidden only when the row is first built and is not touched on
            // rebind, so a recycled row keeps it hidden.
            holder.timeView.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }
        // The title is set on every bind, so a recycled row never keeps its previous article's
        // title.
        holder.titleView.setText(articles.get(position).getTitle());

        return convertView;
    }

    class ArticleViewHolder {
        TextView titleView;
        TextView timeView;
    }
}
