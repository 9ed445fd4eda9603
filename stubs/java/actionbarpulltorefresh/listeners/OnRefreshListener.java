// Stand-in for ActionBar-PullToRefresh's listener (the copied-in package was cut short): hears a refresh
// started by pulling the given view.
package actionbarpulltorefresh.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
