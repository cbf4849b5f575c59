/*
 * Three public-field records with no behaviour: a download entry that also serves as a playlist
 * item, a material shown in lists and kept in play history, and an author. Each implements
 * Serializable, so every non-transient field type added here must be serializable too. The editing
 * selection flag ischeck travels together with the data.
 */
package com.zaldanor.qinziparent.familyExtension.struct;

import java.io.Serializable;

/**
 * 家庭延伸的数据结构：下载记录（download_video_info表、播放列表）、播放记录（parent_list_info表、素材列表）和作者
 */
public class ZDStruct {

    /**
     * 下载记录，也是播放列表Constant.musiclist的一项
     */
    public static class DownloadStruct implements Serializable {
        /**
         * Key that links a download back to its material's materialId.
         */
        public String materialid;
        /**
         * 0未下载（或失败、已取消），1下载中，2已下载，3已暂停
         */
        public int downloadstate;
        /**
         * 媒体类型，见Constant.YINPIN、Constant.SHIPIN
         */
        public int flag;
        public String name;
        public int isdownfrom_collection;
        /**
         * Length and size are kept as text, not as numbers.
         */
        public String mLength;
        public String picUrl;
        public String sharePlayUrl;
        public String code;
        public String intro;
        public String mSize;
        /**
         * Last saved whole percentage, written by BibleCCListItem while downloadstate is 1.
         */
        public int downProgress;
        public int boxid;
        public String boxname;
        public String tv_tag;
        /**
         * 拥有这条下载的账号，多个用"#"连接
         */
        public String userAccount;
        /**
         * 栏目，见Constant.DONGGANGUDONG等
         */
        public int catalog;
        public long author_id;
        public int author_follow;
        public String author_name;
        public String author_pic;
        public int isFollow;
        public int isLike;
        public int author_likenums;
        public int collection_count;
        public int is_collection;
        public int playcount;
        public String sale_price;
        /**
         * 网络地址
         */
        public String filepath;
        public long subcategory_id;
        public int teacher_id;
        public String lrcpath;
        /**
         * 编辑列表时是否选中
         */
        public boolean ischeck;
    }

    /**
     * 素材（列表项、播放记录）
     */
    public static class ParentCCStruct implements Serializable {
        /**
         * Compared with DownloadStruct.materialid to find a material's download record.
         */
        public String materialId;
        public String title;
        public String media_pic;
        public String intro;
        public int materialType;
        public String filePath;
        public String mSize;
        /**
         * Uses the Constant catalog codes, as DownloadStruct.catalog does.
         */
        public int catalog;
        public int ageGroup;
        public String createDate;
        public String content;
        public String mLength;
        public int goodId;
        public String goodName;
        public String code;
        public String lrc_path;
        public String box_intro;
        public String sale_price;
        public String tag;
        public int play_count;
        public int like_count;
        /**
         * 播放过它的账号，多个用"#"连接
         */
        public String userAccount;
        /**
         * 播放日期，Utils.getcTimedate的格式
         */
        public String playdate;
        public String author_name;
        public long author_id;
        public String author_pic;
        public int author_follow;
        public int isLike;
        public int isFollow;
        public int is_collection;
        public int collection_count;
        public int buyed;
        public String sharePlayUrl;
        public long subcategory_id;
        public int teacher_id;
        /**
         * 编辑列表时是否选中
         */
        public boolean ischeck;
    }

    /**
     * 作者
     */
    public static class Auhor implements Serializable {
        public long user_id;
        public String photo;
        public int follow_count;
        public String nick_name;
        public int isFollow;
        public int isLike;
        /**
         * Kept as text, unlike the numeric ids in the other records.
         */
        public String story_id;
    }
}
