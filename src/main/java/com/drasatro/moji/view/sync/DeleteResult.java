/*
 * Serializable bean holding errorIds as a String and isOpenNewTable as an int, each read and
 * written through plain accessors with no checks; unset values stay null and 0.
 */
package com.drasatro.moji.view.sync;

import java.io.Serializable;

public class DeleteResult implements Serializable {

    private String errorIds;

    private int isOpenNewTable;

    public String getErrorIds() {
        return errorIds;
    }

    public int getIsOpenNewTable() {
        return isOpenNewTable;
    }

    public void setErrorIds(String errorIds) {
        this.errorIds = errorIds;
    }

    public void setIsOpenNewTable(int isOpenNewTable) {
        this.isOpenNewTable = isOpenNewTable;
    }
}
