/*
 * Binds one news list entry to a BeanNewReadCategoryList item and a ClickCallback, using the same
 * set-flag, request-rebind, take-and-clear cycle as the media binding. Its single text view shows
 * the item's title when that is non-null and the item's text otherwise. executeBindings() makes
 * that choice through local bits 8 and 16. Clicks are taken on the root layout through one reused
 * NewssClickListener.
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

public class NewReadNewssBinding extends ViewDataBinding {
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   @NonNull
   public final TextView siteName;
   @NonNull
   public final SimpleDraweeView image;
   @NonNull
   private final ConstraintLayout rootLayout;
   @Nullable
   private ClickCallback listener;
   @Nullable
   private BeanNewReadCategoryList item;
   private NewReadNewssBinding.NewssClickListener clickListenerImpl;
   // bit 1: listener changed, bit 2: item changed, bit 4: everything invalidated
   private long dirtyFlags;
   @NonNull
   public final TextView timeStamp;
   @NonNull
   public final TextView text;

   static {
      // Only image is found by id. The other four views come from the layout's binding tags, which
      // the constructor clears.
      sViewsWithIds.put(R.id.image, 4);
   }

   public NewReadNewssBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      this.dirtyFlags = -1L;
      // Five slots: the root at 0, text 1, siteName 2, timeStamp 3 and image 4.
      Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
      this.siteName = (TextView)bindings[2];
      this.siteName.setTag((Object)null);
      this.image = (SimpleDraweeView)bindings[4];
      this.rootLayout = (ConstraintLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      this.timeStamp = (TextView)bindings[3];
      this.timeStamp.setTag((Object)null);
      this.text = (TextView)bindings[1];
      this.text.setTag((Object)null);
      setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         // Bit 4 alone passes both masks 6 and 5 in executeBindings(), forcing every view to rebind.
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
      // The field is set before the flag, so the next executeBindings() reads the new listener.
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
         // Taking and clearing the flags under the lock means a setter that runs during this pass
         // keeps its bit for the next pass.
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      NewReadNewssBinding.NewssClickListener androidViewViewOnClickListener = null;
      ClickCallback listener = this.listener;
      BeanNewReadCategoryList item = this.item;
      String timeStamp = ((6L & dirtyFlags) == 0L || item == null) ? null : item.getTimeStamp();
      long dirtyFlagsForItem = dirtyFlags & 6L;
      boolean titleIsNull = false;
      String siteName = null;
      String title = null;
      // Entered only when bit 2 or 4 is set. Otherwise titleIsNull stays false, no local bit is
      // added and no text view is written.
      if (dirtyFlagsForItem != 0L) {
         if (item != null) {
            title = item.title;
            BeanNewReadCategoryList.FromBean from = item.from;
            if (from != null) {
               siteName = from.site_name;
            }
         }

         if (title == null) {
            titleIsNull = true;
         }

         // bit 16: show the item's text instead of the missing title
         if (titleIsNull) {
            // Bits 8 and 16 go only into the local copy and never reach the field, so they cannot
            // keep hasPendingBindings() true after this pass.
            dirtyFlags |= 16L;
         } else {
            dirtyFlags |= 8L;
         }
      }

      // Example: a null title sets bit 16, so text becomes item.text. A title "A" sets bit 8, so
      // text starts as null here and is replaced by "A" below. A null item also sets bit 16 but
      // leaves text null.
      String text = (16L & dirtyFlags) == 0L || item == null ? null : item.text;
      if ((5L & dirtyFlags) != 0L && listener != null) {
         if (this.clickListenerImpl == null) {
            this.clickListenerImpl = new NewReadNewssBinding.NewssClickListener();
         }

         androidViewViewOnClickListener = this.clickListenerImpl.setListener(listener);
      }

      // Runs only for a non-null title, so the title wins over item.text whenever both exist.
      if ((6L & dirtyFlags) != 0L && !titleIsNull) {
         text = title;
      }

      if ((6L & dirtyFlags) != 0L) {
         android.databinding.adapters.TextViewBindingAdapter.setText(this.siteName, siteName);
         android.databinding.adapters.TextViewBindingAdapter.setText(this.timeStamp, timeStamp);
         android.databinding.adapters.TextViewBindingAdapter.setText(this.text, text);
      }

      if ((5L & dirtyFlags) != 0L) {
         // A null listener leaves the local null, which clears the root's click listener.
         this.rootLayout.setOnClickListener(androidViewViewOnClickListener);
      }

   }

   public static class NewssClickListener implements View.OnClickListener {
      private ClickCallback listener;

      public NewReadNewssBinding.NewssClickListener setListener(ClickCallback listener) {
         this.listener = listener;
         // Returning null for a null callback lets the caller clear the view's listener with the
         // same call.
         return listener == null?null:this;
      }

      @Override
      public void onClick(View datum) {
         this.listener.onClick(datum);
      }
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // No field of this binding is an observable, so no change is watched.
      return false;
   }

   @NonNull
   public static NewReadNewssBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
      // Any other root tag, including none, throws a RuntimeException that names the tag found.
      if (!"layout/item_newread_newss_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new NewReadNewssBinding(bindingComponent, view);
      }
   }
}
