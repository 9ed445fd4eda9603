/*
 * Shows the guardians of the user passed in the arguments under "key_user". After binding views it
 * requests that user's guard list and fills up to three avatar slots from the reply. Clicking an
 * avatar opens that guardian's space, the action button records an event and opens the gift-accost
 * screen for the user, and close just dismisses. The guardians list is null until the reply
 * arrives, so avatar clicks before then do nothing. The action button is hidden when the user
 * shown is the current user.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.GuardListResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSGuardianInstrutionDialogFrg extends CSBaseDialogFragment implements View.OnClickListener {


    /**
     * Target user read from the arguments; it stays null when the argument is missing or of
     * another type, which also makes openChat show the error toast.
     */
    private NYXUser user;
    /**
     * Latest list from the server; its indexes 0, 1 and 2 line up with the three avatar slots.
     */
    private List<GuardListResponse.DataBean> guardians;
    private SimpleDraweeView topImage;
    private SimpleDraweeView firstAvatar;
    private SimpleDraweeView secondAvatar;
    private SimpleDraweeView thirdAvatar;
    private TextView firstNameText;
    private TextView secondNameText;
    private TextView thirdNameText;
    private View actionButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_guardian_instrution, container, true);
        actionButton = view.findViewById(R.id.btn);
        topImage = (SimpleDraweeView) view.findViewById(R.id.topImg);
        firstAvatar = (SimpleDraweeView) view.findViewById(R.id.firstAvatar);
        secondAvatar = (SimpleDraweeView) view.findViewById(R.id.secondAvatar);
        thirdAvatar = (SimpleDraweeView) view.findViewById(R.id.thirdAvatar);
        firstNameText = (TextView) view.findViewById(R.id.nameFirst);
        secondNameText = (TextView) view.findViewById(R.id.nameSecond);
        thirdNameText = (TextView) view.findViewById(R.id.nameThird);
        View closeButton = view.findViewById(R.id.close);

        actionButton.setOnClickListener(this);
        firstAvatar.setOnClickListener(this);
        secondAvatar.setOnClickListener(this);
        thirdAvatar.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        loadGuardians();

        return view;
    }

    private void loadGuardians() {
        // Arguments must be set before the dialog is shown; without a bundle this call throws.
        Serializable userSerial = getArguments().getSerializable("key_user");
        if(userSerial != null && userSerial instanceof NYXUser) {
            this.user = (NYXUser) userSerial;
        }
        // With no user, an error toast is shown and no request is made.
        if(user == null) {
            ToastUtil.show(DoveboxApp.appContext.getString(R.string.error_get_im_info_fail));
            return;
        }
        if(user.account_id == DoveboxApp.getInstance().getCurrentUser().account_id) {
            actionButton.setVisibility(View.GONE);
        }
        // Only a non-null body reaches showGuardians; a failure does nothing beyond what the base
        // callback does.
        ApiClient.getInstance().fetchGuardList(user.account_id).enqueue(new BaseApiCallback<GuardListResponse>(){
            @Override
            public void onResponse(Call<GuardListResponse> call, Response<GuardListResponse> response) {
                super.onResponse(call, response);
                if(response != null && response.body() != null) {
                    showGuardians(response.body());
                }
            }

            @Override
            public void onFailure(Call<GuardListResponse> call, Throwable throwable) {
                super.onFailure(call, throwable);
            }
        });
    }

    private void showGuardians(GuardListResponse response) {
        // A failed reply shows the server message; a successful one keeps the list even when it is
        // empty.
        if(response.isSuccess()) {
            guardians = response.getData();
            if(guardians != null && guardians.size() > 0) {
                // Only the first three entries are drawn. A null entry leaves its own slot
                // unchanged without shifting later ones, e.g. [A, null, C] fills slots one and
                // three.
                for (int i= 0; i < guardians.size(); i++) {
                    GuardListResponse.DataBean guard = guardians.get(i);
                    if(guard != null) {
                        if(i == 0) {
                            // The top image also shows the first guardian
                            ImageLoader.displayImageDefaultSize(firstAvatar, guard.getGuardianAvatar());
                            ImageLoader.displayImageDefaultSize(topImage, guard.getGuardianAvatar());
                        } else if(i == 1) {
                            ImageLoader.displayImageDefaultSize(secondAvatar, guard.getGuardianAvatar());
                        } else if(i == 2) {
                            ImageLoader.displayImageDefaultSize(thirdAvatar, guard.getGuardianAvatar());
                        }
                    }
                }
            }
        } else {
            ToastUtil.show(response.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Records the tap first; the dialog closes after openChat has started navigation.
                CommonUtils.trackEventWithParam("客", "othersHomeP_competeWatch_click");
                openChat();
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.firstAvatar:
                openGuardianProfile(0);
                break;
            case R.id.secondAvatar:
                openGuardianProfile(1);
                break;
            case R.id.thirdAvatar:
                openGuardianProfile(2);
                break;
        }
    }

    private void openGuardianProfile(int index) {
        // Ignores the click when the list has not arrived, is too short or holds null at that
        // slot, e.g. two guardians and a tap on the third avatar; the dialog then stays open.
        if(guardians == null || guardians.size() <= index || guardians.get(index) == null) {
            return;
        }
        SchemeRouter.openUserSpace(getActivity(), guardians.get(index).getAccountId(), false);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is five sixths of the screen with the division done first: 1080 gives 180 * 5 =
        // 900, and 1085 also gives 900.
        this.setWidth(DoveboxApp.screenWidth / 6 * 5);
        this.setHeight(0);
    }

    private void openChat() {
        if(user != null) {
            Navigator.openGiftAccost(getActivity(), user.account_id, user.long_no, user.photo_path, user.name, user.vip_flag,user.vip_type,false);
        } else {
            ToastUtil.show(DoveboxApp.appContext.getString(R.string.error_get_im_info_fail));
        }
    }

}
