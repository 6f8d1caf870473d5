/*
 * Grid adapter over the caller's photo list that marks each cell's check box by testing the
 * caller's selected list with contains. The adapter itself never changes the selected list or the
 * boxes after binding; both lists are kept by reference, so whatever the listener changes shows on
 * the next getView.
 */
package com.jalvivio.jatax.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.photo.util.PhotoItem;
import com.jalvivio.jatax.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹中的图片：缩略图及选中框。点击时把选中框交给 OnCheckListener，由它决定是否勾选
 */
public class PicGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PhotoItem> photos;
	private List<PhotoItem> selected;
	private OnCheckListener onCheckListener;

	public PicGridAdapter(Context context, ArrayList<PhotoItem> photos, List<PhotoItem> selected) {
		this.context = context;
		this.photos = photos;
		this.selected = selected;
	}

	public void setOnCheckListener(OnCheckListener onCheckListener) {
		this.onCheckListener = onCheckListener;
	}

	@Override
	public int getCount() {
		// A null photo list counts as zero cells.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PicViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_pic_item, null);
			holder = new PicViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.photo_pic_iv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.photo_pic_cb);
			// 选中框不自行切换，点击交给整个格子处理
			holder.checkBox.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (PicViewHolder) convertView.getTag();
		}
		PhotoItem item = photos.get(position);
		holder.imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(item.getPath()));
		// PhotoItem does not override equals, so only the same instances, not equal paths, count
		// as selected.
		holder.checkBox.setChecked(selected.contains(item));
		// A new listener is set on every bind so a recycled cell reports its current position, not
		// the one it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (onCheckListener != null) {
					onCheckListener.onCheck(holder.checkBox, position);
				}
			}
		});
		return convertView;
	}

	class PicViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}

	public interface OnCheckListener {
		void onCheck(CheckBox checkBox, int position);
	}
}
