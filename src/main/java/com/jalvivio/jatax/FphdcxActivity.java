/*
 * Lists invoice query results fetched once when the screen opens. onCreate sets up the list and
 * starts FPHDCXAsynTask. The result reaches the handler, which appends the rows to infoList, the
 * list the adapter was built on. An empty result shows the "no result" text instead. A failure
 * shows the reason and closes the screen.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.InvoiceQueryAdapter;
import com.jalvivio.jatax.asynctasks.FPHDCXAsynTask;
import com.jalvivio.jatax.bean.FPHDCXInfoBeans;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票查询
 * */
public class FphdcxActivity extends BaseActivity {
	private Context context;
	private ListView listView; //列表
	private TextView emptView; //没有记录Text
	private InvoiceQueryAdapter adapter;

    /**
     * Created with the field so the adapter can be built on it in initViews before any result
     * arrives.
     */
    private List<FPHDCXInfoBeans> infoList = new ArrayList<FPHDCXInfoBeans>();
	
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// When handleCommonMessage reports the message as handled, the switch below is
			// skipped.
			if(handleCommonMessage(msg, handler))
				return;
			switch (msg.what) {
			case 20: //信息回调
				List<FPHDCXInfoBeans>  list = (List<FPHDCXInfoBeans>) msg.obj;

                // Rows are appended, not replaced; only one request is made per screen, so the
                // list starts empty.
                infoList.addAll(list);
                // Checked after appending, so the empty view appears only when the reply held no
                // rows.
                if(infoList.isEmpty()){
                    emptView.setVisibility(View.VISIBLE);
                } else {
                    adapter.notifyDataSetChanged();
                }
				break;
			case 21: //获取失败
				ToastUtil.showToast(context, getString(R.string.get_fail)+msg.obj);
                // Closing on failure means the user never sees a blank list with no explanation
                // beyond the toast.
                finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fphdxx);
		initViews();
		// The task starts after initViews, so the adapter and empty view already exist when the
		// handler uses them.
		new FPHDCXAsynTask(this,handler).execute();
	}
	/**
	 * 构造视图
	 */
	public void initViews() {
		context = this;
		String module = getResources().getStringArray(R.array.ssxx_module)[8];
		setTitleText(module);
		emptView = (TextView) findViewById(R.id.no_result);
		listView = (ListView) findViewById(R.id.fphdcx_listview);
        adapter = new InvoiceQueryAdapter(context, infoList);
		listView.setAdapter(adapter);
	}

}
