/*
 * Shows report reasons as selectable labels in a RecyclerView and passes label taps, with the row
 * position, to an optional listener. Selection is read from each TrystOption at bind time, and the
 * adapter never changes it itself. A new selection shows only after the option is updated and the
 * row is bound again.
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

class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    private final Context context;
    private List<TrystOption> reasons;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    private OnItemClickListener listener;

    ReportAdapter(Context context, List<TrystOption> reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_tryst_report, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null reason skips binding, so the row keeps its previous text, state and click
        // listener.
        TrystOption reason = reasons.get(position);
        if (reason != null) {
            holder.label.setSelected(reason.isSelected());
            holder.label.setText(reason.getLabel());
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the whole row view, not the tapped label, together with the
                        // position captured when the row was bound.
                        listener.onItemClick(holder.itemView, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        if (reasons == null) {
            return 0;
        }
        return reasons.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        ViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.report);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
}
