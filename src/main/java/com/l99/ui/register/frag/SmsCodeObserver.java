/*
 * Fills a verification code field from incoming SMS. When the observed content changes, onChange
 * queries the SMS inbox for unread messages that match an address filter, newest first, and reads
 * the body of the first row. It strips every non-digit character from that body and writes the
 * result into the EditText given to the constructor. The constructor's activity supplies
 * managedQuery, and the handler passed to the superclass decides which thread the change callbacks
 * run on. Any exception during the query or the parsing is printed and swallowed.
 */
package com.l99.ui.register.frag;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;

import java.util.regex.Pattern;

public class SmsCodeObserver extends ContentObserver {
	@Override
	public void onChange(boolean arg0) {
		try
		{
	        super.onChange(arg0);
	        Cursor cursor = activity.managedQuery(Uri.parse("content://sms/inbox"),
	        		// 查询的字段、过滤条件、筛选条件值、排序
	                new String[] { "", "address", "body", "read" }, "address=? and read=?",
	                new String[] { "", "0" }, "date desc");
	        if (cursor != null) {
	            cursor.moveToFirst(); // 重置光标至开头
	            if (cursor.moveToFirst()) { // 判断是否有记录
	                // 这时 cursor 位置已经到了 第一条记录的位置
	                String smsbody = cursor.getString(cursor
	                        .getColumnIndex("body"));
	                
	                Log.i("" , "smsbody===" + smsbody);
	                
	                // 只保留短信内容中的数字作为验证码
	                smsCode = Pattern.compile("[^0-9]").matcher(smsbody.toString()).replaceAll("").trim().toString();

	                // An empty result, such as a body with no digits, leaves the input field
	                // untouched.
	                if (codeInput != null && smsCode != null && !"".equals(smsCode)) {
	                	codeInput.setText(smsCode);
	                	// 设置光标到最后
	                	codeInput.setSelection(smsCode.length());
	                	return;
	                }
	            }
	        }
		}catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    private Activity activity = null;
    private String smsCode = "";
    private EditText codeInput = null;
    private String hint = "";

    /**
     * 短信观察者 当有新短信到来时，把验证码填入输入框
     *
     * @param handler
     */
    public SmsCodeObserver(Activity activity, Handler handler, EditText codeInput) {
        super(handler);
        this.activity = activity;
        this.codeInput = codeInput;
    }
}
