/*
 * Paints one day square of a month grid. setThisCellDate stores the year, month and day, and
 * onDraw paints the border colour, then an inset rectangle or a today bitmap, then the marker
 * bitmaps and the centred day number. Flags for today, selected, has-record, future and in-month
 * pick the colours and which bitmaps appear. setSelected and setHasRecord repaint the cell, but
 * setThisCellDate and setFuture do not. One Paint is shared by both drawing steps, so drawText
 * resets the paint settings it relies on before drawing.
 */
package com.drarivel.books.widget.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.drarivel.books.R;

import java.util.Calendar;

public class CalendarCell extends View {
	private Paint paint = new Paint();
	private RectF bounds = new RectF();

	public static int defaultCellSize = 100;
	private int textSize = 30;// 字体大小

	private String text = ""; // number

	public int year = 0;
	public int month = 0;
	public int day = 0;

	private boolean selected = false; // 选中
	private boolean inCurrentMonth = false; // 本月或上/下月的一天
	public boolean today = false; // 今天
	private boolean pressed = false; // 按下
	private boolean marked = false; // 标记
	private boolean hasRecord = false;// 是否有记录
	
	private boolean future = false;//是否是未来日期
	
	
	private int backgroundColor = getResources().getColor(R.color.calendar_bg_color);
	private int textColor = getResources().getColor(R.color.white);
	private int normalColor = getResources().getColor(R.color.calendar_bg_color);
	private int futureTextColor = getResources().getColor(R.color.calendar_future_text_color);
	private int todayColor = getResources().getColor(R.color.calendar_today_color);
	private int highlightTextColor = getResources().getColor(R.color.white);
	
	private int futureColor = getResources().getColor(R.color.calendar_bg_color);
	private int whiteColor = Color.parseColor("#ffffff");
	private int todaySelectedColor = Color.parseColor("#4DBBAA");

	/**
	 * Weight 1 gives every cell built this way an equal share of the spare space in its
	 * LinearLayout row.
	 */
	public CalendarCell(Context context, int dayOfWeek, int cellWidth, int cellHeight) {
		super(context);
		setFocusable(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight);
		params.weight = 1;
		setLayoutParams(params);
	}

	/**
	 * clear() zeroes the time fields, so the result is midnight of that date. month goes straight
	 * into Calendar.MONTH, so 0 means January.
	 */
	public Calendar getThisCellDate() {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(Calendar.YEAR, year);
		date.set(Calendar.MONTH, month);
		date.set(Calendar.DAY_OF_MONTH, day);
		return date;
	}

	/**
	 * Only the month is compared with calendarMonth, not the year. Day 7 becomes the text "7".
	 * Nothing here repaints, and the future flag is left as it was.
	 */
	public void setThisCellDate(int year, int month, int day, Boolean isToday, Boolean isSelected, Boolean isMarked, int calendarMonth, boolean hasRecord) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.text = Integer.toString(this.day);
		this.inCurrentMonth = (this.month == calendarMonth);
		this.today = isToday;
		this.marked = isMarked;
		this.hasRecord = hasRecord;
		this.selected = isSelected;
	}

	/**
	 * 绘制日历网格
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制背景
		canvas.drawColor(backgroundColor);
		bounds.set(0, 0, getWidth(), getHeight());
		// A 100x100 cell becomes (1,1)-(99,99), so the drawColor fill stays visible as a 1-pixel
		// grid line.
		bounds.inset(1, 1); // 使背景缩小1个像素，显示表格线
		drawCellBackground(canvas, isHighlighted());
		// 显示文字
		drawText(canvas);
	}

	public boolean isHighlighted() {
		return this.isFocused() || this.pressed;
	}

	/**
	 * 绘制日历网格背景
	 * 
	 * @param canvas
	 * @param inFocus
	 */
	private void drawCellBackground(Canvas canvas, boolean inFocus) {
		paint.setColor(getCellColor());
		// A today cell draws the centred today bitmap instead of the rectangle, so the area around
		// the bitmap keeps the border colour. With width 98 and a 40-pixel bitmap, x = 1 + 49 - 20
		// = 30.
		if (today) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.formulate_today);
			canvas.drawBitmap(b, (int) bounds.left + ((int) bounds.width() >> 1) - (b.getWidth() >> 1), (int) (bounds.top + ((int) (bounds.height() - b.getHeight()) >> 1)), paint);
		} else {
			canvas.drawRect(bounds, paint);
		}
	}

	/**
	 * 绘制日历网格内的文字
	 * 
	 * @param canvas
	 */
	public void drawText(Canvas canvas) {
		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setShader(null);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setUnderlineText(false);
		// Later assignments win: future days turn white, and days outside the shown month then
		// take futureTextColor whatever the other flags are.
		if(future){
			paint.setColor(whiteColor);
		}
		
		if (!inCurrentMonth) {
			paint.setColor(futureTextColor);
		}
		if (inCurrentMonth) {
			// Bitmaps are drawn in order and each covers the one before: first the
			// today-with-record image, then the record image, then the selected image, which also
			// forces black text.
			if (today) {
				paint.setColor(todaySelectedColor);
			}
			if (today&&hasRecord) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.formulate_selected_date);
				canvas.drawBitmap(b, (int) bounds.left + ((int) bounds.width() >> 1) - (b.getWidth() >> 1), (int) (bounds.top + ((int) (bounds.height() - b.getHeight()) >> 1)), paint);
			}
			if (hasRecord) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.formulate_jilu_date);
				canvas.drawBitmap(b, (int) bounds.left + ((int) bounds.width() >> 1) - (b.getWidth() >> 1), (int) (bounds.top + ((int) (bounds.height() - b.getHeight()) >> 1)), paint);
			}
			if (selected) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.formulate_selected_date);
				canvas.drawBitmap(b, (int) bounds.left + ((int) bounds.width() >> 1) - (b.getWidth() >> 1), (int) (bounds.top + ((int) (bounds.height() - b.getHeight()) >> 1)), paint);
				paint.setColor(Color.BLACK);
			}
			int left = (int) bounds.left + ((int) bounds.width() >> 1) - ((int) paint.measureText(text) >> 1);
			// The baseline puts the text box in the middle. With height 100 and text height 35,
			// this gives 100 - 65/2 (integer 32) - bottom.
			int bottom = (int) (getHeight() - (getHeight() - getTextHeight()) / 2 - paint.getFontMetrics().bottom);
			canvas.drawText(text, left, bottom, paint);
		} else {
			// Days outside the shown month get the same centring but no bitmaps.
			int left = (int) bounds.left + ((int) bounds.width() >> 1) - ((int) paint.measureText(text) >> 1);
			int bottom = (int) (getHeight() - (getHeight() - getTextHeight()) / 2 - paint.getFontMetrics().bottom);
			canvas.drawText(text, left, bottom, paint);
		}
	}

	/**
	 * 获取字体的高度
	 * 
	 * @return
	 */
	private int getTextHeight() {
		// ascent() is negative, so negating it and adding descent() gives the full text height.
		return (int) (-paint.ascent() + paint.descent());
	}

	/**
	 * 获取网格背景色
	 * 
	 * @return
	 */
	public int getCellColor() {
		// Today only takes todayColor inside the shown month. Otherwise the future colour beats
		// the normal one.
		if (today&&inCurrentMonth) {
			return todayColor;
		} else if (future) {
			return futureColor;
		} else
			return normalColor;
	}

	@Override
	public void setSelected(boolean selected) {
		// The cell repaints even when the value has not changed.
		if (this.selected != selected) {
			this.selected = selected;
		}
		invalidate();
	}

	public void setHasRecord(boolean hasRecord) {
		// The cell repaints only when the flag actually changes.
		if (this.hasRecord!=hasRecord) {
			this.hasRecord = hasRecord;
			invalidate();
		}
	}
	
	public void setFuture(boolean future) {
		// There is no invalidate, so the new value shows only on the next draw, through
		// getCellColor and the text colour.
		this.future = future;
	}
}
