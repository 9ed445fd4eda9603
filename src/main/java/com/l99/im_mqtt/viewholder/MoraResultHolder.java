/*
 * Shows the outcome of a two-player wager game as a chat row, seen from the current user's side.
 * The constructor inflates one result layout per holder and adds it to the base holder's message
 * body container, so every later bind reuses the same views. The base class's setMsg runs its
 * shared setup first and then initView. initView reads the start player, the end player, the
 * winner and the wager from the message body. It fills in avatars, names, gesture images, a result
 * image and a result sentence, and hides the whole layout for anyone who is neither player.
 */
package com.l99.im_mqtt.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.im_mqtt.body.MoraResultMessageBody;
import com.l99.smallfeature.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * 猜拳结果 holder
 */
public class MoraResultHolder extends MqMsgBaseHolder {

    private SimpleDraweeView mLeftPersonMoraAvarphoto;
    private SimpleDraweeView mRightPersonMoraAvarphoto;
    private ImageView mLeftMoraWayImg;
    private ImageView mRightMoraWayImg;
    private ImageView mMoraResultImg;
    private EmojiconTextView mLeftMoraPersonName;
    private EmojiconTextView mRightMoraPersonName;
    private TextView mResultMsg;
    /**
     * The root of the inflated result layout. It holds all the views found below and is the view
     * whose visibility is switched on each bind.
     */
    private final View mRootView;

    public MoraResultHolder(View itemView) {
        super(itemView);

        // Inflating with a null parent drops the layout params of the XML root, so the next line
        // sets full width and wrapped height explicitly.
        mRootView = mLayoutInflater.inflate(R.layout.notify_mora_result_view, null);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLeftPersonMoraAvarphoto = (SimpleDraweeView) mRootView.findViewById(R.id.left_person_mora_avarphoto);
        mRightPersonMoraAvarphoto = (SimpleDraweeView) mRootView.findViewById(R.id.right_person_mora_avarphoto);

        mLeftMoraWayImg = (ImageView) mRootView.findViewById(R.id.left_mora_way_img);
        mRightMoraWayImg = (ImageView) mRootView.findViewById(R.id.right_mora_way_img);
        mMoraResultImg = (ImageView) mRootView.findViewById(R.id.mora_result_img);
        mLeftMoraPersonName = (EmojiconTextView) mRootView.findViewById(R.id.left_mora_person_name);
        mRightMoraPersonName = (EmojiconTextView) mRootView.findViewById(R.id.right_mora_person_name);
        mResultMsg = (TextView) mRootView.findViewById(R.id.result_msg);

        // mMsgBody was already looked up by the base constructor, which runs before this line
        // through super.
        mMsgBody.addView(mRootView);
    }

    @Override
    protected void initView() {
        // The cast requires that this holder is only bound to messages whose body is a
        // MoraResultMessageBody.
        MoraResultMessageBody moraMessageBody = (MoraResultMessageBody) mMsg.getBodyInstance();
        String accountName = moraMessageBody.getStart().getAccount_name();
        String targetName = moraMessageBody.getEnd().getTarget_name();
        long accountId = moraMessageBody.getStart().getAccount_id();
        long targetId = moraMessageBody.getEnd().getTarget_id();

        long myId = DoveboxApp.getInstance().getCurrentUser().account_id;
        // A winner id of -1 is read as a draw by the branches below. Any other value is compared
        // against the two player ids.
        long winnerId = moraMessageBody.getWinner();

        int accountMoney = moraMessageBody.getAccount_money();
        int targetMoney = moraMessageBody.getTarget_money();
        int percent = moraMessageBody.getPercent();
        String moneyStr = "";
        int moneyType = moraMessageBody.getMoney_type();     // 1金币，其他银币
        String accountAvatar = moraMessageBody.getStart().getAvatar();
        String targetAvatar = moraMessageBody.getEnd().getAvatar();

        // Visibility is set on every bind, in both directions, because a recycled holder may have
        // been hidden by an earlier message. Returning early skips all filling for non-players.
        if (accountId == myId || targetId == myId) {
            mRootView.setVisibility(View.VISIBLE);
        } else {
            mRootView.setVisibility(View.GONE);
            return;
        }

        if (moneyType == 1) {
            moneyStr = "金币";
        } else {
            moneyStr = "银币";
        }

        // Only the finger values 0, 1 and 2 set an image. Any other value leaves whatever
        // background this view had from a previous bind.
        if (moraMessageBody.getStart().getStart_finger() == 0) {
            mLeftMoraWayImg.setBackgroundResource(R.drawable.icon_shitou_p);
        } else if (moraMessageBody.getStart().getStart_finger() == 1) {
            mLeftMoraWayImg.setBackgroundResource(R.drawable.icon_jiandao_p);
        } else if (moraMessageBody.getStart().getStart_finger() == 2) {
            mLeftMoraWayImg.setBackgroundResource(R.drawable.icon_bu_p);
        }

        if (moraMessageBody.getEnd().getEnd_finger() == 0) {
            mRightMoraWayImg.setBackgroundResource(R.drawable.icon_shitou_p);
        } else if (moraMessageBody.getEnd().getEnd_finger() == 1) {
            mRightMoraWayImg.setBackgroundResource(R.drawable.icon_jiandao_p);
        } else if (moraMessageBody.getEnd().getEnd_finger() == 2) {
            mRightMoraWayImg.setBackgroundResource(R.drawable.icon_bu_p);
        }

        // Double-quote characters are stripped before loading. For example, "\"x.jpg\"" with its
        // quotes becomes x.jpg.
        accountAvatar = accountAvatar.replace("\"","");
        targetAvatar = targetAvatar.replace("\"","");

        ImageLoader.displayImageDefaultSize(mLeftPersonMoraAvarphoto, accountAvatar);
        ImageLoader.displayImageDefaultSize(mRightPersonMoraAvarphoto, targetAvatar);

        mLeftMoraPersonName.setText(accountName);
        mRightMoraPersonName.setText(targetName);
        // todo 待重新整理代码
        if (accountMoney != 0) {
            if (winnerId == accountId && myId == accountId) {
                // 我赢得了对方
                mMoraResultImg.setBackgroundResource(R.drawable.icon_ying_caiquanjilu);
                // Example: targetName "A", accountMoney 50, moneyType 1 and percent 10 give
                // 恭喜您赢了A，赢得50金币,系统消耗10%,人品好就是不一样！.
                mResultMsg.setText("恭喜您赢了" + targetName + "，赢得" + accountMoney + moneyStr + ","
                        + "系统消耗" + percent + "%,人品好就是不一样！");
            } else if (winnerId == targetId && myId == targetId) {
                // 我赢得了别人
                mMoraResultImg.setBackgroundResource(R.drawable.icon_ying_caiquanjilu);
                // As the end player, my own stake is targetMoney and the opponent is named by
                // accountName.
                mResultMsg.setText("恭喜您赢了" + accountName + "，赢得" + targetMoney + moneyStr + ","
                        + "系统消耗" + percent + "%,人品好就是不一样！");
            } else if (winnerId == -1 && myId == accountId) {
                // 平局
                mMoraResultImg.setBackgroundResource(R.drawable.icon_ping_caiquanjilu);
                mResultMsg.setText("您和" + targetName + "打平了，系统消耗" + percent + "%，返还给您" + accountMoney + moneyStr + "，再来一次吧！");
            } else if (winnerId == -1 && myId == targetId) {
                // 平局
                mMoraResultImg.setBackgroundResource(R.drawable.icon_ping_caiquanjilu);
                // Unlike the start player's draw text, this one quotes no system percent.
                mResultMsg.setText("您和" + accountName + "打平了，您押的" + targetMoney + moneyStr + "已返还，再来一次吧！");
            } else if (accountId != winnerId && myId == accountId && winnerId != -1) {
                // 我输了
                mMoraResultImg.setBackgroundResource(R.drawable.icon_shu_caiquanjilu);
                // The loss branches require winnerId != -1, so a draw can never fall through to a
                // loss.
                mResultMsg.setText("很遗憾您输给了" + targetName + "，您押的" + accountMoney + moneyStr + "没有了，运气还差一点点哦，再来一次吧！");
            } else if (targetId != winnerId && myId == targetId && winnerId != -1) {
                // 我输了
                mMoraResultImg.setBackgroundResource(R.drawable.icon_shu_caiquanjilu);
                mResultMsg.setText("很遗憾您输给了" + accountName + "，您押的" + targetMoney + moneyStr + "没有了，运气还差一点点哦，再来一次吧！");
            }
        } else {
            // Same six-way choice of branches as above, but with no amounts or percent in the
            // text.
            if (winnerId == accountId && myId == accountId) {
                mMoraResultImg.setBackgroundResource(R.drawable.icon_ying_caiquanjilu);
                mResultMsg.setText("恭喜您赢了" + targetName + ",人品好就是不一样！");
            } else if (winnerId == targetId && myId == targetId) {
                mMoraResultImg.setBackgroundResource(R.drawable.icon_ying_caiquanjilu);
                mResultMsg.setText("恭喜您赢了" + accountName + ",人品好就是不一样！");
            } else if (winnerId == -1 && myId == accountId) {
                mMoraResultImg.setBackgroundResource(R.drawable.icon_ping_caiquanjilu);
                mResultMsg.setText("您和" + targetName + "打平了，再来一次吧！");
            } else if (winnerId == -1 && myId == targetId) {
                mMoraResultImg.setBackgroundResource(R.drawable.icon_ping_caiquanjilu);
                mResultMsg.setText("您和" + accountName + "打平了，再来一次吧！");
            } else if (accountId != winnerId && myId == accountId && winnerId != -1) {
                // 我输了
                mMoraResultImg.setBackgroundResource(R.drawable.icon_shu_caiquanjilu);
                mResultMsg.setText("很遗憾您输给了" + targetName + "，运气还差一点点哦，再来一次吧！");
            } else if (targetId != winnerId && myId == targetId && winnerId != -1) {
                // 我输了
                mMoraResultImg.setBackgroundResource(R.drawable.icon_shu_caiquanjilu);
                mResultMsg.setText("很遗憾您输给了" + accountName + "，运气还差一点点哦，再来一次吧！");
            }
        }
    }
}
