/*
 * Static helpers shared by the app's screens: gating the register screen on profile completeness,
 * relative and absolute date text, image checks, scaling and saving, analytics and push
 * registration, recharge and bind-phone prompts, certification and level icons, remark-name lookup
 * and unread-count refresh. Most helpers read the logged-in user from DoveboxApp's singleton and
 * return quietly when a context, view or user is null. Three pieces of static state are shared
 * across calls: the dateFormat formatter, the bindPhoneShowing flag and the cached remarkDatabase
 * handle. The alias methods only forward to the helpers of the same purpose.
 */
package com.l99.bedutils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.LocationService;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.EmptyResponseTwo;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dialog_frag.BindPhoneDialogFragment;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.image2.Logger;
import com.l99.interfaces.DialogClickListener;
import com.l99.notify.feed.ShowFilter;
import com.l99.notify.feed.ShowFlags;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.register.RegisterActivity;
import com.l99.widget.ClickableTextSpan;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.dao.MQTTDBStoreImpl_;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.RemarkNameDao;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class CommonUtils {

    /**
     * Forwards a null way name, so the register screen opens through the plain three-argument
     * ActivityNav.startActivity call with no "login_way" extra.
     */
    public static void startRegister(Activity activity) {
        CommonUtils.startRegisterWithLoginWay(activity, null);
    }

    /**
     * Opens RegisterActivity only for a logged-in user whose profile is still incomplete. The
     * null-user check must stay before isProfileComplete, which dereferences the current user
     * without checking it.
     */
    public static void startRegisterWithLoginWay(Activity activity, String wayName) {
        if (activity == null) return;
        if (DoveboxApp.getInstance().getCurrentUser() == null || isProfileComplete())
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("enter_int", 3);
        bundle.putBoolean("enter_dovebox", true);//表示从dovebox开始注册
        bundle.putBoolean("key_has_login", true);//已经登录了
        // A non-null way name is both stored under "login_way" and switches to the ActivityNav
        // overload that also takes 0x50; with null neither happens.
        if (wayName != null) {
            bundle.putString("login_way", wayName);
            ActivityNav.startActivity(activity, RegisterActivity.class, bundle, 0x50);
        } else {
            ActivityNav.startActivity(activity, RegisterActivity.class, bundle);
        }
    }

    /**
     * Callers must make sure a current user exists. A profile counts as complete with a gender
     * other than -1, a non-empty name and photo path, and either a birthday string or a non-zero
     * age; for example, an empty birthday with age 25 passes, while an empty birthday with age 0
     * fails.
     */
    public static boolean isProfileComplete() {
        NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
        return currentUser.gender != -1 && !TextUtils.isEmpty(currentUser.name)
                && !TextUtils.isEmpty(currentUser.photo_path)
                && (!TextUtils.isEmpty(currentUser.birthday) || currentUser.age != 0);
    }

    /**
     * 获取渠道号
     */
    public static String getChannelName(Context context, String channelFlag) {
        // channelFlag is only tested for emptiness and never used otherwise. The result comes from
        // ChannelReaderUtil: null for a null context or empty flag, the channel string when one is
        // read, and "" when none is found.
        if (context == null)
            return null;
        if (TextUtils.isEmpty(channelFlag))
            return null;
        String channelId = com.leon.channel.helper.ChannelReaderUtil.getChannel(context);
        if (!TextUtils.isEmpty(channelId))
            return channelId;
        return "";
    }

    /**
     * Shared formatter with the pattern yyyy-MM-dd in the default locale, used by formatTimeAgo
     * for times a day or more old and by formatDateText for every date.
     */
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Turns a date string into relative text. It parses dateUTC with the Date(String) constructor,
     * takes the gap to now in whole seconds and then in whole minutes, and picks a bucket: 150 s
     * is minute 2, giving "2" plus minute_before; 7300 s is minute 121, hour 2, giving "2" plus
     * hour_before; 90000 s is hour 25, so the yyyy-MM-dd date is returned instead.
     */
    public static String formatTimeAgo(Context ctx, String dateUTC) {
        if (ctx == null)
            return "";
        long currentTime = System.currentTimeMillis();
        Date current = new Date(currentTime);
        Date old = new Date(dateUTC);
        int between = (int) ((current.getTime() - old.getTime()) / 1000);
        int minute = between / 60;
        StringBuilder sb = new StringBuilder();
        // A negative gap, meaning a time after the device clock, falls into the same just_now text
        // as gaps under two minutes.
        if (between < 0 || minute == 0 || minute == 1) {
            sb.append(ctx.getString(R.string.just_now));
        } else if (minute < 60 && minute > 1) {
            sb.append(minute).append(ctx.getString(R.string.minute_before));
        } else {
            int hour = minute / 60;
            if (hour < 24) {
                sb.append(hour).append(ctx.getString(R.string.hour_before));
            } else {
                return dateFormat.format(old);
            }
        }
        return sb.toString();
    }

    /**
     * Formats only the calendar date. Any parse failure of the Date(String) constructor is caught
     * and printed, and "" is returned, the same result as a null context or an empty string.
     */
    public static String formatDateText(Context context, String dateUTC) {
        if (context == null)
            return "";
        if (TextUtils.isEmpty(dateUTC))
            return "";
        try {
            Date date = new Date(dateUTC);
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps a file name's extension to a numeric code: 0 for .jpg/.JPG, 1 for .png/.PNG, 2 for
     * .gif/.GIF. Only those exact spellings match, so "a.Png" or a name with no extension falls to
     * the default 0, the same code as JPEG.
     */
    public static int getImageFormatCode(String file) {
        File f = new File(file);
        if (f.getName().endsWith(".jpg") || f.getName().endsWith(".JPG")) {
            return 0;
        } else if (f.getName().endsWith(".png") || f.getName().endsWith(".PNG")) {
            return 1;
        } else if (f.getName().endsWith(".gif")) {
            return 2;
        } else if (f.getName().endsWith(".GIF")) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * A null param drops the event entirely. Otherwise the value is sent to MobclickAgent under
     * the single key "param", with the application object as context.
     */
    public static void trackEventWithParam(String param, String eventId) {
        if (param == null)
            return;
        HashMap<String, String> map = new HashMap<>();
        map.put("param", param);
        MobclickAgent.onEvent(DoveboxApp.getInstance(), eventId, map);
    }

    public static void trackEvent(String eventId) {
        MobclickAgent.onEvent(DoveboxApp.getInstance(), eventId);
    }

    // The same tracking and prompts under the names some screens use.
    public static void onEvent(String eventId) { trackEvent(eventId); }

    public static void onGenderEvent(String param, String eventId) { trackEventWithParam(param, eventId); }

    public static void trackLabeledEvent(String param, String eventId) { trackEventWithParam(param, eventId); }

    public static void handleErrorCode(Activity activity, FragmentManager fm, int errCode, String errMsg) { showRechargeTip(activity, fm, errCode, errMsg); }

    public static DialogFragment showDangerUserDialog(String desMsg, FragmentManager fm) { return showBindPhoneDialog(desMsg, fm); }

    /**
     * GONE rather than INVISIBLE, so the view also stops taking layout space.
     */
    public static void hideView(View view) {
        if (view == null)
            return;
        view.setVisibility(View.GONE);
    }

    /**
     * The image resource is set only for official ids; for others the view is just hidden, so
     * whatever image it held stays in place behind GONE. The ImageView must be non-null.
     */
    public static void setOfficialFlag(ImageView imageView, long userId) {
        int visibility;
        if (AppConfigManager.isOfficialId(userId)) {
            visibility = View.VISIBLE;
            imageView.setImageResource(R.drawable.official_flag);
        } else {
            visibility = View.GONE;
        }
        imageView.setVisibility(visibility);
    }

    /**
     * Reads versionName of this app's own package; any exception is printed and null is returned.
     */
    public static String getVersionName(Application application) {
        try {
            String pkName = application.getPackageName();
            return application.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks a picked image and shows a toast naming the first failed rule: empty path, not an
     * image file, under 120x60 pixels, or over 8 MiB (1024*1024*8 = 8388608 bytes). Remote paths
     * starting with "http" pass without size checks.
     */
    public static boolean checkImageValid(Context context, String imagePath) {
        if (context == null)
            return false;
        int messageRes;
        if (TextUtils.isEmpty(imagePath)) {
            messageRes = R.string.alert_not_use;
        } else {
            boolean imageFile = com.l99.prefs.ImageFileUtils.isImageFile(imagePath);
            if (!imageFile || TextUtils.isEmpty(imagePath)) {
                messageRes = R.string.alert_not_image;
            } else {
                if (imagePath.startsWith("http"))
                    return true;
                // Decoding with inJustDecodeBounds reads only the header, so the size check
                // allocates no pixels. If decoding fails, outWidth and outHeight are -1 and the
                // small-image message is shown.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                if (options.outWidth >= 120 && options.outHeight >= 60) {

                    long fileLength = new File(imagePath).length();
                    if (fileLength <= 1024 * 1024 * 8) {
                        return true;
                    } else {
                        messageRes = R.string.alert_big_image;
                    }
                } else {
                    messageRes = R.string.alert_small_image;
                }
            }
        }
        ToastUtil.showResource(messageRes);
        return false;
    }

    /**
     * No-op without a logged-in user. It registers for push under the account id as the account
     * name, and on success sends the returned token to the server through setXingePush;
     * registration failures are ignored.
     */
    public static void registerXgPush() {
        DoveboxApp instance = DoveboxApp.getInstance();
        NYXUser currentUser = instance.getCurrentUser();
        if (currentUser != null) {
            // The anonymous callbacks need a final reference, so the token is synced for the user
            // captured at registration time.
            final NYXUser finalUser = currentUser;
            XGPushManager.registerPush(instance, String.valueOf(currentUser.account_id), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object o, int i) {
                    final String token = String.valueOf(o);
                    ApiClient.getInstance().setXingePush(finalUser.account_id, token).enqueue(new BaseApiCallback<EmptyResponseTwo>() {
                        @Override
                        public void onResponse(Call<EmptyResponseTwo> call, Response<EmptyResponseTwo> response) {
                            super.onResponse(call, response);
                            EmptyResponseTwo body = response.body();
                            if (body != null && body.isSuccess()) {
                                Logger.debug(CommonUtils.class.getSimpleName(), "信鸽token同步成功:" + token);
                            }
                        }
                    });
                }

                @Override
                public void onFail(Object o, int i, String s) {
                }
            });
        }
    }

    /**
     * 加载缩放图
     */
    public static Bitmap loadScaledBitmap(String path) {
        // Decodes the file at full resolution before scaling; returns null when decoding fails,
        // for example for a missing file.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return scaleBitmap(bitmap);
    }

    /**
     * 缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        // Shrinks a bitmap to at most DoveboxApp.screenWidth wide and never enlarges it. The
        // vertical scale is derived from the truncated target height so that the output height is
        // a whole pixel count: for 1000x333 on a 720-wide screen, sx is 0.72, the height becomes
        // (int) 239.76 = 239, and sy is 239/333, giving exactly 720x239.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int screenWidth = DoveboxApp.screenWidth;
        float targetWidth = width <= screenWidth ? width : screenWidth;
        float scaleRate = targetWidth / (float) width;
        float sx = scaleRate;
        float sy = (float) ((int) (targetWidth * ((float) height / width))) / (float) height;
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 保存图片到File
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath) throws IOException {
        // Returns false for a null or recycled bitmap. Otherwise it replaces any existing file,
        // creates missing parent directories and writes JPEG at quality 80; the path must include
        // a directory, and I/O errors reach the caller as IOException.
        if (bitmap == null || bitmap.isRecycled())
            return false;
        File file = new File(filePath);
        if (file.exists())
            file.delete();
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        fos.flush();
        fos.close();
        return true;
    }

    /**
     * The locale does not change the instant, so the value equals the current epoch milliseconds,
     * returned boxed.
     */
    public static Long currentTimeMillis() {
        Calendar instance = Calendar.getInstance(Locale.CHINA);
        return instance.getTime().getTime();
    }

    /**
     * Looks a drawable up by name at run time through getIdentifier; a name with no matching
     * drawable yields 0.
     */
    public static int getDrawableId(String image_name) {
        DoveboxApp app = DoveboxApp.getInstance();
        return app.getResources().getIdentifier(app.getPackageName() + ":drawable/" + image_name, null, null);
    }

    /**
     * 子view的总宽度小于限定宽度时，让RecyclerView的宽度等于子view的总宽度
     */
    public static void fitRecyclerViewWidth(RecyclerView recyclerView) {
        // Shrinks a RecyclerView to the total width of its children when that total is below
        // DoveboxApp.listMaxWidth. Only children currently attached are summed, and the loop stops
        // at the first null child. For example, three 80 px children with a limit of 300 set the
        // width to 240; a total at or above the limit leaves the width unchanged.
        int childCount = recyclerView.getChildCount();
        int widthList = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt == null)
                break;

            childAt.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            childAt.measure(0, 0);
            int measuredWidth = childAt.getMeasuredWidth();
            widthList = widthList + measuredWidth;
        }
        if (widthList < DoveboxApp.listMaxWidth) {
            setRecyclerViewWidth(recyclerView, widthList);
        }
    }

    /**
     * The cast requires the RecyclerView's parent to be a LinearLayout; requestLayout makes the
     * new width take effect.
     */
    private static void setRecyclerViewWidth(RecyclerView recyclerVie, int width) {
        ViewGroup.LayoutParams layoutParams = recyclerVie.getLayoutParams();
        ((LinearLayout.LayoutParams) layoutParams).width = width;
        recyclerVie.requestLayout();
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the output.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Re-encodes the bitmap as JPEG in memory, reads the encoded bounds, then decodes again with a
     * sample size from the longer side: 3000x2000 with requestWidth 800 gives ceil(3.75) = 4 and a
     * 750x500 result. The decoder rounds inSampleSize down to a power of two, so 2400 wide gives
     * 3, used as 2, and a 1200-wide result.
     */
    public static Bitmap compressBitmap(Bitmap bmp, int requestWidth) {
        ByteArrayOutputStream baos = null;
        baos = new ByteArrayOutputStream();
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // 是否缩放
        int be = 1;
        if (w >= h && w > requestWidth) {
            be = (int) Math.ceil(w / (float) requestWidth);
        } else if (w <= h && h > requestWidth) {
            be = (int) Math.ceil(h / (float) requestWidth);
        }
        if (be < 0)
            be = 1;
        newOpts.inSampleSize = be;
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bmp = BitmapFactory.decodeStream(isBm, null, newOpts);
        return bmp;
    }

    /**
     * Scans every installed package for the name com.tencent.mobileqq; false for a null context or
     * a null package list.
     */
    public static boolean isQqInstalled(Context context) {
        if (context == null)
            return false;
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos == null)
            return false;
        for (int i = 0; i < packageInfos.size(); i++) {
            String packName = packageInfos.get(i).packageName;
            if (!TextUtils.isEmpty(packName) && packName.equals("com.tencent.mobileqq"))
                return true;
        }
        return false;
    }

    /**
     * Makes the title text a clickable span in the ff6e42 color whose click opens the chat from
     * openQqChat; nothing happens for a null activity or an empty title.
     */
    public static void showQqNumber(final Activity activity, TextView targetTV, String title) {
        if (activity == null)
            return;
        if (TextUtils.isEmpty(title))
            return;
        SpannableString subjectSpan = new SpannableString(title);
        ClickableTextSpan clickableTextSpan = new ClickableTextSpan(R.color.ff6e42,
                new ClickableTextSpan.ClickCallback() {

                    @Override
                    public void onClick() {
                        openQqChat(activity);
                    }
                });
        String qqTips = activity.getString(R.string.bed_qq_num);
        SpanHelper.setLinkSpan(targetTV, qqTips, subjectSpan, clickableTextSpan);
    }

    /**
     * Launches an mqqwpa chat URI built from the bed_qq_num string, but only when the package is
     * present; a toast follows in both cases, with a hint after launching or a not-installed
     * message otherwise.
     */
    public static void openQqChat(Activity activity) {
        if (activity == null)
            return;
        String msg = "";
        if (isQqInstalled(activity)) {
            String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + activity.getString(R.string.bed_qq_num);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
            activity.startActivity(intent);
            ToastUtil.setDuration(1);
            msg = "如果加客服好友后还不能聊天,请关掉聊天页面重新进入";
        } else {
            msg = "您还未安装QQ";
        }
        ToastUtil.show(msg);
    }

    /**
     * 设置普通认证图标
     */
    public static void setCertifIcon(int certif, ImageView certifImage) {
        if (certifImage == null)
            return;
        int visibility;
        if (certif <= 0) {
            visibility = View.GONE;
        } else {
            if (isFlagBit1Set(certif)) {
                certifImage.setImageResource(R.drawable.icon_video_certif);
            } else if (isFlagBit0Set(certif)) {
                certifImage.setImageResource(R.drawable.icon_certif);
            } else
                certifImage.setImageResource(R.drawable.icon_certif);
            visibility = View.VISIBLE;
        }
        certifImage.setVisibility(visibility);
    }

    /**
     * 设置大的认证图标
     */
    public static void setBigCertifIcon(int certif, ImageView certifImage) {
        if (certifImage == null)
            return;
        int visibility;
        if (certif <= 0) {
            visibility = View.GONE;
        } else {
            if (isFlagBit1Set(certif)) {
                certifImage.setImageResource(R.drawable.icon_big_video_certif);
            } else if (isFlagBit0Set(certif)) {
                certifImage.setImageResource(R.drawable.icon_big_certif);
            } else
                certifImage.setImageResource(R.drawable.icon_big_certif);
            visibility = View.VISIBLE;
        }
        certifImage.setVisibility(visibility);
    }

    /**
     * Shift binds tighter than &, so this tests (flag >> 1) & 1: 6 (binary 110) gives 1 and true,
     * 5 (binary 101) gives 0 and false. The zero shortcut returns what the formula would.
     */
    public static boolean isFlagBit1Set(int flag) {
        if (flag == 0)
            return false;
        return (flag >> 1 & 0x01) == 0x01;
    }

    /**
     * Tests the lowest bit; any odd value, including negative ones such as -1, gives true.
     */
    public static boolean isFlagBit0Set(int flag) {
        if (flag == 0)
            return false;
        return (flag & 0x01) == 0x01;
    }

    /**
     * Online ids are held as Doubles, so each comparison unboxes and widens userId to double,
     * which is exact for ids up to 2^53. A null or empty list starts loadOnlineUsers and returns
     * false, so checks made before that load finishes report offline. Any exception, such as a
     * null element, also yields false.
     */
    public static boolean containsUserId(long userId) {
        List<Double> onlineUserIds = DoveboxApp.getInstance().getOnlineUserIds();
        if (onlineUserIds != null && onlineUserIds.size() > 0) {
            try {
                for (int i = 0; i < onlineUserIds.size(); i++) {
                    if (userId == onlineUserIds.get(i)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            DoveboxApp.getInstance().loadOnlineUsers();
            return false;
        }
        return false;
    }

    /**
     * Values up to Integer.MAX_VALUE are truncated toward zero to an int: 12.9 gives "12" and -3.7
     * gives "-3". Larger values use Double's text, so 3.0E9 gives "3.0E9". Java's narrowing also
     * turns NaN into "0" and values below Integer.MIN_VALUE into "-2147483648".
     */
    public static String formatNumber(double src) {
        StringBuilder sb = new StringBuilder();
        if (src > Integer.MAX_VALUE) {
            sb.append(src);
        } else {
            sb.append((int) src);
        }
        return sb + "";
    }

    /**
     * Needs a live activity and a FragmentManager. Codes 14002, 14008 and 14006 open the recharge
     * dialog with the currency word for that code, and any other code only toasts errMsg when it
     * is non-empty.
     */
    public static void showRechargeTip(final Activity activity, FragmentManager fm, int errCode, String errMsg) {
        if (activity == null || activity.isFinishing())
            return;
        if (fm == null)
            return;
        String msg = "";
        switch (errCode) {
            //金币不足
            case 14002:
            // 14002 has no statements of its own and falls through to this case.
            case 14008:
                msg = "金币";
                showRechargeDialog(activity, fm, msg);
                break;
            case 14006:
                msg = "银币";
                showRechargeDialog(activity, fm, msg);
                break;
            default:
                if (!TextUtils.isEmpty(errMsg))
                    ToastUtil.show(errMsg);
                break;
        }
    }

    /**
     * Set to true just before the bind dialog is shown; nothing in this class sets it back, so
     * later calls skip that dialog until other code clears it.
     */
    public static boolean bindPhoneShowing = false;


    /**
     * Without a bound phone it hands off to BindPhoneChecker.isPhoneBound and returns null. With a
     * phone and no dialog flagged as showing, it gets a BindPhoneDialogFragment from
     * DialogFragmentHelper and returns it; in every other case it returns null.
     */
    public static DialogFragment showBindPhoneDialog(String desMsg, FragmentManager fm) {
        if (fm == null || DoveboxApp.getInstance().getCurrentUser() == null)
            return null;
        if (TextUtils.isEmpty(DoveboxApp.getInstance().getCurrentUser().mobile_phone)) {// 未绑定
            BindPhoneChecker.isPhoneBound(fm);
        } else if (!bindPhoneShowing)// 已绑定
        {
            bindPhoneShowing = true;
            BindPhoneDialogFragment fragment = (BindPhoneDialogFragment) DialogFragmentHelper.showFragment(fm, BindPhoneDialogFragment.class);
            // Fragment arguments may only be set before the fragment is attached, so the
            // is_danger_user, title and des_msg values are added only while isAdded is false.
            if (!fragment.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_danger_user", true);
                bundle.putString("title", "解除账号风险");
                bundle.putString("des_msg", desMsg);
                fragment.setArguments(bundle);
                return fragment;
            }
            return fragment;

        }
        return null;
    }


    /**
     * Despite its name, this delegates to DialogFragmentHelper.showFragment; a null
     * FragmentManager yields null.
     */
    private static DialogFragment findDialogFragment(FragmentManager fm, Class clazz) {
        if (fm == null)
            return null;
        return DialogFragmentHelper.showFragment(fm, clazz);
    }

    /**
     * Configures the two-button tips dialog: the message is the currency word plus a fixed suffix,
     * so "金币" becomes "金币不足，是否充值？". Confirm opens the recharge page through SchemeRouter, and
     * cancel does nothing.
     */
    public static void showRechargeDialog(final Activity activity, FragmentManager fm, String msg) {
        if (activity == null)
            return;

        DialogFragment fragment = findDialogFragment(fm, CommonTwoBtnTipsDialogFragment.class);
        if (fragment != null) {
            CommonTwoBtnTipsDialogFragment dialogFragment = (CommonTwoBtnTipsDialogFragment) fragment;
            dialogFragment.setConfirmText("充值");
            dialogFragment.setMessage(msg + "不足，是否充值？");
            dialogFragment.setListener(new DialogClickListener() {

                @Override
                public void onConfirmClick() {
                    SchemeRouter.openLongbiRecharge(activity);
                }

                @Override
                public void onCancelClick() {
                }
            });
        }
    }

    /**
     * Preference keys end in the user's long_no, so each account keeps its own record. The ad
     * dialog appears only when the flag key exists and is still false; its title, id and image
     * come from the matching keys, and the flag is set to true and committed so it is shown once.
     * With no flag key nothing is shown.
     */
    public static void showNewActivityDialog(Activity activity) {
        if (activity == null || activity.isFinishing())
            return;
        if (DoveboxApp.getInstance().getCurrentUser() == null)
            return;
        Long longNo = DoveboxApp.getInstance().getCurrentUser().long_no;
        if (SpHelper.contains("last_new_activity" + longNo)) {
            if (SpHelper.getBoolean("last_new_activity" + longNo, false))
                return;
            String adTitle = SpHelper.getString("last_new_activity_link" + longNo, "");
            int conversationId = SpHelper.getInt("last_new_activity_act_id" + longNo, -1);
            String imgPath = SpHelper.getString("last_new_activity_path" + longNo, "");
            DialogHelper.showActivityAdDialog(activity, adTitle, conversationId, imgPath)
                    .show();
            SpHelper.putBoolean("last_new_activity" + longNo, true);
            SpHelper.commit();
        }
    }

    /**
     * overridePendingTransition only affects a transition started or finished just before it, so
     * this must follow startActivity or finish directly.
     */
    public static void playSlideInTransition(Activity activity) {
        if (activity == null)
            return;

        activity.overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

    }

    /** The VIP label of a profile header: a tap opens the VIP center. */
    public static void bindVipLabel(final TextView tv) {
        if (tv == null)
            return;
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A TextView whose context is not itself an Activity, for example one wrapped in a
                // ContextWrapper, ignores the tap.
                if (tv.getContext() instanceof Activity) {
                    SchemeRouter.openVipCenter((Activity) tv.getContext());
                }
            }
        });
    }

    /**
     * Only a level of exactly 1 gets vip_text_color; 0, 2 and every other value get
     * common_text_color.
     */
    public static void setVipTextColor(int vipLevel, TextView tv) {
        if (tv == null)
            return;
        int colorId;
        if (vipLevel == 1) {
            colorId = ActivityCompat.getColor(DoveboxApp.getInstance(), R.color.vip_text_color);
        } else {
            colorId = ActivityCompat.getColor(DoveboxApp.getInstance(), R.color.common_text_color);
        }
        tv.setTextColor(colorId);
    }

    /**
     * Show spins the arrow from 0 to 180 degrees and dismiss from 180 to 360, each over 200 ms, so
     * a closed dialog leaves the arrow pointing as it started and the next show begins from 0
     * again. Both setters replace any show or dismiss listener already on the dialog.
     */
    public static void rotateArrowOnDialog(Dialog dialog, final View arrow) {
        if (dialog == null || arrow == null)
            return;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", 180, 360);
                animator.setDuration(200);
                animator.start();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", 0f, 180f);
                animator.setDuration(200);
                animator.start();
            }
        });
    }

    /**
     * The spinner cycles through these four holo colors in order; a null layout is ignored.
     */
    public static void setRefreshColors(SwipeRefreshLayout srl) {
        if (srl != null) {
            srl.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
        }
    }

    private static SQLiteDatabase remarkDatabase;

    /**
     * Conversation id 1 and an empty showName both return showName with no database lookup.
     * Otherwise a non-empty remark stored for the target user replaces it: a showName of "Amy"
     * with a remark of "Sis" returns "Sis".
     */
    public static String getRemarkName(String showName, long topicTargetUserId, int conversationId) {
        if (conversationId != 1) {
            String ret = showName;
            if (!TextUtils.isEmpty(ret)) {
                // The database handle is cached statically once it is non-null. Until then every
                // call retries, and again once it is closed (the last user's, after a logout).
                if (remarkDatabase == null || !remarkDatabase.isOpen()) {
                    remarkDatabase = MQTTDBStoreImpl_.getInstance().getDatabase();
                }
                if (remarkDatabase != null) {
                    String remarkName = RemarkNameDao.getRemarkName(remarkDatabase, (int) topicTargetUserId);
                    if (!TextUtils.isEmpty(remarkName)) {
                        ret = remarkName;
                    }
                }
            }
            return ret;
        }
        return showName;
    }


    /**
     * tablayout字体居中
     */
    public static void adjustTabPadding(final TabLayout tabLayout, final Context context) {
        if (context == null)
            return;
        if (tabLayout == null)
            return;
        // Posting defers the work until the TabLayout has been attached and laid out, when its tab
        // views exist and labels may already have a width.
        tabLayout.post(new Runnable() {

            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout llTab = (LinearLayout) tabLayout.getChildAt(0);

                    int left = com.l99.image2.CommonUtils.dp2px(context, 12);
                    int right = left;

                    for (int i = 0; i < llTab.getChildCount(); i++) {
                        View child = llTab.getChildAt(i);

                        // The label is a private field read through reflection. If the tab class
                        // has no field named mTextView, the exception is printed and the loop
                        // stops, so tabs already handled keep their new sizes.
                        Field mTextViewField = child.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(child);

                        child.setPadding(0, 0, 0, 0);
                        int width = 0;
                        width = mTextView.getWidth();
                        // A label not yet laid out reports width 0, so it is measured
                        // unconstrained to get its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.width = width;
                        params.leftMargin = left;
                        params.rightMargin = right;
                        child.setLayoutParams(params);

                        child.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The service is started only from the Runnable passed to
     * PermissionHelper.requestLocationPermission, so it runs only when that helper invokes it.
     */
    public static void startLocationService(final Activity activity) {
        if (activity == null)
            return;
        PermissionHelper.requestLocationPermission(activity, new Runnable() {
            @Override
            public void run() {
                Intent locServer = new Intent(activity, LocationService.class);
                activity.startService(locServer);
            }
        });
    }

    /**
     * Prefers sDes, falls back to s1 and otherwise returns "", never null: ("a", null) gives "a",
     * ("a", "b") gives "b", and (null, "") gives "".
     */
    public static String chooseNonEmpty(String s1, String sDes) {
        String ret = "";
        if (TextUtils.isEmpty(sDes)) {
            if (!TextUtils.isEmpty(s1)) {
                ret = s1;
            }
        } else {
            ret = sDes;
        }
        return ret;
    }

    /**
     * des takes precedence over src despite the argument order, because they are passed on to
     * chooseNonEmpty as (src, des).
     */
    public static void setTextOrDefault(TextView tv, String src, String des) {
        if (tv != null) {
            String source = chooseNonEmpty(src, des);
            tv.setText(source);
        }
    }

    /**
     * Copies the private and group unread totals from the MQTT database into AppSessionState; with
     * no MQTTDbOperation instance the counts are left as they were and nothing is posted.
     */
    public static void refreshUnreadCount() {
        if(MQTTDbOperation.getInstance()!=null) {
            // Old values are read before they are overwritten, so an event is posted only for the
            // count that changed.
            long oldPrivateNo = AppSessionState.getInstance().getPrivateUnreadCount();
            long oldGroupNo = AppSessionState.getInstance().getGroupUnreadCount();
            AppSessionState.getInstance().setPrivateUnreadCount(MQTTDbOperation.getInstance().getAllPrivateChatUnreadCount());
            AppSessionState.getInstance().setGroupUnreadCount(MQTTDbOperation.getInstance().getAllTeamMsgUnreadCount());
            if (oldPrivateNo != AppSessionState.getInstance().getPrivateUnreadCount()) {
                EventBus.getDefault().post(new ShowFilter(ShowFlags.SHOW_PRIVATE_MSG));
            }
            if (oldGroupNo != AppSessionState.getInstance().getGroupUnreadCount()) {
                EventBus.getDefault().post(new ShowFilter(ShowFlags.SHOW_GROUPMSG));
            }
        }
    }

    /**
     * Levels 1 to 9 map to level_1 through level_9; any other level returns 0.
     */
    public static int getLevelIcon(int userLevel) {
        int icon = 0;
        switch (userLevel) {
            case 1:
                icon = R.drawable.level_1;
                break;
            case 2:
                icon = R.drawable.level_2;
                break;
            case 3:
                icon = R.drawable.level_3;
                break;
            case 4:
                icon = R.drawable.level_4;
                break;
            case 5:
                icon = R.drawable.level_5;
                break;
            case 6:
                icon = R.drawable.level_6;
                break;
            case 7:
                icon = R.drawable.level_7;
                break;
            case 8:
                icon = R.drawable.level_8;
                break;
            case 9:
                icon = R.drawable.level_9;
                break;
        }
        return icon;
    }
}
