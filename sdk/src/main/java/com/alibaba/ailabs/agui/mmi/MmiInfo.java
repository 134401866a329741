/*
 * Holds a started flag plus a list of item infos, each tagged with a capability type, as a
 * snapshot of what a client offers. addInfo keeps one entry per type by replacing in place, and
 * removeInfo drops the first match. The two toEventJson forms turn a snapshot into JSON keyed by
 * type, either fully or against an older snapshot, and getDiedType lists the types that the older
 * snapshot had and this one lacks. Most methods swallow exceptions, so a failure partway leaves
 * whatever was already written.
 */
package com.alibaba.ailabs.agui.mmi;

import com.alibaba.ailabs.agui.bean.AbstractItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MmiInfo {
    ///is started?
    private boolean isStarted = false;
    ///item info, one per capability type
    private final List<AbstractItemInfo> info = new ArrayList<>();

    /**
     * Whether the client is started
     *
     * @return isStarted
     */
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Marks the client as started or stopped.
     *
     * @param started Whether it is started
     */
    public void setStarted(boolean started) {
        isStarted = started;
    }

    /**
     * Returns the first item whose type matches, or null. The cast to T is unchecked, so a wrong T
     * fails at the caller's assignment, outside this try.
     */
    public <T> T getInfo(int capabilityType) {
        try {
            for (AbstractItemInfo itemInfo : info) {
                if (itemInfo.getType() == capabilityType) {
                    return (T) itemInfo;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public void addInfo(AbstractItemInfo newItemInfo) {
        try {
            if (null == newItemInfo) {
                return;
            }
            int len = info.size();
            for (int i = 0; i < len; i++) {
                AbstractItemInfo tmp = info.get(i);
                // A match is overwritten at the same index, so the list order stays put and the
                // type appears once; otherwise the item is appended.
                if (tmp.getType() == newItemInfo.getType()) {
                    ///replace it
                    info.set(i, newItemInfo);
                    return;
                }
            }
            info.add(newItemInfo);
        } catch (Exception e) {
        }
    }

    /**
     * Returning right after remove(i) keeps the loop from reading past the shortened list; the
     * removed item is returned.
     */
    public AbstractItemInfo removeInfo(int capabilityType) {
        try {
            int len = info.size();
            for (int i = 0; i < len; i++) {
                AbstractItemInfo tmp = info.get(i);
                if (tmp.getType() == capabilityType) {
                    info.remove(i);
                    return tmp;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void reset() {
        isStarted = false;
        info.clear();
    }

    /**
     * Copies are appended without clearing this list first, so callers reset before copying. Items
     * whose own getCopy gives null are skipped.
     */
    public void getCopy(MmiInfo newItemInfo) {
        try {
            ///copy isStarted
            this.isStarted = newItemInfo.isStarted;
            ///add item info
            for (AbstractItemInfo itemInfo : newItemInfo.info) {
                if (null == itemInfo) {
                    continue;
                }
                AbstractItemInfo tmp = itemInfo.getCopy();
                if (null != tmp) {
                    this.info.add(tmp);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every item gives its full JSON. A second item of the same type would overwrite the first
     * entry in the map.
     */
    public void toEventJson(Map<Integer, JSONObject> json) {
        try {
            for (AbstractItemInfo itemInfo : info) {
                JSONObject dataJson = itemInfo.toEventJson();
                if (null != dataJson) {
                    json.put(itemInfo.getType(), dataJson);
                }
            }
        } catch (Exception e) {
        }
    }

    public void toEventJson(MmiInfo oldLastItemInfo, Map<Integer, JSONObject> json) {
        try {
            for (AbstractItemInfo itemInfo : info) {
                AbstractItemInfo oldItemInfo = null;
                // A diff is made only when the item supports increments and the old snapshot has
                // the same type. For example, type 2 present in both gives a diff, while a new
                // type 5 gives full JSON.
                if (itemInfo.isSupportIncrement()) {
                    oldItemInfo = oldLastItemInfo.getInfo(itemInfo.getType());
                }
                JSONObject dataJson = null;
                if (null != oldItemInfo) {
                    dataJson = itemInfo.toEventJson(oldItemInfo);
                } else {
                    dataJson = itemInfo.toEventJson();
                }
                if (null != dataJson) {
                    json.put(itemInfo.getType(), dataJson);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills diedType with types in oldItemInfo but not in this one, e.g. old {1,2,3}, new {2}
     * gives [1,3].
     */
    public void getDiedType(MmiInfo oldItemInfo, List<Integer> diedType) {
        try {
            for (AbstractItemInfo tmp : oldItemInfo.info) {
                if (null != tmp) {
                    diedType.add(tmp.getType());
                }
            }
            for (AbstractItemInfo tmp : info) {
                if (null != tmp) {
                    // Integer.valueOf makes this remove by value; a plain int would remove by
                    // index. Each call drops one occurrence.
                    diedType.remove(Integer.valueOf(tmp.getType()));
                }
            }
        } catch (Exception e) {
        }
    }
}
