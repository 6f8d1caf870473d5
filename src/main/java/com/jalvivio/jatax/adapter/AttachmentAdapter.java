/*
 * Lists an article's attachments as single text rows and handles taps on them. A tap builds a
 * local path from AppConfig.downloadDir plus the attachment text and checks that the path resolves
 * inside that directory. If the file already exists it is opened; otherwise the attachment URL and
 * the path go to the download dialog.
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
import com.jalvivio.jatax.common.AppConfig;
import com.jalvivio.jatax.util.DialogUtils;
import com.jalvivio.jatax.util.IntentUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleInfoBean.Attachment> attachments;

    public AttachmentAdapter(Context context, List<ArticleInfoBean.Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
    }

    @Override
    public int getCount() {
        return null == attachments ? 0 : attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView holder = null;
        if(convertView == null) {
            // The inflated layout root is the TextView itself, tagged with itself, so no separate
            // holder object is needed.
            holder = (TextView) LayoutInflater.from(context).inflate(R.layout.attachment_item, null);
            holder.setTag(holder);
            convertView = holder;
        } else {
            holder = (TextView) convertView.getTag();
        }
        holder.setText(attachments.get(position).getText());
        // The listener is replaced on each bind and captures the final position, so a recycled row
        // acts on the attachment it now shows.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = attachments.get(position).getText();
                String filePath = AppConfig.downloadDir + fileName;
                // A name that resolves outside the download directory makes the tap do nothing.
                if (!isInDownloadDir(filePath)) {
                    return;
                }
                // 已下载则直接打开，否则先下载
                if (new File(filePath).exists()) {
                    IntentUtil.openFile(context, filePath);
                } else {
                    DialogUtils.showAttachmentDownloadDialog(context, attachments.get(position).getUrl(), filePath);
                }
            }
        });
        return convertView;
    }

    /**
     * Resolves both paths canonically, which removes "." and ".." segments and follows symbolic
     * links. It returns true only when the target begins with the base, and false if resolving
     * throws IOException; for example, a text of "../x.pdf" lands beside the directory and is
     * rejected.
     */
    private static boolean isInDownloadDir(String filePath) {
        try {
            String base = new File(AppConfig.downloadDir).getCanonicalPath();
            // A separator is appended only when the configured directory ends with one, so a base
            // of /d/ does not match a sibling such as /d2/a.
            if (AppConfig.downloadDir.endsWith("/") || AppConfig.downloadDir.endsWith(File.separator)) {
                base = base.endsWith(File.separator) ? base : base + File.separator;
            }
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
