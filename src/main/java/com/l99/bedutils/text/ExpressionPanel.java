/*
 * Builds a six-page emoji picker in a ViewPager and edits an EditText from its taps. setupPages
 * fills two name lists, inflates one grid per page from fixed slices of them with a delete cell at
 * the end, and gives the pages to a pager adapter. A tapped emoji name is resolved by reflection
 * to the text held in the matching SmileUtils field, and that text is inserted at the cursor. The
 * delete cell removes the emoji key or character before the cursor. The tap listeners read
 * inputEditText at tap time, so setInputEditText redirects later taps.
 */
package com.l99.bedutils.text;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.l99.bedchat.R;
import com.l99.im_mqtt.adapter.ExpressionAdapter;
import com.l99.im_mqtt.adapter.ExpressionPagerAdapter;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.im_mqtt.widgetui.ExpandGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ExpressionPanel {

    private Context context;
    private ViewPager viewPager;
    private EditText inputEditText;
    private List<String> emojiNames = new ArrayList<String>();
    private List<String> extraEmojiNames = new ArrayList<String>();

    public ExpressionPanel(Context context, ViewPager viewPager, EditText inputEditText) {
        this.context = context;
        this.viewPager = viewPager;
        this.inputEditText = inputEditText;
    }

    public void setInputEditText(EditText inputEditText) {
        this.inputEditText = inputEditText;
    }

    private List<View> pageViews = new ArrayList<View>();

    public void init() {
        setupPages();
    }

    /**
     * Call this once. Names and pages are appended, so a second call would double both name lists
     * and add six more pages.
     */
    public void setupPages() {
        initEmojiNames();

        View view1 = createExpressionPage(1);
        View view2 = createExpressionPage(2);
        View view3 = createExpressionPage(3);

        View view4 = createExpressionPage(4);
        View view5 = createExpressionPage(5);
        View view6 = createExpressionPage(6);

        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        pageViews.add(view4);
        pageViews.add(view5);
        pageViews.add(view6);
        // A limit of size minus one, 5 here, keeps all six pages alive once built.
        viewPager.setOffscreenPageLimit(pageViews.size() - 1);
        ExpressionPagerAdapter expressionPagerAdapter = new ExpressionPagerAdapter(pageViews);
        viewPager.setAdapter(expressionPagerAdapter);
    }

    /**
     * Both lists end up with 55 names, and the fixed slice bounds in createExpressionPage depend
     * on these counts.
     */
    private void initEmojiNames() {
        // new_ee_1 ~ new_ee_45
        for (int i = 1; i <= 45; i++) {
            String filename = "new_ee_" + i;
            emojiNames.add(filename);
        }

        // new_ee_101 ~ new_ee_110
        for (int i = 1; i <=10 ; i++) {
            String filename = "new_ee_" + (i + 45 + 55);
            emojiNames.add(filename);
        }

        // new_ee_46 ~ new_ee_100
        for (int i = 1; i<= 55; i++) {
            String filename = "new_ee_"+(i+45);
            extraEmojiNames.add(filename);
        }
    }

    private View createExpressionPage(int page) {
        View view = View.inflate(context, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);

        List<String> list = new ArrayList<String>();
        if (page == 1) {
            // Pages 1 and 2 take 23 names each, indices 0 to 22 and 23 to 45, and page 3 takes the
            // remaining 9. Pages 4 to 6 split extraEmojiNames the same way. As a result,
            // new_ee_101 lands at the end of page 2.
            list.addAll(emojiNames.subList(0, 23));
        } else if (page == 2) {
            list.addAll(emojiNames.subList(23, 46));
        } else if (page == 3) {
            list.addAll(emojiNames.subList(46, emojiNames.size()));
        }
        else if (page == 4) {
            list.addAll(extraEmojiNames.subList(0, 23));
        } else if (page == 5) {
            list.addAll(extraEmojiNames.subList(23, 46));
        }else if(page==6){
            list.addAll(extraEmojiNames.subList(46,extraEmojiNames.size()));
        }

        // The delete cell is appended last on every page, giving 24 cells on full pages and 10 on
        // pages 3 and 6.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(context, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String emojiName = expressionAdapter.getItem(position);
                try {
                    // 光标位置
                    int start = inputEditText.getSelectionStart();
                    // 文字内容
                    String content = inputEditText.getText().toString();

                    // 非删除
                    if (emojiName != "delete_expression") {
                        // The emoji name must equal a public static String field of SmileUtils. An
                        // unknown name makes getField throw, the catch below prints it, and the
                        // text stays unchanged.
                        Class<?> mClass = Class.forName(SmileUtils.class.getName());
                        Field field = mClass.getField(emojiName);
                        String smileName = (String) field.get(null);

                        // 末尾添加
                        if (content.length() == start) {
                            inputEditText.append(smileName);
                        }
                        else {
                            // Inserting mid-text rebuilds the string and puts the cursor after the
                            // insert: "ab" with the cursor at 1 and inserted "[x]" gives "a[x]b"
                            // with the cursor at 4.
                            String str = content.substring(0, start) + smileName + content.substring(start, content.length());
                            inputEditText.setText(str);
                            inputEditText.setSelection(start + smileName.length());
                        }
                    }
                    // 删除
                    else {
                        // Delete needs text and a cursor past 0, so no delete range starts below
                        // index 0.
                        if (!TextUtils.isEmpty(inputEditText.getText()) && start > 0) {
                            String selectStr = content.substring(0, start);
                            // 以[为参考依据
                            int i = selectStr.lastIndexOf("[");
                            if (i != -1) {
                                // If the text from the last '[' to the cursor is a SmileUtils key,
                                // that whole span goes in one delete. For example, with "hi[ab]"
                                // and the cursor at the end, "[ab]" is removed when it is a key.
                                CharSequence cs = selectStr.substring(i, start);
                                if (SmileUtils.containsKey(cs.toString()))
                                    inputEditText.getEditableText().delete(i, start);
                                else
                                    if(start<2)
                                    {
                                        inputEditText.getEditableText().delete(start - 1, start);
                                    }
                                    else {

                                        // Otherwise two characters are deleted if they form a key,
                                        // else one. The start<2 branch avoids a negative substring
                                        // start.
                                        if (SmileUtils.containsKey(content.substring(start - 2, start)))
                                            inputEditText.getEditableText().delete(start - 2, start);
                                        else
                                            inputEditText.getEditableText().delete(start - 1, start);
                                    }
                            }
                            else {
                                // With no '[' before the cursor, the same two-then-one rule
                                // applies.
                                if(start<2)
                                {
                                    inputEditText.getEditableText().delete(start - 1, start);
                                }
                                else {
                                    if (SmileUtils.containsKey(content.substring(start - 2, start)))
                                        inputEditText.getEditableText().delete(start - 2, start);
                                    else
                                        inputEditText.getEditableText().delete(start - 1, start);
                                }
                            }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }) ;

        return view;
}

    public int getPageCount()
    {
       // pageViews is created with the object and never reassigned, so this returns its size: 0
       // before setupPages and 6 after one call.
       return (pageViews!=null)?((pageViews.size()==0)?0:pageViews.size()):0;
     }
}
