/*
 * Drives a form in which each GRFCJYCLInfoBean becomes a collapsible row holding a text field, a
 * horizontal strip of picked images, or neither, plus an optional remark. Expanded flags and one
 * image adapter per position live in the adapter rather than in recycled views, so both survive
 * scrolling, and setItems resets them. Typed text is written straight back into the bean's
 * content. Image taps become Handler messages, 1005 to add a picture and 1006 for an existing one,
 * and refreshImages then redraws that position's strip.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.GRFCJYCLInfoBean;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.HorizontalListView;
import com.jalvivio.jatax.view.MyImageView;

import java.util.List;

public class FormItemAdapter extends BaseAdapter {
    private Context context;
    private List<GRFCJYCLInfoBean> items;
    /**
     * Image adapters keyed by item position. Each is created the first time its image row is bound
     * and reused afterwards.
     */
    private SparseArray<ImageGridAdapter> imageAdapters = new SparseArray<ImageGridAdapter>();
    /**
     * Receives the 1005 and 1006 messages built in the image strip's click listener.
     */
    private Handler handler;
    /**
     * Expanded flags keyed by position; a position with no entry reads as false, meaning
     * collapsed.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();

    public FormItemAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Starts each row expanded if its item is required and collapsed otherwise. Cached image
     * adapters are dropped because they wrap the old items' content and would otherwise be reused
     * for whatever item now sits at the same position.
     */
    public void setItems(List<GRFCJYCLInfoBean> items) {
        this.items = items;
        expandedStates.clear();
        imageAdapters.clear();
        for (int i = 0; i < items.size(); i++) {
            GRFCJYCLInfoBean bean = items.get(i);
            expandedStates.append(i, bean.isRequired());
            expandedStates.put(i, bean.isRequired());
        }
    }

    @Override
    public int getCount() {
        return (null == items ? 0 : items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 刷新图片列表
     * 
     * @param position 图片所属项在items中的索引位置
     */
    public void refreshImages(int position) {
        // Does nothing for a position whose image row has never been bound; that row's adapter is
        // built from the bean's current content when it first appears.
        ImageGridAdapter adapter = imageAdapters.get(position);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FormItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grfcjy_add_item, null);
            holder = new FormItemViewHolder();
            holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.fcjy_item_rl_head);
            holder.titleView = (TextView) convertView.findViewById(R.id.fcjy_item_tv_title);
            holder.requiredView = (TextView) convertView.findViewById(R.id.fcjy_item_tv_required);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.fcjy_item_ll_content);
            holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.fcjy_item_rl_text);
            holder.picLayout = (RelativeLayout) convertView.findViewById(R.id.fcjy_item_rl_pic);
            holder.textEdit = (EditText) convertView.findViewById(R.id.fcjy_item_tv_addr);
            holder.imageList = (HorizontalListView) convertView.findViewById(R.id.fcjy_item_lv_pic);
            holder.remarkView = (TextView) convertView.findViewById(R.id.fcjy_item_tv_text);
            holder.remarkLayout = (LinearLayout) convertView.findViewById(R.id.fcjy_item_ll_remark);
            convertView.setTag(holder);
        } else {
            holder = (FormItemViewHolder) convertView.getTag();
        }
        // The text watcher reads holder.position at edit time rather than a captured value.
        // Updating it here makes the watcher write into the item this recycled row now shows.
        holder.position = position;
        final GRFCJYCLInfoBean bean = items.get(position);
        holder.headLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击标题栏展开或收起内容
                boolean expanded = true;
                if (expandedStates.get(position)) {
                    expanded = false;
                } else {
                    expanded = true;
                }
                // The new state is stored in the adapter as well as applied to the view, so a row
                // that is scrolled away and rebound shows the same state.
                expandedStates.append(position, expanded);
                holder.contentLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        });
        holder.titleView.setText(bean.getName());
        holder.requiredView.setText(bean.isRequired() ? context.getString(R.string.grfcjy_required_true) : context
                .getString(R.string.grfcjy_required_false));
        // Reapplies the stored state on every bind, since a recycled view may still show the
        // previous item's state.
        holder.contentLayout.setVisibility(expandedStates.get(position) ? View.VISIBLE : View.GONE);
        // The types "text" and "image" choose the content area; any other type hides both, leaving
        // only the header and the remark.
        if (bean.getType().equals("text")) {
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.picLayout.setVisibility(View.GONE);
            // This setText still fires the previous watcher, but holder.position already names the
            // current item, so that watcher only writes the item's own text back into it.
            holder.textEdit.setText(bean.getContent().getText());
            // 复用的行先去掉上次绑定的监听，每行只保留一个
            holder.textEdit.removeTextChangedListener(holder.textWatcher);
            holder.textWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit replaces the content text of the item at holder.position, so the
                    // bean holds what was typed with no separate save step.
                    items.get(holder.position).getContent().setText(s.toString());
                }
            };
            holder.textEdit.addTextChangedListener(holder.textWatcher);
        } else if (bean.getType().equals("image")) {
            holder.textLayout.setVisibility(View.GONE);
            holder.picLayout.setVisibility(View.VISIBLE);
            ImageGridAdapter imageAdapter = imageAdapters.get(position);
            if (imageAdapter == null) {
                // The adapter wraps the bean's content object itself, so changes to its path list
                // show after notifyDataSetChanged without a new adapter.
                imageAdapter = new ImageGridAdapter(bean.getContent());
                imageAdapters.append(position, imageAdapter);
            }
            holder.imageList.setAdapter(imageAdapter);
            holder.imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int imagePosition, long id) {
                    // 最后一项为添加按钮，其余为已选图片
                    if (imagePosition >= bean.getContent().getPathList().size()) {
                        // At the limit a tap on the add slot only shows a toast. For example, with
                        // maxLength 3, tapping slot 3 with three paths shows the toast, while
                        // tapping slot 2 with two paths sends 1005.
                        if (bean.getContent().getPathList().size() >= bean.getMaxLength()) {
                            ToastUtil.showFormattedToast(context,
                                    context.getString(R.string.grfcjy_photo_prompt_num, bean.getMaxLength()));
                        } else {
                            // arg1 carries the item position, so the receiver knows which item's
                            // image list to extend.
                            Message msg = new Message();
                            msg.what = 1005;
                            msg.arg1 = position;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // arg1 carries the item position and arg2 the tapped image's index within
                        // that item's path list.
                        Message msg = new Message();
                        msg.what = 1006;
                        msg.arg1 = position;
                        msg.arg2 = imagePosition;
                        handler.sendMessage(msg);
                    }
                }
            });
        } else {
            holder.textLayout.setVisibility(View.GONE);
            holder.picLayout.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats null and an empty string alike, so the remark block is hidden
        // for either.
        if (TextUtils.isEmpty(bean.getText())) {
            holder.remarkLayout.setVisibility(View.GONE);
        } else {
            holder.remarkView.setText(bean.getText());
            holder.remarkLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Shows one item's picked image paths followed by a trailing add button, reading the path list
     * live from the wrapped content.
     */
    class ImageGridAdapter extends BaseAdapter {

        private GRFCJYCLInfoBean.FCJYContentBean content;

        public ImageGridAdapter(GRFCJYCLInfoBean.FCJYContentBean content) {
            this.content = content;
        }

        @Override
        public int getCount() {
            // One extra slot holds the add button; for example, two paths give a count of 3, with
            // index 2 as the button.
            return content.getPathList().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return content.getPathList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder = null;
            if (convertView == null) {
                holder = new ImageViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.grfcjy_image_item, null);
                holder.imageView = (MyImageView) convertView.findViewById(R.id.grfcjy_image);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            if (position >= content.getPathList().size()) {
                holder.imageView.setImageResource(R.drawable.btn_add_pic);
            } else {
                holder.imageView.setImage("file://" + content.getPathList().get(position));
            }
            return convertView;
        }

        class ImageViewHolder {
            MyImageView imageView;
        }
    }

    class FormItemViewHolder {
        /**
         * Position of the item last bound to this row, read by the text watcher when an edit
         * happens.
         */
        int position;
        RelativeLayout headLayout;
        TextView titleView;
        TextView requiredView;
        LinearLayout contentLayout;
        RelativeLayout textLayout;
        RelativeLayout picLayout;
        EditText textEdit;
        /**
         * Kept so the next bind can detach it before attaching a new one.
         */
        TextWatcher textWatcher;
        HorizontalListView imageList;
        TextView remarkView;
        LinearLayout remarkLayout;
    }

}
