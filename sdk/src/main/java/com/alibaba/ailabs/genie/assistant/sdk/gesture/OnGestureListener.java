/*
 * Defines the gesture callback and its constants. These are tip names and their slash-prefixed
 * forms, sequential gesture codes 1 to 7, and single-bit TIPS_ flags that gestureMap looks up by
 * tip name.
 */
package com.alibaba.ailabs.genie.assistant.sdk.gesture;

import java.util.HashMap;
import java.util.Map;

public interface OnGestureListener
{
    String TIPS_PREVIOUS_S = "Previous";

    String TIPS_NEXT_S = "Next";

    String TIPS_PLAY_S = "Play";

    String TIPS_PAUSE_S = "Pause";

    String TIPS_BACK_S = "Back";

    String TIPS_GOOD_S = "Good";

    String TIPS_DOWN_S = "Down";


    String PREVIOUS_S = "/Previous";

    String NEXT_S = "/Next";

    String PLAY_S = "/Play";

    String PAUSE_S = "/Pause";

    String BACK_S = "/Back";

    String GOOD_S = "/Good";

    String DOWN_S = "/Down";


    // 各种手势
    // 上一个
    int PREVIOUS = 1;

    // 下一个
    int NEXT = 2;

    // 播放
    int PLAY = 3;

    // 暂停
    int PAUSE = 4;

    // 回退
    int BACK = 5;

    // OK
    int GOOD = 6;

    // 放下
    int DOWN = 7;

    /**
     * Maps tip names to TIPS_ bits, for example "Play" to 4 and "Pause" to 8. Bit values can be
     * OR-ed, so 4 | 8 gives 12.
     */
    static Map<String, Integer> gestureMap = new HashMap<String, Integer>(){
        {
            put(TIPS_PREVIOUS_S, TIPS_PREVIOUS);
            put(TIPS_NEXT_S, TIPS_NEXT);
            put(TIPS_PLAY_S, TIPS_PLAY);
            put(TIPS_PAUSE_S, TIPS_PAUSE);
            put(TIPS_BACK_S, TIPS_BACK);
            put(TIPS_GOOD_S, TIPS_GOOD);
            put(TIPS_DOWN_S, TIPS_DOWN);
        }
    };

    // 监控的手势
    int TIPS_PREVIOUS = 1;

    int TIPS_NEXT = 1 << 1;

    int TIPS_PLAY = 1 << 2;

    int TIPS_PAUSE = 1 << 3;

    int TIPS_BACK = 1 << 4;

    int TIPS_GOOD = 1 << 5;

    int TIPS_DOWN = 1 << 6;

    /**
     * ALL is bit 12, value 4096, a separate bit rather than the OR of the seven bits above, which
     * is 127.
     */
    int ALL = 1 << 12;

    void onGesture(int gestureSign);
}
