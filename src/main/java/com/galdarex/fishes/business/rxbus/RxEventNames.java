/*
 * String event names for the app's bus messages. In the shown code RecordService wraps
 * START_RECORD in a TagMessage, whose tag field carries the string, and posts it on
 * TagNames.TAG_REFRESH. The string value, not the constant name, is what travels in the message.
 * Each value in this class is distinct, so no two constants can be confused once posted.
 */
package com.galdarex.fishes.business.rxbus;

/**
 * Holds only public static final String constants; nothing here needs an instance.
 */
public class RxEventNames {
    public static final String SOUND_EFFECT = "sound_effect";
    public static final String DATA = "data";
    /**
     * TXT_INPUT, TXT_INPUT2 and MUILT_INPUT have camelCase values, unlike most snake_case ones, so
     * any code matching them by literal must use the exact casing.
     */
    public static final String TXT_INPUT = "txtInput";
    public static final String TXT_INPUT2 = "txtInput2";
    public static final String MUILT_INPUT = "muiltInput";
    /**
     * The only constant posted in the shown code: RecordService.onStartCommand sends it on
     * TAG_REFRESH for each start command.
     */
    public static final String START_RECORD = "start_record";
    public static final String SAVE_FILE = "save_file";
    public static final String UPLOAD_FILE = "upload_file";
    public static final String RESET = "reset";
    public static final String DELETE_FILE = "delete_file";
    public static final String READ_MSG = "read_msg";
    /**
     * Numbered pairs such as ANCHOR and ANCHOR2 or EXPORT and EXPORT2 are separate events; the
     * suffix is part of the string, so "export" and "export2" never compare equal.
     */
    public static final String ANCHOR = "anchor";
    public static final String ANCHOR2 = "anchor2";
    public static final String KEYBOARD_OPEN = "keyboard_open";
    public static final String KEYBOARD_CLOSE = "keyboard_close";
    public static final String SHOW_MUSIC = "show_music";
    public static final String NO_CUT_MUSIC = "no_cut_music";
    public static final String EXPORT = "export";
    public static final String EXPORT2 = "export2";
    /**
     * Names and values do not always match in spelling; UPDATAWORKS keeps the name's spelling,
     * while UPDATA_CLOUD's value drops the underscore.
     */
    public static final String UPDATAWORKS = "updataworks";
    public static final String ADD_WORKS_WORK = "add_works_work";
    public static final String REFRESH_DATA = "refresh_data";
    public static final String UPDATACLOUD3 = "updatacloud3";
    public static final String UPDATE_AUDIO = "update_audio";
    public static final String SHARECLOUD3 = "sharecloud3";
    public static final String SHARE_CLOUD = "share_cloud";
    public static final String SHARECLOUD2 = "sharecloud2";
    public static final String COIN = "coin";
    public static final String USERINFO = "userinfo";
    public static final String SPEED = "speed";
    public static final String VIP = "vip";
    public static final String AD = "ad";
    public static final String COUPON = "coupon";
    public static final String LRC_CLICK = "lrc_click";
    public static final String HOME_INDEX = "home_index";
    public static final String TTS_INDEX = "tts_index";
    public static final String RECORD_INDEX = "record_index";
    public static final String WORK_INDEX = "work_index";
    public static final String VIP_INDEX = "vip_index";
    public static final String COUPON_INDEX = "coupon_index";
    public static final String CAMERA_SYSC = "camera_sysc";
    public static final String WORK_REFRESH = "work_refresh";
    public static final String LOGIN_COMPLETE = "login_complete";
    public static final String SHARE_WORKS = "share_works";
    public static final String SIGN_SUCCESS = "sign_success";
    public static final String COUPON_USE = "coupon_use";
    public static final String COUPON_GET = "coupon_get";
    public static final String COUPON_OVER = "coupon_over";
    public static final String PAY_CHAR_SUCCESS = "pay_char_success";
    public static final String PAY_REAL_SUCCESS = "pay_real_success";
    public static final String PAY_EXPORT_SUCCESS = "pay_export_success";
    public static final String PAY_CASH = "pay_cash";
    public static final String INIT_SDCARD = "init_sdcard";
    /**
     * Its value "updatacloud" differs from UPDATACLOUD3's value only by the trailing "3".
     */
    public static final String UPDATA_CLOUD = "updatacloud";
    public static final String LOADCLOUD = "loadcloud";
    public static final String LOGINING = "logining";
    public static final String HIDE_LOGINING = "hide_logining";
    public static final String LOGIN = "login";
    public static final String IS_REAL_LOGIN = "is_real_login";
    public static final String LOADWORKS = "loadworks";
    public static final String AGREE_XIEYI = "agree_xieyi";
    public static final String REFUSE_XIEYI = "refuse_xieyi";
    public static final String AI_CREATE = "ai_create";
    public static final String WYC_CREATE = "wyc_create";
    public static final String PAY_VIP_SUCCESS = "pay_vip_success";
    public static final String AI_SYNC = "ai_sync";
    /**
     * Same string as TagNames.TAG_MUSIC, but the two are used apart: TagNames values name bus
     * tags, while values here go into TagMessage.tag.
     */
    public static final String MUSIC = "music";
    public static final String RESET_TTSDATA = "reset_ttsdata";
    public static final String RESET_MUSIC = "reset_music";
    public static final String UPDATE_AUDIO_WORK = "update_audio_work";
    public static final String UPDATE_DUR = "update_dur";
    public static final String UPDATE_SEEKBAR = "update_seekbar";
    public static final String REFRESH_WORK = "refresh_work";
    public static final String ACTIVITY_DESTROY = "activity_destroy";
    public static final String CLOSE = "close";
    public static final String PLAY_PAUSE = "play_pause";
    public static final String AI_WYC = "ai_wyc";
    public static final String RECORD_STATUS = "record_status";
    public static final String LOOP_STATUS = "loop_status";
    public static final String PLAY_START = "play_start";
    public static final String PLAY_FINISH = "play_finish";
    public static final String NO_SELETE_MUSIC = "no_selete_music";
    public static final String PLAY_RESUME = "play_resume";
    public static final String PLAY_STOP = "play_stop";
    public static final String PLAY_MUSIC_PCM = "play_music_pcm";
    public static final String STOP_MUSIC_PCM = "stop_music_pcm";
    public static final String PAUSE_MUSIC_PCM = "pause_music_pcm";
    public static final String PLAY_MP3_ERROR = "play_mp3_error";
    public static final String PLAY_MP3_COMPLETION = "play_mp3_completion";
    public static final String STOP_PLAY = "stop_play";
    public static final String STOP_PLAY_MUSIC = "stop_play_music";
    public static final String STOP_TRACKING_TOUCH = "stop_tracking_touch";
    public static final String STOP_PLAY_RECORD = "stop_play_record";
    /**
     * Another camelCase value, "stopSyscIndex", unlike the snake_case values around it.
     */
    public static final String STOP_SYSC_INDEX = "stopSyscIndex";
    public static final String FINISH = "finish";
    public static final String REMOTE_CONFIG = "remote_config";
}
