package com.zaldanor.qinziparent.familyExtension.data;

/**
 * 作者中心列表的分页信息
 */
public class ParseAuthorcenterlist {
    /**
     * 当前页码
     */
    public int pageNumber;
    /**
     * 是否已是最后一页
     */
    public boolean lastPage;
}
