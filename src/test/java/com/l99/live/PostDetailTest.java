package com.l99.live;

import android.content.Intent;
import android.widget.ListView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.dashboard.DashboardCommentListLayout;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.params.ParamPair;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * A post's detail lists its comments; a comment's delete (the event its CommentItem posts) takes
 * it off the list and off the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    @Test
    public void readsThenDeletesAComment() throws Exception {
        LiveJobs.signUp("13800000105");
        ApiClient api = ApiClient.getInstance();
        Response posted = api.submitBatch(java.util.Collections.singletonList(new ParamPair<>("text_content", "今天"))).execute().body();
        long dashboardId = posted.data.dashboard.dashboard_id;
        Response comment = api.sendDashboardComment(dashboardId, 0, 0, "沙发").execute().body();
        long commentId = comment.data.commentId;

        Intent intent = new Intent(DoveboxApp.appContext, DashboardContent.class).putExtra("dashboard_id", dashboardId);
        DashboardContent act = Robolectric.buildActivity(DashboardContent.class, intent).setup().get();
        final ListView list = (ListView) ((DashboardCommentListLayout) act.findViewById(R.id.comment_list)).getChildAt(0);
        // header (the post), the comment, footer
        LiveJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        EventBus.getDefault().post(new LongHolder(commentId));
        LiveJobs.waitFor(() -> list.getAdapter().getCount() == 2);
        Response left = api.fetchDashboardComments(dashboardId, -1, 0, false, 20).execute().body();
        assertTrue(left.data.comments == null || left.data.comments.isEmpty());
    }
}
