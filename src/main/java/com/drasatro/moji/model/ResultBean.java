/*
 * Wraps a server reply as a Message string, a Status code and a generic Result payload, with Gson
 * @SerializedName keys matching the capitalised JSON names. The STATUS_ constants list the known
 * codes, and isSuccess compares status against STATUS_SUCCESS only.
 */
package com.drasatro.moji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResultBean<Result> implements Serializable {

    /**错误*/
    public static final int STATUS_ERROR = -1;
    /**格式错误*/
    public static final int STATUS_FORMAT_ERROR = -2;
    /**失败*/
    public static final int STATUS_FAILURE = 0;
    /**成功*/
    public static final int STATUS_SUCCESS = 1;
    /**有数据*/
    public static final int STATUS_HAS_DATA = 10;
    /**重复*/
    public static final int STATUS_REPEAT = 11;
    /**获取手机验证码*/
    public static final int STATUS_GET_PHONE_CODE = 12;
    /**唯一*/
    public static final int STATUS_ONLY = 6;
    /**OpenId错误*/
    public static final int STATUS_OPEN_ID_ERROR = 5;
    /**关闭*/
    public static final int STATUS_CLOSE = 4;
    /**覆盖*/
    public static final int STATUS_OVERRIDE = 7;
    /**删除*/
    public static final int STATUS_DELETE = 8;
    /**注销*/
    public static final int STATUS_LOG_OFF = 404;
    /**修改密码*/
    public static final int STATUS_MODIFY_PWD = 111;
    /**请升级应用*/
    public static final int STATUS_UPDATE_APP = 42;
    /**没有新的表格*/
    public static final int STATUS_NOT_NEW_TABLE = 81;

    /**
     * Gson reads and writes this field under the exact key "Message"; a reply using a differently
     * cased key leaves it null.
     */
    @SerializedName("Message")
    private String message;
    /**
     * The payload type is the class's type parameter, so the caller picks the Result type when it
     * deserialises a reply.
     */
    @SerializedName("Result")
    private Result result;
    /**
     * If the reply has no "Status" key, the int keeps its default 0, which equals STATUS_FAILURE.
     */
    @SerializedName("Status")
    private int status;

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 是否成功
     */
    public boolean isSuccess() {
        // Only status 1 counts as success; for example STATUS_HAS_DATA (10) or STATUS_OVERRIDE (7)
        // return false here, so callers that accept those codes must test getStatus themselves.
        return status == STATUS_SUCCESS;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
