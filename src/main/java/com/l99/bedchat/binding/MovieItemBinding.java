/*
 * Binds one list item to a ClickCallback and a BeanNewReadCategoryList. The callback becomes the
 * row's click listener, and the bean supplies the title, site name and timestamp texts. Setters
 * store a value, set a dirty bit and request a rebind. executeBindings later reads and clears
 * those bits and updates only the views tied to the bits that were set. The constructor maps the
 * inflated layout into six slots, then marks everything dirty so the first pass fills every view.
 */
package com.l99.bedchat.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.bedchat.R;
import com.l99.interfaces.ClickCallback;

public class MovieItemBinding extends ViewDataBinding {

    /**
     * Adapts a ClickCallback to View.OnClickListener; a single instance is kept per binding and
     * re-pointed at the current callback.
     */
    public static class ClickListener implements View.OnClickListener{
        private ClickCallback callback;

        /**
         * Returns null for a null callback, so the result can go straight to setOnClickListener.
         * executeBindings only calls this with a non-null callback.
         */
        public ClickListener withCallback(ClickCallback value){
            this.callback = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.callback.onClick(arg0);
        }
    }
    /**
     * Maps the ids of the views found by id to their slots in the mapBindings array:
     * video_container to 4 and image to 5. Slots 0 to 3 are found by their binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @NonNull
    public final TextView siteNameText;
    @NonNull
    public final SimpleDraweeView coverImage;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final FrameLayout videoContainer;
    @Nullable
    private ClickCallback callback;
    /**
     * Created on the first pass that has a callback and reused afterwards.
     */
    private ClickListener listener;
    @Nullable
    private BeanNewReadCategoryList category;
    /**
     * Dirty bits are 0x1 for callback, 0x2 for category and 0x4 for rebind everything. All bits
     * are set until the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.video_container, 4);
        sViewsWithIds.put(R.id.image, 5);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field of this binding is an observable, so no change is watched.
        return false;
    }

    @NonNull
    public static MovieItemBinding bind(@NonNull View view,
                                        @Nullable DataBindingComponent bindingComponent) {
        // Only a root that carries this layout's binding tag is accepted; any other tag throws.
        if (!"layout/item_movie_in_nice_databingding_0".equals(view.getTag())) {
            throw new RuntimeException(
                    "view tag isn't correct on view:" + view.getTag());
        }
        return new MovieItemBinding(bindingComponent, view);
    }

    public MovieItemBinding(@NonNull DataBindingComponent bindingComponent,
                            @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings =
                mapBindings(bindingComponent, root, 6, sIncludes,
                        sViewsWithIds);
        this.siteNameText = (TextView) bindings[2];
        // Views found by tag have that tag cleared after mapping, while the two views found by id
        // keep theirs.
        this.siteNameText.setTag(null);
        this.coverImage = (SimpleDraweeView) bindings[5];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.timeText = (TextView) bindings[3];
        this.timeText.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.videoContainer = (FrameLayout) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x4, which both masks in executeBindings include, so the next pass
     * rebinds the listener and all three texts.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Ids 1 and 2 select the callback and the category; any other id is reported as unhandled with
     * false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        if (1 == variableId) {
            setClickCallback((ClickCallback) value);
        }
        else if (2 == variableId) {
            setCategory((BeanNewReadCategoryList) value);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setClickCallback(@Nullable ClickCallback callback) {
        // The field is written before the bit is set, so the pass that requestRebind schedules
        // sees the new callback.
        this.callback = callback;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setCategory(@Nullable BeanNewReadCategoryList category) {
        this.category = category;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a setter running during this pass sets a
        // fresh bit and schedules another pass rather than being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.l99.bedchat.binding.MovieItemBinding.ClickListener callbackJavaLangObjectNullCallbackCallbackAndroidViewViewOnClickListenerNullRootLayoutSetOnClickCallbackAndroidViewViewOnClickListenerNewOnClickListener = null;
        com.l99.api.javabean.BeanNewReadCategoryList.FromBean categoryFrom = null;
        java.lang.String categoryTitle = null;
        java.lang.String categoryFromSiteName = null;
        java.lang.String categoryTimeStamp = null;
        ClickCallback callback = this.callback;
        BeanNewReadCategoryList category = this.category;

        // Mask 0x5 means callback or invalidate-all. For example, after setCategory alone the
        // flags are 0x2; since 0x2 & 0x5 is 0, the listener is left as it was.
        if ((dirtyFlags & 0x5L) != 0) {
            if (callback != null) {
                if (listener == null) {
                    listener = new ClickListener();
                }
                callbackJavaLangObjectNullCallbackCallbackAndroidViewViewOnClickListenerNullRootLayoutSetOnClickCallbackAndroidViewViewOnClickListenerNewOnClickListener = listener.withCallback(callback);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // A null category leaves all three strings null, so the three texts are cleared.
            if (category != null) {
                // read category.from
                categoryFrom = category.from;
                // read category.title
                categoryTitle = category.title;
                // read category.getTimeStamp()
                categoryTimeStamp = category.getTimeStamp();
            }
            if ((dirtyFlags & 0x6L) != 0) {

                if (categoryFrom != null) {
                    categoryFromSiteName = categoryFrom.site_name;
                }


            }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // With a null callback the variable is still null here, which removes any listener
            // from the row.
            rootLayout.setOnClickListener(callbackJavaLangObjectNullCallbackCallbackAndroidViewViewOnClickListenerNullRootLayoutSetOnClickCallbackAndroidViewViewOnClickListenerNewOnClickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.siteNameText, categoryFromSiteName);
            TextViewBindingAdapter.setText(this.timeText, categoryTimeStamp);
            TextViewBindingAdapter.setText(this.titleText, categoryTitle);
        }
    }
    // flag mapping
    //   flag 0 (0x1L): callback
    //   flag 1 (0x2L): category
    //   flag 2 (0x4L): null
    // flag mapping end
}
