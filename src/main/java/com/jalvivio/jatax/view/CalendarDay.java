/*
 * Represents one day cell of a calendar: it keeps the cell rectangle and draws the day number
 * centred in it, with optional marker icons. The constructor does the measuring once, working out
 * half the text size and an area inset 10% from each edge, so draw only has to position things.
 * Markers are added with addMarker before draw. Type 1 turns the number red, types 2 and 3 stack
 * icons down the top-right corner, types 4 and 5 run icons rightwards along the bottom-left, and
 * other types are ignored.
 */
package com.jalvivio.jatax.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jalvivio.jatax.CalendarActivity;
import com.jalvivio.jatax.R;
import com.jalvivio.jatax.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历上的每一天
 */
public class CalendarDay {

	private Rect bounds = null;
	
	private int day = 1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	private int tag;

	// 文字宽高的一半
	private int textHalfWidth;
	private int textHalfHeight;
	// 四周的位置
	private int boundsLeft;
	private int boundsRight;
	private int boundsTop;
	private int boundsBottom;
	// 标记图标的宽高
	private int markerWidth;
	private int markerHeight;
	
	// 标记集合
	private List<Integer> markers;

	public CalendarDay(int day, Rect bounds, float textSize, boolean bolded) {
		this.day = day;
		this.bounds = bounds;
		
		paint.setTextSize(textSize);
		paint.setColor(AppConfig.getInstance().getContext().getResources().getColor(R.color.black));
		
		if (bolded) {
			paint.setFakeBoldText(true);
		}
		
		// The cast applies before the division, so the halves are integer. An ascent of -30 and a
		// descent of 8 give a half height of (30 + 8) / 2 = 19.
		textHalfWidth = (int) paint.measureText(String.valueOf(this.day)) / 2;
		textHalfHeight = (int) ( - paint.ascent() + paint.descent()) / 2;
		
		// For a cell from 0 to 100 wide, boundsLeft is 10 and boundsRight is 90.
		boundsLeft = (int) (bounds.left + bounds.width() * .1);
		boundsRight = (int) (bounds.right - bounds.width() * .1);
		boundsTop = (int) (bounds.top + bounds.height() * .1);
		boundsBottom = (int) (bounds.bottom - bounds.height() * .1);
		// The size of the first icon sets the grid for every marker, so the other icons are drawn
		// at this size too.
		Drawable d = AppConfig.getInstance().getContext().getResources()
				.getDrawable(CalendarActivity.calendarTagIcons[0]);
		markerHeight = d.getIntrinsicHeight();
		markerWidth = d.getIntrinsicWidth();
	}
	
	/**
	 * The list is created on first use, and duplicates are kept and drawn once per entry.
	 */
	public void addMarker(int type) {
		if (markers == null) {
			markers = new ArrayList<Integer>();
		}
		markers.add(type);
	}

	public CalendarDay(int day, Rect bounds, float textSize) {
		this(day, bounds, textSize, true);
	}

	protected void draw(Canvas c) {

		// 日期的颜色等
		if (markers != null && !markers.isEmpty()) {
			int leftNum = 0;
			int rightNum = 0;
			for (int type : markers) {
				switch (type) {
				case 1:
					paint.setColor(AppConfig.getInstance().getContext().getResources().getColor(R.color.red));
					break;
				case 2:
				case 3:
					// 右上角依次向下排列的标记
					Drawable dr = AppConfig.getInstance().getContext().getResources()
							.getDrawable(CalendarActivity.calendarTagIcons[type - 2]);
					// Types 2 to 5 map to icons 0 to 3. With boundsTop 10 and markerHeight 12, the
					// second right-hand icon (rightNum 1) spans from 22 to 34.
					dr.setBounds(boundsRight - markerWidth,
							boundsTop + markerHeight * (rightNum),
							boundsRight,
							boundsTop + markerHeight * (rightNum + 1));
					dr.draw(c);
					rightNum ++;
					break;
				case 4:
				case 5:
					// 左下角依次向右排列的标记
					Drawable dl = AppConfig.getInstance().getContext().getResources()
							.getDrawable(CalendarActivity.calendarTagIcons[type - 2]);
					// Each bottom-left icon moves one markerWidth to the right of the previous
					// one.
					dl.setBounds(boundsLeft + markerWidth * (leftNum),
							boundsBottom - markerHeight, 
							boundsLeft + markerWidth * (leftNum + 1), 
							boundsBottom);
					dl.draw(c);
					leftNum ++;
					break;
				default:
					break;
				}
			}
		}
		
		// The baseline sits half the text height below the cell centre, which roughly centres the
		// number vertically.
		c.drawText(String.valueOf(day)/* 日期的数字 */, bounds.centerX() - textHalfWidth, 
				bounds.centerY() + textHalfHeight, paint/* 画笔 */);// 画日期
		
		
	}

	public int getDay() {
		return this.day;
	}

	/**
	 * Uses Rect.contains, where the left and top edges count as inside and the right and bottom
	 * edges do not.
	 */
	public boolean contains(int x, int y) {
		return bounds.contains(x, y);
	}

	public Rect getBounds() {
		return bounds;
	}

	@Override
	public String toString() {
		return String.valueOf(day) + "(" + bounds.toString() + ")";
	}

	public Paint getPaint() {
		return paint;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return this.tag;
	}
}
