package com.l99.ui.index;

import com.l99.ui.index.contract.Contract;

public class IndexPresenter implements Contract.ContractView {

    private Contract.ContractPresenter view;

    /**
     * Registers itself through setPresenter on the passed object. refresh, start and stop do
     * nothing.
     */
    public IndexPresenter(Contract.ContractPresenter view){
        this.view = view;
        this.view.setPresenter(this);
    }


    @Override
    public void refresh() {

    }

    @Override
    public void onPresenterStart() {

    }

    @Override
    public void onPresenterStop() {

    }
}
