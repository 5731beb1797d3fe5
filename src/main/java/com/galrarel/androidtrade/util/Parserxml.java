/*
 * Wraps one string, set by constructor or setter; the no-argument constructor leaves it null.
 */
package com.galrarel.androidtrade.util;

public class Parserxml {
	private String ppx;
	public Parserxml(String ppx) {
		this.ppx = ppx;
	}
	public Parserxml() {
	}

	public String getPpx() {
		return ppx;
	}

	public void setPpx(String ppx) {
		this.ppx = ppx;
	}
}
