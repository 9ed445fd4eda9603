/*
 * Binds one media list entry's views to a BeanNewReadCategoryList item and a ClickCallback. Each
 * setter stores its value, ORs a bit into dirtyFlags under the object's lock and requests a
 * rebind. executeBindings() later takes and clears the flags in one locked step and writes only
 * the views whose bit group is set. Item bits (2, plus 4 from invalidateAll) drive the three text
 * views, and listener bits (1, plus 4) drive the card's click listener through one reused
 * MediaClickListener.
 */
package com.l99.bedchat.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.bedchat.R;
import com.l99.interfaces.ClickCallback;

public class NewReadMediaBinding extends ViewDataBinding {
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   @NonNull
   public final TextView siteName;
   @NonNull
   public final CardView card;
   @NonNull
   public final SimpleDraweeView image;
   @Nullable
   private ClickCallback listener;
   @Nullable
   private BeanNewReadCategoryList item;
   /**
    * Created on the first pass that binds a non-null listener and reused afterwards, so later
    * passes only swap the callback it forwards to.
    */
   private NewReadMediaBinding.MediaClickListener clickListenerImpl;
   // bit 1: listener changed, bit 2: item changed, bit 4: everything invalidated
   private long dirtyFlags;
   @NonNull
   private final FrameLayout rootLayout;
   @NonNull
   public final TextView timeStamp;
   @NonNull
   public final TextView title;

   static {
      // Maps R.id.image to slot 5, so mapBindings finds that view by id rather than by a layout
      // binding tag.
      sViewsWithIds.put(R.id.image, 5);
   }

   public NewReadMediaBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // Minus one sets every bit, but invalidateAll() at the end of the constructor replaces it
      // with 4.
      this.dirtyFlags = -1L;
      // Fills 6 slots: the root at 0, card 1, title 2, siteName 3, timeStamp 4, and image at 5
      // from sViewsWithIds.
      Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
      this.siteName = (TextView)bindings[3];
      this.siteName.setTag((Object)null);
      this.card = (CardView)bindings[1];
      this.card.setTag((Object)null);
      this.image = (SimpleDraweeView)bindings[5];
      this.rootLayout = (FrameLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      this.timeStamp = (TextView)bindings[4];
      this.timeStamp.setTag((Object)null);
      this.title = (TextView)bindings[2];
      this.title.setTag((Object)null);
      setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         // This assigns rather than ORs. Bit 4 alone passes both the item mask 6 and the listener
         // mask 5 in executeBindings(), so every view is rebound.
         this.dirtyFlags = 4L;
      }

      this.requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         // True while any change is still waiting for executeBindings().
         return this.dirtyFlags != 0L;
      }
   }

   @Override
   public boolean setVariable(int variableId, @Nullable Object variable) {
      boolean variableSet = true;
      // Id 1 is the listener and id 2 the item. Any other id returns false and stores nothing, and
      // a value of the wrong type makes the cast throw ClassCastException.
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
      // The field is written before the flag, so an executeBindings() that sees bit 1 also sees the new listener.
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
         // Reading and clearing under one lock keeps a setter that runs during this pass from
         // being lost, because its bit stays set for the next pass.
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      NewReadMediaBinding.MediaClickListener androidViewViewOnClickListener = null;
      ClickCallback listener = this.listener;
      BeanNewReadCategoryList item = this.item;
      // Example: after only setItem, dirtyFlags is 2 and 6 & 2 = 2, so the item is read. After
      // only setListener it is 1 and 6 & 1 = 0, so the texts stay null but are never written.
      String timeStamp = ((6L & dirtyFlags) == 0L || item == null) ? null : item.getTimeStamp();
      long dirtyFlagsForItem = dirtyFlags & 6L;
      String siteName = null;
      String title = null;
      if (dirtyFlagsForItem != 0L && item != null) {
         BeanNewReadCategoryList.FromBean from = item.from;
         title = item.title;
         if (from != null) {
            siteName = from.site_name;
         }
      }

      // Example: dirtyFlags 2 gives 5 & 2 = 0, so the click listener is left alone. With bit 1 or
      // 4 and a null listener, the local stays null and the card's listener is cleared.
      if ((5L & dirtyFlags) != 0L && listener != null) {
         if (this.clickListenerImpl == null) {
            this.clickListenerImpl = new NewReadMediaBinding.MediaClickListener();
         }

         androidViewViewOnClickListener = this.clickListenerImpl.setListener(listener);
      }

      if ((6L & dirtyFlags) != 0L) {
         android.databinding.adapters.TextViewBindingAdapter.setText(this.siteName, siteName);
         android.databinding.adapters.TextViewBindingAdapter.setText(this.timeStamp, timeStamp);
         android.databinding.adapters.TextViewBindingAdapter.setText(this.title, title);
      }

      if ((5L & dirtyFlags) != 0L) {
         this.card.setOnClickListener(androidViewViewOnClickListener);
      }

   }

   public static class MediaClickListener implements View.OnClickListener {
      private ClickCallback listener;

      public NewReadMediaBinding.MediaClickListener setListener(ClickCallback listener) {
         this.listener = listener;
         // Returning null for a null callback lets executeBindings() pass the result straight to
         // setOnClickListener.
         return listener == null?null:this;
      }

      @Override
      public void onClick(View datum) {
         // No null check is needed here, because setListener returns this only for a non-null
         // listener and executeBindings() calls it only then.
         this.listener.onClick(datum);
      }
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // No field of this binding is an observable, so no change is watched.
      return false;
   }

   @NonNull
   public static NewReadMediaBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
      // The root must carry this layout tag. Any other tag, including none, throws a
      // RuntimeException that names the tag found.
      if (!"layout/item_newread_media_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new NewReadMediaBinding(bindingComponent, view);
      }
   }
}
