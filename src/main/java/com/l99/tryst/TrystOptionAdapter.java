/*
 * Shows tryst options as selectable names in a RecyclerView and passes each tap, with the row
 * position, to an optional listener. The adapter only reads each option's label and selected flag
 * and never changes them. A new selection appears only after the options are updated and the rows
 * are bound again.
 */
package com.l99.tryst;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.bedchat.R;

import java.util.List;

class TrystOptionAdapter extends RecyclerView.Adapter<TrystOptionAdapter.ViewHolder> {

    private final Context context;

    private List<TrystOption> items;

    interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * Optional; taps do nothing while it is null.
     */
    private OnItemClickListener listener;

    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    TrystOptionAdapter(Context context, List<TrystOption> items) {
        this.context = context;
        this.items = items;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_tryst_something, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TrystOption option = items.get(position);
        // A null option returns before binding, so a reused row keeps whatever it showed before.
        if (option == null) {
            return;
        }
        holder.nameView.setSelected(option.isSelected());
        holder.nameView.setText(option.getLabel());
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the tapped name view itself, and the position as it was when this row
                    // was bound.
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);

        }
    }
}
