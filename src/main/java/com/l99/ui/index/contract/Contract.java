package com.l99.ui.index.contract;

import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

/**
 * Pairs the two index screen interfaces; ContractPresenter is typed by ContractView.
 */
public class Contract {

    /**
     * Implementers provide refresh() on top of the BasePresenter contract.
     */
    public interface ContractView extends BasePresenter {

        void refresh();
    }

    public interface ContractPresenter extends BaseView<ContractView> {

    }
}
