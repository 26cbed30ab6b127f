/*
 * Shows each string of the given list as one row of the platform's single-line list layout, and
 * reports taps through ItemClickListener. The list is kept as passed, not copied, so its size and
 * order decide the rows directly. Each bound row gets a click listener that holds that row's
 * string.
 */
package com.renratro.android.obfuscated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The rows of the delete sheet: one row for each place the selection can be deleted from, such as
 * the device, the cloud or both. A tap hands the row's text back, which the sheet compares with
 * the texts it offered.
 */
public class DeleteOptionsAdapter extends RecyclerView.Adapter<DeleteOptionsAdapter.OptionHolder> {

    public final List<String> options;
    public final ItemClickListener listener;

    public DeleteOptionsAdapter(@NonNull List<String> options, @NonNull ItemClickListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is not attached to parent here, because RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new OptionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        final String option = options.get(position);
        holder.label.setText(option);
        // The listener is set again on every bind, so a recycled row reports the text it shows
        // now. Rows with equal texts report the same value and cannot be told apart.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteOptionSelected(option);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public static class OptionHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public OptionHolder(@NonNull View itemView) {
            super(itemView);
            // text1 is the id of the TextView inside simple_list_item_1, so this lookup depends on
            // that layout.
            label = itemView.findViewById(android.R.id.text1);
        }
    }

    public interface ItemClickListener {
        void onDeleteOptionSelected(@NonNull String selectedOption);
    }
}
