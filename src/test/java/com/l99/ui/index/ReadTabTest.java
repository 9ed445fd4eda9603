/*
 * The reading tab is driven inside HomePageTabsActivity, with a fresh account signed up for each
 * test. readPages must run first in most tests: it fills the shared tabs field and returns the two
 * category lists once each holds two items. Rows are then read with row, which skips the refresh
 * header, and swipeUp, publishing and the comment screens build on those lists. The last test
 * skips readPages: it adds a read page fragment by hand, posts a sort event on the EventBus and
 * checks the stored sort rule for that page's type.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.design.widget.TabLayout;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.api.nyx.data.GuideType;
import com.l99.bedchat.R;
import com.l99.bedchat.binding.NewReadXiaoshuoBinding;
import com.l99.bedchat.binding.PicInNiceDatabindingBinding;
import com.l99.chat.group.IntPair;
import com.l99.live.LiveJobs;
import com.l99.ui.post.activity.Publish;
import com.rockerhieu.emojicon.EmojiconTextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reading tab: each category's page of backend posts (data-bound rows, emoji titles), more on scrolling, and a post's comments. */
@RunWith(RobolectricTestRunner.class)
public class ReadTabTest {
    /**
     * Title of the backend's posts, with emoji, used to check that titles render in the expected
     * view class.
     */
    private static final String TITLE = "周末去爬山⛰️😀";
    /**
     * Set by readPages or by the sort-rule test; the other tests read it to find fragments and
     * started activities.
     */
    private HomePageTabsActivity tabs;

    /** The tab's two category pages (the pager adds page 0 first), once each shows its first page of posts. */
    private List<XRecyclerView> readPages() {
        // The phone number is unique for each run: a nanoTime ending in 123456 gives 13806123456.
        LiveJobs.signUp(String.format("13806%06d", System.nanoTime() % 1000000));
        tabs = Robolectric.buildActivity(HomePageTabsActivity.class).setup().get();
        tabs.selectTab(HomePageTabsActivity.TAB_READ);
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        List<XRecyclerView> lists = new ArrayList<>();
        LiveJobs.waitFor(() -> {
            // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so the
            // read tab's fragment is looked up by the pager's id and TAB_READ.
            Fragment read = tabs.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + HomePageTabsActivity.TAB_READ);
            // The lambda runs again on each poll, so the list is emptied first. Without this,
            // lists would pile up across polls and the size check would never equal two.
            lists.clear();
            collect(read.getView(), lists);
            // The wait passes only when both category lists exist and each adapter reports two
            // items, so tests never read half-loaded pages.
            return lists.size() == 2 && lists.get(0).getAdapter().getItemCount() == 2 && lists.get(1).getAdapter().getItemCount() == 2;
        });
        return lists;
    }

    private static void collect(View view, List<XRecyclerView> into) {
        if (view instanceof XRecyclerView) into.add((XRecyclerView) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
    }

    /** Row {@code i} of a list under its refresh header. */
    private static View row(XRecyclerView list, int i) {
        // A view holder exists only once the row has been laid out, so this waits for it. Position
        // i + 1 skips the header at position 0.
        LiveJobs.waitFor(() -> list.findViewHolderForAdapterPosition(i + 1) != null);
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    /** A finger drag up the list; the list settles at its end. */
    private static void swipeUp(View list) {
        // The events form one gesture: down 10px above the bottom, move 100px up, then up, at t,
        // t+100 and t+200 ms. For a list 800px tall, the finger goes from y 790 to 690.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 10f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    @Test
    public void categoryPages_showBoundPostsWithEmoji_andLoadMore() {
        List<XRecyclerView> pages = readPages();
        // The first post row of each category page.
        View gridRow = row(pages.get(0), 0), novelRow = row(pages.get(1), 0);
        // Each category binds its rows with its own data-binding class; the first page uses the
        // grid binding.
        assertTrue(DataBindingUtil.findBinding(gridRow) instanceof PicInNiceDatabindingBinding);
        assertTrue(LiveJobs.withText(gridRow, TITLE) instanceof EmojiconTextView);
        assertTrue(DataBindingUtil.findBinding(novelRow) instanceof NewReadXiaoshuoBinding);
        assertNotNull(LiveJobs.withText(novelRow, TITLE)); // written by the binding
        // Dragging the first list should request its next page, which adds one item to the two
        // already shown.
        swipeUp(pages.get(0));
        LiveJobs.waitFor(() -> pages.get(0).getAdapter().getItemCount() == 3);
    }

    @Test
    public void publishOnTheSecondCategory_usesItsType() {
        readPages();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // The same pager tag finds the read tab's fragment, whose own TabLayout and publish button
        // sit inside it.
        View read = tabs.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + HomePageTabsActivity.TAB_READ).getView();
        ((TabLayout) read.findViewById(R.id.read_tabLayout)).getTabAt(1).select(); // 小说, type 2
        read.findViewById(R.id.btn_publish).performClick();
        // Under Robolectric the click only queues the intent, so it is read from the shadow
        // instead of waiting for an activity.
        Intent publish = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Publish.class.getName(), publish.getComponent().getClassName());
        // A default of 0 makes a missing type_id extra fail the check as well.
        assertEquals(2, publish.getIntExtra("type_id", 0));
    }

    @Test
    public void postComments_showAndTakeANewOne() {
        // readPages fills tabs before its first list's first row is clicked, which opens the
        // post's web screen.
        row(readPages().get(0), 0).performClick();
        Activity post = LiveJobs.next(tabs, CSNewTypeReadWebAct.class);
        post.findViewById(R.id.btn_all_comment).performClick();
        Activity all = LiveJobs.next(post, NewReadAllCommentAct.class);
        XRecyclerView list = all.findViewById(R.id.recyclerView);
        // The comment list must hold two items before posting, so the count after sending can be
        // compared with it.
        LiveJobs.waitFor(() -> list.getAdapter().getItemCount() == 2); // a page of the newest
        // The nanoTime suffix keeps this comment's text apart from any posted in earlier runs.
        String text = "同去" + System.nanoTime();
        ((TextView) all.findViewById(R.id.et_content)).setText(text);
        all.findViewById(R.id.btn_send).performClick();
        // The count rising from 2 to 3 shows the new comment was added, and it must appear in the
        // first row, at the top.
        LiveJobs.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertNotNull(LiveJobs.withText(row(list, 0), text));
    }

    /** A sort rule picked on the video tab is not stored for another tab that shows its own subtype strip. */
    @Test
    public void videoSortRuleLeavesATabWithSubtypes() {
        // The prefix 13807 keeps this account apart from those readPages signs up with 13806.
        LiveJobs.signUp(String.format("13807%06d", System.nanoTime() % 1000000));
        tabs = Robolectric.buildActivity(HomePageTabsActivity.class).setup().get();
        // Tab type 38 carries one subtype, 39, so the page built from it has its own subtype
        // strip.
        GuideType subtype = new GuideType(), tab = new GuideType();
        subtype.type_id = 39;
        tab.type_id = 38;
        tab.types = new ArrayList<>(Collections.singletonList(subtype));
        Fragment page = CSReadPageFragment.newInstance(tab);
        // commitNow attaches the fragment at once, so it is in place when the event is posted.
        tabs.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        EventBus.getDefault().post(new IntPair(24, 1)); // as the video tab's sort dialog posts "by time"
        // The stored rule for type 38 stays at 0, so the video tab's choice was not recorded for
        // this tab.
        assertEquals(0, CSGuideReadFragment.getSortRule(38));
        tabs.getFragmentManager().beginTransaction().remove(page).commitNow(); // before its first page's answer
    }
}
