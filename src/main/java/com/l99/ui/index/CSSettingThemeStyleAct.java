/*
 * Shows the app's theme styles in a ViewPager with page dots and the selected style's name. The
 * button under the pager applies the shown style through ScreenUtils.setAppStyle. The styles list
 * is filled through showThemeStyles and shared by reference with ThemePagerAdapter. Each page
 * change updates currentPosition, the dots, the name and the button, and a button click applies
 * the style at currentPosition.
 */
package com.l99.ui.index;

import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.SettingThemeSyleResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.ui.ScreenUtils;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.index.contract.Contract;
import com.l99.widget.DotsLinearLayout;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

public class CSSettingThemeStyleAct extends BaseAct implements View.OnClickListener, Contract.ContractPresenter {

    private ViewPager themePager;
    private TextView themeNameView;
    private DotsLinearLayout dotsLayout;
    private TextView settingButton;
    /**
     * The pager adapter holds this same list, so showThemeStyles replaces its contents in place.
     */
    private ArrayList<SettingThemeSyleResponse> themeStyles = new ArrayList<SettingThemeSyleResponse>();
    private ThemePagerAdapter pagerAdapter;
    private Contract.ContractView presenter;
    /**
     * Starts at 0, matching the first page bindViews shows, and is updated in onPageSelected for
     * onClick to use.
     */
    private int currentPosition;

    private View containerView;

    @Override
    public void setPresenter(Contract.ContractView presenter) {
        // Setting the presenter only stores it, so refresh must be called separately to load the
        // styles.
        bindPresenter(presenter);
    }

    @Override
    protected View getContainerView() {
        containerView = LayoutInflater.from(this).inflate(R.layout.layout_settting_themestyle, null);

        // presenter is assigned only through setPresenter/bindPresenter. refresh() on the next
        // line therefore depends on IndexPresenter's constructor having called back into this
        // activity. It fills the styles, which bindViews needs (dots, first name).
        new IndexPresenter(this);
        presenter.refresh();

        bindViews(containerView);

        setupListeners();
        return containerView;
    }

    private void setupListeners() {

        settingButton.setOnClickListener(this);
        themePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Stored so the settings button applies the style on the page now shown.
                currentPosition = position;
                dotsLayout.setCurrentPositionDot2(position);
                showThemeName(position);
                updateSettingButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void showThemeName(int position) {
        // Assumes position is a valid index; bindViews calls this with 0, so an empty styles list
        // throws IndexOutOfBoundsException.
        themeNameView.setText(themeStyles.get(position).getName());
    }

    private void bindViews(View containerView) {

        themePager = ((ViewPager) containerView.findViewById(R.id.themeViewPager));
        themeNameView = ((TextView) containerView.findViewById(R.id.themeName));
        dotsLayout = ((DotsLinearLayout) containerView.findViewById(R.id.dots));
        settingButton = ((TextView) containerView.findViewById(R.id.settingBtn));

        // The dot count is taken from the list size at this point and is not rebuilt when
        // showThemeStyles runs later.
        dotsLayout.createDotsStyled(themeStyles.size(), 0, R.drawable.shape_dot_red, R.drawable.shape_dot_white);

        if (pagerAdapter == null) {
            pagerAdapter = new ThemePagerAdapter(themeStyles);
        }

        // The adapter wraps the shared styles list, so the styles loaded by refresh show up
        // without being copied.
        themePager.setAdapter(pagerAdapter);

        updateSettingButton(0);
        showThemeName(0);
    }

    private void updateSettingButton(int position) {

        // An index outside the list leaves the button text and color unchanged.
        if (themeStyles != null&&themeStyles.size()>position) {
            // The style in use shows "is_using" in dark gray; any other shows "using_now" in the
            // header color.
            if (themeStyles.get(position).getAppStyle() ==ScreenUtils.getAppStyle()) {
                settingButton.setText(R.string.is_using);
                settingButton.setTextColor(ActivityCompat.getColor(this, R.color.darkgray));
                return;
            }else {

                settingButton.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
                settingButton.setText(R.string.using_now);
            }
        }
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setBackVisible(true);
        headerBackTopView.setTitle("皮肤设置");
    }

    @Override
    public void showThemeStyles(List<SettingThemeSyleResponse> styles) {
        themeStyles.clear();
        themeStyles.addAll(styles);
        // Before bindViews creates the adapter, filling the list is enough, because the adapter is
        // later built over this same list.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void bindPresenter(Contract.ContractView v) {
        this.presenter = v;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            //设置为本地主题
            case R.id.settingBtn:
                // updateSettingButton then compares against ScreenUtils.getAppStyle() again, so
                // the label reflects the style just set.
                ScreenUtils.setAppStyle(this, themeStyles.get(currentPosition).getAppStyle());
                updateSettingButton(currentPosition);
                break;
        }
    }

    class ThemePagerAdapter extends PagerAdapter {


        private ArrayList<SettingThemeSyleResponse> themes;

        public ThemePagerAdapter(ArrayList<SettingThemeSyleResponse> themes) {

            this.themes = themes;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(CSSettingThemeStyleAct.this).inflate(R.layout.item_setting_theme_style, container, false);
            SimpleDraweeView themePic = ((SimpleDraweeView) view.findViewById(R.id.themePic));
            ImageLoader.displayImageOrGif(themePic, "res:///" + themes.get(position).getPic());

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return o == view;

        }
    }
}
