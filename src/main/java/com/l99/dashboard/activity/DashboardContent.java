/*
 * Hosts DashboardcontentFragment, the detail screen for one dashboard item, and builds its
 * argument bundle. getContainerView copies the launch extras into the bundle. When the activity
 * was opened from a tapped XG push, it instead takes the item id from the push's JSON custom
 * content. onNewIntent does the same for a new intent, but replaces the fragment and passes a
 * smaller bundle. fromPush decides where back leads: a push-opened screen goes on to login or the
 * main activity instead of only closing. Fragments can take over back through BackInterceptor, and
 * every finish resets the shared reply popup and the opened-item id in AppSessionState.
 */
package com.l99.dashboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.R;
import com.l99.base.BaseAct;
import com.l99.bedutils.CommonUtils;
import com.l99.dashboard.activity.fragment.DashboardcontentFragment;
import com.l99.prefs.ActivityNav;
import com.l99.ui.login.Login;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ReplyInputPopup;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardContent extends BaseAct {

    /**
     * When true, a plain back press finishes with RESULT_OK for the caller.
     */
    public boolean hasResult = false;
    private int position;
    private int typeId;
    /**
     * Static, so one value is shared by all instances; it is set back to false each time a new
     * intent or container is prepared.
     */
    public static boolean pushHandled = false;
    public static String contentTypeName;
    private boolean fromPush = false;
    private BackInterceptor backInterceptor;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pushHandled = false;
        // Later getIntent() calls see the new extras rather than those of the launch intent.
        setIntent(intent);
        try {
            XGPushClickedResult xgPushClickedResult = XGPushManager.onActivityStarted(this);
            // A non-null result means this start came from a tapped push. The item id is read from
            // the "dashboardid" key of the custom content. A JSON parse failure leaves the id
            // null, so the fragment opens with empty arguments.
            if (xgPushClickedResult != null) {
                fromPush = true;
                String dashboardId = xgPushClickedResult.getCustomContent();
                // With empty push content nothing is replaced, and fromPush is already true.
                if (dashboardId == null || dashboardId.length() == 0)
                    return;
                try {
                    JSONObject json = new JSONObject(dashboardId);
                    dashboardId = json.getString("dashboardid");// 文章id
                } catch (JSONException e) {
                    e.printStackTrace();
                    dashboardId = null;
                }
                openDashboardFragment(dashboardId);
                return;
            }
            fromPush = false;
            // Without a push, a fragment is opened only for a positive dashboard_id; otherwise the
            // current fragment stays.
            long dashboard_id = intent.getLongExtra("dashboard_id", 0);
            if (dashboard_id > 0) {
                openDashboardFragment(String.valueOf(dashboard_id));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDashboardFragment(String dashboardId) {
        Bundle args = new Bundle();
        if (dashboardId != null) {
            args.putLong("dashboard_id", Long.valueOf(dashboardId));
            // key_from 3 selects the same target path as in getContainerView; it is set only
            // together with an id.
            args.putInt("key_from", 3);
        }
        showFragment(args);
    }

    private void showFragment(Bundle args) {
        DashboardcontentFragment dashboardcontentFragment = new DashboardcontentFragment();
        dashboardcontentFragment.setArguments(args);

        replaceNewFragmentHideActivityTop(dashboardcontentFragment, "dashboardcontentFragment", false);

    }

    @Override
    public void onBackPressed() {
        CommonUtils.trackEvent("articleP_back_click");

        // The event is tracked before this check, so it is recorded even when a fragment consumes
        // back.
        if (backInterceptor != null) {
            boolean consumesBack = backInterceptor.consumesBack();
            if (consumesBack) {
                return;
            }
        }

        if (fromPush) {
            // For a push-opened screen, back goes to login (with isfrommain set) when no user is
            // logged in, and otherwise to the main activity class.
            if (DoveboxApp.getInstance().getCurrentUser() == null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isfrommain", true);
                ActivityNav.startActivity(DashboardContent.this, Login.class, bundle);
            } else {
                ActivityNav.startActivity(DashboardContent.this, DoveboxApp.getMainActivityClass(),
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            finish();
            return;
        }
        if (hasResult) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    protected View getContainerView() {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            // finish is requested, but the method still goes on to build and add the fragment.
            finish();
        }
        Bundle args = new Bundle();
        pushHandled = false;
        DashboardcontentFragment dashboardcontentFragment = null;
        Bundle extras = getIntent().getExtras();
        int keyForm;
        long dashboard_id = extras.getLong("dashboard_id");
        if (dashboard_id != 0 && DoveboxApp.getInstance().getCurrentUser() != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("itemId", dashboard_id + "");
        }
        args.putBoolean("Add", true);
        keyForm = extras.getInt("key_from");
        typeId = extras.getInt("type_id");
        String type = extras.getString("type");
        contentTypeName = extras.getString("content_type_name");
        String dashboardAccountName = extras.getString("dashboard_account_name");
        String dashboardAccountAvatar = extras.getString("dashboard_account_avatar");
        String dashboardTitle = extras.getString("dashboard_title");
        boolean isClickReply = extras.getBoolean("isClickReply");
        String secretBackground = extras.getString("secret_background", "");
        String secretTopImgPath = extras.getString("secret_top_img_path", "");
        boolean fromAd = getIntent().getBooleanExtra("from_ad", false);

        // Same push parsing as in onNewIntent. When the push content is empty, neither branch
        // below sets dashboard_id, so the fragment gets no id.
        XGPushClickedResult xgPushClickedResult = XGPushManager.onActivityStarted(this);
        if (xgPushClickedResult != null) {
            String dashboardId = xgPushClickedResult.getCustomContent();
            if (dashboardId != null && dashboardId.length() != 0) {
                try {
                    JSONObject json = new JSONObject(dashboardId);
                    dashboardId = json.getString("dashboardid");// 文章id
                } catch (JSONException e) {
                    e.printStackTrace();
                    dashboardId = null;
                }
                keyForm = applyPushId(args, keyForm, dashboardId);
            }
        } else {
            // For a normal launch the id and type come straight from the extras.
            fromPush = false;
            args.putLong("dashboard_id", dashboard_id);
            args.putString("type", type);
        }

        args.putInt("type_id", typeId);
        // Example: a push carrying {"dashboardid":"123"} makes keyForm 3, so the target, index,
        // source and comment ids are copied. A normal list launch instead passes its position and
        // the serialized contents list.
        if (keyForm == 3) {
            args.putLong("target_id", extras.getLong("target_id"));
            args.putInt("item_index", extras.getInt("item_index"));
            args.putInt("from_where", extras.getInt("from_where"));
            args.putLong("comment_id", extras.getLong("comment_id"));
        } else {
            position = readPosition();
            args.putInt("position", position);
            args.putSerializable("contents", extras.getSerializable("contents"));
        }
        args.putInt("key_from", keyForm);
        args.putString("dashboard_account_name", dashboardAccountName);
        args.putString("dashboard_account_avatar", dashboardAccountAvatar);
        args.putString("dashboard_title", dashboardTitle);
        args.putBoolean("isClickReply", isClickReply);
        args.putString("secret_background", secretBackground);
        args.putString("secret_top_img_path", secretTopImgPath);
        args.putBoolean("from_ad", fromAd);
        args.putString("type", type);
        dashboardcontentFragment = new DashboardcontentFragment();
        dashboardcontentFragment.setArguments(args);

        // The fragment is added rather than replaced, and null is returned, so the activity
        // supplies no container view of its own.
        addNewFragmentHideActivityTop(dashboardcontentFragment, "dashboardcontentFragment");


        return null;
    }

    /**
     * fromPush becomes true for any push result. keyFrom switches to 3 only when the id parses as
     * a long; otherwise the caller's value is returned unchanged and dashboard_id stays unset.
     */
    private int applyPushId(Bundle bundle, int keyFrom, String dashboardId) {
        fromPush = true;
        if (dashboardId != null) {
            try {
                bundle.putLong("dashboard_id", Long.valueOf(dashboardId));
                keyFrom = 3;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return keyFrom;
    }

    private int readPosition() {
        // Stores the value in the position field as well as returning it.
        position = getIntent().getExtras().getInt("position");
        return position;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    /**
     * A fragment registers here to see back presses first. Only one interceptor is kept, so a
     * later call replaces an earlier one.
     */
    public void setBackInterceptor(BackInterceptor backInterceptor) {
        this.backInterceptor = backInterceptor;
    }

    @Override
    public void finish() {
        // Every finish, including those from onBackPressed, resets the shared reply popup and sets
        // the opened dashboard id to 0.
        ReplyInputPopup.getInstance(null, null).reset();
        AppSessionState.getInstance().setOpenedDashboardId(0L);
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * 后退事件监听，通过监听可截获后退事件
     */
    public interface BackInterceptor {

        /**
         * 是否消费掉后退事件。
         * 返回 true 时 activity 不再处理后退事件。
         * @return 是否已消费后退事件
         */
        boolean consumesBack();
    }
}
