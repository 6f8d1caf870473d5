/*
 * Runs a query with four criteria read from the intent and lists the rows that come back.
 * initViews reads the extras and binds the adapter to the results list. onCreate then starts
 * QSCXAsnyTask with personName, taxpayerName, registrationNo and type in that order, and the
 * handler applies its result.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.QscxResultAdapter;
import com.jalvivio.jatax.asynctasks.QSCXAsnyTask;
import com.jalvivio.jatax.bean.QSCXInfoBean;
import com.jalvivio.jatax.bean.QSCXListInfoBean;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class QSCXResultActivity extends BaseActivity {

    private List<QSCXInfoBean> results = new ArrayList<>();

    private String personName;

    private String taxpayerName;

    private String registrationNo;

    private String type;

    private Context context;

    private ListView listView;

    private TextView emptyView;

    private QscxResultAdapter resultAdapter;

    private Intent intent;

    /**
     * handleCommonMessage gets each message first; only messages it does not handle reach the
     * switch. Code 77 carries a QSCXListInfoBean and code 78 a failure detail appended to the
     * toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // 处理公共信息
            if (!handleCommonMessage(msg, handler))
                switch (msg.what) {
                case 77:
                    QSCXListInfoBean data = (QSCXListInfoBean) msg.obj;
                    // A null bean, null rows or empty rows all show the no-result text.
                    if (data == null || data.getRows() == null || data.getRows().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // Rows are appended to the same list the adapter holds, so notifying it
                        // redraws them.
                        results.addAll(data.getRows());
                        emptyView.setVisibility(View.GONE);
                        resultAdapter.notifyDataSetChanged();
                    }
                    break;
                case 78:
                    ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
                    break;
                }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qscx_result);
        initViews();
        // Runs after initViews because the four arguments are fields that initViews fills.
        new QSCXAsnyTask(this, handler).execute(personName, taxpayerName, registrationNo, type);
    }

    public void initViews() {
        context = this;
        setTitleText(getResources().getStringArray(R.array.ssxx_module)[9]);
        listView = (ListView) findViewById(R.id.qscx_listView);
        emptyView = (TextView) findViewById(R.id.no_result);
        emptyView.setText(R.string.qscx_noresult);
        intent = getIntent();
        type = intent.getStringExtra("type");
        personName = intent.getStringExtra("fzrxm");
        taxpayerName = intent.getStringExtra("nsrmc");
        registrationNo = intent.getStringExtra("swdjh");
        // The adapter gets the results list itself, which the handler later fills in place.
        resultAdapter = new QscxResultAdapter(context, results);
        listView.setAdapter(resultAdapter);
    }
}
