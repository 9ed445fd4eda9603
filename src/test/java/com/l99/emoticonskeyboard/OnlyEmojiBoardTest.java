/*
 * Robolectric test that places an EmoticonsEditText and an OnlyEmojiBoard in a plain activity,
 * ties them with init, then clicks cells of the board's first page and checks the chat box's text.
 */
package com.l99.emoticonskeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.l99.emoticonskeyboard.emoji.DefEmoticons;
import com.l99.emoticonskeyboard.widget.EmoticonPageView;
import com.l99.emoticonskeyboard.widget.EmoticonsEditText;
import com.l99.emoticonskeyboard.widget.EmoticonsFuncView;
import com.l99.bedchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The emoji board of the chat screen puts a tapped emoji into the chat box; delete takes it out. */
@RunWith(RobolectricTestRunner.class)
public class OnlyEmojiBoardTest {

    @Test
    public void tappedEmojiGoesIntoTheChatBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        EmoticonsEditText chatBox = new EmoticonsEditText(activity);
        OnlyEmojiBoard board = new OnlyEmojiBoard(activity);
        root.addView(chatBox);
        // A fixed 800 px height gives the board room to lay out its pages.
        root.addView(board, new LinearLayout.LayoutParams(-1, 800));
        activity.setContentView(root);
        board.init(activity, chatBox);
        // Runs the layout and posted work queued by setContentView and init before the pages are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        EmoticonsFuncView pager = (EmoticonsFuncView) board.findViewById(R.id.view_epv);
        GridView grid = ((EmoticonPageView) pager.getChildAt(0)).getEmoticonsGridView();
        // Builds the first cell from the adapter; clicking it inserts the first emoji.
        View firstEmoji = grid.getAdapter().getView(0, null, grid);
        firstEmoji.performClick();
        assertEquals(DefEmoticons.sEmojiArray[0].emoji, chatBox.getText().toString());

        // The page's last cell deletes: after one emoji the box is empty again.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        assertEquals("", chatBox.getText().toString());
    }
}
