/*
 * One row of the pdf table for one exported PDF. The orm annotations map each field to a column of
 * the same name. Being Serializable, a row can travel as an Intent extra or in a Bundle.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

import orm.AutoIncrement;
import orm.Column;
import orm.Table;

/**
 * 导出的PDF文件
 */
@Table(tableName = "pdf")
public class PDF implements Serializable {
    /**
     * The key comes from the database through AutoIncrement; an object that has not been inserted
     * holds the int default 0.
     */
    @AutoIncrement(column = "id")
    private int id;
    /**文件名*/
    @Column(column = "name")
    private String name;
    /**大小，如 "12KB"*/
    @Column(column = "size")
    private String size;
    /**日记篇数*/
    @Column(column = "count")
    private int count;
    /**
     * Kept as a text column, like size, so it stores whatever string it is given.
     */
    @Column(column = "createDate")
    private String createDate;
    /**
     * Guid of the user who owns this export row.
     */
    @Column(column = "userGuid")
    private String userGuid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }
}
