/*
 * A bottom-docked dialog that shows gifts in pages of eight, lets the user pick one, sends it
 * through the presenter, and shows the two balances. onCreateView wires the views, builds a
 * PresentPresenter that registers back through setPresenter, then starts it. The presenter calls
 * back into addGifts, setPageCount, updateBalances, onSendSuccess and showSendError. All pages
 * share the single gifts list: each page adapter shows a subList of it, and selection is stored as
 * a flag on the Present objects. The animating flag blocks sending while the balance-shake
 * animation runs, and both dismissal paths clear the gifts and cancel animations.
 */
package com.l99.liveshow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.display.DisplayUtils;
import com.l99.prefs.SpHelper;
import com.l99.ui.image.preview.ImagePreviewer;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.widget.ToastUtil;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Acts as the presenter's GiftView and as the click listener for the balance, recharge and
 * tip-close views.
 */
public class CSLiveShowGiftDialogFragment extends DialogFragment implements View.OnClickListener, LiveShowGiftContract.GiftView {

    /**
     * Fired from onSendSuccess after the GiftSendListener and before the dialog dismisses.
     */
    public interface OnGiftSentListener {
        void onGiftSent(Present gift);
    }

    /**
     * Assigned only through setPresenter or bindPresenter, and used by onCreateView, the send
     * button and onDestroyView.
     */
    private LiveShowGiftContract.GiftPresenter presenter;
    /**
     * Maps each page index to the adapter the pager last built for it; a re-instantiated page
     * replaces its entry, so refreshPage reaches the live adapter.
     */
    private HashMap<Integer, GiftPageAdapter> pageAdapters = new LinkedHashMap<>();

    /**
     * Built by setPageCount and null until then, which updateDotIndicator checks.
     */
    private ImageView[] dotViews;
    private int currentPage;
    /**
     * Page adapters hold subList views of this list, and such a view throws
     * ConcurrentModificationException once the list itself changes; the item click handler catches
     * that exception.
     */
    private CopyOnWriteArrayList<Present> gifts = new CopyOnWriteArrayList<>();
    private LiveShowGiftSender.GiftSendListener giftListener;
    /**
     * Null until the first item click; the send button stays disabled until then.
     */
    private Present selectedGift;
    /**
     * Only stored here and read back through isSendLocked; nothing in this class branches on it.
     */
    private boolean sendLocked;
    private View wealthIcon;
    private TextView bedMoneyText;
    private View chargeView;
    private View pointsChargeView;
    private View pointsIcon;
    private TextView pointsText;
    private AnimatorSet showAnimator;
    private AnimatorSet fadeAnimator;
    /**
     * True from the start of the shake until the fade ends or animations are cancelled; it blocks
     * both sending and restarting the shake.
     */
    private boolean animating;
    private View tipsView;
    private OnGiftSentListener onGiftSentListener;
    private PagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private LayoutInflater inflater;
    private LiveShowChatRoomView chatRoomView;
    private Button sendButton;

    @Override
    public void setPresenter(Object presenter) {
        // An object that is not a GiftPresenter fails this cast with ClassCastException.
        bindPresenter((LiveShowGiftContract.GiftPresenter) presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view is set, which is
        // why it happens here.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        View rootView = inflater.inflate(R.layout.liveshow_gift_list, container, false);

        initViews(rootView);

        // the presenter registers itself through setPresenter
        new PresentPresenter(this);
        // From here the presenter fills the dialog through the GiftView callbacks.
        presenter.onPresenterStart();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for createPageView, which the pager calls later.
        this.inflater = LayoutInflater.from(activity);
    }

    private void initViews(View rootView) {
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.liveShowGiftViewPager);

        dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_dots);

        wealthIcon = rootView.findViewById(R.id.icon_liveshow_wealth);
        pointsIcon = rootView.findViewById(R.id.icon_liveshow_points);
        bedMoneyText = (TextView) rootView.findViewById(R.id.bed_money);
        pointsText = (TextView) rootView.findViewById(R.id.bedPoint);
        chargeView = rootView.findViewById(R.id.to_charge);
        pointsChargeView = rootView.findViewById(R.id.to_charge_2);
        sendButton = (Button) rootView.findViewById(com.iqcong.qingcongqi.R.id.btn_send);
        tipsView = rootView.findViewById(R.id.tips);
        rootView.findViewById(R.id.tips_close).setOnClickListener(this);

        bedMoneyText.setOnClickListener(this);
        pointsText.setOnClickListener(this);
        chargeView.setOnClickListener(this);
        pointsChargeView.setOnClickListener(this);
        // Only the item click handler enables sending, and it sets selectedGift first.
        setSendEnabled(false);

        pagerAdapter = new PagerAdapter() {
            // eight gifts per page
            @Override
            public int getCount() {
                // Rounds up to whole pages, e.g. 17 gifts gives ceil(2.125) = 3 pages and 0 gifts
                // gives 0 pages.
                return (int) Math.ceil(gifts.size() / 8.0);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View pageView = createPageView(container, position);
                container.addView(pageView);
                return pageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself, so identity is the match.
                return view == o;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the newly shown page so that selection changes made on other pages
                // become visible, then moves the highlighted dot.
                refreshPage(position);
                updateDotIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // throttleFirst drops further clicks within 500 ms, so a double tap sends once.
        RxView.clicks(sendButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (!animating) {
                            presenter.sendGift(selectedGift);
                            // The event label depends on whether price_type is 1 or any other
                            // value.
                            CommonUtils.trackEventWithParam(selectedGift.price_type == 1 ? "金币" : "银币", "liveP_giveGift_click");
                        }
                    }
                });

        // The preference defaults to true, so the tip shows until tips_close stores false.
        if (SpHelper.getBoolean("visitor_first_send_gift", true) && tipsView != null) {
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    private View createPageView(ViewGroup container, int position) {
        // Page views are built on demand by the pager.
        View rootView = inflater.inflate(R.layout.gift_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.gift_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Each page gets the slice [8*position, 8*(position+1)) clamped to the list, e.g. 17 gifts
        // on page 2 gives 16 to 17, which is one gift.
        int fromIndex = position * 8;
        // This applies only when a page starts past the end of the list; it pulls the start back
        // to the last gift, e.g. 8 gifts on page 2 gives 7 to 8.
        if (fromIndex > gifts.size() && fromIndex != 0) {
            fromIndex = gifts.size() - 1;
        }
        int toIndex = (position + 1) * 8;
        if (toIndex > gifts.size()) {
            toIndex = gifts.size();
        }

        GiftPageAdapter adapter = new GiftPageAdapter(getActivity(), gifts.subList(fromIndex, toIndex));
        pageAdapters.put(position, adapter);
        recyclerView.setAdapter(adapter);
        // Here the position parameter is the item index within this page's sublist, not the page
        // index.
        adapter.setOnGiftItemClickListener(new GiftPageAdapter.OnGiftItemClickListener() {
            @Override
            public void onItemClick(int position, List<Present> itemSet) {
                try {
                    Present present = itemSet.get(position);
                    // selectGift clears the flag on every other gift and returns the page of the
                    // chosen one; only that page is refreshed now, and other pages redraw when
                    // selected.
                    int page = selectGift(present);
                    setSendEnabled(true);
                    refreshPage(page);
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    private void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    /**
     * Matches by present id, so copies of the same gift are treated as equal.
     */
    private int selectGift(Present selectedGift) {
        int selectedPage = 0;
        for (int i = 0; i < gifts.size(); i++) {
            if (selectedGift.getPresent_id() == gifts.get(i).getPresent_id()) {
                gifts.get(i).setSelected(true);
                // Integer division gives the page, e.g. index 11 gives 11 / 8 = 1; Math.ceil gets
                // an int and leaves it unchanged. If no id matches, the method returns 0 but still
                // stores the gift.
                selectedPage = (int) Math.ceil(i / 8);
            } else {
                gifts.get(i).setSelected(false);
            }
        }

        this.selectedGift = selectedGift;
        return selectedPage;
    }

    private void refreshPage(int page) {
        // Only pages the pager has instantiated have an adapter; others are skipped.
        if (pageAdapters.get(page) != null)
            pageAdapters.get(page).notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        // The window can be null, for instance when the dialog has none yet; layout is skipped
        // then.
        if (window == null)
            return;

        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);

        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        params.dimAmount = 0.0f;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DisplayUtils.dpToPx(349.0f);
        params.x = 0;
        // With bottom gravity, y lifts the dialog above the navigation bar plus the offset that
        // ImagePreviewer reports.
        params.y = DoveboxApp.navigationBarHeight + ImagePreviewer.getBottomOffset(getActivity());

        window.setAttributes(params);

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Looked up at show time and kept, so onDismiss notifies the same view; if this show
        // method was not used, chatRoomView stays null and onDismiss skips it.
        chatRoomView = AppSessionState.getInstance().getChatRoomView();
        if (chatRoomView != null)
            chatRoomView.onGiftDialogShown();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (chatRoomView != null)
            chatRoomView.onGiftDialogDismissed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the shared list so a recreated view starts again from what the presenter adds.
        gifts.clear();
        currentPage = 0;
        presenter.onPresenterStop();
        cancelAnimations();
    }

    protected void cancelAnimations() {
        // Cleared first so that sending works again even if the fade's end listener never runs.
        animating = false;
        if (fadeAnimator != null) {
            if (fadeAnimator.isRunning())
                fadeAnimator.cancel();

            fadeAnimator.removeAllListeners();
            fadeAnimator = null;
        }

        if (showAnimator != null) {
            if (showAnimator.isRunning())
                showAnimator.cancel();

            showAnimator.removeAllListeners();
            showAnimator = null;
        }

    }

    @Override
    public void setPageCount(int count) {
        // A count of 0 leaves the existing dots as they are.
        if (count == 0)
            return;

        // Dots are ImageViews that need a context, so nothing is built without an activity.
        if (getActivity() == null)
            return;

        if (dotsLayout != null)
            dotsLayout.removeAllViews();

        dotViews = new ImageView[count];

        for (int i = 0; i < count; i++) {
            ImageView dotView = new ImageView(getActivity());
            // The modulo keeps the highlight in range, e.g. currentPage 3 with 2 pages highlights
            // dot 1.
            if (i == currentPage % count) {
                dotView.setImageResource(R.drawable.category_dot_red);
            } else {
                dotView.setImageResource(R.drawable.category_dot_black);
            }
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10 is raw pixels, not dp.
            mParams.setMargins(10, 0, 0, 0);

            dotsLayout.addView(dotView, mParams);
            dotViews[i] = dotView;
        }
    }

    @Override
    public void onClick(View view) {
        // Only balance and recharge clicks set an event; closing the tip tracks nothing.
        String event = null;
        switch (view.getId()) {
            case R.id.bed_money:
            case R.id.bedPoint:
                openRecharge();
                event = "liveP_accountSection_click";
                break;
            case R.id.to_charge:
            case R.id.to_charge_2:
                // Recharge opens only while one of the recharge views is showing, which happens
                // after the shake animation swaps it in; the event is still tracked either way.
                if (chargeView.getVisibility() == View.VISIBLE || pointsChargeView.getVisibility() == View.VISIBLE)
                    openRecharge();

                event = "liveP_recharge_click";
                break;
            case R.id.tips_close:
                if (tipsView != null) {
                    tipsView.setVisibility(View.INVISIBLE);
                    // Persisted so that initViews keeps the tip hidden for later dialogs.
                    SpHelper.putBoolean("visitor_first_send_gift", false);
                    SpHelper.commit();
                }
                break;

        }
        if (event != null) {
            CommonUtils.trackEvent(event);
        }
    }

    protected void openRecharge() {
        startActivity(new Intent(getActivity(), RechargeActivity.class));
    }

    // shakes the balance, then swaps it for the recharge view for a few seconds
    protected void playInsufficientAnimation(final View iconView, final View fromView, final View toView) {
        // Timeline: 200 ms shake passes with a repeat count of 4 give five passes, about 1 s; then
        // the views swap; after a 5000 ms delay toView fades out for 100 ms, then fromView fades
        // in for 100 ms.
        animating = true;

        final ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(iconView, "translationX", 0, DisplayUtils.dpToPx(10.0f), 0);
        iconAnimator.setRepeatCount(4);

        final ObjectAnimator textAnimator = ObjectAnimator.ofFloat(fromView, "translationX", 0, DisplayUtils.dpToPx(10.0f), 0);
        textAnimator.setRepeatCount(4);

        showAnimator = new AnimatorSet();
        showAnimator.play(iconAnimator).with(textAnimator);
        showAnimator.setDuration(200);

        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fromView.setVisibility(View.INVISIBLE);
                // Alpha is set to 0 so the later fade-in starts from invisible.
                fromView.setAlpha(0);
                toView.setAlpha(1);
                toView.setVisibility(View.VISIBLE);

                ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(fromView, "alpha", 0, 1);
                ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(toView, "alpha", 1, 0);

                fadeAnimator = new AnimatorSet();
                fadeAnimator.play(fadeOutAnimator).before(fadeInAnimator);
                fadeAnimator.setDuration(100);
                fadeAnimator.setStartDelay(5000);

                fadeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores the balance view and allows sending again.
                        animating = false;
                        toView.setVisibility(View.GONE);
                        fromView.setVisibility(View.VISIBLE);
                    }
                });
                fadeAnimator.start();
            }
        });

        showAnimator.start();
    }

    private void updateDotIndicator(int page) {
        // Nothing happens before setPageCount has built the dots.
        if (dotViews == null)
            return;

        // Saved so that a later setPageCount highlights the same page.
        currentPage = page;
        for (int i = 0; i < dotViews.length; i++) {
            if (i == page % dotViews.length) {
                dotViews[i].setImageResource(R.drawable.category_dot_red);
            } else {
                dotViews[i].setImageResource(R.drawable.category_dot_black);
            }
        }
    }

    @Override
    public void addGifts(List<Present> gifts) {
        // Gifts are appended, and notifying the pager recomputes the page count from the new size.
        this.gifts.addAll(gifts);
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateBalances(double bedMoneyBalance, double bedPointBalance) {
        // The bed money balance is truncated, e.g. 12.9 shows as "12"; points go through
        // CommonUtils.formatNumber.
        bedMoneyText.setText(String.valueOf(((int) bedMoneyBalance)));
        pointsText.setText(CommonUtils.formatNumber(bedPointBalance));
    }

    @Override
    public void onSendSuccess(Present present) {
        // Order: the sender listener (with false), then the sent listener, then dismiss, then the
        // same reset that onDestroyView performs.
        if (giftListener != null)
            giftListener.onSendGift(present, false);

        if (onGiftSentListener != null)
            onGiftSentListener.onGiftSent(present);

        dismiss();
        gifts.clear();
        currentPage = 0;
        cancelAnimations();
    }

    @Override
    public void showSendError(int code, String message) {
        String text;
        // Codes 14002 and 14006 shake the bed money or points balance instead of showing a toast.
        // A repeat while the shake is running is ignored.
        switch (code) {
            case 14002:
                if (!animating)
                    playInsufficientAnimation(wealthIcon, bedMoneyText, chargeView);
                return;
            case 14006:
                if (!animating)
                    playInsufficientAnimation(pointsIcon, pointsText, pointsChargeView);
                return;
            case 14001:
                text = getActivity().getString(R.string.send_gift_reach_limit);
                break;
            case 14103:
                text = getActivity().getString(R.string.send_gift_over_content);
                break;
            case 14003:
                text = "赠送礼物失败，请重试!";
                break;
            default:
                // For unlisted codes, a non-empty server message is shown as is; otherwise the
                // shared fallback text is used.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(message);
                    return;
                } else {
                    text = "赠送礼物失败，请重试!";
                }
        }

        ToastUtil.show(text);
    }

    public void setSendLocked(boolean locked) {
        sendLocked = locked;
    }

    @Override
    public boolean isSendLocked() {
        return sendLocked;
    }

    /**
     * Public entry that setPresenter delegates to after the cast.
     */
    public void bindPresenter(LiveShowGiftContract.GiftPresenter presenter) {
        this.presenter = presenter;
    }

    public void setGiftListener(LiveShowGiftSender.GiftSendListener sender) {
        this.giftListener = sender;
    }

    public void setOnGiftSentListener(OnGiftSentListener onGiftSentListener) {
        this.onGiftSentListener = onGiftSentListener;
    }

}
