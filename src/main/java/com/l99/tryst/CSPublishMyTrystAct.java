/*
 * Collects the fields of a new tryst from several picker screens and submits them to the server.
 * Each row click opens a picker. Purpose and location, requirement and gift results come back
 * through onActivityResult with request codes 99, 101 and 102, while the chosen time arrives as a
 * TrystTimeSlot EventBus event. Each result handler stores its values in fields and redraws its
 * row, and the gift and price texts are recomputed from the shared personsNum, giftStyle, giftNum
 * and gift. Submitting needs the first-publish notice to have been read and requirement, location
 * and time to be set; on success a TrystMarker is posted and the screen closes.
 */
package com.l99.tryst;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.l99.DoveboxApp;
import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dialog_frag.BindPhoneDialogFragment;
import com.l99.dialog_frag.CSFirstPublishTrystNoticeDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.SpHelper;
import com.l99.tryst.model.TrystMarker;
import com.l99.tryst.model.TrystTimeSlot;
import com.l99.ui.gift.url.GiftUrls;
import com.l99.util.DensityUtils;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CSPublishMyTrystAct extends CSBaseAct implements View.OnClickListener {

    private View payTipView;
    private int sexRequirement = -1;//性别要求 0 女， 1 男， 2 不限制
    private int payStyle = -1;//付款方式 0我买单，1对方买单，2AA
    /**
     * 0 means no requirement has come back yet; the submit checks and the price text treat it as
     * unset, and a requirement result defaults it to 1.
     */
    private int personsNum = 0;
    private int purposeType = -1;//约会目的
    private String province;//约会地区
    private String city;//约会城市
    private String district;//约会区县

    /**
     * 0 means no gift style is chosen; updateGiftText then shows the placeholder and
     * updatePriceText hides the price.
     */
    private int giftStyle = 0;
    private int giftNum = 1;
    private Present gift;
    /**
     * Sent to submitTryst; -1 while no Present has come back from the gift screen.
     */
    private long presentId = -1;
    /**
     * Set only by the TrystTimeSlot event handler; null means the time row is not filled.
     */
    private TrystTimeSlot selectedTime;

    private View contentRow;//约会项row
    private View timeRow;//时间项row
    private View requirementRow;//要求项
    private View giftRow;//礼物项

    private TextView contentText;//约会项内容
    private TextView locationText;//约会地址内容
    private TextView timeText;//约会时间日期内容
    private TextView timeLengthText;//约会时长内容

    private TextView requirementText;//要求项内容
    private TextView giftText;//礼物项内容
    private TextView giftTipView;//提示项内容

    private TextView priceText;//价格项

    private TextView submitButton;

    //fresco 图片 释放用
    private ArrayList<CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>> imageRefs = new ArrayList<CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>>();
    /**
     * Guarded by the imageRefs lock together with the list itself.
     */
    private boolean imageRefsReleased = false;

    private int giftHighlightColor;
    private int titleColor;
    /**
     * Built lazily the first time a gift style is shown, then reused.
     */
    private SpannableString giftTipText;

    @Override
    protected void initHeader(HeaderBackTopView header) {
        if(header != null) {
            header.setTitle("发布约会");
            header.setVisibility(View.VISIBLE);
            header.setBackVisible(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus throws on a second registration of the same subscriber, so the check guards a
        // repeated onCreate; the TrystTimeSlot subscription is what fills the time row.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册eventbus
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//取消注册eventbus
        // Closes the held Fresco bitmap references once the activity is torn down.
        releaseImageRefs();
    }

    @Override
    protected void initView() {

        payTipView = findViewById(R.id.payTip);

        contentRow = findViewById(R.id.lLTrystContent);
        timeRow = findViewById(R.id.lLTrystTime);
        requirementRow = findViewById(R.id.lLTrystRequirement);
        giftRow = findViewById(R.id.lLTrystGift);

        contentText = findViewById(R.id.trystContent);
        locationText = findViewById(R.id.trystLocation);
        timeText = findViewById(R.id.trystTime);
        timeLengthText = findViewById(R.id.trystTimeLength);

        requirementText = findViewById(R.id.trystRequirement);
        giftText = findViewById(R.id.trystGift);
        giftTipView = findViewById(R.id.trystGiftTip);
        priceText = findViewById(R.id.price);

        submitButton = findViewById(R.id.submit);
    }

    @Override
    protected void initListener() {
        contentRow.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        requirementRow.setOnClickListener(this);
        giftRow.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The submit button starts unselected and only updateSubmitState turns it on; onClick runs
        // its own checks whatever this state is.
        submitButton.setSelected(false);
    }

    @Override
    protected void initData() {
        giftHighlightColor = ActivityCompat.getColor(this, R.color.ff919f);
        titleColor = ActivityCompat.getColor(this, R.color.header_title_color);

        AppSessionState.getInstance().requestTrystGifts();//放在初始化的时候
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pulish_my_tryst;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.lLTrystContent://约会项
                // The chosen purpose and location come back as an activity result and are read by
                // handlePurposeResult.
                SchemeRouter.openTrystAboutWhat(this, purposeType, province,city,district);
                CommonUtils.trackEventWithParam("做什么","newDateP_dateItem_click");
                break;

            case R.id.lLTrystTime://时间项
                // Started without a request code; the chosen time comes back only as a
                // TrystTimeSlot event handled by onEventMainThread.
                Intent intent = new Intent(this, TrystSelectTimeAct.class);
                SchemeRouter.startWithTransition(this,intent);
                CommonUtils.trackEventWithParam("时间","newDateP_dateItem_click");
                break;
            case R.id.lLTrystRequirement://要求项
                SchemeRouter.openTrystRequirement(this,sexRequirement,payStyle,personsNum);
                CommonUtils.trackEventWithParam("要求","newDateP_dateItem_click");
                break;
            case R.id.lLTrystGift://礼物项
                SchemeRouter.openTrystGift(this, giftStyle,giftNum, gift);
                CommonUtils.trackEventWithParam("礼物","newDateP_dateItem_click");
                break;
            case R.id.submit://发布
                // On the first publish the tap only shows the agreement notice and nothing is
                // submitted, even with a complete form. Once the notice is read the flag is
                // cleared, and the next tap goes through the checks.
                if (isFirstPublish()){
                    showAgreementNotice();
                }else {
                    // Checks run in the order requirement, location, time, and only the first
                    // missing one is reported; for example, with requirement and location set but
                    // no time, only the time message is shown.
                    if (personsNum == 0){
                        ToastUtil.show("要求项未完成");
                    }else if (TextUtils.isEmpty(province)){
                        ToastUtil.show("目的项未完成");
                    }else if (selectedTime != null){
                        submitTryst();
                    }else {
                        ToastUtil.show("时间项未完成");
                    }

                }
                // Tracked on every submit tap, whether or not anything was sent.
                CommonUtils.trackEvent("newDateP_submit_click");
                break;
        }
    }

    /**
     * 判断是否可用了（要求同时选中要求、地区和时间）
     */
    private void updateSubmitState(){
        // It only ever sets the selected state; nothing in this class clears it again.
        if (personsNum != 0 && !TextUtils.isEmpty(province) && selectedTime != null){
                submitButton.setSelected(true);
        }
    }

    /**
     * 首次发布须知
     */
    private void showAgreementNotice(){
        // The fragment is shown first and the read listener is attached to the returned instance;
        // reading clears the first-publish flag for the current user.
        getNoticeDialog().setCallback(new CSFirstPublishTrystNoticeDialogFragment.OnReadListener() {
            @Override
            public void onRead() {
                markFirstPublishDone();
                CommonUtils.trackEvent("newDateP_readAgreement_click");
            }
        });

    }

    /**
     * 提交约会
     */
    private void submitTryst(){
        // The time goes as formatDate() plus its index, and with no gift chosen presentId is -1
        // and giftNum keeps its default of 1.
        ApiClient.getInstance().submitTryst(purposeType,selectedTime.formatDate(), selectedTime.getIndex(),
                province, city, district, sexRequirement, personsNum, payStyle, presentId,giftNum)
                .enqueue(new BaseApiCallback<SimpleResponse>(){
                    @Override
                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                        super.onResponse(call, response);
                        SimpleResponse bean = response.body();
                        // A missing body ends the handler with no message to the user.
                        if(bean == null){
                            return;
                        }

                        if(bean.isSuccess()){
                            ToastUtil.show("发布成功");
                            // The TrystMarker makes an open CSMyTrystAct reload its list before
                            // this screen finishes.
                            EventBus.getDefault().post(new TrystMarker());
                            CSPublishMyTrystAct.this.finish();
                        } else {
                            // Error UI is only shown while the activity is not finishing. Code
                            // 52013 offers identity verification, 52014 opens the phone-binding
                            // dialog, and any other code goes to CommonUtils.showRechargeTip with
                            // the server's code and message.
                            if (!CSPublishMyTrystAct.this.isFinishing()){
                                if (bean.getCode() == 52013) {//未认证
                                    final Activity activity = CSPublishMyTrystAct.this;
                                    showVerifyDialog(bean, activity);
                                } else if (bean.getCode() == 52014){//未绑定手机号
                                    DialogFragmentHelper.showFragment(mFragmentManager, BindPhoneDialogFragment.class);
                                } else {
                                    CommonUtils.showRechargeTip(CSPublishMyTrystAct.this,CSPublishMyTrystAct.this.mFragmentManager,bean.getCode(),bean.getMsg());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    private void showVerifyDialog(SimpleResponse bean, final Activity activity) {
        DialogHelper.showConfirmDialog(activity, bean.getMsg(),
                "去认证", "再考虑下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts, opening video identity verification; the
                        // negative button does nothing here.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                SchemeRouter.openVideoIdentity(activity);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
    }
    /**
     * 获取声明弹窗
     */
    private CSFirstPublishTrystNoticeDialogFragment getNoticeDialog(){
        // Shows the notice through DialogFragmentHelper and casts the returned fragment to the
        // notice type so a read listener can be attached.
        return (CSFirstPublishTrystNoticeDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager,CSFirstPublishTrystNoticeDialogFragment.class);
    }

    /**
     * 是否是第一次发布约会
     */
    private boolean isFirstPublish(){
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        if (user != null){
            // The flag is stored per account, for example account_id 42 reads the key
            // first_publish_tryst42. It defaults to true, so a user who never read the notice
            // counts as publishing for the first time.
            return SpHelper.getBoolean("first_publish_tryst" + user.account_id,true);
        }else {
            // With no current user the notice is always shown, because markFirstPublishDone cannot
            // store a flag without an account id.
            return true;
        }
    }

    /**
     * 记录发布后的状态
     */
    private void markFirstPublishDone(){
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        if (user != null){
            // Writes false under the same per-account key that isFirstPublish reads; without a
            // current user nothing is stored, so the notice appears again.
            SpHelper.putBoolean("first_publish_tryst" + user.account_id,false);
            SpHelper.commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker leaves all fields as they were.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case 99://目的页面返回
                handlePurposeResult(data);
                break;
            case 101://要求页面返回
                handleRequirementResult(data);
                break;
            case 102://礼物页面返回
                handleGiftResult(data);
                break;
        }
        // Runs after every OK result, including unmatched request codes, since any handler may
        // have completed the last required field.
        updateSubmitState();
    }

    /**
     * 送赠返回
     */
    private void handleGiftResult(Intent data) {
        // Style falls back to 0 and count to 1 when their extras are absent; if the result has no
        // extras bundle at all, the previous gift and presentId are kept.
        if (data != null){
            giftStyle = data.getIntExtra("selected_gift_style",0);
            giftNum = data.getIntExtra("selected_gift_num",1);
            Bundle bundle = data.getExtras();
            if(null != bundle){
                Serializable serializableGift = bundle.getSerializable("selected_gift");
                // When the result carries no Present, presentId drops back to -1 and the gift
                // field is cleared.
                if(null != serializableGift && serializableGift instanceof Present){
                    gift = (Present) serializableGift;
                    presentId = gift.getPresent_id();
                } else {
                    gift = null;
                    presentId = -1;
                }
            }
            updateGiftText();//送赠文字
            updatePriceText();//送赠价格
        }
    }

    /**
     * 送赠价格
     */
    private void updatePriceText() {
        // The price is hidden while no gift style is chosen, the requirement is unset or no gift
        // object exists.
        if (giftStyle == 0) {
            priceText.setVisibility(View.GONE);
        } else if (personsNum == 0 || gift == null) {
            priceText.setVisibility(View.GONE);
        } else if (null != gift) {
            // The int cast applies to the unit price alone, so any fraction is dropped before
            // multiplying; for example, price 5, 3 people, 2 gifts and price_type 1 give 30金币.
            String priceString = (int) gift.getPresent_price() * personsNum * giftNum + getPriceTypeName(gift.price_type);
            String priceSpannableString = "需支付:" + priceString;
            SpannableString priceStringHighLight;
            priceStringHighLight = new SpannableString(priceSpannableString);
            SpanHelper.colorKeyword(priceString, priceStringHighLight, R.color.extra_bed_gold);
            priceText.setText(priceStringHighLight);
            priceText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Maps price_type 0, 1 and 2 to the unit shown after the price; any other value returns null.
     */
    public String getPriceTypeName(int price_type){
        switch (price_type){
            case 0:
                return "魅力值";
            case 1:
                return "金币";
            case 2:
                return "银币";
            default:
                return null;
        }
    }

    /**
     * 送赠文字
     */
    private void updateGiftText(){
        String giftString = "";
        String giftUrl = "";
        // Gift style 0 shows the highlighted placeholder and the default tip.
        if (giftStyle == 0){
            giftText.setTextColor(giftHighlightColor);
            giftText.setText("礼物");
            //提示文字
            giftTipView.setText(getString(R.string.tryst_gift_tip));
        }else {
            //礼物
            giftText.setTextColor(titleColor);
            // The text holds a [礼物] placeholder that loadImageSpan later covers with the gift
            // icon. For example, 3 people and 2 gifts give 共3人,每人 then the name then [礼物]x2, one
            // person gives 送出 then the name then [礼物]x2, and with no gift object the text stays
            // empty.
            if (personsNum>1 && gift != null){
                giftString = "共"+personsNum+"人,每人"+gift.getPresent_name() + "[礼物]" + "x" + giftNum;
                giftUrl = gift.getPresent_photoPath();
            }else if (gift != null){//详细送赠
                giftString = "送出" + gift.getPresent_name() + "[礼物]" + "x" + giftNum;
                giftUrl = gift.getPresent_photoPath();
            }
            SpannableString giftSpannable;
            giftSpannable = new SpannableString(giftString);
            if (gift != null) {
                SpanHelper.colorKeyword(gift.getPresent_name(), giftSpannable, R.color.bg_header);
                // The same SpannableString is handed on, so the image span is added to it after
                // the image loads and takes effect when the text is set again.
                loadImageSpan(CSPublishMyTrystAct.this, giftSpannable, giftText, GiftUrls.resolveBigUrl(giftUrl), "[礼物]");
            }
            giftText.setText(giftSpannable);
            //提示文字
            if (giftTipText == null) {
                String stringDefault = getString(R.string.tryst_gift_tip_have);
                giftTipText = new SpannableString(stringDefault);
                SpanHelper.colorKeyword("贴心提示", giftTipText, R.color.extra_bed_gold);
            }
            giftTipView.setText(giftTipText);
        }
    }

    /**
     * 目的返回
     */
    private void handlePurposeResult(Intent data) {
        // All five values are overwritten from the result even when province is empty, but the
        // rows are only redrawn when a province came back.
        if (data != null){

            String purposeText = data.getStringExtra("tryst_purpose");
            purposeType = data.getIntExtra("tryst_intent_type",-1);
            province = data.getStringExtra("tryst_location_province");
            city = data.getStringExtra("tryst_location_city");
            district = data.getStringExtra("tryst_location_district");

            if (!TextUtils.isEmpty(province)){
                contentText.setTextColor(titleColor);
                // The purpose row keeps its old text when no purpose text was returned.
                if (!TextUtils.isEmpty(purposeText)){
                    contentText.setText(purposeText);
                }
                locationText.setVisibility(View.VISIBLE);
                locationText.setText(province + city + district);

            }
        }
    }

    /**
     * 用户要求页面返回
     */
    private void handleRequirementResult(Intent data) {
        if (data != null){
            // When extras are missing the defaults are no sex restriction, AA payment and one
            // person, so a result without the persons extra still sets personsNum to 1.
            sexRequirement = data.getIntExtra("select_Sex",2);
            payStyle = data.getIntExtra("select_pay_style",2);
            personsNum = data.getIntExtra("persons_num",1);
            String sex = "";
            String pay_style = "";
            AppSessionState.getInstance().getIntentTypeNames();
            switch (sexRequirement){
                case 0:
                    sex = "女生";
                    break;
                case 1:
                    sex = "男生";
                    break;
                case 2:
                    sex = "（不限男女）";
                    break;
            }
            switch (payStyle){
                case 0:
                    pay_style = "我买单";
                    break;
                case 1:
                    pay_style = "对方买单";
                    break;
                case 2:
                    pay_style = "AA制";
                    break;
            }
            int needTotal = personsNum;
            requirementText.setTextColor(titleColor);
            // For example, sex 0, pay style 2 and 3 persons give 需要3名女生，AA制; a code outside the
            // switch leaves that part empty.
            requirementText.setText("需要" + needTotal + "名" + sex + "，"+ pay_style);

            //价格和礼物文字每次都更新
            updatePriceText();
            // Both texts depend on personsNum, so they are recomputed after every requirement
            // change.
            updateGiftText();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TrystTimeSlot timeSlot){
        //约会时间
        selectedTime = timeSlot;
        // A new formatter is made for each event, using the default locale and time zone.
        SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-M-d HH:mm");
        timeText.setTextColor(titleColor);
        timeText.setText(dateSdf.format(timeSlot.getDate()));
        timeLengthText.setVisibility(View.VISIBLE);
        // The slot's index is shown as hours, for example index 3 gives 3小时, and the same index is
        // sent by submitTryst.
        timeLengthText.setText(String.valueOf(timeSlot.getIndex() + "小时"));
        updateSubmitState();
    }

    private void loadImageSpan(final Context context, final SpannableString style, final TextView target, String url,final String placeHolder){
        // A missing context, view, text or placeholder means no image is requested.
        if(context == null || target == null || style == null){
            return;
        }

        /**
         * placeHolder的替换的值一定是字符串
         */
        if(TextUtils.isEmpty(placeHolder)){
            return;
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        // The subscriber below is cast so it receives the result typed as CloseableStaticBitmap,
        // and its code reads the result as a static bitmap.
        DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context);

        dataSource.subscribe((DataSubscriber<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>) (DataSubscriber) new BaseDataSubscriber<CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap>> dataSource) {
                CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    // Only the first occurrence of the placeholder gets the image; if the text has
                    // none, nothing is drawn.
                    int start = style.toString().indexOf(placeHolder);

                    if(start == - 1){
                        return ;
                    }
                    Bitmap bitmap = imageReference.get().getUnderlyingBitmap();
                    // The icon is drawn 20dp high with its width kept in proportion; for example,
                    // a 100x50 bitmap gives ratio 2 and a 40dp width.
                    double ratio = (bitmap.getWidth() + 0.0) / bitmap.getHeight();
                    double resizeWidth = ratio * 20.0;
                    BitmapDrawable image = new BitmapDrawable(context.getResources(), bitmap);
                    image.setBounds(0, 0, DensityUtils.dp2px(context,(float)resizeWidth), DensityUtils.dp2px(context,(float)20));
                    style.setSpan(new ImageSpan(image), start, start + placeHolder.length(), 17);
                    //替换placeholder
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            target.setText(style, TextView.BufferType.NORMAL);
                        }
                    });
                    // The reference is held so the bitmap stays valid while the span draws it. It
                    // is closed in releaseImageRefs from onDestroy, or at once if that has already run.
                    synchronized (imageRefs) {
                        if (imageRefsReleased) {
                            imageReference.close();
                        } else {
                            imageRefs.add(imageReference);
                        }
                    }
                }
            }
            @Override
            public void onFailureImpl(DataSource dataSource) {}
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }
    //释放fresco的图片引用
    private void releaseImageRefs(){
        // The flag is set under the same lock the image callback takes, so a reference that
        // arrives at the same time is either in the list closed here or closed by the callback
        // itself.
        synchronized (imageRefs) {
            imageRefsReleased = true;
            for(CloseableReference<com.facebook.imagepipeline.image.CloseableStaticBitmap> ref : imageRefs){
                if(ref != null){
                    ref.close();
                }
            }
            if(imageRefs != null){
                imageRefs.clear();
            }
        }
    }
}
