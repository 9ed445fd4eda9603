package com.l99.ui.index;

import com.l99.api.nyx.data.SettingThemeSyleResponse;
import com.l99.bedchat.R;
import com.l99.ui.index.contract.Contract;

import java.util.ArrayList;
import java.util.List;

public class IndexPresenter implements Contract.ContractView {

    private Contract.ContractPresenter view;

    /**
     * Registers itself through setPresenter on the passed object. start and stop do nothing.
     */
    public IndexPresenter(Contract.ContractPresenter view){
        this.view = view;
        this.view.setPresenter(this);
    }


    /**
     * Hands the view the app's two styles: the default red one (0) and the dark one (1), the
     * styles ScreenUtils colours the screens with.
     */
    @Override
    public void refresh() {
        List<SettingThemeSyleResponse> styles = new ArrayList<SettingThemeSyleResponse>();
        styles.add(new SettingThemeSyleResponse(R.drawable.theme_style_default, "默认", 0));
        styles.add(new SettingThemeSyleResponse(R.drawable.theme_style_dark, "暗夜", 1));
        view.showThemeStyles(styles);
    }

    @Override
    public void onPresenterStart() {

    }

    @Override
    public void onPresenterStop() {

    }
}
