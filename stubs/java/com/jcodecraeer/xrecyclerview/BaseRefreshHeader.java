// Stand-in for jcodecraeer XRecyclerView (not served on Maven Central): the refresh header's states and moves.
package com.jcodecraeer.xrecyclerview;

interface BaseRefreshHeader {
    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_DONE = 3;

    void onMove(float delta);

    boolean releaseAction();

    void refreshComplete();
}
