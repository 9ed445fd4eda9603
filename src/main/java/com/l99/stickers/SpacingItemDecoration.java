/*
 * Gives each RecyclerView item one spacing unit left and right and four below. Items whose adapter
 * id is 0, 1 or 2 also get four above.
 */
package com.l99.stickers;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration{
	private int spacing;

	public SpacingItemDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		
		outRect.bottom = spacing*4;
		outRect.left = spacing;
		outRect.right = spacing;
		
		// With spacing 5, an item gets 5 left and right, 20 below, and 20 above for ids 0 to 2.
		// Adapters without stable ids return NO_ID (-1), so their items get no top gap.
		final long itemId = parent.getChildItemId(view);
		if (itemId == 0L || itemId == 1L || itemId == 2L){//添加 Top 分割线
			outRect.top = spacing * 4;
		}
	}

	
	
}
