/*
 * Holds the contents of a new archive as diary lists keyed by string in insertion order, plus a
 * separate list of titles.
 */
package com.drasatro.moji.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 保存新建压缩包实体
 */
public class ZipDiary implements Serializable {

    /**日记集合*/
    private LinkedHashMap<String, List<Diary>> diaryMaps;
    /**标题列表*/
    private List<String> titles;

    /**
     * Both collections start empty, so the getters on a new instance never return null.
     */
    public ZipDiary(){
        diaryMaps = new LinkedHashMap<>();
        titles = new ArrayList<>();
    }

    /**
     * Returns the live map itself, so callers fill it directly; the LinkedHashMap keeps keys in
     * the order they were added.
     */
    public LinkedHashMap<String, List<Diary>> getDiaryMaps() {
        return diaryMaps;
    }

    /**
     * Also returns the live list; nothing here keeps titles in step with the map's keys.
     */
    public List<String> getTitles() {
        return titles;
    }
}
