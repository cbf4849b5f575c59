/*
 * Holds one row's menu items in a list; getMenuItems returns that same list, so items added
 * through it also appear in the menu.
 */
package com.zaldanor.qinziparent.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单: 按加入的顺序排列的菜单项, 点击时的 index 就是这个顺序.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
