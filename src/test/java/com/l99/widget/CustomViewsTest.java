/*
 * Puts the app's custom views into a bare activity and checks that each shows its data. The checks
 * cover the nine-grid's child per picture, an avatar pendant loaded from the test file store, rose
 * particles drawn into a bitmap, a money view's last two digits and a number adjuster's count.
 * Native graphics mode gives real pixels for the drawing checks. idle(ms) moves the paused main
 * looper's clock forward so that posted work runs.
 */
package com.l99.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.Servers;
import com.l99.bedchat.R;
import com.l99.ninegridview.ImageInfo;
import com.l99.ninegridview.NineGridlayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The custom views the screens use draw with their data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
    private Activity activity;

    /**
     * The test servers start once for the class. The avatar test uploads to, and loads from, the
     * backend named by the l99.backend property.
     */
    @BeforeClass
    public static void servers() throws Exception {
        Servers.start();
    }

    @Before
    public void host() {
        // A fresh host activity is built for each test, so one test's content views don't carry
        // into the next.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void nineGridShowsEachPicture() {
        NineGridlayout grid = new NineGridlayout(activity);
        activity.setContentView(grid);
        List<ImageInfo> pictures = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pictures.add(new ImageInfo("photo/" + i + ".jpg"));
        }
        grid.setDataList(pictures);
        idle(0);
        // Four pictures give four children, and a positive measured height shows the grid laid
        // itself out.
        assertEquals(4, grid.getChildCount());
        assertTrue(grid.getMeasuredHeight() > 0);
    }

    @Test
    public void avatarShowsItsPendant() throws Exception {
        // a pendant picture in the file store, where the dress server serves it
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        String store = System.getProperty("l99.backend");
        // nanoTime keeps the stored key distinct between runs.
        String key = "pendant/" + System.nanoTime() + ".png";
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("key", key)
                .addFormDataPart("token", "t").addFormDataPart("file", key,
                        RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
        new OkHttpClient().newCall(new Request.Builder().url(store).post(form).build()).execute().close();

        AvatarDressView avatar = new AvatarDressView(activity).loadDressPic(store + key, false);
        // Up to 100 rounds of 50 ms looper time plus 20 ms real sleep, about 2 s of real time,
        // give the background load time to finish.
        for (int i = 0; i < 100 && avatar.mIvDynamicPic.getDrawable() == null; i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertNotNull(avatar.mIvDynamicPic.getDrawable());
        // A width of 6 shows the drawable is the uploaded 6×6 picture.
        assertEquals(6, ((android.graphics.drawable.BitmapDrawable) avatar.mIvDynamicPic.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void roseRainDrawsFallingRoses() {
        RoseView rose = new RoseView(activity, null);
        activity.setContentView(rose);
        idle(0);
        rose.startRain();
        idle(2000);
        ViewGroup layer = activity.findViewById(R.id.roseview_bg);
        // The particles are taken to be the layer's last child, drawn after 2000 ms of looper
        // time.
        View particles = layer.getChildAt(layer.getChildCount() - 1);
        Bitmap frame = Bitmap.createBitmap(particles.getWidth(), particles.getHeight(), Bitmap.Config.ARGB_8888);
        particles.draw(new Canvas(frame));
        int drawn = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                // A pixel left at 0 is fully transparent, so any non-zero pixel means something
                // was drawn.
                if (frame.getPixel(x, y) != 0) drawn++;
            }
        }
        assertTrue(drawn > 0);
    }

    @Test
    public void moneyShowsItsCents() {
        DigitalView money = new DigitalView(activity, null);
        money.setDigital(4.35);
        int last = money.getChildCount() - 1;
        // 4.35 shows its cents in the last two digit views: 3, then 5.
        assertEquals(3, ((DigitView) money.getChildAt(last - 1)).getDigit());
        assertEquals(5, ((DigitView) money.getChildAt(last)).getDigit());
    }

    @Test
    public void numberAdjustMadeInCodeShowsItsNumber() {
        NumberAdjustView count = new NumberAdjustView(activity);
        count.setNum(5);
        assertEquals("5", ((TextView) count.findViewById(R.id.gift_num)).getText().toString());
    }
}
