/*
 * Groups two interfaces for a theme style screen: one exposes refresh(), and the other receives
 * the styles to show and is typed on the first through BaseView.
 */
package com.l99.ui.index.contract;

import com.l99.api.nyx.data.SettingThemeSyleResponse;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

import java.util.List;

public class Contract {

    public interface ContractView extends BasePresenter {

        void refresh();
    }

    public interface ContractPresenter extends BaseView<ContractView> {

        /** The app styles (skins) to page through. */
        void showThemeStyles(List<SettingThemeSyleResponse> styles);
    }
}
