/*
 * Computes personal income tax from the salary, deduction, tax type and date the user enters, and
 * lists the results. initViews finds the views and wires clicks to onClick, then onCreate fills
 * date_text with the current month. Picking a tax type in NsTypePopupWindow and the results of
 * NSJEAsynTask both come back as messages to the shared handler. The 1001 message sets nsType and
 * isMonth, which later clicks and onDateSet read, so choosing a type changes what the result
 * button sends and how the next picked date is written.
 */
package com.jalvivio.jatax;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.PropertyAdapter;
import com.jalvivio.jatax.asynctasks.NSJEAsynTask;
import com.jalvivio.jatax.bean.NSTypeBean;
import com.jalvivio.jatax.bean.PropertyBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.DatePickerDialogView;
import com.jalvivio.jatax.view.MyListView;
import com.jalvivio.jatax.view.NsTypePopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * @ClassName： CalculatorActivity.java
 * @Description：个税计算界面
 */

public class CalculatorActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Set to this in initViews and used as the Context for the adapter, the date dialog and
     * toasts.
     */
    private Context activity;
    private EditText salary_edit, deduction_edit;
    private String salary;
    private String deduction;
    private Button btn_result;
    private TextView hint_text;
    private TextView nslx_text;
    private TextView date_text;
    private TextView cost_text;
    private RelativeLayout nslx_layout;
    private RelativeLayout sffl_layout;
    /**
     * Built once in initViews with this as the listener, so a confirmed pick comes back through
     * onDateSet.
     */
    private DatePickerDialogView datePickerDialog;

    private MyListView lv_result;
    private PropertyAdapter adapter;

    /** 当前的纳税类型 */
    private NSTypeBean selectedNsType;
    /**
     * The type code sent as the first task argument: set from the chosen bean in message 1001, or
     * reset to the first nslx_type entry while no type is selected.
     */
    private String nsType;
    private String date;
    private NsTypePopupWindow nsTypePopupWindow;

    /** 纳税类型集合 */
    private List<NSTypeBean> nsTypes = new ArrayList<NSTypeBean>();
    /** 计算结果集合 */
    private List<PropertyBean> list_result = new ArrayList<PropertyBean>();

    /**
     * Chooses the form onDateSet writes, year-month when true and year alone when false; it starts
     * true, so onCreate writes year-month.
     */
    private boolean isMonth = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        /*
         *activity onCreate initViews
         */
        initViews();

        // Passes today's fields with a null picker so date_text shows the current month before any
        // pick; this must follow initViews, where date_text is found.
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        onDateSet(null, y, m, d);
    }

    private void initViews() {
        activity = this;
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialogView(activity, this);
        }

        /*
         *title
         */
        setTitleText(getResources().getStringArray(R.array.bsfw_module)[3]);

        btn_result = (Button) findViewById(R.id.result_btn);
        lv_result = (MyListView) findViewById(R.id.calcu_listView);
        salary_edit = (EditText) findViewById(R.id.gongzi);
        deduction_edit = (EditText) findViewById(R.id.kouchue);
        adapter = new PropertyAdapter(activity, list_result);
        lv_result.setAdapter(adapter);

        nslx_layout = (RelativeLayout) findViewById(R.id.calc_nslx_layout);
        sffl_layout = (RelativeLayout) findViewById(R.id.sffl_layout);
        nslx_text = (TextView) findViewById(R.id.calc_tv_nslx);
        date_text = (TextView) findViewById(R.id.calc_xzsj);
        hint_text = (TextView) findViewById(R.id.hint_info);
        cost_text = (TextView) findViewById(R.id.calc_tv01);

        btn_result.setOnClickListener(this);
        date_text.setOnClickListener(this);
        nslx_layout.setOnClickListener(this);
    }

    private void showNslxPopup() {
        // Built on the first tap with the handler, so a chosen type arrives as message 1001; later
        // taps reuse the same window and its nsTypes list.
        if (nsTypePopupWindow == null) {
            //如果PopupWindow没有实例化则创建
            nsTypePopupWindow = new NsTypePopupWindow(this, nsTypes, handler);
        }
        //显示PopupWindow
        nsTypePopupWindow.showAsDropDown(nslx_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calc_nslx_layout:
                //纳税类型
                showNslxPopup();
                break;
            case R.id.calc_xzsj:
                /*
                 * 时间选择器
                 */
                Calendar calendar = Calendar.getInstance();
                try {
                    // Year-only text lacks the "-MM" part and fails to parse, so the picker then
                    // opens on today; the finally block shows the picker in both cases.
                    String nowTime = date_text.getText().toString().trim();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
                    calendar.setTime(sdf.parse(nowTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                } finally {
                    datePickerDialog.showDate(calendar);
                }
                break;
            case R.id.result_btn:
                // The inputs go to NSJEAsynTask as nsType, salary, date, deduction in that order,
                // and it answers through the handler with message 24 and a result list or message
                // 25 and a failure text.
                salary = salary_edit.getText().toString().trim();
                deduction = deduction_edit.getText().toString().trim();
                date = date_text.getText().toString();
                // An empty deduction is sent as "0" so the task never gets an empty value.
                if (TextUtils.isEmpty(deduction)) {
                    deduction = "0";
                }
                // Only while no type is selected does nsType fall back to the first nslx_type
                // entry; otherwise it keeps the value message 1001 set.
                if (selectedNsType == null) {
                    nsType = getResources().getStringArray(R.array.nslx_type)[0];
                }
                // 检测数据的合法性
                if (TextUtils.isEmpty(salary)) {
                    //请输入用于计算纳税的月工资
                    ToastUtil.showToast(activity, getString(R.string.calculator_qsrygz));
                } else {
                    /*
                     * 计算个税
                     */
                    new NSJEAsynTask(this, handler).execute(nsType, salary, date, this.deduction);
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month arrives zero-based, so month 2 is written as "3" after the year and a dash,
        // with no zero padding.
        if (isMonth) {
            String text = new StringBuilder().append(Integer.toString(year)).append("-").append(Integer.toString(month + 1)).toString();
            date_text.setText(text);
        } else {
            date_text.setText(Integer.toString(year));
        }
    }

    private Handler handler = new Handler() {
        // handleCommonMessage sees each message first; only those it returns false for reach this
        // switch.
        public void dispatchMessage(Message msg) {
            /*
             * 处理公共消息
             */
            if (!handleCommonMessage(msg, handler)) {
                /*
                 * 处理各自的消息
                 */
                switch (msg.what) {
                    case 24:
                        //获取数据成功
                        list_result.clear();
                        // msg.obj must be a List of PropertyBean; old results are cleared before
                        // the new ones are added, and hint_text is shown once results exist.
                        list_result.addAll((List<PropertyBean>) msg.obj);
                        IntentUtil.setListViewHeight(lv_result);
                        adapter.notifyDataSetChanged();
                        hint_text.setVisibility(View.VISIBLE);
                        break;
                    case 25:
                        //获取数据失败
                        ToastUtil.showToast(activity, getString(R.string.get_fail) + msg.obj);
                        break;
                    //回调PopupWindow
                    case 1001:
                        //设置选中纳税类型
                        selectedNsType = (NSTypeBean) msg.obj;
                        if (selectedNsType != null) {
                            nslx_text.setText(selectedNsType.getTname());
                            nsType = selectedNsType.getType();

                            // Types at index 0 or 2 show sffl_layout with the calculator_kce
                            // label, pass 2 to setMonthVisible and set isMonth, so the next pick
                            // writes year-month.
                            if (nsType.equals(getResources().getStringArray(R.array.nslx_type)[0])
                                    || nsType.equals(getResources().getStringArray(R.array.nslx_type)[2])) {
                                //按月选择日期
                                sffl_layout.setVisibility(View.VISIBLE);
                                cost_text.setText(getString(R.string.calculator_kce));
                                AppLog.info(tag, "dateDialog--:" + datePickerDialog);
                                datePickerDialog.setMonthVisible(2);
                                isMonth = true;
                            } else if (nsType.equals(getResources().getStringArray(R.array.nslx_type)[3])
                                    || nsType.equals(getResources().getStringArray(R.array.nslx_type)[1])) {
                                /*
                                显示费用框，按年选择日期
                                 */
                                sffl_layout.setVisibility(View.VISIBLE);
                                // Types at index 1 or 3 use the calculator_cost label, pass 1 to
                                // setMonthVisible and clear isMonth; date_text keeps its old form
                                // until the next onDateSet.
                                cost_text.setText(getString(R.string.calculator_cost));
                                datePickerDialog.setMonthVisible(1);
                                isMonth = false;
                            } else {
                                // Any other type only hides sffl_layout, leaving isMonth and the
                                // picker mode as they were.
                                sffl_layout.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        }
    };
}
