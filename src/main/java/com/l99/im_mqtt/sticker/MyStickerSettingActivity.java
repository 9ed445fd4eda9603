/*
 * Screen for managing the user's stickers. It loads them from the database into
 * MyStickerListAdapter, with a tip header and a footer that opens the purchase record. The
 * "排序"/"完成" header button switches ordering mode: it changes the tip, hides the footer while
 * ordering, and tells the adapter, which saves the order when ordering ends. An ItemTouchHelper
 * allows vertical drags only, started from each row's handle, and swaps entries in the adapter's
 * list as rows move.
 */
package com.l99.im_mqtt.sticker;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.widget.HeaderBackTopView;

import java.util.Collections;
import java.util.List;

/**
 * 描述：聊天切换表情按钮的setting
 */
public class MyStickerSettingActivity extends CSBaseAct {
    private XRecyclerView mRecyclerView;
    private MyStickerListAdapter mAdapter;
    private boolean mIsOrdering;
    private View mFooter;
    private TextView mHeadView;

    @Override
    protected void initHeader(final HeaderBackTopView headerBackTopView) {
        headerBackTopView.setBackVisible(true);
        headerBackTopView.setTitle(getString(R.string.mysticker));
        mIsOrdering = false;
        headerBackTopView.setOptionText("排序", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener is passed back with the new label each time, so one button
                // keeps switching between the two modes.
                mIsOrdering = !mIsOrdering;
                if (mIsOrdering) {
                    headerBackTopView.setOptionText("完成", this);
                    mHeadView.setText(R.string.chat_head_sticker_order_tip);
                    mFooter.setVisibility(View.GONE);
                } else {
                    headerBackTopView.setOptionText("排序", this);
                    mHeadView.setText(R.string.chat_head_sticker_tip);
                    mFooter.setVisibility(View.VISIBLE);
                }
                mAdapter.setIsOrdering(mIsOrdering);
            }
        });
    }

    @Override
    protected void initView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        RecyclerViewConfigurator.setupRecyclerView(getApplicationContext(), mRecyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
        // Pull-to-refresh and load-more are off because the list comes only from the local
        // database.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        mAdapter = new MyStickerListAdapter(getBaseContext());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setBackgroundColor(ActivityCompat.getColor(this, R.color.f2f2f2));
        addHeader();
        addFooter();

        // The helper is attached to the list and also given to the adapter, because drags start
        // only from a row's handle; long-press dragging is turned off below.
        ItemTouchHelper mTouchHelper = new ItemTouchHelper(getRecyclerViewTouchCallback());
        mTouchHelper.attachToRecyclerView(mRecyclerView);
        mAdapter.setTouchHelper(mTouchHelper);
    }

    private void addFooter() {
        LayoutInflater inflater = LayoutInflater.from(mRecyclerView.getContext());
        // addFooter runs here, so mFooter exists before the adapter's footer row is built and
        // before the header button's listener hides or shows it.
        mFooter = inflater.inflate(R.layout.item_stickersetting_history, null);
        mFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openEmojiRecord(MyStickerSettingActivity.this);
                CommonUtils.trackEvent("stickerManagerP_buyRecord_click");
            }
        });
        mAdapter.setFooter(mFooter);
    }

    private void addHeader() {
        mHeadView = new TextView(mRecyclerView.getContext());
        // Header row 30 dp high with 12 sp grey text and a 12 dp left padding; its text switches
        // between the normal tip and the ordering tip.
        int height = com.l99.bedutils.text.CommonUtils.dpToPx(30f);
        mHeadView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        mHeadView.setBackgroundResource(R.color.f2f2f2);
        mHeadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        mHeadView.setTextColor(Color.parseColor("#999999"));
        mHeadView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = com.l99.bedutils.text.CommonUtils.dpToPx(12f);
        mHeadView.setPadding(padding, 0, 0, 0);

        mRecyclerView.addHeaderView(mHeadView);
        mHeadView.setText(R.string.chat_head_sticker_tip);
    }

    @NonNull
    private ItemTouchHelper.Callback getRecyclerViewTouchCallback() {
        return new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows move only up and down; passing 0 as the swipe flags turns swiping off,
                // which is why onSwiped is empty.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                if (viewHolder instanceof MyStickerListAdapter.MyStickerHolder && target instanceof MyStickerListAdapter.MyStickerHolder) {
                    // Positions in the wrapped list are 2 ahead of indexes in mList: dragging the
                    // row at position 3 onto position 4 swaps mList[1] and mList[2]. A negative
                    // result means a header row, and the move is refused.
                    int i = viewHolder.getAdapterPosition() - 2;
                    int j = target.getAdapterPosition() - 2;
                    if (i < 0 || j < 0) {
                        return false;
                    }
                    Collections.swap(mAdapter.mList, i, j);
                    // The list is swapped before notifyItemMoved, so the adapter's data and the
                    // animation agree on the new order.
                    mAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The dragged row gets a divider-coloured background while it is being dragged;
                // clearView sets it back to white when the drag ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundResource(R.color.divider_color);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundResource(R.color.white);
            }
        };
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Reads the saved stickers from the database; on null the adapter keeps its empty list and
        // shows only the footer.
        List<BeanImStickerList.DataBean.ExpressionGifsBean> stickers = StickerDownloadHelper.getInstance().getStickersFromDb();
        if (stickers != null)
            mAdapter.update(stickers);
    }

    @Override
    protected int getLayoutId() {
        // Uses the same layout as the sticker shop, which supplies the list view found by
        // R.id.list.
        return R.layout.act_im_stickershop;
    }

}
