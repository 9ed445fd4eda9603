/*
 * Holds references to a charm user tile's child views, plus three pixel sizes derived from screen
 * width and shared by every instance. The constructor looks up the children and then builds the
 * sizes. The public setters only record rank flags and a type parameter.
 */
package com.l99.ui.user.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;

public class CharmUserView extends RelativeLayout {
    private RelativeLayout bottomLayout;
    public SimpleDraweeView avatar;
    private ImageView rankFlag;
    private ImageView vipIcon;
    private TextView charmNo;
    private ImageView heartIcon;
    private TextView charmReli;
    private String typeParam;
    /**
     * Static, so the sizes are computed from the first instance's screen width and density and
     * reused by all later instances.
     */
    private static RelativeLayout.LayoutParams layoutParams[];
    private Context context;
    private boolean isTopFour = false;
    private boolean isTopOne = false;
    private boolean isTopThree = false;
    /**
     * Two rows of three drawables, indexed by row and then by position.
     */
    private int[][] genderIcons = {{R.drawable.icon_charm_girl_1,R.drawable.icon_charm_girl_2,R.drawable.icon_charm_girl_3},{R.drawable.icon_charm_boy1,R.drawable.icon_charm_boy2,R.drawable.icon_charm_boy3}};

    public void setIsTopFour(boolean isTopFour) {
        this.isTopFour = isTopFour;
    }
    public void setIsTopOne(boolean isTopOne) {
        this.isTopOne = isTopOne;
    }
    public void setIsTopThree(boolean isTopThree) {
        this.isTopThree = isTopThree;
    }
    public void setTypeParam(String typeParam) {
        this.typeParam = typeParam;
    }

    public CharmUserView(Context context) {
        this(context, null);
    }

    public CharmUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bindViews();
        initLayoutParams();
    }

    public void bindViews() {
        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        rankFlag = (ImageView)findViewById(R.id.iv_rank_flag);
        vipIcon = (ImageView) findViewById(R.id.vip_icon);
        charmNo = (TextView)findViewById(R.id.id_charm_no);
        heartIcon = (ImageView)findViewById(R.id.id_charm_heart_iv);
        charmReli = (TextView)findViewById(R.id.id_charm_reli);
    }

    public void initLayoutParams() {
        // The null check means the sizes are computed only once per class load.
        if(layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams[3];
            int screenWidth = DoveboxApp.screenWidth;
            float density = context.getResources().getDisplayMetrics().density;
            // Worked example: a 1080 px screen at density 3 gives (1080 - 78) / 4 = 250 px after
            // truncation, and betweenAvatarS becomes 3 px.
            int heightImage = (int) ((screenWidth - 26 * density) / 4);
            int betweenAvatarS = (int) (density);
            // With those numbers, entry 0 is 4 * 250 + 6 * 3 = 1018 px wide and 250 dp tall, entry
            // 1 is 2 * 250 + 2 * 3 = 506 px wide and 124 dp tall, and entry 2 is a 250 px square.
            layoutParams[0] = new RelativeLayout.LayoutParams(heightImage * 4 + betweenAvatarS * 6, CommonUtils.dpToPx(250));
            layoutParams[1] = new RelativeLayout.LayoutParams(heightImage * 2 + betweenAvatarS * 2, CommonUtils.dpToPx(141 - 17));
            layoutParams[2] = new RelativeLayout.LayoutParams(heightImage, heightImage);
        }
    }
}
