/*
 * Walks a new account through the two register steps and a later password sign-in, and checks that
 * a wrong SMS code stops the first step. The first step takes the phone, the SMS code and a
 * password. The profile fragment then takes a nickname, birthday, gender and a cropped avatar,
 * after which the register activity finishes with RESULT_OK and the new user signed in. That
 * result goes back to Login, which opens the main screen and then the greeting screen. Finally
 * LoginSecond signs in with the same number and password and must land on the same account id.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.dialog_frag.CSNewerSayHelloAct;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.login.Login;
import com.l99.ui.register.RegisterActivity4Step;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Login → register: phone and SMS code, then nickname, avatar, gender and birthday → signed in → greet users; later, sign in with that phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends UiTest {

    @Test
    public void registerThroughBothSteps() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.register__btn).performClick();
        // peek leaves the start recorded so next() can still take it, and keeps the request intent
        // to return to Login later as its result.
        Intent request = shadowOf(login).peekNextStartedActivity();
        RegisterActivity4Step act = next(login, RegisterActivity4Step.class);
        idle();
        // The same number is reused at the end for the sign-in.
        String phone = newPhone();
        type(act, R.id.phone_register_num, phone);
        act.findViewById(R.id.repeat_tv).performClick();
        until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(act, R.id.input_message_ver, "123456");
        type(act, R.id.input_password, "secret123");
        act.findViewById(R.id.next).performClick();
        until(() -> act.getFragmentManager().findFragmentByTag("registerSettingFragment") != null);

        Fragment profile = act.getFragmentManager().findFragmentByTag("registerSettingFragment");
        type(profile.getView(), R.id.nick_name_ew, "新朋友");
        type(profile.getView(), R.id.register_birthday_edit, "1996-06-06");
        profile.getView().findViewById(R.id.male).performClick();
        profile.getView().findViewById(R.id.register_avatar).performClick();
        idle();
        SelectUploadAvatarFragment picker = (SelectUploadAvatarFragment) act.getFragmentManager()
                .findFragmentByTag("SelectUploadAvatarFragment");
        // Request code 69 with the com.yalantis.ucrop.OutputUri extra is how the uCrop library
        // returns a crop; here it points at a test image file.
        picker.onActivityResult(69, Activity.RESULT_OK, new Intent() // the cropper's answer
                .putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(new File(photo("me.png")))));
        until(() -> profile.getView().findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        profile.getView().findViewById(R.id.avatar_next).performClick();
        until(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("新朋友", DoveboxApp.getInstance().getCurrentUser().name);

        // back on Login: the main screen, which first offers the new user others to greet
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        // Login starts the main screen, which in turn starts the greeting screen for the new user.
        CSNewerSayHelloAct hello = next(next(login, HomePageTabsActivity.class), CSNewerSayHelloAct.class);
        android.support.v7.widget.RecyclerView users = hello.findViewById(R.id.usersRecyclerView);
        until(() -> users.getChildCount() > 0);
        users.getChildAt(0).findViewById(R.id.selectedTag).performClick();
        hello.findViewById(R.id.sayHello).performClick();
        until(hello::isFinishing);

        // signing in later: LoginSecond sends the country and the bare number (registered with its +86)
        long registered = DoveboxApp.getInstance().getCurrentUser().account_id;
        com.l99.ui.login.LoginSecond second = Robolectric.buildActivity(com.l99.ui.login.LoginSecond.class).setup().get();
        type(second, R.id.phone_register_num, phone);
        type(second, R.id.password_num, "secret123");
        second.findViewById(R.id.next).performClick();
        until(second::isFinishing);
        // Matching account ids prove the sign-in found the account just registered, not a
        // different one.
        assertEquals(registered, DoveboxApp.getInstance().getCurrentUser().account_id);
    }

    /** A wrong SMS code: the server's message is shown and the phone step stays. */
    @Test
    public void wrongSmsCodeStaysOnPhoneStep() {
        RegisterActivity4Step act = Robolectric.buildActivity(RegisterActivity4Step.class).setup().get();
        idle();
        type(act, R.id.phone_register_num, newPhone());
        act.findViewById(R.id.repeat_tv).performClick();
        until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // 654321 differs from the 123456 the first test gets accepted, so the server refuses it.
        type(act, R.id.input_message_ver, "654321");
        type(act, R.id.input_password, "secret123");
        act.findViewById(R.id.next).performClick();
        until(() -> dialogMessage().equals("验证码错误或者已过期"));
        // No registerSettingFragment means the profile step was never reached.
        assertEquals(null, act.getFragmentManager().findFragmentByTag("registerSettingFragment"));
    }
}
