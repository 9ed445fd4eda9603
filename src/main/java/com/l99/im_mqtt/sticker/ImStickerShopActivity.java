/*
 * Shows the sticker shop: a paged sticker list under a header whose looping banner pager shows
 * adverts, with dots that follow the current page. Each page is fetched through initData using the
 * cursor startId. handerStickerData either replaces the list (cursor 0) or appends to it, then
 * stores the next cursor from the server. mRequestFlag allows one request at a time; a request
 * whose cursor changed while it was in flight is re-issued on completion. Banner auto-scroll is
 * stopped in onPause and restarted on later resumes, only when there is more than one advert.
 */
package com.l99.im_mqtt.sticker;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.DotsLinearLayout;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.looperviewpagerall.CSBaseLooperViewPagerAdapter;
import com.l99.widget.looperviewpagerall.CSLooperViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ImStickerShopActivity extends CSBaseAct {
    /**
     * Paging cursor sent to the server: 0 asks for the first page, a positive value asks for the
     * next one, and zero or below after a response means nothing more to load.
     */
    long startId = 0;
    private XRecyclerView mRecyclerView;
    private CSLooperViewPager mAdLooperViewPager;
    private MyLoopViewPagerAdatper pagerAdapter;
    private ArrayList<BeanImStickerList.AdList.Advert> mBannerData = new ArrayList<>();
    private ImStickerListAdapter mAdapter;
    private DotsLinearLayout mLlDots;
    /**
     * Number of adverts last given to the banner; auto-scroll starts only when it is above 1.
     */
    private int realCount;
    private boolean mIsFirstEnter = true;
    // 防止重复发送多次请求的
    private boolean mRequestFlag;
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only clears the flag; every later resume resets the cursor, reloads
        // from the first page and restarts the banner that onPause stopped.
        if (mIsFirstEnter) {
            mIsFirstEnter = false;
        } else {
            startId = 0;
            initData();//重新刷新数据
            startLooperIfMoreThanOne();
        }
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setBackVisible(true);
        headerBackTopView.setTitle(getString(R.string.stickershop));

        headerBackTopView.setOptionBackgroundResource(R.drawable.personal_seeting_drawable);
        headerBackTopView.setOptionImageVisible(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Opens the sticker settings screen and logs a tracking event.
                  SchemeRouter.openStickerSettings(ImStickerShopActivity.this);
                CommonUtils.trackEvent("stickerStoreP_setting_click");
            }

        });

    }

    @Override
    protected void initView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        RecyclerViewConfigurator.setupRecyclerView(getApplicationContext(), mRecyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
        mAdapter = new ImStickerListAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setBackgroundColor(ActivityCompat.getColor(this, R.color.f2f2f2));

        addHeader();
    }

    private void addHeader() {
        View headView = LayoutInflater.from(this).inflate(R.layout.imsticker_header, null, false);

        // The banner header takes 8/15 of the screen height, e.g. a 1920-pixel screen gives 1920 *
        // 8 / 15 = 1024 pixels.
        int height = DoveboxApp.screenHeight * 8 / 15;

        headView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        mAdLooperViewPager = (CSLooperViewPager) headView.findViewById(R.id.viewpager);
        mLlDots = (DotsLinearLayout) headView.findViewById(R.id.ll);

        mRecyclerView.addHeaderView(headView);
    }

    @Override
    protected void initListener() {
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the response replace the list instead of appending to
                // it.
                startId = 0;
                initData();
                CommonUtils.trackEvent("stickerStoreP_refresh");
            }

            @Override
            public void onLoadMore() {
                if (startId > 0) {
                    initData();
                    CommonUtils.trackEvent("stickerStoreP_loadmore");
                } else {//后台的startId<=0,没有更多可加载
                    // With no further page, the load-more footer is still closed, after a 500 ms
                    // delay, so the indicator does not stay spinning.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.loadMoreComplete();
                        }
                    }, 500);
                }
            }
        });


        //用于点攀轮播的小点
        mAdLooperViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page position is passed straight to the dot row so the highlighted dot
                // follows the banner.
                mLlDots.setCurrentPositionDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        // The flag is checked once without the lock and again inside it, so a second call made
        // while a request is pending returns without sending anything.
        if (mRequestFlag) {
            return;
        }
        synchronized (ImStickerShopActivity.class) {
            if (mRequestFlag) {
                return;
            }
            mRequestFlag = true;
            // Remembers the cursor this request was sent with, so the callback can tell whether a
            // refresh changed startId in the meantime.
            final long requestStartId = startId;
            ApiClient.getInstance().fetchStickers(startId).enqueue(new BaseApiCallback<BeanImStickerList>() {
                @Override
                public void onResponse(Call<BeanImStickerList> call, Response<BeanImStickerList> response) {
                    super.onResponse(call, response);
                    // Both loading indicators are closed whichever action started the request; the
                    // flag is cleared before the cursor check so the re-issued call is not
                    // blocked.
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    mRequestFlag = false;
                    // A refresh during a load-more sets startId to 0 while the older request is in
                    // flight; its reply is dropped and the request is sent again with the current
                    // cursor.
                    if (requestStartId != startId) {
                        initData();
                        return;
                    }
                    BeanImStickerList bean = response.body();
                    // An empty body leaves the list and cursor as they were.
                    if (bean == null) {
                        return;
                    }
                    if (bean.isSuccess()) {
                        handerStickerData(bean);
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }

                @Override
                public void onFailure(Call<BeanImStickerList> call, Throwable t) {
                    super.onFailure(call, t);
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    mRequestFlag = false;
                    // A failure also retries when the cursor moved during the request; otherwise
                    // the list is left unchanged and the flag allows the next attempt.
                    if (requestStartId != startId) {
                        initData();
                    }
                }
            });
        }
    }

    private void handerStickerData(BeanImStickerList bean) {
        BeanImStickerList.DataBean data = bean.data;
        if (data == null) {
            return;
        }
        if (data.gif_list == null) {
            return;
        }
        // This still holds the cursor the request was sent with, so 0 replaces the adapter data
        // and a positive value appends the new page.
        if (startId == 0) {
            mAdapter.refreshData(data.gif_list.expression_gifs);
        } else if (startId > 0) {
            mAdapter.addData(data.gif_list.expression_gifs);
        }
        // The cursor is replaced only after the page is placed in the list; the next load-more or
        // resume sends this value.
        startId = data.gif_list.startId;
        BeanImStickerList.AdList adList = data.ad_list;

        if (adList != null && adList.adverts != null && adList.adverts.size() > 0) {
            // Adverts are applied only while the banner list is still empty, so later pages and
            // refreshes do not rebuild a banner that is already showing.
            if (mBannerData.size() == 0) {
                initBannerAd(adList.adverts);
            }
        }
    }

    private void initBannerAd(List<BeanImStickerList.AdList.Advert> bannerAdData) {
        mBannerData.clear();
        // The pager adapter holds this same list object, so filling it here is what the adapter
        // shows after notifyDataSetChanged.
        mBannerData.addAll(bannerAdData);
        realCount = mBannerData.size();
        mLlDots.createDots(realCount);

        if (pagerAdapter == null) {
            // Auto-scroll is stopped before the adapter is set or changed, and restarted only when
            // there are at least two adverts.
            mAdLooperViewPager.stopAutoScroll();
            pagerAdapter = new MyLoopViewPagerAdatper(this, mBannerData);
            mAdLooperViewPager.setAdapter(pagerAdapter);
            // 开启轮播。
            startLooperIfMoreThanOne();
        } else {
            mAdLooperViewPager.stopAutoScroll();
            pagerAdapter.notifyDataSetChanged();
            startLooperIfMoreThanOne();
        }
    }

    private void startLooperIfMoreThanOne() {
        if (realCount > 1 && mAdLooperViewPager != null) {
            // Checks for a null pager because onResume may call this before the header exists.
            mAdLooperViewPager.startAutoScroll();//要调用这个方法,才会开始轮播.
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdLooperViewPager != null)
            mAdLooperViewPager.stopAutoScroll();
    }

    protected void clickEvent(BeanImStickerList.AdList.Advert slidepager) {

        // An advert with an empty link does nothing when tapped; otherwise the link goes to the
        // scheme router and the click is tracked.
        if (!TextUtils.isEmpty(slidepager.link)) {
            SchemeRouter.routeUrl(this, slidepager.link);
            CommonUtils.trackEvent("stickerStoreP_banner_click");
        }
    }

    protected void setImages(SimpleDraweeView imageView, BeanImStickerList.AdList.Advert slider) {
        ImageLoader.displayResizedServerImage(imageView, slider.picture, 0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_im_stickershop;
    }

    /****************************内部类****************************/


    /**
     * 轮播图Adapter类。
     */
    private class MyLoopViewPagerAdatper extends CSBaseLooperViewPagerAdapter {
        private LayoutInflater mInflater;
        private ArrayList<BeanImStickerList.AdList.Advert> mData;

        MyLoopViewPagerAdatper(Context context, ArrayList<BeanImStickerList.AdList.Advert> banner_add_data) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = banner_add_data;
        }

        @Override
        public int getRealCount() {
            // Reports the number of adverts; a null list counts as 0.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object instantItem(ViewGroup container, int position) {
            // The position is used directly as an index into mData, so it must be in the range 0
            // to size - 1.
            View view = mInflater.inflate(R.layout.imsticker_looper_item, container, false);
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
            final BeanImStickerList.AdList.Advert advertisement = mData.get(position);
            setImages(imageView, advertisement);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickEvent(advertisement);
                }
            });
            // Each page view is added to the container before it is returned as the page object.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
