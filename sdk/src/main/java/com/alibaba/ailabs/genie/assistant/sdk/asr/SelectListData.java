package com.alibaba.ailabs.genie.assistant.sdk.asr;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The items on screen that a voice selection ("the second one") picks from, in their order.
 */
public class SelectListData {
    /**
     * Insertion order is kept, so an item's index is the position a selection names. Duplicates
     * and nulls are kept too.
     */
    private final List<String> items = new ArrayList<>();

    public void addItem(String item) {
        items.add(item);
    }

    /**
     * The items as a JSON array; null for no list.
     */
    public static JSONArray toJson(SelectListData data) {
        // A list with no items gives an empty array, not null.
        return null != data ? new JSONArray(data.items) : null;
    }
}
