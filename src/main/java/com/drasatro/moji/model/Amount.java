/*
 * Serializable value holder for one duration in seconds, six price strings for half-year, yearly
 * and forever terms (each paired with a "Pre" variant), and a tip string. The getters and setters
 * only copy fields and do no checking.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

public class Amount implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances that were serialized earlier readable after
	 * compatible edits to this class.
	 */
	private static final long serialVersionUID = -745126123358468L;
	private int seconds;
	/**
	 * Prices stay as strings, so the class does no number parsing or arithmetic, and each field is
	 * null until it is set.
	 */
	private String halfYearPrePrice,
					halfYearPrice,
					yearPrePrice,
					yearPrice,
					foreverPrice,
					foreverPrePrice,
					tip;

	public int getSeconds() {
		return seconds;
	}
	public String getHalfYearPrePrice() {
		return halfYearPrePrice;
	}
	public String getHalfYearPrice() {
		return halfYearPrice;
	}
	public String getYearPrePrice() {
		return yearPrePrice;
	}
	public String getYearPrice() {
		return yearPrice;
	}
	public String getForeverPrice() {
		return foreverPrice;
	}
	public String getForeverPrePrice() {
		return foreverPrePrice;
	}

	public String getTip() {
		return tip;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	public void setHalfYearPrePrice(String halfYearPrePrice) {
		this.halfYearPrePrice = halfYearPrePrice;
	}
	public void setHalfYearPrice(String halfYearPrice) {
		this.halfYearPrice = halfYearPrice;
	}
	public void setYearPrePrice(String yearPrePrice) {
		this.yearPrePrice = yearPrePrice;
	}
	public void setYearPrice(String yearPrice) {
		this.yearPrice = yearPrice;
	}
	public void setForeverPrice(String foreverPrice) {
		this.foreverPrice = foreverPrice;
	}
	public void setForeverPrePrice(String foreverPrePrice) {
		this.foreverPrePrice = foreverPrePrice;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
	
}
