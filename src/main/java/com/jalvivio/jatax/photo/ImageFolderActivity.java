/*
 * Lists the image folders reported by PhotoManager and opens SelectPicActivity for the folder
 * tapped. The folder's photos go over through the static SelectPicActivity.photos field, and the
 * caller's "maxLength" extra is forwarded with it. When the picker returns RESULT_OK, this screen
 * also returns RESULT_OK and closes, so the result passes up to whoever started it. Leaving by
 * back clears the shared PhotoSelection.selected collection, which both screens read and write.
 */
package com.jalvivio.jatax.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvivio.jatax.BaseActivity;
import com.jalvivio.jatax.R;
import com.jalvivio.jatax.photo.adapter.FolderAdapter;
import com.jalvivio.jatax.photo.util.FolderInfo;
import com.jalvivio.jatax.photo.util.PhotoItem;
import com.jalvivio.jatax.photo.util.PhotoManager;
import com.jalvivio.jatax.photo.util.PhotoSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹清单
 */
public class ImageFolderActivity extends BaseActivity {

	private FolderAdapter adapter;    //适配器
	private Context context; 		 

	private PhotoManager photoManager;

	/**
	 * Public and static, so it stays set after this activity ends; it is filled in initViews and
	 * read by position in the click listener, so list index and adapter position must match.
	 */
	public static List<FolderInfo> folders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity_imagefolder);
		initViews();
	}

	public void initViews() {
		context = this;
		//初始化
		photoManager = PhotoManager.getInstance();
		// init gets the application context rather than this activity, so PhotoManager does not
		// hold the screen.
		photoManager.init(getApplicationContext());

		folders = photoManager.getFolders(false);
		ListView listView = (ListView)findViewById(R.id.photo_imgfolder_lv);   //列表框

		//设置标题
		setTitleText(getString(R.string.grfcjy_imgfolder_title));
		
		//新建并设置适配器
		adapter = new FolderAdapter(this);
		listView.setAdapter(adapter);

		//listView选项点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast needs the folder's photo list to be an ArrayList at run time, or a
				// ClassCastException is thrown; it must be set before SelectPicActivity starts,
				// because that screen reads it in onCreate.
				SelectPicActivity.photos = (ArrayList<PhotoItem>) folders.get(position).photos;
				Intent it = new Intent();
				String name = folders.get(position).name;
				// Names longer than 8 characters keep only their last 8, for example "Screenshots"
				// (11 characters) becomes "...eenshots".
				String title = name.length() > 8 ? "..." + name.substring(name.length() - 8, name.length()) : name;
				it.putExtra("title", title);       //选中目录的名称
				// Defaults to 10 when this screen was started without the extra.
				it.putExtra("maxLength", getIntent().getIntExtra("maxLength", 10));
				it.setClass(context,SelectPicActivity.class);
				startActivityForResult(it, 1001);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick from SelectPicActivity (request 1001, RESULT_OK) closes this
		// screen; a cancel leaves the folder list open.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void clickBackBtn(View view) {
		PhotoSelection.selected.clear();
		super.clickBackBtn(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PhotoSelection.selected.clear();
		}
		return super.onKeyDown(keyCode, event);
	}
}
