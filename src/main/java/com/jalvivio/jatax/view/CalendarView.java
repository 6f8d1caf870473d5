/*
 * Draws a month calendar as a 6-by-7 grid of CalendarDay cells over an ImageView, marks days
 * listed in ApplyDateMonths entries and reports taps to an OnCellTouchListener. A
 * MonthDisplayHelper holds the shown month. setTimeInMillis, showNextMonth, showPreviousMonth,
 * setList and every layout pass call rebuildCells, which recreates all cells with bounds, today's
 * highlight and markers; invalidate then triggers onDraw. Cell width, height and text size are
 * static, so all instances share the values from the latest initialize. Markers appear only after
 * setCurrentYear sets a year equal to the shown one.
 */
package com.jalvivio.jatax.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.ApplyDateMonths;
import com.jalvivio.jatax.bean.ApplyDateMonths.ApplyDateEntries;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.AppConfig;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CalendarView extends ImageView {
	
	/**
	 * </p> 月份显示辅助
	 */
	MonthDisplayHelper monthHelper;
	
	/**
	 * </p> 年
	 */
	private int year;
	
	/**
	 * </p> 时间选择单元格点击事件侦听器
	 */
	private OnCellTouchListener cellTouchListener = null;
	
	/**
	 * </p> 日历
	 */
	private Calendar calendar = null;
	
	/**
	 * </p> 上下文
	 */
	private Context context;
	
	/**
	 * </p> 列表
	 */
	private List<ApplyDateMonths> applyDates;
	
	/**
	 * </p> 单元格宽度
	 */
	private static int cellWidth = 102;
	
	/**
	 * </p> 单元格高度
	 */
	private static int cellHeight = 115;
	
	/**
	 * </p> 当前选择的单元格
	 */
	private CalendarDay selectedCell = null;
	
	/**
	 * </p> 日历单元格数据
	 */
	private CalendarDay[][] cells = new CalendarDay[6][7];
	
	/**
	 * </p> 字体大小
	 */
	private static float textSize;
	
	/**
	 * </p> 今日
	 */
	Drawable todayDrawable = null;
	
	/**
	 * </p> 已选
	 */
	Drawable selectedDrawable = null;
	
	/**
	 * </p> 突出显示颜色
	 */
	private final int highlightColor = 0xffff0000;
	
	/**
	 * 创建日历视图.
	 *
	 * @param context A Context for the view.
	 * @param attrs
	 * @param defStyle
	 */
	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		// Every constructor chain ends here, so the drawables and calendar state are ready before
		// the first layout.
		super(context, attrs, defStyle);
		
		this.context = context;
		/* 加载今日和已选背景 */
		todayDrawable = context.getResources().getDrawable(R.drawable.calendar_today);
		selectedDrawable = context.getResources().getDrawable(R.drawable.calendar_selected);
		// An alpha of 150 out of 255 leaves the selection background partly transparent.
		selectedDrawable.setAlpha(150);
		initialize();
	}
	
	/**
	    * setList.
	    * 传递日期的集合
	    * @param list
	*/
	public void setList(List<ApplyDateMonths> list) {
		this.applyDates = list;
		// Markers are computed only during a rebuild, so the new list is applied at once.
		rebuildCells();
		invalidate();
	}

	/**
	    * setCurrentYear.
	    * 选取的年份
	    * @param y
	*/
	public void setCurrentYear(int y) {
		// Only stores the year for comparison at the next rebuild; nothing is redrawn now.
		this.year = y;
	}
	
	/**
	 * getCellHeight.
	 * 获取单元格的高度
	 * @return
	 */
	public int getCellHeight() {
		return cellHeight;
	}
	
	public CalendarView(Context context) {
        this(context, null);
    }

    /**
	 * 创建日历视图.
	 *
	 * @param context A Context for the view.
	 * @param attrs
	 */
    public CalendarView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
	}
    
    /**
	 * initialize.
	 * 初始化日历
	 */
	private void initialize() {
		calendar = Calendar.getInstance();
		Resources res = getResources();
		/* 根据屏幕分辨率动态计算单元格的宽和高 */
		cellWidth = AppConfig.getInstance().getScreenWidth() / 7;
		// The height is five times the tag drawable's height plus 2, so a 21-pixel drawable gives
		// 115.
		cellHeight = (res.getDrawable(R.drawable.calendar_tag1).getIntrinsicHeight() + 2) * 5;
		textSize = res.getDimension(R.dimen.text_size_16);
		AppLog.info("CalendarView", "cell w = " + cellWidth + " h = "+ cellHeight + " textsize = " + textSize);
		// Starts on the current month, with weeks beginning on the locale's first day of the week.
		monthHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getFirstDayOfWeek());
	}

	/**
	 * rebuildCells.
	 * 创建单元格
	 */
	private void rebuildCells() {
		/* 动态创建单元格 */
		DayCell[][] dc = new DayCell[6][7];
		// The first pass codes each slot: 0 for a day of the shown month, -1 for spill-over days
		// in the first row (previous month) and 1 for spill-over days in later rows (next month).
		for (int i = 0; i < dc.length; i++) {
			int[] digits = monthHelper.getDigitsForRow(i);
			for (int j = 0; j < digits.length; j++) {
				if (monthHelper.isWithinCurrentMonth(i, j)) {
					dc[i][j] = new DayCell(CalendarView.this, digits[j], 0);
				} else {
					if (i == 0) {
						dc[i][j] = new DayCell(CalendarView.this, digits[j]);
					} else
						dc[i][j] = new DayCell(CalendarView.this, digits[j], 1);
				}
			}
		}
		Calendar now = Calendar.getInstance();
		selectedCell = null;
		int today;
		// today stays 0 unless the current month is shown. Since 0 matches no day number, no cell
		// is highlighted then.
		if (monthHelper.getYear() == now.get(Calendar.YEAR) && monthHelper.getMonth() == now.get(Calendar.MONTH)) {
			today = now.get(Calendar.DAY_OF_MONTH);
		} else {
			today = 0;
		}
		// One Rect walks the grid and each cell gets its own copy. With 102-by-115 cells, cell
		// [1][2] gets left 204, top 115, right 306 and bottom 230.
		Rect r = new Rect(0, 0, cellWidth, cellHeight);
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (dc[i][j].type == 0) {
					// Current-month days in columns 0 and 6 become WeekendCell.
					if (j == 0 || j == 6) {
						cells[i][j] = new WeekendCell(dc[i][j].day, new Rect(r),
								textSize);
					} else {
						cells[i][j] = new CalendarDay(dc[i][j].day, new Rect(r),
								textSize);
					}
				} else if (dc[i][j].type == -1) {
					cells[i][j] = new PreviousMonthCell(dc[i][j].day, new Rect(
							r), textSize);
				} else {
					cells[i][j] = new NextMonthCell(dc[i][j].day, new Rect(r),
							textSize);
				}
				r.offset(cellWidth, 0);
				/* 默认选中今日 */
				if (dc[i][j].day == today && dc[i][j].type == 0) {
					selectedCell = cells[i][j];
					selectedCell.getPaint().setColor(getResources().getColor(R.color.juhong));
					todayDrawable.setBounds(selectedCell.getBounds());
				}
				
				/* 为单元格设置Drawable */
				if (applyDates != null && !applyDates.isEmpty()) {
					for (ApplyDateMonths d : applyDates) {
						// getMonth is zero-based like Calendar, so adding 1 compares it with entry
						// months numbered 1 to 12; year is the value given to setCurrentYear.
						if (d.getMonth() == (this.getMonth() + 1)
								&& year == monthHelper.getYear()
								&& d.getEntries() != null
								&& !d.getEntries().isEmpty()) {
							Iterator<ApplyDateEntries> iter = d.getEntries()
									.iterator();
							while (iter.hasNext()) {
								ApplyDateEntries entry = iter.next();
								// Days are a comma-separated string compared as text. "3,15" marks
								// days 3 and 15 with the entry's tag, but " 15" with a leading
								// space matches nothing.
								String days[] = entry.getDays().split(",");
								for (String day : days) {
									if (day.equals(dc[i][j].day + "") 
											&& dc[i][j].type == 0)
										cells[i][j].addMarker(entry.getTag());
								}

							}
						}
					}
				}

			}
			// Moves to the next row: down one cell height and back to the first column.
			r.offset(0, cellHeight);
			r.left = 0;
			r.right = cellWidth;

		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,int bottom) {
		// Cells are rebuilt on every layout, which also resets the selection to today.
		rebuildCells();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * setTimeInMillis.
	 * 设置时间
	 * @param milis
	 */
	public void setTimeInMillis(long milis) {
		calendar.setTimeInMillis(milis);
		// A new helper replaces the old one, so the grid shows the month containing the given
		// time.
		monthHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getFirstDayOfWeek());
		rebuildCells();
		invalidate();
	}

	/**
	 * getYear.
	 * 获取年
	 * @return
	 */
	public int getYear() {
		return monthHelper.getYear();
	}

	/**
	 * getMonth.
	 * 获取月
	 * @return
	 */
	public int getMonth() {
		return monthHelper.getMonth();
	}

	/**
	 * showNextMonth.
	 * 下一月
	 */
	public void showNextMonth() {
		monthHelper.nextMonth();
		rebuildCells();
		invalidate();
	}

	/**
	 * showPreviousMonth.
	 * 上一月
	 */
	public void showPreviousMonth() {
		monthHelper.previousMonth();
		rebuildCells();
		invalidate();
	}

	/**
	 * getCalendar.
	 * 返回日历类
	 * @return the calendar
	 */
	public Calendar getCalendar() {
		return calendar;
	}
	
	/**
	 * </p>PreviousMonthCell处理类
	 *
	 */
	private class PreviousMonthCell extends CalendarDay {
		/**
		 * Grey text and tag -1 match DayCell's code for previous-month days.
		 */
		public PreviousMonthCell(int day, Rect bounds, float textSize) {
			super(day, bounds, textSize, false);
			this.getPaint().setColor(Color.GRAY);
			this.setTag(-1);
		}
	}
	
	/**
	 * </p>NextMonthCell处理类
	 *
	 */
	private class NextMonthCell extends CalendarDay {
		/**
		 * Tag 1 matches DayCell's code for next-month days.
		 */
		public NextMonthCell(int day, Rect bounds, float textSize) {
			super(day, bounds, textSize, false);
			this.getPaint().setColor(Color.GRAY);
			this.setTag(1);
		}
	}
	
	/**
	 * </p>WeekendCell处理类
	 *
	 */
	private class WeekendCell extends CalendarDay {
		public WeekendCell(int day, Rect bounds, float textSize) {
			super(day, bounds, textSize);
		}
	}

	/**
	 * </p>单元格的touch事件处理
	 *
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean consumed = false;

		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down is what makes this view receive the matching up.
			consumed = true;
			downX = (int)motionEvent.getX();
			downY = (int)motionEvent.getY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			// A tap is an up within 200 ms of the down and within 10 pixels of it on both axes;
			// slower or longer gestures select nothing.
			if (System.currentTimeMillis() - downTime < 200) {
				if (Math.abs(downX - motionEvent.getX()) < 10 
						&& Math.abs(downY - motionEvent.getY()) < 10) {
					if (cellTouchListener != null) {
						int row = 0;
						for (CalendarDay[] rows : cells) {
							++row;
							int column = 0;
							for (CalendarDay cell : rows) {
								++column;
								// Every cell whose bounds contain the tap point is passed to the
								// listener.
								if (cell.contains((int)motionEvent.getX(), (int)motionEvent.getY())) {
									cellTouchListener.onCellTouch(cell);
								}
							}
						}
					}
				}
			}

		// The up case has no break, so after the tap check it continues here, and the returned
		// result comes from ImageView's own handling.
		default:
			consumed = super.onTouchEvent(motionEvent);
		}
		return consumed;
	}
	
	/**
	 * </p>x down坐标
	 */
	private int downX = 0;
	
	/**
	 * </p>y down坐标
	 */
	private int downY = 0;
	
	/**
	 * </p>down 时间
	 */
	private long downTime = 0;

	/**
	 * setOnCellTouchListener.
	 * 设置触摸事件的处理类
	 * @param listener
	 */
	public void setOnCellTouchListener(final OnCellTouchListener listener) {
		this.cellTouchListener = listener;
	}
	
	/**
	 * </p>外部调用类
	 *
	 */
	public interface OnCellTouchListener {
		public abstract void onCellTouch(CalendarDay cell);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The selection drawable is painted before the cells, so it lies beneath their content.
		if (selectedDrawable.getBounds() != null) {
			selectedDrawable.draw(canvas);
		}
		for (CalendarDay[] rows : cells) {
			for (CalendarDay cell : rows) {
				cell.draw(canvas);
			}
		}
		/* 绘制今日时间的背景 */
		if (todayDrawable != null && selectedCell != null) {
			// Today's background is painted last, over the cells, using the bounds set during the
			// rebuild.
			todayDrawable.draw(canvas);
		}
	}
	
	public Drawable getSelectedDrawable() {
		return this.selectedDrawable;
	}

}
