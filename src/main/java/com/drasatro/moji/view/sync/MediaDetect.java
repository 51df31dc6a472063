/*
 * Persistable record mapped by the orm annotations to the MediaDetect table, with one column per
 * field: an auto-increment mid, diaryId, a float abnormal value, syncTimestamp, an isUpload int,
 * userGuid, fileType and fileName. Plain getters and setters read and write each field with no
 * checks.
 */
package com.drasatro.moji.view.sync;

import java.io.Serializable;

import orm.AutoIncrement;
import orm.Column;
import orm.Table;

@Table(tableName = "MediaDetect")
public class MediaDetect implements Serializable {

    /**
     * Marked auto-increment for column mid; the Java default before any value is set is 0.
     */
    @AutoIncrement(column = "mid")
    private int mid;

    @Column(column = "diaryId")
    private String diaryId;

    @Column(column = "abnormal")
    private float abnormal;

    @Column(column = "syncTimestamp")
    private String syncTimestamp;

    @Column(column = "isUpload")
    private int isUpload;

    @Column(column = "userGuid")
    private String userGuid;

    /**
     * Defaults to 1, equal to TYPE_IMAGE; setFileType accepts any int, not only TYPE_IMAGE or
     * TYPE_VIDEO.
     */
    @Column(column = "fileType")
    private int fileType = 1;

    /**
     * Defaults to DEFAULT_IMAGE_NAME; the reference to a constant declared further down compiles
     * because it is a compile-time constant.
     */
    @Column(column = "fileName")
    private String fileName = MediaDetect.DEFAULT_IMAGE_NAME;

    /**
     * The two values used for fileType.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public static final String DEFAULT_IMAGE_NAME = "default_image_name.jpg";

    /**
     * Leaves every field at its initializer: fileType 1, fileName DEFAULT_IMAGE_NAME, mid,
     * abnormal and isUpload 0, the other strings null.
     */
    public MediaDetect() {
    }

    public int getMid() {
        return mid;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public float getAbnormal() {
        return abnormal;
    }

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public void setAbnormal(float abnormal) {
        this.abnormal = abnormal;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
