/*
 * A frame-layout card for one advert in a dashboard entry, built from a child layout whose root is
 * the click target. bindAdvert hides both buttons, loads the image and title, then fills the tag,
 * description and at most one button by advert.type. Type 1 shows category, author and a comment
 * count on the reply button; type 2 shows the price in large red text and the buy button; type 3
 * shows the link itself. A tap logs an event named after the hosting screen, then opens the advert
 * link through SchemeRouter or in an in-app web screen.
 */
package com.l99.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.personal.CSActivityAct;

public class ViewItemDashAdvert extends FrameLayout implements View.OnClickListener {
    private SimpleDraweeView imageView;
    private TextView tagView;
    private TextView titleView;
    private TextView descView;
    private TextView buyButton;
    private TextView replyButton;

    private Dashboard.AdvertsBean advert;

    public ViewItemDashAdvert(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ViewItemDashAdvert(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_dash_advert, null);
        // The child is inflated without a parent, so its params are set here: it fills the frame's
        // width and wraps its height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(view);
        imageView = (SimpleDraweeView) view.findViewById(R.id.image_view);
        tagView = (TextView) view.findViewById(R.id.tag_view);
        titleView = (TextView) view.findViewById(R.id.title_view);
        descView = (TextView) view.findViewById(R.id.desc_view);
        buyButton = (TextView) view.findViewById(R.id.btn_buy);
        replyButton = (TextView) view.findViewById(R.id.btn_reply);
        // The whole child is the one click target; the buttons get no listener of their own here.
        view.setOnClickListener(this);
    }

    public void bindAdvert(Dashboard.AdvertsBean advert) {
        this.advert = advert;
        // Both buttons are hidden first so a reused card does not keep the button from a previous
        // type.
        hideView(buyButton);
        hideView(replyButton);

        ImageLoader.displayImage(imageView, this.advert.image);
        titleView.setText(advert.title);
        // Any other type value leaves the tag and description text from an earlier bind.
        switch (advert.type) {
            case 1:
                String tag = advert.category != null ? advert.category : "";
                tagView.setText(tag);
                String author = advert.author;
                // Concatenating with "" turns a null author into the text "null".
                descView.setText("" + author);
                replyButton.setText(String.valueOf(advert.comment));
                showView(replyButton);
                break;
            case 2:
                String price = advert.price + "";
                tagView.setText("");
                descView.setText(price);
                // Only type 2 sets the size and color of descView. Other types leave whatever size
                // and color it already has.
                descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                descView.setTextColor(ActivityCompat.getColor(DoveboxApp.instance, R.color.ff5454));
                showView(buyButton);
                break;
            case 3:
                //link
                tagView.setText("");
                descView.setText(advert.link);
                break;
        }
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();

        // The event name depends on the hosting screen; any other host logs nothing.
        if(context instanceof DashboardContent) {
            CommonUtils.trackEvent("articleP_linkContent_click");
        }else if(context instanceof AllAdvertInDashActivity) {
            CommonUtils.trackEvent("articleAllLinkP_linkContent_click");
        }

        // Navigation needs a bound advert and an Activity context, and advert.link must be
        // non-null because it is trimmed.
        if (advert != null) {
            if (context instanceof Activity) {
                String link = advert.link.trim();
                // Links with the custom scheme prefix go to SchemeRouter. Links starting with
                // "http" open CSActivityAct with the url and title. Anything else does nothing.
                if (link.startsWith("chuangshang")) {
                    SchemeRouter.routeUrl((Activity) context, link);
                } else if (link.startsWith("http")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", link);
                    bundle.putBoolean("isrecommendedapps", false);
                    // A url that already contains "ticket=" sets isShouldAddTicket for the web
                    // screen.
                    if (link.contains("ticket=")) {
                        bundle.putBoolean("isShouldAddTicket", true);
                    }
                    bundle.putString("title", advert.title);
                    ActivityNav.startActivity((Activity) context, CSActivityAct.class, bundle,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
            }

        }
    }
}
