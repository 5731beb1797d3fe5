/*
 * Paints the frame that a chart's data goes on, entirely from the fields the setters change. The
 * setters never call invalidate, so a change shows on the next draw. onDraw fills the background,
 * then draws the horizontal grid and Y titles, then the vertical grid and X titles, and draws the
 * two axis lines last so they lie over the grid. One Paint is shared by all frame drawing, so each
 * step sets its own colour and text size first. drawAxisLabel uses its own Paint and is left for
 * subclasses to box a value over the frame.
 */
package com.galrarel.androidtrade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Background, grid, axes and axis titles under a chart. The plot area is the view minus the
 * margins; the Y titles sit in the right margin and the X titles in the bottom one. Latitude lines
 * are horizontal, one per Y title, title 0 at the bottom. Longitude lines are vertical, one per X
 * title, title 0 at the right edge, because charts draw the newest data on the right.
 */
public class BaseChartView extends View {
	/**
	 * Fills the whole view at the start of each draw and is also the fill of drawAxisLabel boxes.
	 */
	private int backgroudColor = Color.BLACK;
	private int axisXColor = Color.LTGRAY;
	private int axisYColor = Color.LTGRAY;
	private int latitudeColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	private int latitudeFontColor = Color.GRAY;
	private int longtitudeFontColor = Color.GRAY;
	/**
	 * Pixel text sizes passed straight to Paint.setTextSize, without scaling.
	 */
	private int latitudeFontSize = 13;
	private int longtitudeFontSize = 13;
	/**
	 * Pixel insets of the plot area. The left one has no setter and stays 0.
	 */
	private float axisMarginLeft = 0;
	private float axisMarginTop = 20;
	private float axisMarginRight = 70;
	private float axisMarginBottom = 45;
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	/**
	 * showXLine draws the bottom axis and showYLine the right one.
	 */
	private boolean showXLine = true;
	private boolean showYLine = true;
	/**
	 * The setters keep the caller's list object, so later changes to that list show on the next
	 * draw.
	 */
	private List<String> axisXTitles = new ArrayList<String>();
	private List<String> axisYTitles = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BaseChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroudColor);
		float left = axisMarginLeft;
		// A 400 by 300 view with the default margins gives a plot area from x 0 to 330 and from y
		// 20 to 255.
		float right = getWidth() - axisMarginRight;
		float top = axisMarginTop;
		float bottom = getHeight() - axisMarginBottom;

		int count = axisYTitles.size();
		paint.setTextSize(latitudeFontSize);
		for (int i = 0; i < count; i++) {
			// With 5 titles over y 20 to 255 the step is 58.75, giving 255, 196.25, 137.5, 78.75
			// and 20. A single title goes on the bottom line, which avoids dividing by count - 1 =
			// 0.
			float y = count == 1 ? bottom : bottom - i * (bottom - top) / (count - 1);
			if (displayLatitude) {
				paint.setColor(latitudeColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			if (displayAxisYTitle) {
				paint.setColor(latitudeFontColor);
				// The text starts 4 px right of the plot edge, and its baseline is half a font
				// size below the line so it sits about centred on it.
				canvas.drawText(axisYTitles.get(i), right + 4, y + latitudeFontSize / 2f, paint);
			}
		}

		count = axisXTitles.size();
		paint.setTextSize(longtitudeFontSize);
		for (int i = 0; i < count; i++) {
			// Four titles across x 0 to 330 go at 330, 220, 110 and 0.
			float x = count == 1 ? right : right - i * (right - left) / (count - 1);
			if (displayLongitude) {
				paint.setColor(longitudeColor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			if (displayAxisXTitle) {
				paint.setColor(longtitudeFontColor);
				String title = axisXTitles.get(i);
				float width = paint.measureText(title);
				// Centred under its line, but kept inside the view.
				float textX = Math.max(0, Math.min(x - width / 2, getWidth() - width));
				// The baseline is one font size plus 4 px below the plot bottom.
				canvas.drawText(title, textX, bottom + longtitudeFontSize + 4, paint);
			}
		}

		// Drawn after the grid so the axes stay visible where grid lines meet them.
		if (showXLine) {
			paint.setColor(axisXColor);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}
		if (showYLine) {
			paint.setColor(axisYColor);
			canvas.drawLine(right, top, right, bottom, paint);
		}
	}

	/** Draws text in a filled, outlined box between the two corners, e.g. a price on the Y axis. */
	protected void drawAxisLabel(PointF topLeft, PointF bottomRight, String text, int fontSize, Canvas canvas) {
		Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
		box.setColor(backgroudColor);
		// Filled in the background colour to hide the grid under the label, then outlined in
		// white.
		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, box);
		box.setStyle(Paint.Style.STROKE);
		box.setColor(Color.WHITE);
		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, box);
		// The text is drawn filled in the white left over from the outline.
		box.setStyle(Paint.Style.FILL);
		box.setTextSize(fontSize);
		// Text starts 4 px in from the left. The baseline is at the box's middle plus a third of
		// the font size, so a box from y 100 to 120 with size 12 puts it at 114.
		canvas.drawText(text, topLeft.x + 4, (topLeft.y + bottomRight.y) / 2 + fontSize / 3f, box);
	}

	public void setAxisXTitles(List<String> axisXTitles) {
		this.axisXTitles = axisXTitles;
	}

	public void setAxisYTitles(List<String> axisYTitles) {
		this.axisYTitles = axisYTitles;
	}

	public float getAxisMarginLeft() {
		return axisMarginLeft;
	}

	public float getAxisMarginTop() {
		return axisMarginTop;
	}

	public void setAxisMarginTop(float axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
	}

	public float getAxisMarginRight() {
		return axisMarginRight;
	}

	public void setAxisMarginRight(float axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
	}

	public float getAxisMarginBottom() {
		return axisMarginBottom;
	}

	public void setAxisMarginBottom(float axisMarginBottom) {
		this.axisMarginBottom = axisMarginBottom;
	}

	public int getLatitudeFontSize() {
		return latitudeFontSize;
	}

	public void setLatitudeFontSize(int latitudeFontSize) {
		this.latitudeFontSize = latitudeFontSize;
	}

	public void setLongtitudeFontSize(int longtitudeFontSize) {
		this.longtitudeFontSize = longtitudeFontSize;
	}

	public void setBackgroudColor(int backgroudColor) {
		this.backgroudColor = backgroudColor;
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongtitudeFontColor(int longtitudeFontColor) {
		this.longtitudeFontColor = longtitudeFontColor;
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setShowXLine(boolean showXLine) {
		this.showXLine = showXLine;
	}

	public void setShowYLine(boolean showYLine) {
		this.showYLine = showYLine;
	}
}
