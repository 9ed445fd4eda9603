/*
 * Binds a list item layout to its views. The constructor has mapBindings gather 9 views into an
 * array, stores them in typed fields and sets the dirty flags so a rebind is requested.
 * setVariable sends variable id 2 to setReadCategory. executeBindings only resets the flags and
 * writes nothing to any view. The static bind checks the root view's tag before it builds the
 * binding.
 */
package com.l99.bedchat.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.bedchat.R;
import com.l99.ninegridview.NineGridlayout;
import com.rockerhieu.emojicon.EmojiconTextView;

public class ReadDefaultItemBinding extends ViewDataBinding {

	@Nullable
	private static final IncludedLayouts sIncludes = null;

	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		// Each id maps to its slot in the array that mapBindings returns, and the constructor
		// reads the same slots. For example, R.id.tv_sameBed maps to 5, which becomes sameBed.
		sViewsWithIds.put(R.id.title, 1);
		sViewsWithIds.put(R.id.sub_content, 2);
		sViewsWithIds.put(R.id.nine_grid, 3);
		sViewsWithIds.put(R.id.rl_content_info, 4);
		sViewsWithIds.put(R.id.tv_sameBed, 5);
		sViewsWithIds.put(R.id.location, 6);
		sViewsWithIds.put(R.id.rl_btn_reply, 7);
		sViewsWithIds.put(R.id.rl_btn_good, 8);
	}

	// views
	@NonNull
	public final TextView location;
	@NonNull
	public final NineGridlayout nineGrid;
	@NonNull
	public final TextView btnGood;
	@NonNull
	public final TextView btnReply;
	@NonNull
	public final RelativeLayout contentInfo;
	/**
	 * Starts at -1, with all bits set. Any nonzero value makes hasPendingBindings return true.
	 */
	private long mDirtyFlags = -1;
	@NonNull
	public final LinearLayout rootLayout;
	@NonNull
	public final EmojiconTextView subContent;
	@NonNull
	public final EmojiconTextView title;
	@NonNull
	public final TextView sameBed;
	@Nullable
	private BeanNewReadCategoryList readCategory;

	public ReadDefaultItemBinding(@NonNull DataBindingComponent bindingComponent,
			@NonNull View view) {
		super(bindingComponent, view, 0);
		// The array has 9 slots: index 0 is the root layout and indices 1 to 8 are the ids
		// registered above.
		final Object[] os = mapBindings(bindingComponent, view, 9,
				sIncludes, sViewsWithIds);
		this.location = (TextView) os[6];
		this.nineGrid = (NineGridlayout) os[3];
		this.btnGood = (TextView) os[8];
		this.btnReply = (TextView) os[7];
		this.contentInfo = (RelativeLayout) os[4];
		this.rootLayout = (LinearLayout) os[0];
		this.rootLayout.setTag(null);
		this.subContent = (EmojiconTextView) os[2];
		this.title = (EmojiconTextView) os[1];
		this.sameBed = (TextView) os[5];
		this.setRootTag(view);
		this.invalidateAll();
	}

	public void invalidateAll() {
		synchronized (this) {
			// Under the lock, any earlier value is replaced with 2, so a binding pass is pending
			// until executeBindings clears it.
			this.mDirtyFlags = 2;
		}
		this.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return this.mDirtyFlags != 0;
		}
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object value) {
		boolean variableSet = true;
		// Only variable id 2 is accepted, and a value of another type fails the cast. Any other id
		// returns false, so the caller knows the variable was not handled.
		if (2 == variableId) {
			this
					.setReadCategory((BeanNewReadCategoryList) value);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	/**
	 * Stores the bean only. It sets no dirty flag and does not request a rebind.
	 */
	public void setReadCategory(@Nullable BeanNewReadCategoryList readCategory) {
		this.readCategory = readCategory;

	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// The flags are reset to zero under the same lock that invalidateAll uses, so
			// hasPendingBindings reports false after this pass.
			final long readCategoryDirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0;
		}
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No field of this binding is an observable, so no change is watched.
		return false;
	}

	@NonNull
	public static ReadDefaultItemBinding bind(
			@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// The tag must equal this exact layout string. Any other tag, including null, throws a
		// RuntimeException that carries the tag.
		if (!"layout/read_default_item_databinding_0".equals(view.getTag())) {
			throw new RuntimeException(
					"view tag isn't correct on view:" + view.getTag());
		}
		return new ReadDefaultItemBinding(bindingComponent, view);
	}

}
