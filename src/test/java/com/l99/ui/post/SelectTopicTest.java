/*
 * Opens Publish with type 1, taps the topic row and checks that the picker lists two topics.
 * Choosing the first returns it to Publish, which shows it wrapped in # marks.
 */
package com.l99.ui.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.post.activity.CSSelectTopicalAct;
import com.l99.ui.post.activity.Publish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A featured-reading post: the topic row opens the picker ("精选" left out); the pick comes back as #topic#. */
@RunWith(RobolectricTestRunner.class)
public class SelectTopicTest extends UiTest {

    @Test
    public void pickTopic() throws Exception {
        signUp();
        Publish publish = open(Publish.class, a -> Publish.startPublishWithType(a, 1));
        publish.findViewById(R.id.select_topic).performClick();
        CSSelectTopicalAct picker = next(publish, CSSelectTopicalAct.class);
        ListView list = picker.findViewById(R.id.select_topic_list);
        // Waits for the adapter to be attached before counting its rows.
        until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The pick's result is handed to Publish by hand, with request code 78.
        publish.onActivityResult(78, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("#旅行#", ((TextView) publish.findViewById(R.id.select_topic)).getText().toString());
    }
}
