package com.jalvivio.jatax.view;

/**
 * </p>
 * ClassName: DayCell
 * 日历单元格数据
 */
class DayCell {
	/**
	 * </p>日历视图
	 */
	final CalendarView calendarView;
	
	/**
	 * </p> 天
	 */
	public int day;
	
	/**
	 * </p> 类型
	 * 0 -- 正常
	 * 1 -- 下月
	 * -1 -- 上月
	 */
	public int type;
	
	/**
	 *  DayCell
	 * @param day 天
	 * @param type 类型
	 */
	public DayCell(CalendarView view, int day, int type) {
		this.calendarView = view;
		this.day = day;
		this.type = type;
	}
	
	/**
	 *  DayCell
	 * @param day 日
	 */
	public DayCell(CalendarView view, int day) {
		this(view, day, -1);
	}
	
}
