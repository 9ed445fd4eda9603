/*
 * RecyclerView adapter that lays users out as a grid of avatar cells, six per row, setting each
 * cell's margins by its column so a row spans the screen width. Each cell shows the user's avatar
 * and certification icon, and tapping the avatar records a tracking event and opens that user's
 * space. The user list is held by reference, not copied.
 */
package com.l99.dashboard.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.text.DensityUtils;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

public class SameBedPersonAdapter extends RecyclerView.Adapter<UserViewHolder> {

    private int columns = 6;
    /**
     * Per-side gap between cells: the screen width minus two 12dp outer margins and six 46dp
     * cells, split over 5 gaps of 2 sides each. If dpToPx gives 36 for 12dp and 138 for 46dp on a
     * 1080px screen, that is (1080 - 72 - 828) / 10 = 18px, so neighbouring cells sit 36px apart.
     */
    private int horizontalSpacing = (DoveboxApp.screenWidth - DensityUtils.dpToPx(12.0F) * 2 - DensityUtils.dpToPx(46.0F) * columns) / ((columns - 1) * 2);
    private int topMargin = DensityUtils.dpToPx(15.0F);
    private  int leftMargin = DensityUtils.dpToPx(12.0F);
    private int rightMargin = DensityUtils.dpToPx(12.0F);
    private Activity activity;
    private List<UserFull> users;

    public SameBedPersonAdapter(Activity activity, List<UserFull> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_same_bed_person, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int pos) {
        if (users.size() < 1) return;
        final UserFull user = users.get(pos);
        // Keeps columns at least 1 so the modulo tests below never divide by zero.
        if (columns <= 0) columns = 1;
        // first and last column use the outer margins, the others the spacing on both sides
        if (pos % columns == 0) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(leftMargin, topMargin, horizontalSpacing, 0);
            holder.itemView.requestLayout();
        } else if (pos % columns == columns - 1) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(horizontalSpacing, topMargin, rightMargin, 0);
            holder.itemView.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(horizontalSpacing, topMargin, horizontalSpacing, 0);
            holder.itemView.requestLayout();
        }

        // Margins are set before this check, so a null user still keeps the grid aligned; only its
        // content and click handler are skipped.
        if (user != null) {
            CommonUtils.setCertifIcon(user.getCertif(), holder.certifIcon);

            ImageLoader.displayServerImage(holder.avatar, user.photo_path);

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("sameBedRecordP_avatar_click");
                    final long account_id = user.account_id;
                    Navigator.openUserSpace(activity, account_id);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        if (users == null)
            return 0;
        return users.size();
    }
}
