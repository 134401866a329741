/*
 * Defines string constants that name dialogue actions and their parts. Bare values such as
 * "Action", "Music" or "Volume" name a category or command, and values starting with "/" name a
 * finer operation. The class holds only public static final String fields, with no state or
 * methods. Several fields share one value, so matching the text alone cannot tell those fields
 * apart.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

public class DMAction {
    /**
     * Field names and values sometimes differ (AFFITM holds "Affirm"), so match against the value,
     * not the field name.
     */
    public static final String ACTION = "Action";//动作类
    public static final String POWEROFF = "Poweroff";//关闭
    public static final String RESTART = "Restart";
    public static final String QUIT = "Quit";//退出
    public static final String RETURN = "Return";//返回
    public static final String PAUSE = "Pause";//暂停
    public static final String STOP = "Stop";
    public static final String BACKHOME = "Backhome";
    public static final String CONFIRM = "Confirm";
    public static final String AFFITM = "Affirm";
    public static final String CANCEL = "Cancel";
    public static final String NEGATE = "Negate";
    public static final String VOLUME = "Volume";
    public static final String SCREEN = "Screen";
    public static final String PAGE = "Page";
    public static final String SELECT = "Select";
    public static final String PLAY = "Play";
    public static final String INFORM = "Inform";
    public static final String ZOOM = "Zoom";
    public static final String MORE = "More";
    public static final String RETRACT = "Retract";
    public static final String DELETE = "Delete";
    /**
     * Cache and Close have mixed-case field names, but their values use the same capitalized form
     * as the others.
     */
    public static final String Cache = "Cache";
    public static final String CONTINUE = "Continue";
    public static final String Close = "Close";
    public static final String OPEN = "Open";
    /**
     * NEXT here and Next further down both hold "Next", so either field matches the same text.
     */
    public static final String NEXT = "Next";
    public static final String SWITCH_GROUP = "SwitchGroup";
    /**
     * Unlike its neighbours, ITEM has a leading slash; its value equals PREVIOUS_ITEM and
     * Next_ITEM.
     */
    public static final String ITEM = "/Item";

    /**
     * Category names. The first ones are capitalized, while those from AIR_CONDITIONER on are
     * lowercase with underscores.
     */
    public static final String MUSIC = "Music"; //音乐 music
    public static final String AUDIO = "Audio"; //有声读物
    public static final String SIGNAL = "Signal"; // radio
    public static final String MULTIMEDIA = "Multimedia"; //多媒体
    public static final String VIDEO = "Video";
    public static final String LIVE = "Live";
    public static final String APP = "App";
    public static final String AIR_CONDITIONER = "air_conditioner";//空调
    public static final String AIR_CUBE = "air_cube";//魔方新风
    public static final String AIR_CLEANER = "air_cleaner";//新风
    public static final String WATER_HEATER = "water_heater";//热水器


    public static final String PREVIOUS = "Previous"; //上一
    public static final String Next = "Next"; //下一
    public static final String TAKE = "Take"; //拍照，拍摄
    public static final String SWITCH = "Switch";
    /**
     * From here on each value holds only the operation segment. For example, VOLUME_UP is just
     * "/Up", and nothing in the value names Volume.
     */
    public static final String VOLUNE_MUTE = "/Mute";
    public static final String VOLUME_UNMUTE = "/Unmute";
    public static final String VOLUME_UP = "/Up";
    public static final String VOLUME_DOWN = "/Down";
    public static final String VOLUME_SET = "/Set";
    public static final String SCREEN_CAPTURE = "/Capture"; // 截屏
    /**
     * PAGE_NEXT and PLAY_NEXT are both "/Next", and PAGE_PREVIOUS and PLAY_PREVIOUS are both
     * "/Previous". Without the category, these values cannot tell a page turn from a track change.
     */
    public static final String PAGE_SELECT = "/Select";//翻页选择
    public static final String PAGE_NEXT = "/Next"; //下一页
    public static final String PAGE_PREVIOUS = "/Previous";//上一页
    public static final String PLAY_NEXT = "/Next";
    public static final String PLAY_PREVIOUS = "/Previous";
    public static final String PLAY_COLLECTION = "/Collection";//收藏
    public static final String PLAY_AGAIN = "/Again"; // play again
    public static final String MUSIC_SEARCH = "/Search";//搜索
    public static final String MUSIC_PLAY = "/Play"; //播放
    /**
     * Longer values nest with more slashes: "/Collect/Cancel" extends "/Collect". A prefix test on
     * "/Collect" therefore matches both, while an exact comparison matches only one.
     */
    public static final String AUDIO_COLLECT = "/Collect";//收藏
    public static final String AUDIO_COLLECT_CANCEL = "/Collect/Cancel";//取消收藏
    public static final String AUDIO_LOOP = "/Loop"; //单曲循环，列表循环，顺序播放；
    public static final String AUDIO_CONTINUE = "/Continue"; //继续
    public static final String AUDIO_PAUSE = "/Pause"; //暂停；
    public static final String AUDIO_QUIT = "/Quit";
    public static final String SIGNAL_SWITCH = "/Switch";//切换和选择
    public static final String MULTIMEDIA_REFRESH = "/Refresh";//刷新
    public static final String MULTIMEDIA_CLEAR = "/Clear";
    public static final String MULTIMEDIA_PLAY = "/Play";//播放
    public static final String MULTIMEDIA_DOWNLOAD = "/Download"; //下载
    public static final String MULTIMEDIA_COLLECT = "/Collect"; //收藏
    public static final String MULTIMEDIA_UNCOLLECT = "/Collect/Cancel"; //取消收藏
    /**
     * "/Select" is shared by PAGE_SELECT, MULTIMEDIA_SELECT and COMMAND_SELECTLIST, and "/Play" by
     * MUSIC_PLAY and MULTIMEDIA_PLAY.
     */
    public static final String MULTIMEDIA_SELECT = "/Select"; //选择
    public static final String MULTIMEDIA_FASTFORWARD = "/Fastforward"; //快进
    public static final String MULTIMEDIA_FASTBACKWARD = "/Fastbackword";//快退
    public static final String MULTIMEDIA_FULLSCREEN_ENTER = "/Fullscreen/Enter"; //进入全屏（定向）
    public static final String MULTIMEDIA_FULLSCREEN_EXIT = "/Fullscreen/Exit"; //退出全屏（定向）
    public static final String MULTIMEDIA_PURCHASE = "/Purchase"; //购买vip
    public static final String MULTIMEDIA_FOLLOW = "/Collection/Follow"; //关注
    public static final String MULTIMEDIA_FOLLOW_CANCEL = "/Collection/Follow/Cancel";//取消关注
    public static final String MULTIMEDIA_BULLETSCREEN = "/Bulletscreen";//弹幕
    /**
     * These two end in lowercase "close" and "open", unlike the capitalized segments elsewhere, so
     * an exact match must keep that case.
     */
    public static final String MULTIMEDIA_BULLETSCREEN_CLOSE = "/Bulletscreen/close";
    public static final String MULTIMEDIA_BULLETSCREEN_OPEN = "/Bulletscreen/open";
    public static final String MULTIMEDIA_TVCHANNEL_SWITCH = "/Tvchannel/Switch";//tv台切换
    public static final String MULTIMEDIA_SETUP = "/Setup";//设置
    public static final String MULTIMEDIA_SETUP_OPEN = "/Setup/Open";// 开启（设置），开启（功能）
    public static final String MULTIMEDIA_SETUP_DEFINITION = "/Setup/Definition";//清晰度（设置）
    public static final String MULTIMEDIA_SETUP_ASPECTRATIO = "/Setup/Aspectratio";//比例（设置）（如：16:9）
    public static final String MULTIMEDIA_SWITCH = "/Switch"; //切换（设置），切换（形态）
    public static final String MULTIMEDIA_REPEAT = "/Repeat"; //重复上一个
    public static final String MULTIMEDIA_SING_ACCOMPANY = "/Sing/Accompany";//歌伴
    public static final String MULTIMEDIA_SING_ORIGINAL = "/Sing/Original";//原唱
    public static final String MULTIMEDIA_LATEST = "/Latest"; //最新
    public static final String COMMAND_SELECTLIST = "/Select";//选择操作；

    public static final String VIDEO_SKIP = "/Skip"; //跳过

    /**
     * These reuse segments defined above: "/Search" and "/Download" carry the same values as
     * MUSIC_SEARCH and MULTIMEDIA_DOWNLOAD.
     */
    public static final String APP_SEARCH = "/Search";
    public static final String APP_DOWNLOAD = "/Download";
    public static final String APP_OPEN = "/Open";
    public static final String APP_CLOSE = "/Close";
    public static final String APP_UNINSTALL = "/Uninstall";

    /**
     * Both hold "/Item"; the value carries no direction.
     */
    public static final String PREVIOUS_ITEM = "/Item"; //上一个项目
    public static final String Next_ITEM = "/Item"; //下一个项目
    public static final String TAKE_PHOTO = "/Photo"; //拍照
    public static final String SWITCH_HOMEMODE = "/Homemode";
    public static final String SWITCH_LANGUAGE = "/Language";
    public static final String SWITCH_VOICE = "/Voice";
    public static final String LIVE_CHANNEL = "/Channel";

    /**
     * The shopping values are lowercase with underscores, unlike the other slash-prefixed
     * segments.
     */
    public static final String SHOPPING_CHANNEL = "/shopping_channel";
    public static final String SHOPPING_SEARCH = "/shopping_search";


}
