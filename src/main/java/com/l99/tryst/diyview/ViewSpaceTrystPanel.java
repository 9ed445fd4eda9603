/*
 * Fills the tryst section of a user's space page from a UserSpace. The section has three blocks:
 * the meets row, the invite row and the latest evaluation. bind stores host, userId and the space,
 * then runs bindMeets, bindInvite and bindEvaluation in that order. bindInvite reads the
 * visibility of the meets row that bindMeets left behind, so the order matters. Each step hides
 * its own views before showing what applies. The shared divider is hidden only in bindMeets; the
 * later steps can only show it. Taps on the three rows go through one onClick, keyed by view id.
 */
package com.l99.tryst.diyview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.TrystEvaluationListResponse;
import com.l99.api.nyx.data.LatestMeetsBean;
import com.l99.api.nyx.data.LatestOneMeetBean;
import com.l99.api.nyx.data.UserSpace;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

public class ViewSpaceTrystPanel extends FrameLayout implements View.OnClickListener {
    private UserSpace userSpace;
    /**
     * Set only by bind. onClick reads them, so a tap before bind sees false and 0.
     */
    private long userId;
    private boolean host;

    /**
     * Null unless the context is an Activity. The create and invite taps check it before routing.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private View panelView;
    private TextView descText;
    private TextView createButton;
    private LinearLayout createOrJoinLayout;
    private TextView contentText;
    private SimpleDraweeView contentImage;
    private View firstDivider;
    private View secondDivider;
    private View inviteView;
    private View evaluateView;
    private Handler handler = new Handler();

    private View firstArrow;
    private View divider;

    public ViewSpaceTrystPanel(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ViewSpaceTrystPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewSpaceTrystPanel(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public ViewSpaceTrystPanel(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        inflater = LayoutInflater.from(context);
        if(context instanceof Activity)
            activity = (Activity) context;
        panelView = inflater.inflate(R.layout.view_space_tryst, this, false);
        descText = (TextView) panelView.findViewById(R.id.desc);
        divider = panelView.findViewById(R.id.divider);
        createButton = (TextView) panelView.findViewById(R.id.create_tryst);
        contentText = (TextView) panelView.findViewById(R.id.tryst_content);
        contentImage = (SimpleDraweeView) panelView.findViewById(R.id.tryst_content_img);

        createOrJoinLayout = (LinearLayout) panelView.findViewById(R.id.ll_tryst_create_or_join);
        inviteView = panelView.findViewById(R.id.invite_tryst_or_mytryst);
        firstDivider = panelView.findViewById(R.id.first_divider);
        secondDivider = panelView.findViewById(R.id.second_divider);
        evaluateView = panelView.findViewById(R.id.evaluate);
        firstArrow = panelView.findViewById(R.id.first_arrow);
        addView(panelView);
    }

    /**
     * userSpace must be non-null, because every bind step reads its fields without a check.
     * Calling bind again reapplies all three blocks.
     */
    public void bind(boolean host, long userId, UserSpace userSpace){
        this.host = host;
        this.userId = userId;
        this.userSpace = userSpace;
        bindMeets();
        bindInvite();
        bindEvaluation(panelView);
    }

    /**
     * For the host, the row becomes a create button and keeps its existing children. For a
     * visitor, its children are replaced with one ViewSpaceTrystItem per recent meet.
     */
    private void bindMeets(){
        hide(createOrJoinLayout);
        hide(divider);
        show(firstArrow);
        if(host){
            descText.setText("我的约会");
            createButton.setText("发起约会");
            createOrJoinLayout.setOnClickListener(this);
            show(divider);
            show(createOrJoinLayout);//显示 创建约会
            hide(firstArrow);
            return;
        }
        // Removing the children also drops anything the layout held from XML. Clearing the
        // listener keeps visitor taps away from the create route.
        createOrJoinLayout.removeAllViews();
        createOrJoinLayout.setOnClickListener(null);
        List<LatestMeetsBean> list = userSpace.latestMeets;
        // With no meets, the title is set to GONE here. bindInvite may later set it to INVISIBLE
        // instead.
        if(list == null || list.size() <= 0){
            descText.setVisibility(GONE);
            hide(createOrJoinLayout);
        }else{
            show(divider);
            show(descText);
            show(createOrJoinLayout);
            // bindInvite hides this divider again first and re-shows it only when the invite row
            // appears.
            show(firstDivider);
            for(LatestMeetsBean bean:list){
                // With a context that is not an Activity, the items ignore clicks.
                ViewSpaceTrystItem trystItem = new ViewSpaceTrystItem(getContext());
                trystItem.setMeetData(bean);
                createOrJoinLayout.addView(trystItem);
            }
        }
    }

    private void bindInvite() {
        hide(inviteView);
        hide(contentImage);
        hide(firstDivider);
        if(host){
            LatestOneMeetBean oneMeetBean = userSpace.latestOneMeet;
            // For the host, the row appears only for a latest meet with a positive accountId. An
            // accountId of 0 leaves it hidden.
            if(oneMeetBean != null && oneMeetBean.accountId >0){
                contentText.setText(oneMeetBean.intentTypeName);
                ImageLoader.displayImage(contentImage, oneMeetBean.intentTypeIcon);
                show(inviteView);
                show(contentImage);
                // firstDivider separates this row from the meets row, so it is shown only when
                // bindMeets left that row visible.
                if(createOrJoinLayout.getVisibility() == VISIBLE)
                    show(firstDivider);
                show(divider);
            }
        }else{
            if(userSpace.visitor_has_meet){
                contentText.setText("邀请TA参加我的约会");
                show(inviteView);
                if (createOrJoinLayout.getVisibility() == VISIBLE)
                    show(firstDivider);
                show(divider);
                // INVISIBLE hides the title but keeps its space in the layout.
                descText.setVisibility(INVISIBLE);
            }
        }
        // The listener is set even when the row stays hidden. A GONE view receives no taps.
        inviteView.setOnClickListener(this);
    }

    /**
     * Looks its views up on every call instead of in init. With no latest comment, the whole
     * evaluation block is hidden.
     */
    private void bindEvaluation(View panelView){
        TrystEvaluationListResponse.DataBean.CommentsBean commentsBean = userSpace.latestOneComment;
        hide(secondDivider);
        if(commentsBean == null){
            hide(evaluateView);
            return;
        }
        show(divider);
        show(secondDivider);
        show(evaluateView);
        View evaluateContentView = panelView.findViewById(R.id.llEvaluateContent);
        SimpleDraweeView avatar = (SimpleDraweeView) panelView.findViewById(R.id.avatar);
        TextView nameBuuton = (TextView) panelView.findViewById(R.id.name);
        StarEvalutionView starView = (StarEvalutionView)panelView.findViewById(R.id.starEvalutionView);
        TextView evaluateText = (TextView) panelView.findViewById(R.id.evaluateText);
        evaluateContentView.setOnClickListener(this);
        // Anonymous comments show a fixed local image and a fixed name instead of the account's
        // photo and name.
        if(commentsBean.isAnonyFlag()){
            ImageLoader.displayServerImage(avatar,"res:///2131233050");
            nameBuuton.setText("匿名用户");
        }else{
            TrystEvaluationListResponse.DataBean.CommentsBean.AccountBean account = commentsBean.getAccount();
            // A non-anonymous comment without an account leaves the avatar and name as they were
            // last bound.
            if(account != null){
                ImageLoader.displayServerImage(avatar,account.getPhoto_path());
                nameBuuton.setText(account.getName());
            }
        }
        // setRating ignores values below 0 or above 5 and keeps the stars from the previous bind.
        starView.setRating(commentsBean.getStars());
        evaluateText.setText(commentsBean.getContent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_tryst_create_or_join:
                if(activity != null) {
                    SchemeRouter.openPublishTryst(activity);
                    // The create row only gets this listener in the host branch of bindMeets.
                    if(host)
                        CommonUtils.trackEventWithParam("主", "othersHomeP_date_add_click");
                }
                break;
            case R.id.invite_tryst_or_mytryst:
                if(activity != null) {
                    // !host is passed. A visitor's tap sends true together with the space owner's
                    // userId, and the host's tap sends false.
                    SchemeRouter.openMyTryst(activity, !host, userId);
                    CommonUtils.trackEventWithParam(host ? "主" : "客", host ? "othersHomeP_date_click" : "othersHomeP_date_invite_click");
                }
                break;
            case R.id.llEvaluateContent:
                // Unlike the two routes above, this one runs without the activity check.
                SchemeRouter.openTrystEvaluationList(activity,userId);
                CommonUtils.trackEventWithParam(host ? "主" : "客", "othersHomeP_review_click");
                break;
            default:
                break;
        }
    }

    /**
     * Null-safe, so views the layout lacks are skipped. show below works the same way.
     */
    private void hide(View view){
        if(view != null)
            view.setVisibility(GONE);
    }

    private void show(View view){
        if(view != null)
            view.setVisibility(VISIBLE);
    }
}
