/*
 * Draws a candlestick chart for a sliding window of OHLC records, with two moving-average lines, a
 * crosshair info box for the touched candle, and a horizontal price line with its label.
 * setOHLCData stores the list, builds the MA10 and MA20 series and calls updateRange. updateRange
 * clamps the window (dataStartIndex, showCount), finds the lowest and highest price over the
 * visible candles and averages, and hands axis titles to the base view. onDraw then draws the
 * candles, refreshes the titles, and draws the crosshair and price line, all with one price-to-y
 * mapping that leaves one blank axis section above and below the price range. onTouchEvent turns a
 * tap into a visible crosshair, horizontal drags into window shifts, and vertical drags or
 * two-finger pinches into zoom steps, each followed by updateRange and a redraw; several static
 * fields are shared by every instance.
 */
package com.galrarel.androidtrade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.util.MALineEntity;
import com.galrarel.androidtrade.util.OHLCEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * K线图：绘制k线、均线、十字星信息框和价格线。
 */
public class CandleStickChart extends BaseChartView{
	/** 价格线颜色 */
	private int redColor = 0xffff0000;
	/** k线上升后的颜色 */
	private int riseColor = 0xff179f16;
	/** 绿色 */
	private int greenColor = 0xff00ff00;
	/** k线下降后的颜色 */
	private int fallColor = 0xffd50000;
	/** 轮廓线颜色*/
	private int lineColor = 0xffffffff;
	
	/** 纬线数 */
	private int latitudeNum = 6;
	
	/** 经线数*/
	private int longitudeNum = 4;
	
	/** y轴最大值*/
	private double maxPrice = 0;
	/** y轴最小值*/
	private double minPrice = 0;

	/** y轴分段数，上下各留一段空白 */
	private int axisSections = 10;
	
	/** k线图开始绘制的点在数组中的索引*/
	private int dataStartIndex = 0;
	/** 当前屏幕显示多少根k线单元*/
	private int showCount;
	/** 每个k线占的单元宽度 */
	private double candleWidth;
	/** 点击，滑动横坐标记录 */
	private float touchX;
	/** 点击，滑动纵坐标记录 */
	private float touchY;
	/**
	 * Inset in pixels from each slot edge for the open and close ticks drawn in line mode;
	 * drawCandles resets it from the view width on every frame.
	 */
	private int dashOffset = 3;
	/** 价格线对应的价格 */
	private double refreshPrice = 0;
	// 是否可移动图表
	private boolean disMove = true;
	/**
	 * Number of decimal places that updateYTitles truncates and zero-pads each y-axis label to.
	 */
	private int mpriceMantissa=2;
	/**
	 * Set by a tap in onTouchEvent and cleared by a horizontal drag; being static, it is shared
	 * across all chart instances.
	 */
	private static boolean crosshairVisible;
	/**
	 * Gesture state: 0 idle or pinching, 1 finger down but not yet moved, 2 horizontal drag, 3
	 * vertical drag. setTouchMode moves from 1 to 2 or 3 once the finger travels more than 15
	 * pixels.
	 */
	private static int touchMode;
	/** k线数据 */
	private List<OHLCEntity> ohlcData;
	
	/**
	 * Holds the average being drawn by the line loop in drawCandles; nothing else reads it.
	 */
	MALineEntity currentLine;
	
	/**
	 * labelTextSize and boxUnit size the crosshair box text and frame; drawCandles overwrites both
	 * from the view width before drawCrosshair reads them in the same onDraw.
	 */
	public static int labelTextSize = 15;
	public static int boxUnit = 22;
	private static int verticalPadding = 2;
	private static int horizontalPadding = 2;
	/**
	 * When true, rising and falling candles are drawn as open and close ticks plus a wick instead
	 * of filled bodies; it is static, so the setter affects every chart.
	 */
	public static boolean disLineChart = false;
	/**
	 * True only for views wider than 720 pixels, where wick and tick strokes get width 2; onDraw
	 * clears it and drawCandles sets it again.
	 */
	private static boolean largeScreen = false;
	/**
	 * Stroke width, and so the dot size, of the crosshair markers on the close price and the
	 * averages.
	 */
	private static int strokeWidth = 8;
	/**
	 * Distance between the two fingers at the last zoom step, or when the second finger went down;
	 * compared against in ACTION_MOVE.
	 */
	private double lastPinchDistance;

	/** 存放所有均线的均值的集合 */
	private List<MALineEntity> maLines;


	/**
	 * Starts with 50 candles on screen; updateRange reduces this when the data holds fewer
	 * records.
	 */
	public CandleStickChart(Context context, AttributeSet set) {
		super(context, set);
		initDefaults();
	}
	
	private void initDefaults()
	{
		showCount = 50;
	}

	/**
	 * 获取收盘价均线数据集合
	 * @param list
	 * @param dayNum
	 * @return
	 */
	private List<Float> calculateMA(List<OHLCEntity> list,int dayNum)
	{
		// Returns null when the period is below 2, the list is null, or the list has fewer records
		// than the period; every reader checks getLineData() for null before use.
		int len=dayNum;
		if( len  < 2 || list == null || list.size() < len){
			return null;
		}
		// The result has size minus period plus one values, and value i is the mean close of
		// records i to i+period-1. Example: 25 records with period 10 give 16 values, and value 0
		// averages the closes of records 0 to 9.
		List<Float> valList = new ArrayList<Float>();
		 
		for (int i = 0; i <= list.size() - len; i++) {
		    float sum = 0;  
		    for (int j = 0; j <len; j++) {  
		        sum += (float)list.get(i+j).getClose();  
		    }  
		    valList.add(sum / len);
		}
		return valList;
	}

	/**
	 * 初始化均线数据集合
	 */
	private void initMaLines(){
		//设置均线数据项的值
		MALineEntity ma10 = new MALineEntity();
		// MA10 is added first and MA20 second; drawCrosshair relies on this order, reading
		// maLines.get(0) as MA10 and maLines.get(1) as MA20.
		ma10.setTitle("MA10");
		ma10.setLineColor(0xffffffff);
		ma10.setLineData(calculateMA(ohlcData, 10));
		
		MALineEntity ma20 = new MALineEntity();
		ma20.setTitle("MA20");
		ma20.setLineColor(0xff00ff00);
		ma20.setLineData(calculateMA(ohlcData, 20));
				
		//把均线添加到均线集合中
		maLines = new ArrayList<MALineEntity>();
		maLines.add(ma10);
		maLines.add(ma20);
	}
	/**
	 * 根据数据项更新价格上下限
	 */
	private void updateRange() {
		
		// With fewer than 20 records showCount is raised to 20 and then cut to the record count by
		// the next check. Example: 12 records end with showCount 12 and dataStartIndex 0.
		if(20>ohlcData.size()){
			showCount = 20;
		}
		
		// This keeps the window inside the list: showCount is first cut to the size, then
		// dataStartIndex is pulled back so dataStartIndex+showCount never exceeds the size.
		if (showCount > ohlcData.size()) {
			showCount = ohlcData.size();
		}
		if (showCount + dataStartIndex > ohlcData.size()) {
			dataStartIndex = ohlcData.size() - showCount;
		}
		/** 遍历显示的k线数组确定最大值,最小值 */
		minPrice = ohlcData.get(dataStartIndex).getLow();
		maxPrice = ohlcData.get(dataStartIndex).getHigh();
		for (int i = dataStartIndex; i < ohlcData.size() && i < showCount+ dataStartIndex; i++) {

			OHLCEntity ohlc = ohlcData.get(i);
			minPrice = (minPrice < ohlc.getLow()) ? minPrice : ohlc.getLow();
			maxPrice = (maxPrice > ohlc.getHigh()) ? maxPrice : ohlc.getHigh();
		}
		/** 遍历所有均线的值来确定最大值, 最小值 */
		for (MALineEntity maLine : maLines) {
			// Average values are read with candle indices, so value i is compared with the visible
			// range dataStartIndex to dataStartIndex+showCount-1; because a series is period-1
			// shorter than the data, fewer values take part near the end.
			if (maLine.getLineData() != null) {
				for (int i = dataStartIndex; i < maLine.getLineData().size()
						&& i < showCount + dataStartIndex; i++) {

					minPrice = (minPrice < maLine.getLineData().get(i)) ? minPrice
							: maLine.getLineData().get(i);
					maxPrice = (maxPrice > maLine.getLineData().get(i)) ? maxPrice
							: maLine.getLineData().get(i);
				}
			}
		}
		// Titles are rebuilt from the new range so the labels match what drawCandles will map.
		updateYTitles();
		updateXTitles();
	}
	/**
	 * Static, so the drawing style changes for every chart instance at once.
	 */
	public static void setDisLineChart(boolean disLineChart){
		CandleStickChart.disLineChart=disLineChart;
	}
	private void drawRefreshLine(Canvas canvas){
		
		// The axis is widened by one section above and below the price range, with sectionNum-2
		// sections holding the range. Example: max 110, min 100 and 10 sections give a step of
		// 1.25 and an axis from 98.75 to 111.25, so price 105 lands exactly halfway down the chart
		// height.
		double max = maxPrice;
		double min = minPrice;
		int sectionNum = axisSections;
		
		// y轴上下各扩展一段后的取值范围
		double axisTop = max + (max - min) / (double) (sectionNum - 2);
		double axisBottom = min - (max - min) / (double) (sectionNum - 2);
		double chartHeight = getHeight() - super.getAxisMarginBottom() - super.getAxisMarginTop();
		float positionY = (float) ((axisTop - refreshPrice) * (chartHeight / (axisTop - axisBottom))) + getAxisMarginTop();
		
		// The label box sits in the right margin, centred on the line and one font size tall.
		PointF topLeft = new PointF(this.getWidth()-getAxisMarginRight(), positionY-getLatitudeFontSize()/2);
		PointF bottomRight = new PointF(this.getWidth(),positionY+getLatitudeFontSize()/2);
		
		Paint line = new Paint();
		line.setColor(redColor);
		// The line runs 5 pixels into the right margin so it reaches the label box.
		canvas.drawLine(getAxisMarginLeft(),positionY,getWidth()-getAxisMarginRight()+5,positionY,line);
		
		// String.valueOf prints the raw double, so a price of 105 shows as "105.0".
		super.drawAxisLabel(topLeft, bottomRight, String.valueOf(refreshPrice), getLatitudeFontSize(), canvas);
	}
	private void setTouchMode(MotionEvent event){
		// Movement is measured in raw screen coordinates from the point saved at ACTION_DOWN or at
		// the last mode switch.
		float xMove=Math.abs(event.getRawX()-touchX);
		float yMove=Math.abs(event.getRawY()-touchY);
		float distance = (float)Math.sqrt(xMove*xMove+yMove*yMove);
		// Below 15 pixels the mode stays 1, so a release still counts as a tap; beyond it, the
		// larger axis of movement picks vertical mode 3 or horizontal mode 2.
		if(distance>15){
			if(xMove<yMove){
				touchMode=3;
			}else{
				touchMode=2;
			}
			// The origin moves to the current point so drag deltas are measured from where the
			// mode was chosen.
			touchX=event.getRawX();
			touchY=event.getRawY();		
		}
	}
	private double getPointerDistance(MotionEvent event)
			{
				// Called only when the event has exactly two pointers, so indices 0 and 1 exist.
				float xDis = Math.abs(event.getX(0) - event.getX(1));
				float yDis = Math.abs(event.getY(0) - event.getY(1));
				return Math.sqrt(xDis*xDis+yDis*yDis);
			}
	private void drawCrosshair(Canvas canvas)
	{	
		
			if(crosshairVisible){
				
				// The box is seven box units wide at the top-left, and moves to the right edge
				// when the touch is in the left half, on the side away from the finger.
				float width=this.getWidth();
				float boxLeft = 3;
				float boxRight = 3 + (7 * boxUnit);
				float boxTop = boxUnit+5;
				float boxBottom = 8 + (7 * boxUnit);
				
				if(touchX<width/2){
					boxRight = width - 4;
					boxLeft = boxRight - (7 * boxUnit);
				}
				
				// Candles are laid out leftward from the right axis margin, so the index counts
				// slots from there and is capped at the last visible slot. Example: width 500,
				// right margin 50, candleWidth 9 and touchX 405 give (450-405)/9 = 5, so index is
				// dataStartIndex+5; a touch inside the right margin leaves index 0, the first
				// record of the list.
				int index=0;
				//当前十字星位置下的k线index
				// A touch left of the leftmost candle, in the left margin, picks that candle.
				if(touchX<=width - getAxisMarginRight()){
					index = Math.min((int)((width - getAxisMarginRight() - touchX)/candleWidth+dataStartIndex), dataStartIndex + showCount - 1);
				}
				
				// setAlpha after setColor makes this black 80 out of 255 opaque; the same paint
				// draws the vertical touch line and the box background.
				Paint barFillPaint = new Paint();
				barFillPaint.setColor(0xff000000);
				barFillPaint.setAlpha(80);
				canvas.drawLine(touchX,boxUnit+2,touchX,getAxisMarginBottom(),barFillPaint);
				canvas.drawRect(boxLeft,boxTop,boxRight,boxBottom,barFillPaint);
				
				Paint pointerLienPaint = new Paint();
				pointerLienPaint.setColor(0xffffffff);
				
				//十字星大约位于左或右（指最接近的）哪个点
				float touchTmp = touchX;
				// pointerX snaps the touch down to a multiple of candleWidth measured from the
				// left edge, and the marker is drawn at that cell's centre. Example: candleWidth 9
				// and touchX 40 give pointerX 36 and a centre at 40.5.
				float pointerX = (float) candleWidth * (int)(touchTmp/candleWidth);
				// A touch exactly on a cell boundary, or inside the right margin, gets no marker
				// line or dots.
				if(touchTmp>pointerX && touchTmp<pointerX+candleWidth && touchTmp<getWidth() - getAxisMarginRight()){
					
					float pointerY=0;
					canvas.drawLine((float)(pointerX+candleWidth/2.0),getHeight() - super.getAxisMarginBottom(),(float)(pointerX+candleWidth/2.0),getAxisMarginTop(),pointerLienPaint);
					
					//在十字星大约指在收盘价格的地方画个点
					Paint pointerDotPaint = new Paint();
				
					pointerDotPaint.setAntiAlias(true);
					pointerDotPaint.setDither(true);
					pointerDotPaint.setColor(0xffffffff);
					pointerDotPaint.setStyle(Paint.Style.STROKE);
					pointerDotPaint.setStrokeJoin(Paint.Join.ROUND);
					pointerDotPaint.setStrokeCap(Paint.Cap.ROUND);
					
					pointerDotPaint.setStrokeWidth(strokeWidth);
		
					float chartHeight=getHeight()-super.getAxisMarginBottom()-super.getAxisMarginTop();
					// Same mapping as drawCandles: the price range fills (sections-2)/sections of
					// the chart height, offset one section below the top margin. Example: chart
					// height 300 and 10 sections give 240 pixels for the range and a 30 pixel
					// offset.
					float priceRangeHeight=chartHeight*(axisSections-2)/axisSections;
					
					pointerY=(float) (priceRangeHeight/(this.maxPrice-minPrice)*(maxPrice-ohlcData.get(index).getClose()))+getAxisMarginTop()+chartHeight/axisSections;
					canvas.drawPoint((float)(pointerX+candleWidth/2.0), pointerY,pointerDotPaint);
					pointerDotPaint.setColor(0xffff0000);
					
					// The red MA10 dot is drawn only when the series has a value at this index.
					if(maLines.get(0).getLineData()!=null && index<maLines.get(0).getLineData().size()){
						pointerY=(float) (priceRangeHeight/(this.maxPrice-minPrice)*(maxPrice-maLines.get(0).getLineData().get(index)))+getAxisMarginTop()+chartHeight/axisSections;
						canvas.drawPoint((float)(pointerX+candleWidth/2.0), pointerY,pointerDotPaint);
						
					}
					
					// Text size and MA20 label x are chosen from the same three width bands as
					// drawCandles: up to 480, 481 to 720, and above 720 pixels.
					int maTextSize = 23;
					int ma20TextX = 230;
					if(getWidth() <= 480) {
						maTextSize = 14;
						ma20TextX = 140;
					} else if((getWidth() > 480) && (getWidth() < 721)){
						maTextSize = 23;
						ma20TextX = 230;
					} else {
						maTextSize = 30;
						ma20TextX = 300;
					}
					
					Paint maTextPaint = new Paint();
					maTextPaint.setColor(0xffffffff);
					maTextPaint.setTextSize(maTextSize);
					
					if(maLines.get(0).getLineData()!=null && index<maLines.get(0).getLineData().size()){
						// Both average readouts sit on the top row, with the baseline one font
						// spacing down from the top of the view.
						canvas.drawText("MA10 = "+String.valueOf(maLines.get(0).getLineData().get(index)), 0, maTextPaint.getFontSpacing(), maTextPaint);
					}
					pointerDotPaint.setColor(0xff00ff00);
					if(maLines.get(1).getLineData()!=null && index<maLines.get(1).getLineData().size()){
						pointerY=(float) (priceRangeHeight/(this.maxPrice-minPrice)*(maxPrice-maLines.get(1).getLineData().get(index)))+getAxisMarginTop()+chartHeight/axisSections;
						canvas.drawPoint((float)(pointerX+candleWidth/2.0), pointerY,pointerDotPaint);
						maTextPaint.setColor(0xff00ff00);
						canvas.drawText("MA20 = "+String.valueOf(maLines.get(1).getLineData().get(index)), ma20TextX, maTextPaint.getFontSpacing(), maTextPaint);
					}
					
				}	
				
				
				Paint boxColor = new Paint();
				boxColor.setColor(0x90ffffff);
				boxColor.setStrokeWidth(2.0F);
				canvas.drawLine(boxLeft,boxTop,boxLeft,boxBottom,boxColor);
				canvas.drawLine(boxLeft,boxTop,boxRight,boxTop,boxColor);
				canvas.drawLine(boxRight,boxBottom,boxRight,boxTop,boxColor);
				canvas.drawLine(boxRight,boxBottom,boxLeft,boxBottom,boxColor);
					
				
				Paint labelPaint = new Paint();
				labelPaint.setTextSize(labelTextSize);
				labelPaint.setColor(0xffd3d2d2);
				labelPaint.setFakeBoldText(true);
				// Row k of the box has its baseline at boxTop + k*labelTextSize +
				// k*verticalPadding; titles are drawn in grey and values start three label sizes
				// to the right.
				canvas.drawText(getResources().getString(R.string.chart_date), boxLeft+horizontalPadding, boxTop+labelTextSize+verticalPadding, labelPaint);
				labelPaint.setColor(0xffffffff);
	
				canvas.drawText(ohlcData.get(index).getDate(),boxLeft+horizontalPadding+labelTextSize*3, boxTop+labelTextSize+verticalPadding, labelPaint);

				// The product row is drawn only when the record has a product name; otherwise row
				// 2 stays blank.
				if (!TextUtils.isEmpty(ohlcData.get(index).getProductName())){
					labelPaint.setColor(0xffd3d2d2);
					labelPaint.setFakeBoldText(true);
					canvas.drawText(getResources().getString(R.string.products), boxLeft+horizontalPadding, boxTop+labelTextSize*2+2*verticalPadding, labelPaint);
					labelPaint.setColor(0xffffffff);
					// For country codes CN, HK and TW the value starts three label sizes from the
					// box edge; for other codes it starts at 4.5.
					if(BaseActivity.countryCode.equals("CN") || BaseActivity.countryCode.equals("HK") || BaseActivity.countryCode.equals("TW")) {						
						canvas.drawText(ohlcData.get(index).getProductName(),boxLeft+labelTextSize*3, boxTop+labelTextSize*2+2*verticalPadding, labelPaint);
					} else {
						canvas.drawText(ohlcData.get(index).getProductName(),boxLeft+labelTextSize*4.5f, boxTop+labelTextSize*2+2*verticalPadding, labelPaint);
					}
				}
				
				labelPaint.setColor(0xffd3d2d2);
				canvas.drawText(getResources().getString(R.string.chart_open), boxLeft+horizontalPadding, boxTop+labelTextSize*3+3*verticalPadding, labelPaint);
				// A missing next record makes get(index+1) throw before setColor, so the catch
				// draws the open value in the grey title colour.
				double open = Double.valueOf((ohlcData.get(index).getOpen()));
				
				try {
					// The open is green (the same value as riseColor) when it is at least the next
					// record's close and red otherwise.
					if (open >= ohlcData.get(index+1).getClose()) { 
						labelPaint.setColor(0xff179f16);
					}else{
						labelPaint.setColor(0xffd50000);
					}
					
					canvas.drawText(new DecimalFormat("#.#####").format(open),boxLeft+1+labelTextSize*3, boxTop+labelTextSize*3+3*verticalPadding, labelPaint);

				} catch (Exception e) {
					canvas.drawText(new DecimalFormat("#.#####").format(open),boxLeft+1+labelTextSize*3, boxTop+labelTextSize*3+3*verticalPadding, labelPaint);

				}
				
				
				labelPaint.setColor(0xffd3d2d2);
				canvas.drawText(getResources().getString(R.string.chart_high), boxLeft+horizontalPadding, boxTop+labelTextSize*4+4*verticalPadding, labelPaint);
				double high = Double.valueOf(ohlcData.get(index).getHigh());
				// The high is green when it is above the open and red otherwise.
				if (open < high) {
					labelPaint.setColor(0xff179f16);
				}else{
					labelPaint.setColor(0xffd50000);
				}
		  
				canvas.drawText(new DecimalFormat("#.#####").format(high),boxLeft + 1 + labelTextSize*3, boxTop+labelTextSize*4+4*verticalPadding, labelPaint);

				labelPaint.setColor(0xffd3d2d2);
				canvas.drawText(getResources().getString(R.string.chart_low), boxLeft+horizontalPadding, boxTop+labelTextSize*5+5*verticalPadding, labelPaint);
				double low = Double.valueOf(ohlcData.get(index).getLow());
				try {
					// The low is coloured against the midpoint of the next record's high and low;
					// without a next record the catch leaves the grey set for the title.
					if (((ohlcData.get(index+1).getLow()+ohlcData.get(index+1).getHigh())/2) <= low) { 
						labelPaint.setColor(0xff179f16);
					}else{
						labelPaint.setColor(0xffd50000);
					}
				} catch (Exception e) {
					
				}
					
				canvas.drawText(new DecimalFormat("#.#####").format(low),boxLeft + 1 + labelTextSize*3, boxTop+labelTextSize*5+5*verticalPadding, labelPaint);
				labelPaint.setColor(0xffd3d2d2);
				canvas.drawText(getResources().getString(R.string.chart_close), boxLeft+horizontalPadding, boxTop+labelTextSize*6+6*verticalPadding, labelPaint);
				double close = Double.valueOf(ohlcData.get(index).getClose());
				
				try {
					// The close uses the same next-record midpoint test as the low.
					if (((ohlcData.get(index+1).getLow()+ohlcData.get(index+1).getHigh())/2) <= close) { 
						labelPaint.setColor(0xff179f16);
					}else{
						labelPaint.setColor(0xffd50000);
					}
				} catch (Exception e) {
				}
				canvas.drawText(new DecimalFormat("#.#####").format(close),boxLeft + 1 + labelTextSize*3, boxTop+labelTextSize*6+6*verticalPadding, labelPaint);
				labelPaint.setColor(0xffd3d2d2);
				canvas.drawText(getResources().getString(R.string.chart_price), boxLeft+horizontalPadding, boxTop+labelTextSize*7+7*verticalPadding, labelPaint);
				// The change is (close - next close) / next close, and the percent pattern
				// multiplies by 100. Example: close 102 against 100 gives 0.02, shown as "2%"; a
				// missing next record shows "--".
				try {
					double closeY = Double.valueOf(ohlcData.get(index+1).getClose());
					double priceGap = (close-closeY)/closeY;
					if (priceGap >= 0) { 
						labelPaint.setColor(0xff179f16);
					}else{
						labelPaint.setColor(0xffd50000);
					}
					
					if(BaseActivity.countryCode.equals("CN") || BaseActivity.countryCode.equals("HK") || BaseActivity.countryCode.equals("TW")) {
						canvas.drawText(new DecimalFormat("#.#####%").format(priceGap),boxLeft + 1+ labelTextSize*4, boxTop+labelTextSize*7+7*verticalPadding, labelPaint);
					} else {
						canvas.drawText(new DecimalFormat("#.#####%").format(priceGap),boxLeft + 1 + labelTextSize*3, boxTop+labelTextSize*7+7*verticalPadding, labelPaint);
					}
					
				} catch (Exception e) {
					canvas.drawText("--",boxLeft + 1+ labelTextSize*3.5f, boxTop+labelTextSize*7+7*verticalPadding, labelPaint);
				}
			
			}
			
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Defers entirely to the base view; the chart content comes from onDraw.
		super.draw(canvas);
	}

	public int getLatitudeNum() {
		return latitudeNum;
	}

	public int getLongtitudeNum() {
		return longitudeNum;
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public int getMpriceMantissa() {
		return mpriceMantissa;
	}

	public List<OHLCEntity> getOHLCData() {
		return ohlcData;
	}

	public double getRefreshPrice() {
		return refreshPrice;
	}

	public int getmDataStartIndext() {
		return dataStartIndex;
	}

	public int getmShowCandleSticksNum() {
		return showCount;
	}

	protected void drawCandles(Canvas canvas) {
		// Sizing fields are set on every frame from the view width in three bands; drawCrosshair
		// later in the same onDraw reads these values.
		if(getWidth() <= 480) {
			dashOffset = 2;
			boxUnit = 20;
            labelTextSize = 13;
            horizontalPadding = 4;
    		verticalPadding = 5;
    		largeScreen = false;
    		strokeWidth = 7;
		} else if((getWidth() > 480) && (getWidth() < 721)){
			dashOffset = 3;
			boxUnit = 38;
            labelTextSize = 23;
            horizontalPadding = 5;
    		verticalPadding = 8;
    		largeScreen = false;
    		strokeWidth = 9;
		} else {
			largeScreen = true;
			dashOffset = 4;
			boxUnit = 47;
            labelTextSize = 28;
            horizontalPadding = 8;
    		verticalPadding = 12;
    		strokeWidth = 14;
		}	
		/** 画布去锯齿 */
		PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The draw filter turns on anti-aliasing and bitmap filtering for everything drawn on this
		// canvas afterwards.
		canvas.setDrawFilter(pfd);

		// 每根k线的宽度
		candleWidth = (getWidth()
				- super.getAxisMarginLeft() - super.getAxisMarginRight())
				/ showCount;
		// candleWidth, computed just above, splits the plot width between the axis margins evenly
		// across showCount slots. Example: width 480 with margins 30 and 50 and 50 candles gives 8
		// pixels.
		Paint riseStroke = new Paint();
		riseStroke.setColor(riseColor);
		Paint fallStroke = new Paint();
		fallStroke.setColor(fallColor);
		Paint stroke = new Paint();
		stroke.setColor(lineColor);
		stroke.setStrokeWidth(2);
		float chartHeight = getHeight() - super.getAxisMarginBottom() - super.getAxisMarginTop();
		float priceRangeHeight = chartHeight * (axisSections - 2) / axisSections;
		// The y of price p is pixelsPerPrice*(maxPrice-p) plus the top margin plus one section, so
		// maxPrice lands one section below the top margin and minPrice one section above the
		// bottom margin.
		double pixelsPerPrice = priceRangeHeight / (this.maxPrice - minPrice);
		if (ohlcData != null || maLines != null)			{
			/** 画k线 */
			for (int i = 0; (i < showCount)
					&& ((dataStartIndex + i) < ohlcData.size()); i++) {

				// 默认从索引为0的点开始
				OHLCEntity entity = ohlcData.get(dataStartIndex + i);

				// top and bottom are the y of open and close; topDash and bottomDash are the y of
				// high and low, which bound the wick.
				float top = (float) (pixelsPerPrice * (maxPrice - entity.getOpen()))
						+ getAxisMarginTop() + chartHeight / axisSections;

				float topDash = (float) (pixelsPerPrice * (maxPrice - entity.getHigh()))
						+ getAxisMarginTop() + chartHeight / axisSections;

				float bottomDash = (float) (pixelsPerPrice * (maxPrice - entity.getLow()))
						+ getAxisMarginTop() + chartHeight / axisSections;

				float bottom = (float) (pixelsPerPrice * (maxPrice - entity.getClose()))
						+ getAxisMarginTop() + chartHeight / axisSections;

				// Slot i is counted from the right: left1 is its larger x and right is one width
				// further left, and the wick x sits about half a width inside left1. Example:
				// width 480, right margin 50, candleWidth 8 and i 0 give left1 430, right 422 and
				// a wick at 426.5.
				float left = (float) (((double)getWidth()
						- (double)super.getAxisMarginRight() - (candleWidth * i))
						- (candleWidth - 1) / 2);
				float left1 = (float) ((super.getWidth()
						- super.getAxisMarginRight() - (candleWidth * i)));
				
				float right = (float) (((double)super.getWidth()
						- (double)super.getAxisMarginRight() - (candleWidth * (i + 1))));
			
				// Rising candles pass (bottom, top) to drawRect because the close has the smaller
				// y; falling candles pass (top, bottom). When open equals close, the white segment
				// runs from close y to open y, which are equal, so it is flat.
				if (entity.getOpen() < entity.getClose()) 
				{
					//画上涨的方块
					
					if(candleWidth>=2){
    					// Bodies and ticks need a slot at least 2 pixels wide; narrower slots get
    					// only the wick.
    					if(!disLineChart){
    						canvas.drawRect(right,bottom,left1,top,riseStroke);
    					}else{
    						if(largeScreen) riseStroke.setStrokeWidth(2.0f);
    						// The open tick runs from the slot's left side to near its centre at
    						// open height, and the close tick from the centre to the right side at
    						// close height.
    						canvas.drawLine(right+dashOffset, top,(float) (left1-(candleWidth-2)/2),top,riseStroke);
    						canvas.drawLine((float) (left1-(candleWidth-2)/2), bottom,left1-dashOffset,bottom,riseStroke);
    					}
					}
					// The stroke width stays 2 on this paint for the rest of the frame once set.
					if(largeScreen) riseStroke.setStrokeWidth(2.0f);
					canvas.drawLine(left, topDash, left, bottomDash,riseStroke);
					
				} else if (entity.getOpen() > entity.getClose()) {
					//画下跌的方块
					if(candleWidth>=2){
						if(!disLineChart){
							canvas.drawRect(right,top,left1,bottom,fallStroke);
						}else{
							if(largeScreen) fallStroke.setStrokeWidth(2.0f);
    						canvas.drawLine(right+dashOffset, top,(float) (left1-(candleWidth-2)/2),top,fallStroke);
    						canvas.drawLine((float) (left1-(candleWidth-2)/2), bottom,left1-dashOffset,bottom,fallStroke);
						}
					}
					if(largeScreen) fallStroke.setStrokeWidth(2.0f);
					canvas.drawLine(left, topDash, left, bottomDash,
							fallStroke);
				} else {
					//开盘价等于收盘价
					//画白色的横线和影线
					if(candleWidth>=2)
					canvas.drawLine(right, bottom,left1,top,stroke);
					canvas.drawLine(left, topDash, left, bottomDash,stroke);
				}
			}
			//均线从索引值为1开始
			for(int j=0; j<maLines.size(); j++){
				currentLine = maLines.get(j);
				Paint linePaint = new Paint();//画线画笔
				linePaint.setColor(currentLine.getLineColor());
				linePaint.setAntiAlias(true);

				for(int i=1; currentLine.getLineData()!=null&&i<showCount&&(dataStartIndex+i)<currentLine.getLineData().size(); i++){
					
					float left1 = (float) ((getWidth() - super.getAxisMarginRight() - candleWidth * (i - 1) - (candleWidth - 1) / 2));
					// top1 repeats the pixelsPerPrice scale and then applies the same offset as
					// the candles.
					float top1 = chartHeight * (axisSections - 2) / axisSections / (float) (maxPrice - minPrice);
					top1 = (float) (top1 * (maxPrice - currentLine.getLineData().get(dataStartIndex + i - 1)))
							+ super.getAxisMarginTop() + chartHeight / axisSections;
					if (i != 0) {
						canvas.drawLine(left1, top1, (float) (super
								.getWidth()
								- super.getAxisMarginLeft()
								- super.getAxisMarginRight() - candleWidth
								* i - candleWidth * 0.5), (float) (pixelsPerPrice
								* (maxPrice - currentLine.getLineData().get(dataStartIndex + i)))
								+ super.getAxisMarginTop()
								+ chartHeight / axisSections, linePaint);
					}
				}
			}
		}
		
	}

	/**
	 * 更新x抬头信息
	 */
	protected void updateXTitles() {

		List<String> strs = new ArrayList<String>();
		float group = 0;
		int pos = 0;
		if(ohlcData != null){
			// group is an integer division stored as a float. Example: 50 candles and 4 longitude
			// lines give 12, so titles come from positions start, +12, +24, +36 and +48.
			group =  showCount/longitudeNum;
			for (int i = 0; i < (longitudeNum + 1); i++) {
				
				if (i == 0) {
					pos = dataStartIndex;
				} else {
					pos = (int) Math.floor(i * group) + dataStartIndex;
				}
				
				// Positions past the end of the data use the last record.
				if(pos > (ohlcData.size() - 1)){
					pos = (ohlcData.size() - 1);
				}
				// The first five characters of each date are dropped, so dates must be at least
				// five characters long.
				strs.add(String.valueOf(ohlcData.get(pos).getDate().substring(5,ohlcData.get(pos).getDate().length())));
				
			}
		}
		super.setAxisXTitles(strs);
	}

	/**
	 * 更新y抬头信息
	 */
	protected void updateYTitles() {
		
		List<String> strs = new ArrayList<String>();

		double max = maxPrice;
		double min = minPrice;

		int sectionNum = axisSections;

		// Labels span the same widened axis as drawRefreshLine. Example: max 110, min 100, 10
		// sections and 6 labels give a start of 98.75 and a step of 2.5, so the labels run 98.75,
		// 101.25 and so on up to 111.25.
		double startDis =  min - ((max - min)/(double)(sectionNum - 2));
		double dis = (max + ((max - min)/(double)(sectionNum - 2)) - startDis)/(double)(latitudeNum - 1);
		String temp="";
		String tempBehindPoint="";
		for (int i = 0; i < this.latitudeNum; i++) {
			// Math.floor truncates toward negative infinity to mpriceMantissa decimals instead of
			// rounding.
			temp=String.valueOf( Math.floor((startDis + i * dis)*Math.pow(10, mpriceMantissa)) /Math.pow(10, mpriceMantissa));
			// The fraction is padded with zeros to mpriceMantissa digits, so with 2 decimals
			// "101.5" becomes "101.50".
			tempBehindPoint=temp.substring(temp.indexOf(".")+1,temp.length());
			if(tempBehindPoint.length()<mpriceMantissa){
				int mpriceMantissaTmp=mpriceMantissa;
				while(mpriceMantissaTmp>tempBehindPoint.length()){
					tempBehindPoint=tempBehindPoint+"0";
				}
			}
			temp=temp.substring(0,temp.indexOf(".")+1)+tempBehindPoint;
			strs.add(temp);
			
		}

		super.setAxisYTitles(strs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing but the base view is drawn until the data holds at least one record.
		if (ohlcData != null && ohlcData.size() > 0) {
			// Reset here because drawCandles sets it again only in its wide-screen band.
			largeScreen = false;
			drawCandles(canvas); // 绘制k线图

			// Titles are rebuilt each frame so they follow any range change since the last
			// updateRange.
			updateYTitles();
			updateXTitles();
		
			// The crosshair comes after the candles because it uses the candleWidth and box sizes
			// drawCandles just set, and it draws on top of them.
			drawCrosshair(canvas);// 绘制十字星
			drawRefreshLine(canvas);//绘制价格线
		}
		
	}

	/** 
	 * zoom out
	 */
	protected void zoomOut(){
		// One more candle per step; past the record count the value becomes the count, or 20 when
		// fewer records exist, and updateRange then cuts it to the count.
		showCount++;
		if (showCount > ohlcData.size()) {
			showCount = (20 > ohlcData.size()) ? 20 : ohlcData.size();
		}
		updateRange();
		postInvalidate();
	}
	/** 
	 * zoom in
	 */
	protected void zoomIn(){
		// One fewer candle per step, with a floor of 20.
		showCount--;
		if (showCount < 20) {
			showCount = 20;
		}
		updateRange();
		postInvalidate();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so pointer-down and pointer-up match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:			
		    	// Mode 1 marks a possible tap; the raw position becomes the origin for movement
		    	// checks.
		    	touchMode=1;
		    	touchX=event.getRawX();
		    	touchY=event.getRawY();	    			    	
		        break;
		    // When a second finger lifts, a pending tap is cancelled by mode 0, and control falls
		    // through the cases below.
		    case MotionEvent.ACTION_POINTER_UP: 
		    	int oldMode=touchMode;
		    	touchMode=0;
	    		if(oldMode==1){
	    			touchX=event.getRawX();
	    			touchY=event.getRawY();
	    		}
		    	// 继续执行
		    case MotionEvent.ACTION_UP:	 			
		    	// A release while still in mode 1 is a tap; it shows the crosshair unless it lands
		    	// within 2 pixels of either edge.
		    	if(touchMode == 1){
		    		touchMode=0;
		    		if(touchX > 2 && touchX < getWidth() - 2){
		    			crosshairVisible=true;
		    		}				
		    		postInvalidate();
		    	}
		    	// 继续执行
		    case MotionEvent.ACTION_CANCEL:
		    	// Up, cancel and pointer-up all end in mode 0 and fall into the two-finger check
		    	// below.
		    	touchMode=0;
		    	// 继续执行
			case MotionEvent.ACTION_POINTER_DOWN:
				// During pointer-up the event still counts the lifting finger, so with two
				// pointers the pinch baseline is measured again.
				if(event.getPointerCount() == 2){
					touchMode=0;
					lastPinchDistance = getPointerDistance(event);
				}
		       break;
		    	
		    case MotionEvent.ACTION_MOVE:
		    	// Fingers moving apart call zoomIn, so fewer candles show; fingers moving together
		    	// call zoomOut.
		    	if((event.getPointerCount() == 2)){
		    		touchMode=0;
			    	double curDistance = getPointerDistance(event);
		            // A zoom step needs the fingers more than 15 pixels apart and a change of more
		            // than 15 pixels since the last step.
		            if(curDistance > 15 && Math.abs(curDistance - lastPinchDistance) > 15) {
		            	if(curDistance > lastPinchDistance) {
		            		zoomIn();
		            	} else {
		            		zoomOut();
		            	}
		                // The baseline moves to the current distance plus one. Example: baseline
		                // 200 and a move to 220 zoom in and set 221; the next step needs above 236
		                // or below 206.
		                lastPinchDistance = curDistance + 1;
		            }
		    	}
		    	// After a pinch the mode is 0, so this reaches the final else and returns without
		    	// a second range update.
		    	if(ohlcData!=null&&ohlcData.size()>0){

		    		// The price line follows the close of the first visible record whenever the
		    		// window is not at the start of the data.
		    		if ( dataStartIndex!= 0) {
		    			refreshPrice = ohlcData.get(dataStartIndex).getClose();
		    		}
		    	// A horizontal drag hides the crosshair and, when moving is enabled, shifts the
		    	// window one record per step of more than 15 pixels.
		    	if(touchMode==2){
	    			crosshairVisible=false;	
	    			float mXDragChange=event.getRawX()-touchX;
	    			if(Math.abs(mXDragChange)<15){
	    				return true;
	    			}
	    			if(disMove){
		    			touchX=event.getRawX();
		    			touchY=event.getRawY();
		    			// Dragging left lowers dataStartIndex with a floor of 0; dragging right
		    			// raises it, and updateRange below pulls it back so the window stays
		    			// inside the data.
		    			if (mXDragChange < 0) {
		    				dataStartIndex = dataStartIndex - 1;
		    				
		    				if (dataStartIndex < 0) {
		    					dataStartIndex = 0;
		    				}
		    			} else if (mXDragChange > 0) {
		    				dataStartIndex = dataStartIndex + 1;
	    				
		    			}
	    			}
		    	}else
		    		if(touchMode==3){
		    			// Upward drags (negative delta) zoom in and downward drags zoom out, one
		    			// step per 15 pixels of movement.
		    			float mYDragChange=event.getRawY()-touchY;
		    			
	    				if(Math.abs(mYDragChange)<15){
		    					return true;
		    			}
	    				touchX=event.getRawX();
		    			touchY=event.getRawY();
		    			if (mYDragChange< 0) {
		    				zoomIn();
		    			}else{ 
		    				zoomOut();
		    			}
			    		
	    			}else{
	    				// In mode 1, movement only decides the drag direction; nothing is redrawn
	    				// yet.
	    				if(touchMode==1){		    		
		    				setTouchMode(event);
	    				}
	    				return true;
	    			}
		    		
	    			// Runs after a shift or a vertical zoom so the price range and titles match
	    			// the new window before the redraw.
	    			updateRange();
	    			postInvalidate();
		    		}
		        break;
		}
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * When false, horizontal drags still hide the crosshair but no longer shift the window.
	 */
	public void setDisMove(boolean disMove) {
		this.disMove = disMove;
	}

	/**
	 * Sets how many y-axis labels updateYTitles produces on its next run.
	 */
	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public void setLongtitudeNum(int longtitudeNum) {
		this.longitudeNum = longtitudeNum;
	}

	/**
	 * The next updateRange overwrites this value and the minimum price.
	 */
	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	/**
	 * Applies to labels from the next updateYTitles call.
	 */
	public void setMpriceMantissa(int mpriceMantissa) {
		this.mpriceMantissa = mpriceMantissa;
	}

	public void setOHLCData(List<OHLCEntity> ohlcs) {
		// The previous list is cleared before it is replaced, unless it is the list passed in again.
		// With null or empty input, ohlcData keeps that emptied list and onDraw draws nothing.
		if(this.ohlcData!=null && this.ohlcData!=ohlcs){
			this.ohlcData.clear();
		}
		
		if(ohlcs!=null&& ohlcs.size()>0){
			this.ohlcData = ohlcs;
			// The average lines must exist before updateRange, which reads maLines for the price
			// range.
			initMaLines();
			updateRange();
		}
	}

	public void setRefreshPrice(double refreshPrice) {
		this.refreshPrice = refreshPrice;
	}

	/**
	 * Not clamped here; the next updateRange pulls the upper end back inside the data.
	 */
	public void setmDataStartIndext(int dataStartIndext) {
		this.dataStartIndex = dataStartIndext;
	}

	/**
	 * Not clamped here; updateRange, zoomIn and zoomOut apply their limits on their next call.
	 */
	public void setmShowCandleSticksNum(int showCandleSticksNum) {
		this.showCount = showCandleSticksNum;
	}

	
}
