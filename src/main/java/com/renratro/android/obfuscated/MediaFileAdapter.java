/*
 * Merges newly supplied media files into the adapter's current list. It combines the new files
 * with those already shown, sorts them with a MediaSorter built from the activity and sizeIndex,
 * then inserts each entry that items does not already contain and notifies the RecyclerView of
 * each insertion.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class MediaFileAdapter extends SelectableAdapter {

    public MediaFileAdapter(Activity activity, RecyclerView recyclerView, List<MediaType> mediaTypes) {
        super(activity, recyclerView, mediaTypes);
    }

    @Override
    public void insertItems(@NonNull List<MediaFile> mappedItems) {
        // merge the new items with the present ones and sort them together
        final List<MediaFile> list = new ArrayList<>(mappedItems);
        for (int i = 0; i < items.size(); i++) {
            list.add((MediaFile) items.get(i).getMediaFile());
        }
        MediaSorter.Companion.create(activity, sizeIndex).sort(list);

        // i is the index in the sorted list, so each new entry lands at its sorted position; e.g.
        // sorted [a,b,c] with only b present: a goes to 0, b is skipped, c goes to 2.
        int i = 0;
        for (MediaFile item : list) {
            PhotoGridItem newItem = createItem(item);
            if (!items.contains(newItem)) {
                items.add(i, newItem);
                notifyItemInserted(i);
            }
            i++;
        }
    }
}
