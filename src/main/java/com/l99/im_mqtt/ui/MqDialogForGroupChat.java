/*
 * Builds the styled dialogs used around group chat. Each factory inflates its own layout into a
 * Dialog themed with MyDialogStyle. All except the loading dialog widen the window to four fifths
 * of DoveboxApp.screenWidth. Factories that return a Dialog leave show() to the caller, while both
 * createTwoButtonDialog overloads show the dialog themselves and return nothing. The two member
 * dialogs send every entry's click to the single listener the caller passes in, so that listener
 * must tell the entries apart by the clicked view.
 */
package com.l99.im_mqtt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;

public class MqDialogForGroupChat {
    
    /**
     * Builds a dialog the user cannot dismiss by back or outside touch; the only ways out are the
     * confirm button and the back key. Both call deleteOneGroupChatMsg with roomIdStr, dismiss the
     * dialog and finish mActivity, so they always end on the same path.
     */
    public static Dialog createOneButtonDialog(final Activity mActivity , String message, final String roomIdStr)  {
        final Dialog dialog = new Dialog(mActivity, R.style.MyDialogStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View diayContentView = layoutInflater.inflate(R.layout.view_dialog_groupchat_onebutton, null, false);
        dialog.setContentView(diayContentView);
        // The width change takes effect only when the params are passed back through
        // setAttributes; this runs after setContentView.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The multiplication comes before the division so integer math keeps precision: 1080 * 4 /
        // 5 gives 864, and 1081 gives 4324 / 5, which truncates to 864.
        layoutParams.width = DoveboxApp.screenWidth*4/5;
        dialog.getWindow().setAttributes(layoutParams);
        
        
        
        TextView messageView = (TextView) diayContentView.findViewById(R.id.message);
        messageView.setText(message);
        // With cancel turned off, back does not close the dialog by itself; the key listener below
        // handles it so that back also clears the room and finishes the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        
        TextView confirmBtn = (TextView) diayContentView.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MQTTDbOperation.getInstance().deleteOneGroupChatMsg(roomIdStr);
                dialog.dismiss();
                mActivity.finish();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 ignores auto-repeat events from a held key, and returning
                // true consumes the key so the default handling does not run as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    MQTTDbOperation.getInstance().deleteOneGroupChatMsg(roomIdStr);
                    dialog.dismiss();
                    mActivity.finish();
                    return true;  
                }
                return false;
            }
        });
        return dialog;
    }
    /***
     * 
     * @param message 内容
     * @param confirm 按钮文字
     */
    public static Dialog createOneButtonDialogSimple(final Activity mActivity , String message, final String confirm)  {
        final Dialog dialog = new Dialog(mActivity, R.style.MyDialogStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View diayContentView = layoutInflater.inflate(R.layout.view_dialog_groupchat_onebutton, null, false);
        dialog.setContentView(diayContentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DoveboxApp.screenWidth*4/5;
        dialog.getWindow().setAttributes(layoutParams);
        
        
        
        TextView messageView = (TextView) diayContentView.findViewById(R.id.message);
        messageView.setText(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        
        TextView confirmBtn = (TextView) diayContentView.findViewById(R.id.confirm);
        if (!TextUtils.isEmpty(confirm)) {
            confirmBtn.setText(confirm);
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
    
    
    /**
     * The transfer, kick and report entries always get mListener, and the gift entry gets it only
     * when it stays visible. The title puts the user's nickname in quotes inside the Chinese
     * prompt text.
     */
    public static Dialog createMemberManageDialog(final Activity mActivity , MessageProto.GroupUserProto userProto ,
            final View.OnClickListener mListener) {
        final Dialog dialog = new Dialog(mActivity, R.style.MyDialogStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View diayContentView = layoutInflater.inflate(R.layout.view_dialog_group_member_manage, null, false);
        dialog.setContentView(diayContentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DoveboxApp.screenWidth*4/5;
        dialog.getWindow().setAttributes(layoutParams);
        
        TextView titleView = (TextView) diayContentView.findViewById(R.id.tv_member_dialog_title);
        titleView.setText("对\""+userProto.getNickName()+"\"进行:");
        
        // 转让群主
        
        TextView roomOwnerChange = (TextView) diayContentView.findViewById(R.id.room_owner_change);
        TextView roomKickOutBt = (TextView) diayContentView.findViewById(R.id.room_kick_out);
        TextView reportUserTv = (TextView) diayContentView.findViewById(R.id.tv_report_user);
        
        roomOwnerChange.setOnClickListener(mListener);
        roomKickOutBt.setOnClickListener(mListener);
        reportUserTv.setOnClickListener(mListener);
        
        
        TextView sendGiftTv = (TextView) diayContentView.findViewById(R.id.room_send_gift);
        View lineView = diayContentView.findViewById(R.id.room_send_gift_bottom_line);
        // Any non-zero anonymity value hides both the gift entry and its bottom line, so the
        // divider goes with the entry and no listener is attached.
        if (userProto.getIsAnonymous() == 0) {// 匿名用户不能送礼物
            sendGiftTv.setOnClickListener(mListener);
        }else{
            sendGiftTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 普通成员的操作dialog
     */
    public static Dialog createMemberManageByOccupantDialog(final Activity mActivity , 
            MessageProto.GroupUserProto userProto ,
            final View.OnClickListener mListener) {
        final Dialog dialog = new Dialog(mActivity, R.style.MyDialogStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View diayContentView = layoutInflater.inflate(R.layout.view_dialog_group_member_manage_by_occupant, null, false);
        dialog.setContentView(diayContentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DoveboxApp.screenWidth*4/5;
        dialog.getWindow().setAttributes(layoutParams);
        
        TextView titleView = (TextView) diayContentView.findViewById(R.id.tv_member_dialog_title);
        titleView.setText("对\""+userProto.getNickName()+"\"进行:");
        
        TextView reportUserTv = (TextView) diayContentView.findViewById(R.id.tv_report_user);
        reportUserTv.setOnClickListener(mListener);
        
        TextView sendGiftTv = (TextView) diayContentView.findViewById(R.id.room_send_gift);
        View lineView = diayContentView.findViewById(R.id.room_send_gift_bottom_line);
        if (userProto.getIsAnonymous() == 0) {// 匿名用户不能送礼物
            sendGiftTv.setOnClickListener(mListener);
        }else{
            sendGiftTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
        
    }

    
    /**
     * Takes a plain Context and sets no width or cancel options, so the style's defaults apply;
     * the caller has to show and dismiss it.
     */
    public static Dialog createLoadingDialog(Context context, String message) {
        Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View diayContentView = layoutInflater.inflate(R.layout.view_dialog_loading_with_content_bg, null, false);
        TextView messageView = (TextView) diayContentView.findViewById(R.id.message);
        messageView.setText(message);
        dialog.setContentView(diayContentView);
        return dialog;
    }
    
    
    /**
     * Shows the dialog at once. Confirm calls listener with BUTTON_POSITIVE before dismissing, so
     * listener must not be null. Cancel only dismisses and never calls listener. A null title
     * keeps the layout's own title text.
     */
    public static void createTwoButtonDialog(final Context context , String title,String message ,final DialogInterface.OnClickListener listener)  {
        final Dialog dialog = new Dialog(context,R.style.MyDialogStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View diayContentView = layoutInflater.inflate(R.layout.view_dialog_with_two_button_bg, null, false);
        TextView messageView = (TextView) diayContentView.findViewById(R.id.message);
        messageView.setText(message);
        if(title!=null){
           TextView titleTv=(TextView) diayContentView.findViewById(com.l99.R.id.title);
           titleTv.setText(title);
        }
        dialog.setContentView(diayContentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DoveboxApp.screenWidth*4/5;
        dialog.getWindow().setAttributes(layoutParams);
        diayContentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                DoveboxApp.getInstance();
                
                dialog.dismiss();
                
            }
        });
        
        diayContentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
               
            }
        });
        dialog.show();
    }
    
    /**
     * Adds custom button labels; a null or empty label keeps the layout default. Unlike the other
     * overload, cancel also reports BUTTON_NEGATIVE to listener. A back press or outside touch
     * dismisses the dialog without calling listener.
     */
    public static void createTwoButtonDialog(final Context context , String title,String message ,String confirmStr,String cancelStr,final DialogInterface.OnClickListener listener)  {
        final Dialog dialog = new Dialog(context,R.style.MyDialogStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View diayContentView = layoutInflater.inflate(R.layout.view_dialog_with_two_button_bg, null, false);
        TextView messageView = (TextView) diayContentView.findViewById(R.id.message);
        messageView.setText(message);
        if(title!=null){
           TextView titleTv=(TextView) diayContentView.findViewById(com.l99.R.id.title);
           titleTv.setText(title);
        }
        TextView confirmBtn = (TextView) diayContentView.findViewById(R.id.confirm);
        TextView cancelBtn = (TextView) diayContentView.findViewById(R.id.cancel);
        if (!TextUtils.isEmpty(confirmStr)) {
            confirmBtn.setText(confirmStr);
        }
        if (!TextUtils.isEmpty(cancelStr)) {
            cancelBtn.setText(cancelStr);
        }
        dialog.setContentView(diayContentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DoveboxApp.screenWidth*4/5;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * Offers a copy entry that puts messageStr on the clipboard and closes the dialog; the caller
     * shows the returned dialog.
     */
    public static Dialog createOptionDialog(final Context context , final String messageStr)  {
        final Dialog dialog=new Dialog(context,R.style.MyDialogStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View diayContentView = layoutInflater.inflate(R.layout.dialog_group_msg_list_option, null, false);
        TextView copyContent = (TextView) diayContentView.findViewById(R.id.text_copy);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(diayContentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DoveboxApp.screenWidth*4/5;
        dialog.getWindow().setAttributes(layoutParams);
        copyContent.setOnClickListener(new View.OnClickListener() {
            
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // 得到剪贴板管理器  
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the older android.text.ClipboardManager setText, which is why the
                // deprecation warning is suppressed.
                cmb.setText(messageStr);
                dialog.dismiss();
            }
        });
        return dialog;
    }
    
}
