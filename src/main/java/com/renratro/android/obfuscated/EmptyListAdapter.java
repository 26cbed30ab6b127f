/*
 * A RecyclerView adapter that reports zero items, so RecyclerView never asks it to create or bind
 * a holder; the holder methods exist only to meet the abstract contract.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter without items. The editor's list views hold it while they have no real adapter, so
 * they never run without one.
 */
public class EmptyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Never asked for, since there are no items; a bare view keeps the contract.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    /**
     * There is nothing to bind, since a count of zero leaves no position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
