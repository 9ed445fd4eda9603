/*
 * A test screen for playing local animations. It collects the names of the subdirectories in the
 * lottie directory, lets the user pick one from a string-choice dialog, and plays the chosen one
 * on the ViewDynamicAnimation. A checked text view holds the view's clear-front-tasks flag, which
 * is only applied to the view when play is pressed. choose and testPlay take a View in the form
 * used for click handlers.
 */
package com.l99.lottie_anim;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.dialog_frag.ChooseStringDialogFrag;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.diyview.ViewDynamicAnimation;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestDynAnimationPage extends CSBaseAct{

    /**
     * 页面主播放器
     */
    private ViewDynamicAnimation animationView;
    private TextView animName;
    private CheckedTextView checkBox;

    private List<String> animNames;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_dyn_animation_page;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {

    }

    @Override
    protected void initView() {
        animationView = (ViewDynamicAnimation)findViewById(R.id.view_dyn_animation);
        animName = (TextView)findViewById(R.id.anim_name);
        checkBox = (CheckedTextView)findViewById(R.id.checkbox);
        // The checkbox starts from the view's current flag, so an untouched checkbox pushes back
        // the same value in testPlay.
        checkBox.setChecked(animationView.isClearFrontTasks());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so the handler flips the
                // checked state by hand.
                final boolean check = checkBox.isChecked();
                checkBox.setChecked(!check);
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        final String animPath = PathUtil.getInstance().getLottieDirPath();
        final File animDir = new File(animPath);
        // listFiles returns null when the path is missing or is not a directory, which leaves
        // animNames empty rather than null.
        final File[] animFiles = animDir.listFiles();
        animNames = new ArrayList<String>();
        if(animFiles != null && animFiles.length > 0){
            for(final File f: animFiles){
                final String n = f.getName();
                // Only directories count as animations, and plain files are ignored; directories
                // whose names start with "image" or "present" are skipped as well.
                if(f.isDirectory()){
                    if(n.startsWith("image") || n.startsWith("present"))continue;
                    animNames.add(n);
                }
            }
        }
    }

    public void choose(final View view){
        final ChooseStringDialogFrag dialog = (ChooseStringDialogFrag) DialogFragmentHelper.showFragment(mFragmentManager, ChooseStringDialogFrag.class);
        dialog.setItems(animNames).setListener(new ChooseStringDialogFrag.ItemSelectListener() {
            @Override
            public void onItemSelected(final String item) {
                animName.setText(item);
            }
        });
    }

    public void testPlay(final View view){
        // The flag is copied into the view before the checks below, so it changes even when
        // nothing is played.
        animationView.setClearFrontTasks(checkBox.isChecked());
        if(animNames.size() == 0){
            ToastUtil.show("本地暂时没有动画");
        }else{
            final String selectedName = animName.getText().toString();
            // The placeholder label text is treated the same as an empty label, meaning no
            // animation has been picked yet.
            if(TextUtils.isEmpty(selectedName) ||  selectedName.equals("未选择动画")){
                ToastUtil.show("请选择一个动画");
            }else {
                animationView.play(selectedName);
            }
        }
    }
}
