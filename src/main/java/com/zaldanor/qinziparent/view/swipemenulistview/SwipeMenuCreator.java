package com.zaldanor.qinziparent.view.swipemenulistview;

/**
 * 为每一行建滑动菜单: 往传入的 {@link SwipeMenu} 里加菜单项.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
