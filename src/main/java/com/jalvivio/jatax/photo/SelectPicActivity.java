/*
 * Shows one folder's photos in a grid and lets the user tick up to maxLength of them into the
 * shared PhotoSelection.selected collection. The photos come from the static `photos` field that
 * the caller sets before launch. Confirm returns RESULT_OK only when at least one photo is picked;
 * the picked items stay in PhotoSelection.selected for the caller to read. Leaving by back clears
 * that collection.
 */
package com.jalvivio.jatax.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvivio.jatax.BaseActivity;
import com.jalvivio.jatax.R;
import com.jalvivio.jatax.photo.adapter.PicGridAdapter;
import com.jalvivio.jatax.photo.util.PhotoItem;
import com.jalvivio.jatax.photo.util.PhotoSelection;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;

/**
 * 显示一个文件夹中的图片
 */
public class SelectPicActivity extends BaseActivity {

    private GridView gridView;
    private PicGridAdapter adapter;
    private int maxLength;
    private View confirmView;
    private TextView selectedNumText;
    /**
     * Static so the folder screen can hand over its list; it is read in initViews, so it must be
     * assigned before this activity's onCreate.
     */
    public static ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity_selectpic);
        context = this;
        // The pick limit defaults to 10 when the extra is absent.
        maxLength = getIntent().getIntExtra("maxLength", 10);

        initViews();
        initListeners();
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

    private void initViews() {
        setTitleText(getString(R.string.grfcjy_imgfolder_title));
        confirmView = findViewById(R.id.photo_selectpic_confirm);
        gridView = (GridView) findViewById(R.id.photo_selectpic_gv);
        selectedNumText = (TextView) findViewById(R.id.photo_selectpic_tv_selnum);
        selectedNumText.setText("(0/" + maxLength + ")");
        // The adapter gets the same shared selection object, so its check marks and the counter
        // below reflect one collection.
        adapter = new PicGridAdapter(this, photos, PhotoSelection.selected);
        gridView.setAdapter(adapter);
    }

    private void initListeners() {
        //checkbox选择监听
        adapter.setOnCheckListener(new PicGridAdapter.OnCheckListener() {
            @Override
            public void onCheck(CheckBox checkBox, int position) {
                // The listener toggles the box itself, so isChecked is the state before the click.
                // A checked box is removed from the selection, and an unchecked box is added
                // unless the limit is reached. Example: with maxLength 10 and 10 already picked,
                // tapping an unchecked photo only shows the limit toast and the box stays
                // unchecked.
                boolean isChecked = checkBox.isChecked();
                if (PhotoSelection.selected.size() >= maxLength && !isChecked) {
                    ToastUtil.showToast(context, getString(R.string.grfcjy_photo_prompt_num, maxLength));
                } else {
                    if (isChecked) {
                        PhotoSelection.selected.remove(photos.get(position));
                    } else {
                        PhotoSelection.selected.add(photos.get(position));
                    }
                    checkBox.setChecked(!isChecked);
                    selectedNumText.setText("(" + PhotoSelection.selected.size() + "/" + maxLength + ")");
                }
            }
        });
        //点击确定事件
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing picked does nothing, and the screen stays open.
                if (PhotoSelection.selected.size() > 0){
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };
}
