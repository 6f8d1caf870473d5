/*
 * Collects query criteria and opens QSCXResultActivity with them. The type comes from a dropdown
 * popup that reports back through handler message 1001 with a QSCXSEARCHBean. The handler shows
 * the bean's name and stores its type code in selectedType. Tapping search needs a chosen type and
 * at least one filled text field, then passes all four values as extras.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.jatax.bean.QSCXInfoBean;
import com.jalvivio.jatax.bean.QSCXSEARCHBean;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.QscxSearchPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class QSCXSearchActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private List<QSCXInfoBean> results = new ArrayList<QSCXInfoBean>();

    /**
     * Handed to the popup when it is first created.
     */
    private List<QSCXSEARCHBean> types = new ArrayList<QSCXSEARCHBean>();

    private TextView personNameView;

    private TextView taxpayerNameView;

    private TextView registrationNoView;

    private TextView typeView;

    private Button searchButton;

    private LinearLayout typeLayout;

    private QscxSearchPopupWindow typePopup;

    private String selectedType;

    private String personName;

    private String taxpayerName;

    private String registrationNo;

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            // Sent by the popup when an entry is chosen; a null bean keeps the previous choice.
            case 1001:
                QSCXSEARCHBean bizType = (QSCXSEARCHBean) msg.obj;
                if (bizType != null) {
                    typeView.setText(bizType.getTname());
                    selectedType = bizType.getType();
                }
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qscx_search);
        setTitleText(getResources().getStringArray(R.array.ssxx_module)[9]);
        initViews();
    }

    public void initViews() {
        context = this;
        taxpayerNameView = (TextView) findViewById(R.id.qscx_nsrname);
        registrationNoView = (TextView) findViewById(R.id.qscx_loadnum);
        personNameView = (TextView) findViewById(R.id.qscx_fzrname);
        searchButton = (Button) findViewById(R.id.qscx_search_bt);
        typeLayout = (LinearLayout) findViewById(R.id.qscx_type_lin);
        typeView = (TextView) findViewById(R.id.qscx_type);
        typeLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    /**
     * 显示税种的弹出菜单
     */
    private void showTypePopup() {
        // The popup is built once and reused on later taps.
        if (typePopup == null) {
            typePopup = new QscxSearchPopupWindow(this, types, handler);
        }
        typePopup.showAsDropDown(typeLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.qscx_type_lin:
            showTypePopup();
            break;
        case R.id.qscx_search_bt:
            personName = personNameView.getText().toString();
            taxpayerName = taxpayerNameView.getText().toString();
            registrationNo = registrationNoView.getText().toString();
            // A chosen type with only the taxpayer name filled passes. With no type, or with all
            // three fields empty, a toast is shown and nothing is opened.
            if (TextUtils.isEmpty(selectedType) || (TextUtils.isEmpty(taxpayerName) && TextUtils.isEmpty(personName) && TextUtils.isEmpty(registrationNo))) {
                ToastUtil.showToast(context, getString(R.string.qscx_param_error));
                return;
            }
            Intent intent = new Intent(context, QSCXResultActivity.class);
            // These keys must match the ones QSCXResultActivity.initViews reads.
            intent.putExtra("fzrxm", personName);
            intent.putExtra("nsrmc", taxpayerName);
            intent.putExtra("swdjh", registrationNo);
            intent.putExtra("type", selectedType);
            startActivity(intent);
            break;

        }
    }
}
