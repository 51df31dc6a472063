/*
 * Holds one paper style as a plain mutable record: background, foreground, header and type-name
 * colours stored as strings, two sets of int edge offsets (the img* group and the word* group), an
 * image width and height, int flags for charging, enabled state and VIP exclusivity, and file and
 * preview paths. The @Table and @Column annotations map the class to the "pager" table and each
 * field to a column of the same name, and the id field carries @AutoIncrement with autoincrement
 * set to false. Implementing Serializable lets a whole instance be passed or stored through Java
 * serialization.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

import orm.AutoIncrement;
import orm.Column;
import orm.Table;

/**
 * 纸张
 */
@Table(tableName = "pager")
public class Pager implements Serializable {

    /**一般的背景颜色*/
    public static final int MODE_NORMAL = 0;
    /**重复填充*/
    public static final int MODE_REPEAT = 1;
    /**夜点*/
    public static final int MODE_NIGHT_POINT = 2;
	/**背景颜色*/
	@Column(column = "backgroundColor")
	private String backgroundColor;
	/**创建时间*/
	@Column(column = "createDate")
	private String createDate;
	/**日记头颜色*/
	@Column(column = "diaryHeadColor")
	private String diaryHeadColor;
	/**文件名*/
	@Column(column = "fileName")
	private String fileName;
	/**字体颜色*/
	@Column(column = "foregroundColor")
	private String foregroundColor;
	/**主键*/
	@AutoIncrement(autoincrement = false, column = "id")
	private int id;
	/**底边*/
	@Column(column = "imgBottom")
	private int imgBottom;
	/**高*/
	@Column(column = "imgHeight")
	private int imgHeight;
	/**左边*/
	@Column(column = "imgLeft")
	private int imgLeft;
	/**右边*/
	@Column(column = "imgRight")
	private int imgRight;
	/**上边*/
	@Column(column = "imgTop")
	private int imgTop;
	/**宽*/
	@Column(column = "imgWidth")
	private int imgWidth;
	/**是否收费*/
	@Column(column = "isCharge")
	private int isCharge;
	/**是否可用:1可用，0不可用**/
	@Column(column = "isEnabled")
	private int isEnabled;
	/**是否VIP独占*/
	@Column(column = "isVipExcl")
	private int isVipExcl;
	/**模式：0不变，1重复，2夜点**/
	@Column(column = "mode")
	private int mode;
	/**预览图文件名**/
	@Column(column = "previewPath")
	private String previewPath;
	/**排序*/
	@Column(column = "sort")
	private int sort;
	/**时间戳*/
	@Column(column = "syncTimestamp")
	private String syncTimestamp;
	/**系统背景本地路径*/
	@Column(column = "sysBackgroundPath")
	private String sysBackgroundPath;
	/**系统背景预览路径*/
	@Column(column = "sysBackgroundPreviewPath")
	private String sysBackgroundPreviewPath;
	/**样式名*/
	@Column(column = "typeName")
	private String typeName;
	/**样式名颜色*/
	@Column(column = "typeNameColor")
	private String typeNameColor;
	/**被使用次数*/
	@Column(column = "usedCount")
	private int usedCount;
	/**底边*/
	@Column(column = "wordBottom")
	private int wordBottom;
	/**左边*/
	@Column(column = "wordLeft")
	private int wordLeft;
	/**右边*/
	@Column(column = "wordRight")
	private int wordRight;
	/**上边*/
	@Column(column = "wordTop")
	private int wordTop;

	/**
	 * Colours are kept as raw strings; nothing here parses or checks their format, so whatever the
	 * column or setter held comes back unchanged.
	 */
	public String getBackgroundColor() {
		return backgroundColor;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getDiaryHeadColor() {
		return diaryHeadColor;
	}
	public String getFileName() {
		return fileName;
	}
	public String getForegroundColor() {
		return foregroundColor;
	}
	/**
	 * The key is annotated with autoincrement = false, so its value is whatever setId last stored,
	 * or 0 on a fresh instance.
	 */
	public int getId() {
		return id;
	}
	/**
	 * The six img* values are independent ints; nothing in this class relates imgLeft and imgRight
	 * to imgWidth, or imgTop and imgBottom to imgHeight.
	 */
	public int getImgBottom() {
		return imgBottom;
	}
	public int getImgHeight() {
		return imgHeight;
	}
	public int getImgLeft() {
		return imgLeft;
	}
	public int getImgRight() {
		return imgRight;
	}
	public int getImgTop() {
		return imgTop;
	}
	public int getImgWidth() {
		return imgWidth;
	}
	/**
	 * The flag is an int, not a boolean, and any value can be stored; the class does not define
	 * which value means charged.
	 */
	public int getIsCharge() {
		return isCharge;
	}
	/**
	 * Per the field comment 1 means enabled and 0 disabled, but no check enforces that, so callers
	 * comparing against 1 will treat any other stored value as disabled.
	 */
	public int getIsEnabled() {
		return isEnabled;
	}
	/**
	 * Like the other is* flags this is a plain int with no validation or boolean helper.
	 */
	public int getIsVipExcl() {
		return isVipExcl;
	}
	/**
	 * Intended to hold MODE_NORMAL (0), MODE_REPEAT (1) or MODE_NIGHT_POINT (2); setMode accepts
	 * any int, so callers should handle values outside that range themselves.
	 */
	public int getMode() {
		return mode;
	}
	public String getPreviewPath() {
		return previewPath;
	}
	/**
	 * Sort key as a plain int; ordering by it happens outside this class.
	 */
	public int getSort() {
		return sort;
	}
	/**
	 * The sync timestamp, like createDate, is kept as a string and never parsed here.
	 */
	public String getSyncTimestamp() {
		return syncTimestamp;
	}
	public String getSysBackgroundPath() {
		return sysBackgroundPath;
	}
	public String getSysBackgroundPreviewPath() {
		return sysBackgroundPreviewPath;
	}
	public String getTypeName() {
		return typeName;
	}
	public String getTypeNameColor() {
		return typeNameColor;
	}
	/**
	 * Use count is stored, not derived; nothing in this class increments it.
	 */
	public int getUsedCount() {
		return usedCount;
	}
	/**
	 * The word* offsets form a second set of edges, separate from the img* set, and are likewise
	 * unchecked ints.
	 */
	public int getWordBottom() {
		return wordBottom;
	}
	public int getWordLeft() {
		return wordLeft;
	}
	public int getWordRight() {
		return wordRight;
	}
	public int getWordTop() {
		return wordTop;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setDiaryHeadColor(String diaryHeadColor) {
		this.diaryHeadColor = diaryHeadColor;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setForegroundColor(String foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	/**
	 * Sets the primary key directly; with auto-increment switched off on the annotation, this is
	 * where the id value comes from.
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * The parameter is spelled ImgBottom with a capital letter, but it still assigns the imgBottom
	 * field.
	 */
	public void setImgBottom(int ImgBottom) {
		this.imgBottom = ImgBottom;
	}
	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}
	public void setImgLeft(int imgLeft) {
		this.imgLeft = imgLeft;
	}
	public void setImgRight(int imgRight) {
		this.imgRight = imgRight;
	}
	public void setImgTop(int imgTop) {
		this.imgTop = imgTop;
	}
	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}
	public void setIsCharge(int isCharge) {
		this.isCharge = isCharge;
	}
	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}
	public void setIsVipExcl(int isVipExcl) {
		this.isVipExcl = isVipExcl;
	}
	/**
	 * No range check, so a value other than the three MODE_ constants is stored as given.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public void setSyncTimestamp(String syncTimestamp) {
		this.syncTimestamp = syncTimestamp;
	}
	public void setSysBackgroundPath(String sysBackgroundPath) {
		this.sysBackgroundPath = sysBackgroundPath;
	}
	public void setSysBackgroundPreviewPath(String sysBackgroundPreviewPath) {
		this.sysBackgroundPreviewPath = sysBackgroundPreviewPath;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public void setTypeNameColor(String typeNameColor) {
		this.typeNameColor = typeNameColor;
	}
	/**
	 * Overwrites the stored count outright rather than adding to it.
	 */
	public void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}
	public void setWordBottom(int wordBottom) {
		this.wordBottom = wordBottom;
	}
	public void setWordLeft(int wordLeft) {
		this.wordLeft = wordLeft;
	}
	public void setWordRight(int wordRight) {
		this.wordRight = wordRight;
	}
	public void setWordTop(int wordTop) {
		this.wordTop = wordTop;
	}
}
