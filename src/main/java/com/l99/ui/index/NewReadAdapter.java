/*
 * Shows reading items as data-bound cards in a RecyclerView. The category set through setCategory
 * picks one layout for every row: 38 gives the media layout, 42 and 43 the xiaoshuo layout, and
 * anything else the news layout. Binding puts the item and a click callback into the binding,
 * sizes the card to half the screen width, gives it a side margin by position parity, and loads
 * its image. A click opens the item through SchemeRouter, using the activity and the stored
 * fromTag.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.base.BindingViewHolder;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.CommonUtils;
import com.l99.interfaces.ClickCallback;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

/**
 * 新闻，小说或自媒体
 */
public class NewReadAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Held as Object, but bindItem casts each entry it binds to BeanNewReadCategoryList.
     */
    private final List<Object> items;
    /**
     * Starts at 0, which maps to view type 3 (news layout) until setCategory is called.
     */
    private int categoryId;
    private String fromTag="";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BindingViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public NewReadAdapter(Activity activity,List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on categoryId, not on position, so every row in the list shares one view
        // type.
        switch(categoryId){
            case 38:
                return 1;
            case 42:
            case 43:
                return 2;
            default:
                return 3;
        }
    }

    public BindingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.item_newread_newss;
        if(viewType==1) {
            layout = R.layout.item_newread_media;
        }else if(viewType==2){
            layout = R.layout.item_newread_xiaoshuo;
        }
        // Inflated against the parent without attaching, so the RecyclerView adds the view itself.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layout, parent, false);
        return new CardViewHolder(binding);
    }

    public void bindItem(BindingViewHolder holder, int position) {
        BeanNewReadCategoryList item = (BeanNewReadCategoryList) items.get(position);
        ViewDataBinding binding = holder.getBinding();

        binding.setVariable(2, item);
        binding.setVariable(1, createClickListener(item));
        // Applies the item and callback at once, so the bound views are filled before the card is
        // resized below.
        binding.executePendingBindings();

        if(holder instanceof CardViewHolder){
            CardViewHolder cardViewHolder = (CardViewHolder)holder;
            SimpleDraweeView image = cardViewHolder.image;
            // Only layouts that contain a cardview id get the width, height and margins; the image
            // is loaded either way.
            if(cardViewHolder.cardView!=null){
                setImageHeight(image);
                FrameLayout.LayoutParams cardLayout = (FrameLayout.LayoutParams) applyItemWidth(cardViewHolder.cardView);

                int margin = CommonUtils.dpToPx(3.0F);
                // Even positions get a 3 dp left margin and odd positions a 3 dp right margin, so
                // position 4 is inset on the left and position 5 on the right.
                if(position%2==0){
                    cardLayout.setMargins(margin,0,0,0);
                }else{
                    cardLayout.setMargins(0,0,margin,0);
                }

            }

            // An empty image URL clears the picture, so a recycled card does not keep the previous
            // item's image.
            if(TextUtils.isEmpty(item.image)) {
                image.setImageURI("");
            }else{
                ImageLoader.displaySizedImage(image, item.image, image.getWidth(), image.getHeight());
            }
        }

    }

    @NonNull
    private ClickCallback createClickListener(final BeanNewReadCategoryList item) {
        return new ClickCallback() {
            @Override
            public void onClick(View view) {
                SchemeRouter.openReadWeb(item, fromTag, activity);
            }
        };
    }

    private void setImageHeight(View imageView) {
        // Height is a third of (screenHeight - 78) px, so 1920 gives 614; the same call also sets
        // the width.
        applyItemWidth(imageView).height = ((DoveboxApp.screenHeight - 78) / 3);

    }

    /**
     * Width is half of (screenWidth - 78) px, so 1080 gives 501. The view's existing params are
     * changed in place and returned.
     */
    @NonNull
    private ViewGroup.LayoutParams applyItemWidth(View imageView) {
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = ((DoveboxApp.screenWidth - 78) / 2);
        return imageParams;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Only stores the values; existing rows keep their view type until they are rebuilt, and
     * fromTag is read at click time.
     */
    public void setCategory(int categoryId, String fromTag) {
        this.categoryId = categoryId;
        this.fromTag = fromTag;
    }


    /**
     * Looks up the image and card once per holder; either is null when the chosen layout lacks
     * that id.
     */
    private class CardViewHolder extends BindingViewHolder {
        final SimpleDraweeView image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        final CardView  cardView = (CardView) itemView.findViewById(R.id.cardview);
        CardViewHolder(ViewDataBinding binding) {
            super(binding);
        }
    }

}
