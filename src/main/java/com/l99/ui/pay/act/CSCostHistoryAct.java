/*
 * Shows the bill history screen: a ViewPager of three history fragments, a matching row of radio
 * tabs, and a header line with yesterday's income for the selected tab. A tab click moves the
 * pager, and the pager's page-selected callback stores currentTab and calls updateTabs, which
 * checks the tab and rewrites the income label. On creation the account info request fills
 * coinIncome and silverIncome. pointIncome arrives later, when the credit history fragment loads
 * its first page and calls setPointIncome.
 */
package com.l99.ui.pay.act;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.notify.number.DoubleHolder;
import com.l99.notify.number.DoubleValue;
import com.l99.ui.pay.credithistory.CSCreditHistoryFrag;
import com.l99.ui.pay.goldhistory.CSBedMoneyHistoryFrag;
import com.l99.ui.pay.pointhistory.CSBedPointHistoryFrag;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class CSCostHistoryAct extends BaseAct implements View.OnClickListener {

    /**
     * fragments and tabButtons share one index order (0, 1, 2) with the pager positions and the
     * onClick cases, and currentTab indexes both lists.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<RadioButton> tabButtons = new ArrayList<RadioButton>();
    private ViewPager viewPager;
    private int currentTab = 0;
    private HeaderBackTopView headerView;
    private View radioGroup;
    private TextView incomeText, numTagText;
    /**
     * These stay 0 until the account response or setPointIncome fills them, so the label shows "0"
     * until then.
     */
    private int coinIncome, silverIncome, pointIncome;

    @Override
    protected void setTitleTop(HeaderBackTopView view) {
        headerView = view;
        headerView.setVisibility(View.VISIBLE);
        headerView.setBackVisible(true);
        headerView.setTitle("账单记录");
    }

    @Override
    protected View getContainerView() {
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_cost_history, null);
        viewPager = (ViewPager) view.findViewById(R.id.cost_viewpager);
        radioGroup = view.findViewById(R.id.radioGroup);
        RadioButton credit = (RadioButton) view.findViewById(R.id.credit);
        RadioButton bedMoney = (RadioButton) view.findViewById(R.id.bed_money);
        RadioButton bedPoint = (RadioButton) view.findViewById(R.id.bed_point);
        incomeText = (TextView) view.findViewById(R.id.income);
        numTagText = (TextView) view.findViewById(R.id.num_tag);
        tabButtons.add(credit);
        tabButtons.add(bedMoney);
        tabButtons.add(bedPoint);
        credit.setOnClickListener(this);
        bedMoney.setOnClickListener(this);
        bedPoint.setOnClickListener(this);

        // The instances are built once here and the adapter hands them back by position, so the
        // order of these adds fixes the page order.
        fragments.add(new CSCreditHistoryFrag());
        fragments.add(new CSBedMoneyHistoryFrag());
        fragments.add(new CSBedPointHistoryFrag());

        CostHistoryPagerAdapter adapter = new CostHistoryPagerAdapter(mFragmentManager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loadIncomeSummary();
        return view;
    }


    /**
     * Checks the tab at currentTab and resets all three tab labels. For the selected tab it then
     * sets the label, the income text and its color, and sends an analytics event. It also runs
     * after the account response, so the event is not tied only to user clicks. A positive income
     * gets a leading plus sign: 12 becomes "+12", while 0 and -4 show as "0" and "-4".
     */
    private void updateTabs() {
        tabButtons.get(currentTab).setChecked(true);
        tabButtons.get(0).setText("积分");
        tabButtons.get(1).setText("金币");
        tabButtons.get(2).setText("银币");
        if (currentTab == 0) {
            CommonUtils.trackEventWithParam("积分", "billP_type_click");
            numTagText.setText("昨日积分收益:");
            if (pointIncome > 0) {
                incomeText.setText("+" + pointIncome);
            } else {
                incomeText.setText(pointIncome + "");
            }
            incomeText.setTextColor(ActivityCompat.getColor(this, R.color.points_color));
        } else if (currentTab == 1) {
            CommonUtils.trackEventWithParam("金币", "billP_type_click");
            numTagText.setText("昨日金币收益:");
            if (coinIncome > 0) {
                incomeText.setText("+" + coinIncome);
            } else {
                incomeText.setText(coinIncome + "");

            }
            incomeText.setTextColor(ActivityCompat.getColor(this, R.color.ffbd48));
        } else {
            CommonUtils.trackEventWithParam("银币", "billP_type_click");
            numTagText.setText("昨日银币收益:");
            if (silverIncome > 0) {
                incomeText.setText("+" + silverIncome);
            } else {
                incomeText.setText(silverIncome + "");
            }
            incomeText.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
        }
    }


    @Override
    public void onClick(View v) {
        // Moving the pager fires onPageSelected, which updates currentTab and the tab state; this
        // method does not touch them itself.
        switch (v.getId()) {
            case R.id.credit:
                viewPager.setCurrentItem(0);
                break;
            case R.id.bed_money:
                viewPager.setCurrentItem(1);
                break;
            case R.id.bed_point:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    private void loadIncomeSummary() {

        ApiClient.getInstance().fetchAccountInfo().enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                // The superclass handler runs first; a missing body then ends the callback without
                // any message.
                super.onResponse(call, response);
                NYXResponse nyxResponse = response.body();
                if (nyxResponse == null) return;

                handleResponse(nyxResponse);
            }
        });
    }

    private void handleResponse(@NonNull NYXResponse nyxResponse) {
        // Incomes are stored only when a user is signed in; with no current user the response is
        // dropped and no toast is shown.
        if (nyxResponse.isSuccess() && nyxResponse.data != null) {
            if (DoveboxApp.getInstance().getCurrentUser() != null) {
                DoveboxApp.getInstance().getCurrentUser().user_money = nyxResponse.data.longbi_money;
                coinIncome = (int) nyxResponse.data.longbi_last_income;
                silverIncome = (int) nyxResponse.data.bed_last_income;
                // 通知其他页面余额已更新
                EventBus.getDefault().post(new DoubleHolder((int) nyxResponse.data.longbi_money));
                EventBus.getDefault().post(new DoubleValue(nyxResponse.data.bed_money));
                updateTabs();
            }
        } else {
            ToastUtil.show(nyxResponse.getMessage());
        }
    }

    /**
     * Called by the credit history fragment after its first page loads. It stores the value and
     * updates the income text only when tab 0 is showing and the views exist. The label and color
     * stay as updateTabs set them.
     */
    public void setPointIncome(int pointIncome) {
        this.pointIncome = pointIncome;
        if (currentTab == 0 && incomeText != null) {
            if (this.pointIncome > 0) {
                incomeText.setText("+" + this.pointIncome);
            } else {
                incomeText.setText(this.pointIncome + "");
            }

        }


    }

    /**
     * Returns the prebuilt fragments by position, so getCount is 3 once getContainerView has run.
     */
    class CostHistoryPagerAdapter extends FragmentPagerAdapter {

        public CostHistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
