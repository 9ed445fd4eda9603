/*
 * Binds a list of gifts to rows that show an image, a name, a member price and a labeled price
 * line. getView picks a price label and color from price_type, then branches on present_price. A
 * positive price shows the label with the price or the stock count, a VIP or free badge, and a
 * strikethrough when the user set here is a VIP. A price of zero or less shows the per-day free
 * text in orange. setUser and setPresents change the state getView reads, and setUser does not
 * refresh the rows by itself.
 */
package com.l99.ui.gift.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

public class PresentAdapter extends BaseAdapter {
	private Activity activity;
	private List<Present> presents;
	private NYXUser user;

	public PresentAdapter(Activity context, List<Present> presents) {
		this.activity = context;
		this.presents = presents;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return presents == null ? 0 : presents.size();
	}

	public void setUser(NYXUser user) {
		this.user = user;
	}

	@Override
	public Object getItem(int position) {
		return getPresent(position);
	}

	/**
	 * Returns null for a null list; an index outside the list throws from List.get.
	 */
	public Present getPresent(int index) {
		return presents == null ? null : presents.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (presents == null) {
			return null;
		}

		if (presents.size() == 0) {
			return null;
		}

		Present present = presents.get(position);
		String present_name = present.getPresent_name();
		int present_group = present.getPresent_group();
		String present_photoPath = present.getPresent_photoPath();

		double present_price = present.getPresent_price();
		double vip_price = present.getVipPresentPrice();

		int price_type = present.price_type;

		// Rows are recycled through the tag, so each branch below must set every view it changes
		// (text, color, badge visibility), or a reused row keeps the previous gift's values.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_present, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.photo = (SimpleDraweeView) convertView.findViewById(R.id.present_photo);
			viewHolder.picture = (RelativeLayout) convertView.findViewById(R.id.picture);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.present_name);
            viewHolder.vipFlag = (ImageView) convertView.findViewById(R.id.vip_flag);
            viewHolder.priceTip = (TextView) convertView.findViewById(R.id.price_num_tip);
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.vip_gift_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.displayGiftImage(viewHolder.photo, present_photoPath);

		// The name is set plainly here and replaced with a spanned version in the free branch
		// below. The member price that follows is truncated by the int cast, so 9.9 shows as 9.
		viewHolder.nameText.setText(present_name);

        //会员价格
        viewHolder.priceText.setText("" + (int) vip_price);
        String priceLabel;

		// Types 0 to 3 set both label and color. Any other type gets the gold-coin label and
		// color.
		switch (price_type) {
            case 0:
                priceLabel = "魅力值 ";
                setTextColorRes(viewHolder.priceTip, R.color.toast_text_color);
                setTextColorRes(viewHolder.priceText, R.color.toast_text_color);
                break;
            case 1:
                priceLabel = "金币 ";
                setTextColorRes(viewHolder.priceTip, R.color.extra_bed_gold);
                setTextColorRes(viewHolder.priceText, R.color.extra_bed_gold);
                break;
            case 2:
                priceLabel = "银币 ";
                setTextColorRes(viewHolder.priceTip, R.color.bg_header);
                setTextColorRes(viewHolder.priceText, R.color.bg_header);
                break;
            case 3:
                priceLabel = "库存 ";
                setTextColorRes(viewHolder.priceTip, R.color.toast_text_color);
                setTextColorRes(viewHolder.priceText,R.color.toast_text_color);
                break;
            default:
                priceLabel = "金币 ";
                setTextColorRes(viewHolder.priceTip, R.color.extra_bed_gold);
                setTextColorRes(viewHolder.priceText, R.color.extra_bed_gold);
        }

		// Zero or negative prices take the free branch. For a positive price, type 3 shows the
		// backpack count instead of the price ("库存 " followed by backpack_num), while type 1 with
		// price 100 shows "金币 100".
		if (present_price > 0f) {
            if(price_type == 3) {
				viewHolder.priceTip.setText(priceLabel + present.backpack_num);
			} else {
				viewHolder.priceTip.setText(priceLabel + (int)present_price);
			}

			// Group 1 is checked before price type 2, so a group-1 gift of type 2 shows only the
			// VIP badge.
			if (present_group == 1) {
				viewHolder.vipFlag.setVisibility(View.VISIBLE);
				viewHolder.vipFlag.setImageResource(R.drawable.lab_vip);
			} else if(price_type == 2){
                viewHolder.vipFlag.setVisibility(View.VISIBLE);
                viewHolder.vipFlag.setImageResource(R.drawable.lab_free);
            }else {
				viewHolder.vipFlag.setVisibility(View.GONE);
			}

			// The strike is built from the text just set, so the label and the number are both
			// struck, e.g. all of "金币 100".
			if(user != null && user.isVip()) {
                String text = viewHolder.priceTip.getText().toString();
                if(!TextUtils.isEmpty(text)) {
                    SpannableString content = new SpannableString(text);
                    //所有都加上删除线
                    content.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.priceTip.setText(content);
                }
            }
		}
		else {
			// This branch overrides the name with buildSmallText and the switch's color with a
			// fixed orange, and always hides the badge.
			viewHolder.nameText.setText(buildSmallText(present_name));
			viewHolder.priceTip.setText(priceLabel + activity.getString(R.string.present_free) + "(5个/天)");
			viewHolder.priceTip.setTextColor(Color.parseColor("#fb7023"));
			viewHolder.vipFlag.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void setTextColorRes(TextView textView, int color) {
		textView.setTextColor(ActivityCompat.getColor(activity, color));
	}

	/**
	 * Replaces the list reference rather than copying it, then refreshes the rows.
	 */
	public void setPresents(List<Present> presents) {
		this.presents = presents;
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		public RelativeLayout picture;
		SimpleDraweeView photo;
		TextView nameText;
		TextView priceTip;
		ImageView vipFlag;
		TextView priceText;
	}
	
    /**
     * charSequence holds exactly text, so the half-size span runs from the end of text to the end
     * of the string, an empty range.
     */
    private SpannableString buildSmallText(String text) {

        String charSequence = "" + text;

        SpannableString spannableString = new SpannableString(charSequence);
        RelativeSizeSpan relativeSizeSpan05 = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(relativeSizeSpan05, text.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
