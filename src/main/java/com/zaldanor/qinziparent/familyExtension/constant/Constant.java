/*
 * Shared static state and fixed values for the family extension: the playlist, download folder
 * suffixes, the gateway channel, the database account, catalog and media type codes, and broadcast
 * extras.
 */
package com.zaldanor.qinziparent.familyExtension.constant;

import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;

import java.util.ArrayList;

/**
 * 家庭延伸的常量
 */
public class Constant {

    /**
     * 播放列表，MusicService按MusicService.current播放其中的一项
     */
    public static ArrayList<ZDStruct.DownloadStruct> musiclist = new ArrayList<ZDStruct.DownloadStruct>();

    /**
     * 下载文件的保存目录（外部存储根目录下）：音频和歌词、视频、电子书
     */
    public static final String ZHUDOU_MUSIC = "/qinziparent/music/";
    /**
     * Each folder value starts and ends with '/', so it can be appended to a storage root and
     * followed directly by a file name.
     */
    public static final String ZHUDOU_VIDEO = "/qinziparent/video/";
    public static final String ZHUDOU_BOOK = "/qinziparent/book/";

    /**
     * 请求家庭延伸网关时带的渠道
     */
    public static final String channel = "qinziparent";

    /**
     * ZDProvider的数据库账号名（DatabaseHelper不按账号区分文件）
     */
    public static final String CURRENT_USER_DB_NAME = "zhudou";

    /**
     * 素材的栏目（catalog）：动感咕咚（音乐）、早教动画、故事试听、开心学唱；收藏（查下载列表时表示从收藏下载的）。
     * 动感咕咚不能用1、4（MusicService只给其它栏目上报播放次数），也不能用3（DownLoaderManagerMy只给其它栏目弹"已下载"提示）
     */
    public static final int DONGGANGUDONG = 7;
    public static final int ZAOJIAODONGHUA = 2;
    public static final int GUSHISHITING = 4;
    public static final int KAIXINXUECHANG = 5;
    public static final int SHOUCANG = 6;

    /**
     * 素材的媒体类型（materialType/flag）：音频，与网关的素材类型1（音乐）一致；视频
     */
    public static final int YINPIN = 1;
    /**
     * These two codes are the values compared against DownloadStruct.flag and
     * ParentCCStruct.materialType.
     */
    public static final int SHIPIN = 2;

    /**
     * 移动网络下已同意播放一次：MusicService播完一首时不再提醒，用后清除
     */
    public static boolean isYidong = false;

    /**
     * 播放动画开始、停止的广播（action为"com.zaldanor.qinziparent"，extra "action"为此值）
     */
    public static final String start_animation = "start_animation";
    /**
     * Both values go in the same extra, so a receiver tells them apart by comparing that extra's
     * string.
     */
    public static final String stop_animation = "stop_animation";
}
