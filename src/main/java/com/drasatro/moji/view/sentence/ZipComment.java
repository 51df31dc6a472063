/*
 * Holds one load's grouped comments: `titles` keeps the display order of group titles, and
 * `comments` maps each title to its list, in insertion order.
 */
package com.drasatro.moji.view.sentence;

import com.drasatro.moji.model.Comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ZipComment implements Serializable {

    private List<String> titles = new ArrayList<>();
    private LinkedHashMap<String, List<Comment>> comments = new LinkedHashMap<>();

    public LinkedHashMap<String, List<Comment>> getComments() {
        return comments;
    }

    public List<String> getTitles() {
        return titles;
    }
}
