/*
 * Binds one novel list entry to a BeanNewReadCategoryList item and a ClickCallback. Title,
 * siteName and timeStamp are written as read. The view named text shows the item's text when that
 * is non-null and the item's empty field otherwise. Clicks are taken on the inner contentLayout,
 * not the root, through one reused XiaoshuoClickListener. Flags follow the set, request-rebind,
 * take-and-clear cycle: 1 for the listener, 2 for the item and 4 for a full invalidate.
 */
package com.l99.bedchat.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.bedchat.R;
import com.l99.interfaces.ClickCallback;

public class NewReadXiaoshuoBinding extends ViewDataBinding {
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   @NonNull
   public final TextView siteName;
   @NonNull
   public final TextView text;
   @NonNull
   public final SimpleDraweeView image;
   @NonNull
   private final LinearLayout rootLayout;
   @Nullable
   private ClickCallback listener;
   @Nullable
   private BeanNewReadCategoryList item;
   private NewReadXiaoshuoBinding.XiaoshuoClickListener clickListenerImpl;
   // bit 1: listener changed, bit 2: item changed, bit 4: everything invalidated
   private long dirtyFlags;
   @NonNull
   private final LinearLayout contentLayout;
   @NonNull
   public final TextView timeStamp;
   @NonNull
   public final TextView title;

   static {
      // Only image is found by id. Every other view comes from a layout binding tag that the
      // constructor clears.
      sViewsWithIds.put(R.id.image, 6);
   }

   public NewReadXiaoshuoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // Minus one is replaced by 4 when invalidateAll() runs at the end of the constructor.
      this.dirtyFlags = -1L;
      // Seven slots: the root at 0, contentLayout 1, title 2, text 3, siteName 4, timeStamp 5 and
      // image 6.
      Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
      this.siteName = (TextView)bindings[4];
      this.siteName.setTag((Object)null);
      this.text = (TextView)bindings[3];
      this.text.setTag((Object)null);
      this.image = (SimpleDraweeView)bindings[6];
      this.rootLayout = (LinearLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      this.contentLayout = (LinearLayout)bindings[1];
      this.contentLayout.setTag((Object)null);
      this.timeStamp = (TextView)bindings[5];
      this.timeStamp.setTag((Object)null);
      this.title = (TextView)bindings[2];
      this.title.setTag((Object)null);
      setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      // Bit 4 alone passes both masks 6 and 5 in executeBindings(), so every view rebinds.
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
      // Id 1 is the listener and id 2 the item. Other ids return false without storing anything.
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
      // Written before the flag, so an executeBindings() that sees bit 1 reads this listener.
      this.listener = listener;
      synchronized(this) {
         this.dirtyFlags |= 1L;
      }

      this.notifyPropertyChanged(1);
      super.requestRebind();
   }

   public void setItem(@Nullable BeanNewReadCategoryList item) {
      this.item = item;
      synchronized(this) {
         this.dirtyFlags |= 2L;
      }

      this.notifyPropertyChanged(2);
      super.requestRebind();
   }

   @Override
   protected void executeBindings() {
      long dirtyFlags;
      synchronized(this) {
         // Taking and clearing under one lock means a setter that runs mid-pass keeps its bit for
         // the next pass.
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      NewReadXiaoshuoBinding.XiaoshuoClickListener androidViewViewOnClickListener = null;
      ClickCallback listener = this.listener;
      BeanNewReadCategoryList item = this.item;
      String timeStamp = ((6L & dirtyFlags) == 0L || item == null) ? null : item.getTimeStamp();
      long dirtyFlagsForItem = dirtyFlags & 6L;
      boolean textIsNull = false;
      String siteName = null;
      String text = null;
      String title = null;
      // Entered only when bit 2 or 4 is set. Otherwise textIsNull stays false and no text view is
      // written.
      if (dirtyFlagsForItem != 0L) {
         if (item != null) {
            BeanNewReadCategoryList.FromBean from = item.from;
            title = item.title;
            text = item.text;
            if (from != null) {
               siteName = from.site_name;
            }
         }

         if (text == null) {
            textIsNull = true;
         }

         // bit 16: show the item's empty text instead of the missing text
         if (textIsNull) {
            dirtyFlags |= 16L;
         } else {
            dirtyFlags |= 8L;
         }
      }

      // Example: a null text sets bit 16, so empty becomes item.empty. A text "B" sets bit 8, so
      // empty stays null here and is replaced by "B" below. A null item sets bit 16 too, but empty
      // stays null and the view is cleared.
      String empty = (16L & dirtyFlags) == 0L || item == null ? null : item.empty;
      if ((5L & dirtyFlags) != 0L && listener != null) {
         if (this.clickListenerImpl == null) {
            this.clickListenerImpl = new NewReadXiaoshuoBinding.XiaoshuoClickListener();
         }

         androidViewViewOnClickListener = this.clickListenerImpl.setListener(listener);
      }

      // Runs only for a non-null text, so the item's text wins over its empty field.
      if ((6L & dirtyFlags) != 0L && !textIsNull) {
         empty = text;
      }

      if ((6L & dirtyFlags) != 0L) {
         android.databinding.adapters.TextViewBindingAdapter.setText(this.siteName, siteName);
         // The view named text receives empty, which by now holds either the item's text or its
         // empty field.
         android.databinding.adapters.TextViewBindingAdapter.setText(this.text, empty);
         android.databinding.adapters.TextViewBindingAdapter.setText(this.timeStamp, timeStamp);
         android.databinding.adapters.TextViewBindingAdapter.setText(this.title, title);
      }

      if ((5L & dirtyFlags) != 0L) {
         // The listener goes on contentLayout only. A null callback leaves the local null and
         // clears that listener.
         this.contentLayout.setOnClickListener(androidViewViewOnClickListener);
      }

   }

   public static class XiaoshuoClickListener implements View.OnClickListener {
      private ClickCallback listener;

      public NewReadXiaoshuoBinding.XiaoshuoClickListener setListener(ClickCallback listener) {
         this.listener = listener;
         // A null return for a null callback lets the caller clear the view's listener with the
         // same call.
         return listener == null?null:this;
      }

      @Override
      public void onClick(View datum) {
         // This is non-null, because setListener returns this only for a non-null callback and executeBindings()
         // calls it only then.
         this.listener.onClick(datum);
      }
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // No field of this binding is an observable, so no change is watched.
      return false;
   }

   @NonNull
   public static NewReadXiaoshuoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
      // Any other root tag, including none, throws a RuntimeException that names the tag found.
      if (!"layout/item_newread_xiaoshuo_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new NewReadXiaoshuoBinding(bindingComponent, view);
      }
   }
}
