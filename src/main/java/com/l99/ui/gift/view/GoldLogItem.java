/*
 * Row view for one gold balance change. bindViews must cache the child views before bindLog fills
 * the direction icon, description, time and amount from a GoldLog.
 */
package com.l99.ui.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.ui.gift.voo.GoldLog;

public class GoldLogItem extends RelativeLayout {

    private ImageView icon; // 收入icon   支出icon
    private TextView descView; //获得XXX 让用于看到是什么行为导致的收支
    private TextView timeView; //时间
    private TextView moneyView; //金额
    private Context context;

    public GoldLogItem(Context context) {
        this(context, null);
    }

    public GoldLogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bindViews() {
        icon = (ImageView) findViewById(R.id.change_type);
        descView = (TextView) findViewById(R.id.change_desc);
        timeView = (TextView) findViewById(R.id.format_change_time);
        moneyView = (TextView) findViewById(R.id.change_money);
    }

    /**
     * The icon shows "out" for a negative user_money; otherwise the add flag picks it. When
     * user_money is 0, the amount is change_money cast to int with a sign from add, e.g. add false
     * and 30 gives "-30". Otherwise user_money is shown as an int with only its own sign, e.g. -5
     * gives "-5".
     */
    public void bindLog(GoldLog goldLog) {
        if (goldLog == null) return;

        if (goldLog.user_money < 0) {
            icon.setBackgroundResource(R.drawable.icon_gold_out);
        } else {
            if (goldLog.add) {
                icon.setBackgroundResource(R.drawable.icon_gold_in);
            } else {
                icon.setBackgroundResource(R.drawable.icon_gold_out);
            }
        }
        descView.setText(goldLog.change_desc);
        timeView.setText(goldLog.format_change_time);
        if(goldLog.user_money == 0){
            moneyView.setText((goldLog.add ? "+" : "-") + String.valueOf((int) goldLog.change_money));
        }else {
            moneyView.setText("" + ((int)goldLog.user_money));
        }
    }
}
