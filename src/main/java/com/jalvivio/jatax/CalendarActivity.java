/*
 * Shows a month calendar under a gallery strip of months and loads each year's day marks and tag
 * notes. The gallery reads a ring of seven Calendar entries indexed by position mod 7. Each
 * selection rewrites ring slots through shiftForward or shiftBackward and then steps mCalendarView
 * month by month in refreshCalendar. While a finger is down, the refresh waits until it is lifted.
 * When the shown year changes, ApplyDateAsynTask fetches that year, and message 12 fills months
 * and tags for the calendar and the remark list.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.jalvivio.jatax.adapter.CalendarAdapter;
import com.jalvivio.jatax.adapter.CalendarTagAdapter;
import com.jalvivio.jatax.asynctasks.ApplyDateAsynTask;
import com.jalvivio.jatax.bean.ApplyDateInfoBean;
import com.jalvivio.jatax.bean.ApplyDateMonths;
import com.jalvivio.jatax.bean.ApplyDateTags;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.AppConfig;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.CalendarDay;
import com.jalvivio.jatax.view.CalendarView;
import com.jalvivio.jatax.view.GalleryFlow;
import com.jalvivio.jatax.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @ClassName： CalendarActivity.java
 * @Description：办税日历界面
 */
public class CalendarActivity extends BaseActivity implements CalendarView.OnCellTouchListener {

    private Activity activity;

    private CalendarView mCalendarView = null;
    private ScrollView scrollView;

    private MyListView lv_remark;
    private CalendarTagAdapter remarkAdapter;

    /**
     * Both lists are cleared and refilled in place by message 12; tags backs remarkAdapter and
     * months is handed to mCalendarView.
     */
    private List<ApplyDateTags> tags = new ArrayList<ApplyDateTags>();
    private List<ApplyDateMonths> months = new ArrayList<ApplyDateMonths>();

    //最小的日期单位 一天
    private Rect mBounds;

    //图标设置
    public static final int[] calendarTagIcons = {R.drawable.calendar_tag1, R.drawable.calendar_tag2,
            R.drawable.calendar_tag3, R.drawable.calendar_tag4};
    private GalleryFlow galleryFlow;
    /**
     * Slot i-1 starts at the current month plus i-4, so slots 0 to 6 run from three months back to
     * three ahead, with the current month in slot 3.
     */
    private List<Calendar> calendars = new ArrayList<Calendar>();
    /**
     * The year whose data was last requested; refreshCalendar starts a new request only when the
     * calendar's year differs from it.
     */
    private int currentYear;
    private final int daysPerWeek = 7;
    /**
     * pos is the last gallery position the selection listener saw, and preGalleryPos is where
     * mCalendarView was last stepped to; refreshCalendar moves the calendar by their difference.
     */
    private int pos;
    private int preGalleryPos;
    /**
     * isIdle is false between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; isNeedLoad marks a
     * selection made meanwhile so the refresh runs on ACTION_UP.
     */
    private boolean isIdle = true;
    private boolean isNeedLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        activity = this;
        scrollView = (ScrollView) findViewById(R.id.calendar_scroll);
        mCalendarView = (CalendarView) findViewById(R.id.calendar);
        mCalendarView.setOnCellTouchListener(this);

        lv_remark = (MyListView) findViewById(R.id.calendar_remark_lv);
        remarkAdapter = new CalendarTagAdapter(activity, tags);
        lv_remark.setAdapter(remarkAdapter);

        String module = getResources().getStringArray(R.array.ssxx_module)[1];
        setTitleText(module);

        setupGallery();

        // The calendar's own year is requested at start; the reply arrives as message 12, or as
        // message 13 on failure.
        currentYear = mCalendarView.getYear();
        mCalendarView.setCurrentYear(currentYear);
        //update Date
        new ApplyDateAsynTask(this, handler).execute(currentYear + "");
    }

    /**
     * 配置画廊
     */
    private void setupGallery() {
        /*
        设置日历的格子高度
         */
        ViewGroup.LayoutParams params = mCalendarView.getLayoutParams();
        // Tall enough for six rows of cells.
        params.height = mCalendarView.getCellHeight() * 6;
        mCalendarView.setLayoutParams(params);

        /*
        行高
         */
        int row = AppConfig.getInstance().getScreenHeight() / 12;
        /*
        列宽
         */
        int col = 48 * AppConfig.getInstance().getScreenDensity() / 160;
        /*
        设置画廊格子
         */
        if (row > col) {
            // The larger of a twelfth of the screen height and 48 times density over 160 becomes
            // the second size passed to setItemSize. Example: height 1920 gives 160 and density
            // 480 gives 144, so 160 is used.
            col = row;
        }
        //测量文本的宽度
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_14));
        String text = getString(R.string.date_example);
        // This width of the sample string at text_size_14 is the first item size and also sets the
        // spacing.
        float textWidth = textPaint.measureText(text);

        /*
        init galleryFlow
         */
        int spacing = AppConfig.getInstance().getScreenWidth() - (int) textWidth * 3;
        // Worked spacing: width 1080 and textWidth 200.7 give 1080 - 600 = 480, set as 240.
        galleryFlow = (GalleryFlow) findViewById(R.id.calendar_gf);
        // With false, onItemSelected fires when a fling settles rather than for each item it
        // passes.
        galleryFlow.setCallbackDuringFling(false);
        // Spacing is the screen width minus three text widths, halved; the int cast applies to
        // textWidth before the multiply.
        galleryFlow.setSpacing(spacing / 2);
        // i runs 1 to 7, so the month offsets are -3 to +3.
        for (int i = 1; i < 8; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, i - 4);
            calendars.add(cal);
        }
        CalendarAdapter adapter = new CalendarAdapter(this, calendars, 7);
        adapter.setItemSize((int) textWidth, col);
        galleryFlow.setAdapter(adapter);
        //set current Pos
        pos = 1073741826;
        // 1073741826 leaves remainder 3 mod 7, the slot holding the current month; preGalleryPos
        // equals it, so the first refresh steps no months.
        preGalleryPos = pos;
        galleryFlow.setSelection(pos);

        /**
         * 触摸监听控制
         */
        galleryFlow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isIdle = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isIdle = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        isIdle = true;
                        // A selection made during the drag is loaded here; ACTION_CANCEL only
                        // marks idle and leaves isNeedLoad set for the next ACTION_UP.
                        if (isNeedLoad) {
                            refreshCalendar();
                            isNeedLoad = false;
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the gallery still handle the touch; this listener only
                // tracks finger state.
                return false;
            }
        });
        galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: a move from pos to pos+2 calls shiftForward(2) to fill two slots. pos
                // must be updated before refreshCalendar, which reads it.
                if (position - pos > 0) {
                    shiftForward(position - pos);
                } else if (position - pos < 0) {
                    shiftBackward(position - pos);
                }
                pos = position;
                if (isIdle) {
                    refreshCalendar();
                } else {
                    isNeedLoad = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 刷新日历
     */
    private void refreshCalendar() {
        // The calendar moves one month per step, so del -3 calls showPreviousMonth three times.
        int del = pos - preGalleryPos;
        if (del > 0) {
            while (del > 0) {
                mCalendarView.showNextMonth();
                del--;
            }
        } else if (del < 0) {
            while (del < 0) {
                mCalendarView.showPreviousMonth();
                del++;
            }
        }
        //更新年份
        if (mCalendarView.getYear() != currentYear) {
            currentYear = mCalendarView.getYear();
            mCalendarView.setCurrentYear(currentYear);

            //update Date
            new ApplyDateAsynTask(this, handler).execute(currentYear + "");
        }

        // Updated last so the next refresh measures from the month now shown.
        preGalleryPos = pos;
    }

    /**
     * For each step, the month at the newly reached index is copied three months forward into the
     * slot three places ahead, wrapping mod 7. Example: moving from index 3 to 4 puts index 4's
     * month plus three into slot 0, keeping three months on each side of the centre. Steps run from
     * the nearest on, since a step of four or more reads the slot that an earlier step wrote.
     */
    private void shiftForward(int distance) {
        for (int step = 1; step <= distance; step++) {
            // pos is a large positive number, so (pos + step) % 7 stays in 0 to 6 and adding 3
            // needs at most one wrap.
            int shiftPos = (pos + step) % 7;
            int to = shiftPos + 3;
            if (to < 0)
                to = to + 7;
            else if (to > 6)
                to = to - 7;
            // Cloned so add changes only the copy and not the Calendar still held in the source
            // slot.
            Calendar c = (Calendar) calendars.get((pos + step) % 7).clone();
            c.add(Calendar.MONTH, 3);
            calendars.set(to, c);
        }
    }

    /**
     * Mirror of shiftForward: distance is negative, and the month three behind the newly reached
     * index goes into the slot three places back, again from the nearest step on.
     */
    private void shiftBackward(int distance) {
        for (int step = -1; step >= distance; step--) {
            // Example: moving from slot 3 to 2 puts slot 2's month (current - 1) minus three, i.e.
            // current - 4, into slot 6.
            int shiftPos = (pos + step) % 7;
            int to = shiftPos - 3;
            if (to < 0)
                to = to + 7;
            else if (to > 6)
                to = to - 7;
            Calendar c = (Calendar) calendars.get((pos + step) % 7).clone();
            c.add(Calendar.MONTH, -3);
            calendars.set(to, c);
        }
    }

    @Override
    public void onCellTouch(CalendarDay cellView) {
        // Moving the gallery selection by one fires the selection listener, which shifts the ring
        // and steps the calendar.
        if (cellView.getTag() < 0) {// previous month
            galleryFlow.setSelection(galleryFlow.getSelectedItemPosition() - 1);
        } else if (cellView.getTag() > 0) {// next month
            galleryFlow.setSelection(galleryFlow.getSelectedItemPosition() + 1);
        } else {
            AppLog.info(tag, "current date：" + mCalendarView.getYear() + "-" + (mCalendarView.getMonth() + 1) + "-" + cellView.getDay());

            // A cell of the shown month gets the selected drawable at its bounds; invalidate
            // redraws the view with it.
            mBounds = cellView.getBounds();
            mCalendarView.getSelectedDrawable().setBounds(mBounds);
            mCalendarView.invalidate();
        }
    }

    /**
     * 处理回调消息
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            /*
             * 处理公共消息
			 */
            if (!handleCommonMessage(msg, handler)) {
			/*
			 * 处理各自的消息
			 */
                switch (msg.what) {
                    case 12:
                        // Both lists are emptied first; only a non-null bean refills them and
                        // updates the views.
                        ApplyDateInfoBean bean = (ApplyDateInfoBean) msg.obj;
                        months.clear();
                        tags.clear();
                        if (bean != null) {
                            months.addAll(bean.getMonths());
                            tags.addAll(bean.getTags());
                            remarkAdapter.notifyDataSetChanged();
                            if (mCalendarView != null) {
                                //更新天数
                                mCalendarView.setList(months);
                            }
                            // The remark list is hidden when there are no tags, and the scroll
                            // view returns to the top.
                            lv_remark.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
                            scrollView.smoothScrollTo(0, 0);
                        }
                        break;
                    case 13:
                        // msg.obj carries the failure text; the remark list is hidden.
                        ToastUtil.showToast(activity, String.valueOf(msg.obj));
                        lv_remark.setVisibility(View.GONE);
                        break;
                }
            }
        }
    };
}
