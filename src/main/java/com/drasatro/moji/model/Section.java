/*
 * Base of the diary block types. Gson writes the type under T, and each subclass sets it in its
 * constructor, so every block records its kind.
 */
package com.drasatro.moji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One block of a diary's section JSON; T tells the kind (0 text, 1 image). The JSON keys are
 * shared with the editor page, so they stay short.
 */
public class Section implements Serializable {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    @SerializedName("T")
    protected int type;

    public int getType() {
        return type;
    }
}
