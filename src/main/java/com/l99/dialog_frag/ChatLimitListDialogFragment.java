/*
 * Shows the chat-threshold settings dialog: a title, a description that depends on whether the
 * guide has been shown, and a help link. It then fetches the available presents and adds one
 * ViewChatLimitItem per present, each told the currently selected id. When an item reports a
 * successful setting, the dialog toasts and closes.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.prefs.ActivityNav;
import com.l99.im_mqtt.chatlimit.BeanChatLimitList;
import com.l99.im_mqtt.chatlimit.ViewChatLimitItem;
import com.l99.ui.personal.CSHelpAct;
import com.l99.widget.ToastUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChatLimitListDialogFragment extends CSBaseDialogFragment {
    private TextView titleView;
    private TextView descView;
    private LinearLayout contentList;
    private TextView bottomTipsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_frag_chat_limit_list, container, false);
        // The title id comes from the com.l99.R class, unlike the other ids here.
        titleView = (TextView) rootView.findViewById(com.l99.R.id.title);
        descView = (TextView) rootView.findViewById(R.id.desc);
        bottomTipsView = (TextView) rootView.findViewById(R.id.bottom_tips);
        contentList = (LinearLayout) rootView.findViewById(R.id.content_list);
        setupContent();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is screenHeight minus 60dp in pixels; if 60dp converts to 180px, a height of 1920
        // gives 1740.
        setWidth(DoveboxApp.screenHeight - com.l99.image2.CommonUtils.dp2px(DoveboxApp.instance, 60.0F));
    }

    private void setupContent() {
        titleView.setText("设置聊天门槛");
        String text;
        // The text choice is made once when the content is set up, from AppSessionState's guide
        // flag.
        if (AppSessionState.getInstance().hasShownGuide()) {
            text = "基础的见面礼是真诚的象征。同时私聊门槛可以\n防止广告，低俗言论的骚扰。你们互相关注\n或你主动给对方发消息，对方都能跳过门槛哦~";
        } else {
            text = "你可以要求对方送指定礼物后才能聊天。" + "你们互相关注或你主动给对方发消息，对方都能跳过门槛哦~";
        }
        descView.setText(text);
        // The help page opens in CSHelpAct, which receives the page address under the "url" key
        // with location=true appended.
        bottomTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEvent("messageP_doorsillSetting_help_click");
                Bundle bundle = new Bundle();
                String url = AppConfigManager.h52Url + "/help/help.html?location=true";
                bundle.putString("url", url);
                ActivityNav.startActivity(activity, CSHelpAct.class, bundle);
            }
        });
        // A null body returns silently. A successful reply builds the items, and an unsuccessful
        // one toasts the server message. onFailure only delegates to the base callback.
        ApiClient.getInstance().fetchChatLimitList().enqueue(new BaseApiCallback<BeanChatLimitList>() {
            @Override
            public void onResponse(Call<BeanChatLimitList> call, Response<BeanChatLimitList> response) {
                super.onResponse(call, response);
                BeanChatLimitList bean = response.body();
                if (bean == null){
                    return;
                }
                if (bean.isSuccess()){
                    List<Present> presentList = bean.data.present_list;
                    addPresentItems(presentList, bean.data.select_id, new ViewChatLimitItem.LimitCallBack() {
                        @Override
                        public void setSuccess() {
                            ToastUtil.show("");
                            // dismissAllowingStateLoss is used because this runs from an item
                            // callback that may fire after the fragment's state is saved, when
                            // plain dismiss would throw.
                            dismissAllowingStateLoss();
                        }
                    });
                }else {
                    ToastUtil.show(bean.getMsg());
                }
            }

            @Override
            public void onFailure(Call<BeanChatLimitList> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Items are appended in list order, each sharing the same select_id and callback; an empty
     * list adds nothing, and each call appends to whatever the container already holds.
     */
    private void addPresentItems(List<Present> presentList, int select_id, ViewChatLimitItem.LimitCallBack callBack) {
        for (Present present : presentList) {
            ViewChatLimitItem item = new ViewChatLimitItem(activity);
            item.setPresent(present, select_id, callBack);
            contentList.addView(item);
        }
    }
}
