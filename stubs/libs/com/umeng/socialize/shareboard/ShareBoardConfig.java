// Stand-in for Umeng share (com.umeng.socialize), which no registry here serves: how the share
// board looks. The stand-in's board is a plain list with no page indicator either way.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    private boolean indicatorVisible = true;

    public void setIndicatorVisibility(boolean visible) {
        this.indicatorVisible = visible;
    }
}
