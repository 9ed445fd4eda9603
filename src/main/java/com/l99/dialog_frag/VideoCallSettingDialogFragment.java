/*
 * Lets the user pick, separately for voice calls and video calls, the gift a caller must send per
 * minute, and submits both choices to the server. The gift lists come from the session state. One
 * wheel shows the list of the selected tab, and each list remembers its choice in its items'
 * is_current flags. Switching tabs saves the wheel position into the list being left and restores
 * the new list's flagged item. Confirm saves the visible list, then sends both flagged ids only if
 * each list has one.
 */
package com.l99.dialog_frag;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.CallGiftList;
import com.l99.api.nyx.data.BaseResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.text.SpanHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;
import com.wx.wheelview.widget.WheelView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class VideoCallSettingDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {

    private WheelView giftWheel;

    private TextView cancelView, confirmView, tipsView;
    private TabLayout tabLayout;

    /**
     * This is the same object as the session's giftItem field, so is_current flags set here stay
     * on its items after the dialog closes.
     */
    private CallGiftList.CallGift gift;
    private int titleColor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videocall_setting, container, false);
        cancelView = (TextView) view.findViewById(R.id.btn_cancel);
        confirmView = (TextView) view.findViewById(R.id.btn_confirm);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        giftWheel = (WheelView) view.findViewById(R.id.gift_wheelView);
        tipsView = (TextView) view.findViewById(R.id.tips);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        TabLayout.Tab audioTab = tabLayout.newTab().setText("语音");
        tabLayout.addTab(audioTab);

        TabLayout.Tab videoTab = tabLayout.newTab().setText("视频");
        tabLayout.addTab(videoTab);
        tipsView.setText("聊天礼物是对方邀请您语音时,\n每分钟需要送给您的礼物");

        // The listener is added after both tabs exist, so the first tab's initial selection is not
        // delivered here, and the audio list is loaded directly further down.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                if (gift != null) {
                    List<CallGiftList.GiftItem> items;
                    // The wheel still shows the list of the tab being left, so its position is
                    // saved into that list before the data switches: the video list when moving to
                    // tab 0, the audio list otherwise.
                    if (pos == 0) {
                        markCurrentGift(gift.video_present_list);
                        items = gift.audio_present_list;
                        tipsView.setText("聊天礼物是对方邀请您语音时,\n每分钟需要送给您的礼物");
                    } else {
                        markCurrentGift(gift.audio_present_list);
                        items = gift.video_present_list;
                        tipsView.setText("聊天礼物是对方邀请您视频时,\n每分钟需要送给您的礼物");
                    }
                    giftWheel.setWheelData(items);
                    selectCurrentGift(items);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Starts on the audio list to match the first tab and the tips text set above.
        this.gift = AppSessionState.getInstance().giftItem;
        setupWheel(giftWheel);
        giftWheel.setWheelData(gift.audio_present_list);
        selectCurrentGift(gift.audio_present_list);
        return view;
    }

    private void markCurrentGift(List<CallGiftList.GiftItem> items) {
        // Sets is_current on the item at the wheel position and clears it on every other item.
        // With position 2 in a four-item list only index 2 is flagged, and a position outside the
        // list clears them all.
        int position = giftWheel.getCurrentPosition();
        for (int i = 0; i < items.size(); i++) {
            CallGiftList.GiftItem item = items.get(i);
            item.is_current = i == position;
        }
    }

    private void setupWheel(WheelView giftWheel) {
        giftWheel.setWheelAdapter(new GiftWheelAdapter());
        Activity activity = getActivity();
        // The selected row uses the title color, while other rows and the holo border use the
        // hotspot color, both at text size 16.
        titleColor = ActivityCompat.getColor(activity, R.color.header_title_color);
        int hotspotColor = ActivityCompat.getColor(activity, R.color.hotspot_color);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = titleColor;
        style.textColor = hotspotColor;
        style.textSize = 16;
        style.selectedTextSize = 16;
        style.holoBorderColor = hotspotColor;
        giftWheel.setStyle(style);
        giftWheel.setSkin(WheelView.Skin.Holo);
        giftWheel.setWheelSize(3);
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    private void selectCurrentGift(List<CallGiftList.GiftItem> items) {
        // Selects the first flagged item, or index 0 if none is flagged. Null or empty lists leave
        // the wheel as it is.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).is_current) {
                    giftWheel.setSelection(i);
                    return;
                }
            }
            giftWheel.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                if (gift != null) {
                    //设置当前选中
                    List<CallGiftList.GiftItem> items;
                    // Only the visible list can be out of date, so it alone is marked from the
                    // wheel. The other list keeps the flag from the last tab switch or from an
                    // earlier session.
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        //语音
                        items = gift.audio_present_list;
                    } else {
                        //视频
                        items = gift.video_present_list;
                    }
                    markCurrentGift(items);

                    CallGiftList.GiftItem audioItem = null, videoItem = null;
                    for (CallGiftList.GiftItem item : gift.audio_present_list) {
                        if (item.is_current) {
                            audioItem = item;
                            break;
                        }
                    }
                    for (CallGiftList.GiftItem item : gift.video_present_list) {
                        if (item.is_current) {
                            videoItem = item;
                            break;
                        }
                    }

                    // Nothing is sent unless both lists have a flagged item, and the dialog is
                    // dismissed either way.
                    if (audioItem != null && videoItem != null) {
                        //提交
                        submitPresents(audioItem.present_id, videoItem.present_id);
                    }
                }
                dismiss();
                break;
        }
    }

    private void submitPresents(int audioPresentId, int videoPresentId) {
        ApiClient.getInstance().submitCallPresents(audioPresentId, videoPresentId)
                .enqueue(new BaseApiCallback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        super.onResponse(call, response);
                        BaseResponse apiResponse = response.body();
                        // A missing body ends quietly and a success needs no feedback; only a
                        // failure reported by the server shows its message.
                        if (apiResponse == null) {
                            return;
                        }
                        if (apiResponse.isSuccess()) {
                            return;
                        } else {
                            ToastUtil.show(apiResponse.getMsg());
                        }
                    }
                });
    }

    class GiftWheelAdapter extends com.wx.wheelview.adapter.BaseWheelAdapter<CallGiftList.GiftItem> {
        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            // The holder is reused whenever convertView is given, so inflation and view lookups
            // happen once per row view.
            final GiftViewHolder holder;
            if (convertView == null) {
                holder = new GiftViewHolder();
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.videocall_gift_item, null);
                holder.imageView = (SimpleDraweeView) view.findViewById(R.id.image);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.descView = (TextView) view.findViewById(R.id.desc);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }

            CallGiftList.GiftItem item = mList.get(position);
            if (!TextUtils.isEmpty(item.photo_path)) {
                ImageLoader.displayGiftImage(holder.imageView, item.photo_path);
            } else {
                holder.imageView.setImageURI("");
            }
            holder.nameView.setText(item.present_name);

            String priceStr = item.getPriceTypeStr();

            // Zero points means the row says no invitations of the selected tab's call type will
            // arrive. Otherwise, with 10 points, a price of 20 and priceStr p, the text reads
            // "每分钟积分+10 对方需支付20p". The points part and the price part each get their own color,
            // and the int cast prints the price as a whole number.
            if (item.points == 0) {
                holder.descView.setText("您将不会收到" + (tabLayout.getSelectedTabPosition() == 0 ? "语音" : "视频") + "聊天的邀请");
            } else {
                String desc = "每分钟积分+" + item.points + " 对方需支付" + ((int) item.price) + priceStr;
                SpannableString spannable = new SpannableString(desc);

                SpanHelper.colorKeyword("积分+" + item.points, spannable, R.color.bg_header_new);
                SpanHelper.colorKeyword(((int) item.price) + priceStr, spannable, R.color.longbi_color);
                holder.descView.setText(spannable, TextView.BufferType.SPANNABLE);
            }
            return convertView;
        }

        class GiftViewHolder {
            SimpleDraweeView imageView;
            TextView nameView, descView;
        }
    }
}
