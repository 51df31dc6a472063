/*
 * Serializable pairing of an int id with a colour name and a colour value string. The value is
 * stored as text and is never parsed or checked here.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

/**
 * 字体格式颜色
 *
 */
public class FontColor implements Serializable{
	private static final long serialVersionUID = -85121453314651213L;
	private int  id;
	/**颜色名称*/
	private String colorName;
	/**颜色值*/
	private String colorStr;
	
	public int getId() {
		return id;
	}
	public String getColorName() {
		return colorName;
	}
	public String getColorStr() {
		return colorStr;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setColorName(String colorName) {
		this.colorName = colorName;
	}
	public void setColorStr(String colorStr) {
		this.colorStr = colorStr;
	}
	
}
