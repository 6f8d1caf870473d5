/*
 * List adapter that reads folders straight from the static ImageFolderActivity.folders list rather
 * than keeping its own copy. Each row shows a downsampled bitmap of the folder's first photo, the
 * folder name and its photo count, and row views are reused through a holder stored in the view
 * tag.
 */
package com.jalvivio.jatax.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.photo.ImageFolderActivity;
import com.jalvivio.jatax.photo.util.FolderInfo;
import com.jalvivio.jatax.util.ImageUtils;

/**
 * 图片文件夹列表：第一张图片的缩略图、文件夹名、图片数
 */
public class FolderAdapter extends BaseAdapter {

	private Context context;

	public FolderAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows show before folders is set.
		return ImageFolderActivity.folders == null ? 0 : ImageFolderActivity.folders.size();
	}

	@Override
	public Object getItem(int position) {
		// Called only for positions below getCount, so folders is non-null here.
		return ImageFolderActivity.folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;
		// Child views are looked up only for a new row; recycled rows reuse the holder in their
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_folder_item, null);
			holder = new FolderViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.photo_folder_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.photo_folder_tv_name);
			holder.countView = (TextView) convertView.findViewById(R.id.photo_folder_tv_count);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}
		FolderInfo folder = ImageFolderActivity.folders.get(position);
		// Needs at least one photo per folder; PhotoManager creates a folder only when adding its
		// first photo. The bitmap is decoded on the UI thread each time a row is bound.
		holder.imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(folder.photos.get(0).getPath()));
		holder.nameView.setText(folder.name);
		holder.countView.setText(String.valueOf(folder.photos.size()));
		return convertView;
	}

	/**
	 * Holds the row's child views so getView skips repeated findViewById calls.
	 */
	class FolderViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView countView;
	}
}
