/*
 * Pairs a diary's server-side id with its local id as serializable strings, so an uploaded diary
 * can be matched to its local record.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

/**
 * 记录上传日记索引
 */
public class UpdateDiary implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized pairs readable; changing it breaks
     * deserialising them.
     */
    private static final long serialVersionUID = 5674644546411846L;
    /**日记在服务器的ID*/
    private String diaryId;
    /**日记在本地的ID*/
    private String localDiaryId;

    public String getDiaryId() {
        return diaryId;
    }

    public String getLocalDiaryId() {
        return localDiaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public void setLocalDiaryId(String localDiaryId) {
        this.localDiaryId = localDiaryId;
    }
}
