/*
 * Binds a list of downloadable subscriptions to radio-button rows. The adapter keeps one
 * selectedPosition. A click routes through select, which records the new index and rebinds the old
 * and new rows so that only one shows as checked. Callers read the choice back through
 * getSelectedPosition.
 */
package com.bradator.android.euicc.activity.lui;

import android.telephony.euicc.DownloadableSubscription;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bradator.android.euicc.R;

import java.util.List;

/**
 * The SM-DS picker's rows: one radio button per offered subscription, at most one checked.
 */
public class DSDialogAdapter extends RecyclerView.Adapter<DSDialogAdapter.ViewHolder> {
    private final List<DownloadableSubscription> subscriptions;
    /**
     * -1 means nothing is chosen, and it stays so until the first click.
     */
    private int selectedPosition = -1;

    public DSDialogAdapter(List<DownloadableSubscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((RadioButton) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ds_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadableSubscription subscription = subscriptions.get(position);
        String carrier = subscription.getCarrierName();
        // A subscription with no carrier name is labelled by its activation code instead.
        holder.radioButton.setText(carrier != null ? carrier : subscription.getEncodedActivationCode());
        // Checked state is always recomputed from selectedPosition, so a recycled row never keeps
        // a stale check.
        holder.radioButton.setChecked(position == selectedPosition);
        // Reads the holder's position at click time rather than the bound position, which may have
        // shifted since binding.
        holder.radioButton.setOnClickListener(v -> select(holder.getAdapterPosition()));
    }

    private void select(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // For example, with row 2 checked, a click on row 4 rebinds rows 2 and 4. On a first
        // click, previous is -1 and only the new row rebinds.
        if (previous >= 0) notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton radioButton;

        ViewHolder(RadioButton itemView) {
            super(itemView);
            radioButton = itemView;
        }
    }
}
