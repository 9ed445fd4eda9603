/*
 * RecyclerView view holder that can carry a data-binding object; built from a binding, it uses the
 * binding's root as its item view and keeps the binding for getBinding.
 */
package com.l99.base;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BindingViewHolder extends RecyclerView.ViewHolder {
    private ViewDataBinding binding = null;

    public BindingViewHolder(View itemView) {
        super(itemView);
    }

    public BindingViewHolder(ViewDataBinding binding) {
        this(binding.getRoot());
        this.binding = binding;
    }

    /**
     * Returns null when the holder was built from a plain View.
     */
    public ViewDataBinding getBinding() {
        return binding;
    }
}
