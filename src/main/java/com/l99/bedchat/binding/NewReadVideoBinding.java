/*
 * Locates the views of the video list entry layout. All eight child views are found by id and kept
 * as public fields, and only the root's tag is cleared. The setters store the listener and item,
 * but executeBindings() only clears dirtyFlags, so no view is written from either value.
 */
package com.l99.bedchat.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.bedchat.R;
import com.l99.interfaces.ClickCallback;
import com.l99.widget.CSTagView;

public class NewReadVideoBinding extends ViewDataBinding {
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   @NonNull
   public final View divider;
   @NonNull
   public final SimpleDraweeView avatar;
   @NonNull
   public final SimpleDraweeView contentPic;
   @NonNull
   private final ConstraintLayout rootLayout;
   @NonNull
   public final TextView good;
   @NonNull
   public final TextView reply;
   @NonNull
   public final CSTagView gender;
   @NonNull
   public final TextView name;
   @NonNull
   public final CSTagView vip;
   @Nullable
   private ClickCallback listener;
   @Nullable
   private BeanNewReadCategoryList item;
   private long dirtyFlags;

   static {
      // Each id maps to a fixed slot that the constructor reads back by the same index. An entry
      // added here needs a matching field and cast.
      sViewsWithIds.put(R.id.iv_content_pic, 1);
      sViewsWithIds.put(R.id.iv_avatar, 2);
      sViewsWithIds.put(R.id.tv_name, 3);
      sViewsWithIds.put(R.id.tv_gender, 4);
      sViewsWithIds.put(R.id.tv_vip, 5);
      sViewsWithIds.put(R.id.rl_btn_reply, 6);
      sViewsWithIds.put(R.id.rl_btn_good, 7);
      sViewsWithIds.put(R.id.divider, 8);
   }

   public NewReadVideoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // Minus one is replaced by 4 when invalidateAll() runs at the end of the constructor.
      this.dirtyFlags = -1L;
      // Nine slots: the root at 0 plus the eight id-mapped views at 1 to 8. A view of another type
      // in any slot makes its cast throw ClassCastException.
      Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
      this.divider = (View)bindings[8];
      this.avatar = (SimpleDraweeView)bindings[2];
      this.contentPic = (SimpleDraweeView)bindings[1];
      this.rootLayout = (ConstraintLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      this.good = (TextView)bindings[7];
      this.reply = (TextView)bindings[6];
      this.gender = (CSTagView)bindings[4];
      this.name = (TextView)bindings[3];
      this.vip = (CSTagView)bindings[5];
      setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      // Setting bit 4 marks pending work, so hasPendingBindings() stays true until executeBindings() runs.
      synchronized(this) {
         this.dirtyFlags = 4L;
      }

      this.requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         return this.dirtyFlags != 0L;
      }
   }

   @Override
   public boolean setVariable(int variableId, @Nullable Object variable) {
      boolean variableSet = true;
      // Id 1 is the listener and id 2 the item. Any other id returns false.
      if (1 == variableId) {
         this.setListener((ClickCallback)variable);
      } else {
         if (2 != variableId) {
            variableSet = false;
            return variableSet;
         }

         this.setItem((BeanNewReadCategoryList)variable);
      }

      return variableSet;
   }

   public void setListener(@Nullable ClickCallback listener) {
      this.listener = listener;
   }

   public void setItem(@Nullable BeanNewReadCategoryList item) {
      this.item = item;
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         // Only the flags are cleared, after which hasPendingBindings() returns false.
         this.dirtyFlags = 0L;
      }
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // No field of this binding is an observable, so no change is watched.
      return false;
   }

   @NonNull
   public static NewReadVideoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
      // The root must carry this layout tag. Any other tag, including none, throws a
      // RuntimeException that names the tag found.
      if (!"layout/item_newread_video_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new NewReadVideoBinding(bindingComponent, view);
      }
   }
}
