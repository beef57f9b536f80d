/*
 * Draws a fixed text label centred in a grid cell. onDraw fills the view with backgroundColor,
 * paints a 1-pixel inset rectangle in fillColor to leave a grid line, and then draws the label in
 * bold. It lays itself out with weight 1 in a LinearLayout row.
 */
package com.drarivel.books.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.drarivel.books.R;

public class CalendarHeadCell extends View {

	private String text = "";
	private int backgroundColor = getResources().getColor(R.color.calendar_bg_color);
	private int textColor = getResources().getColor(R.color.white);
	private int fillColor = getResources().getColor(R.color.calendar_bg_color);
	private RectF bounds = new RectF();
	private Paint paint = new Paint();
	private int textSize = 30;

	public CalendarHeadCell(Context context, int width, int height, String label) {
		super(context);
		setFocusable(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.weight = 1;
		setLayoutParams(params);
		// The label is set only here, so the text stays fixed for the life of the view.
		text = label;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制背景
		canvas.drawColor(backgroundColor);
		bounds.set(0, 0, getWidth(), getHeight());
		bounds.inset(1, 1);// 使背景缩小1个像素，显示表格线
		drawBackground(canvas);
		// 显示文字
		drawText(canvas);
	}

	private void drawBackground(Canvas canvas) {
		paint.setColor(fillColor);
		canvas.drawRect(bounds, paint);
	}

	public void drawText(Canvas canvas) {
		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setShader(null);
		paint.setFakeBoldText(true);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setUnderlineText(false);
		// Centres horizontally: a 98-wide area with 30-pixel text starts at 1 + 49 - 15 = 35. The
		// baseline uses integer division to centre the text height vertically.
		int left = (int) bounds.left + ((int) bounds.width() >> 1) - ((int) paint.measureText(text) >> 1);
		int bottom = (int) (getHeight() - (getHeight() - getTextHeight()) / 2 - paint.getFontMetrics().bottom);
		canvas.drawText(text, left, bottom, paint);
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

}
