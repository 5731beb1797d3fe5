/*
 * Holds one chart line as a list of float values, a title and a color int. The constructor and
 * setters keep the caller's list itself, not a copy, so later edits to that list show through.
 */
package com.galrarel.androidtrade.util;

import java.util.List;

public class MALineEntity {
	private List<Float> lineData;
	private String title;
	private int lineColor;
	
	public MALineEntity() {
		super();
	}
	
	public MALineEntity(List<Float> lineData, String title, int lineColor) {
		super();
		this.lineData = lineData;
		this.title = title;
		this.lineColor = lineColor;
	}
	public int getLineColor() {
		return lineColor;
	}
	public List<Float> getLineData() {
		return lineData;
	}
	public String getTitle() {
		return title;
	}
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	public void setLineData(List<Float> lineData) {
		this.lineData = lineData;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
