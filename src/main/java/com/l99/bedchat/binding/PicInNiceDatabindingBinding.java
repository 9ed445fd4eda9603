/*
 * Finds a description view and a NineGridlayout by id and clears only the root's tag. The item,
 * variable id 2, is only stored by setItem. executeBindings() clears dirtyFlags without reading
 * it, so after the first pass hasPendingBindings() returns false until invalidateAll() runs again.
 */
package com.l99.bedchat.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.bedchat.R;
import com.l99.ninegridview.NineGridlayout;
import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * Binds item_pic_in_nice_databingding_0. It holds an item, but executeBindings() writes no view from it.
 */
public class PicInNiceDatabindingBinding extends ViewDataBinding {
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   @NonNull
   private final LinearLayout rootLayout;
   @NonNull
   public final EmojiconTextView description;
   @Nullable
   private BeanNewReadCategoryList item;
   @NonNull
   public final NineGridlayout nineGrid;
   private long dirtyFlags;

   static {
      // Slot 1 is the view with id des, cast to EmojiconTextView, and slot 2 the nine_grid view,
      // cast to NineGridlayout.
      sViewsWithIds.put(R.id.des, 1);
      sViewsWithIds.put(R.id.nine_grid, 2);
   }

   public PicInNiceDatabindingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // Minus one is replaced by 2 when invalidateAll() runs at the end of the constructor.
      this.dirtyFlags = -1L;
      // Three slots: the root at 0 and the two id-mapped views. A view of another type in either
      // slot makes its cast throw ClassCastException.
      Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
      this.description = (EmojiconTextView)bindings[1];
      this.rootLayout = (LinearLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      this.nineGrid = (NineGridlayout)bindings[2];
      setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         // Bit 2 is the only flag used, and it is set here so hasPendingBindings() stays true until executeBindings() runs.
         this.dirtyFlags = 2L;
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
      // Only id 2 is accepted. Every other id, including the listener id 1 of the news item
      // bindings, returns false.
      if (2 == variableId) {
         this.setItem((BeanNewReadCategoryList)variable);
      } else {
         variableSet = false;
      }

      return variableSet;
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
   public static PicInNiceDatabindingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
      // The root must carry this layout tag. Any other tag, including none, throws a
      // RuntimeException that names the tag found.
      if (!"layout/item_pic_in_nice_databingding_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new PicInNiceDatabindingBinding(bindingComponent, view);
      }
   }
}
