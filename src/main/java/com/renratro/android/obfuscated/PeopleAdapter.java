/*
 * Backs a RecyclerView with a list of Persona objects and binds each one to a tile. The list
 * changes through setPersonas, setItems (which keeps only Persona items) and addPersona, and each
 * change sends the matching notify call so the view updates. One ProfileImageView, made in the
 * constructor, serves every tile, and release frees it along with the list and the listener.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.util.ArrayList;
import java.util.List;

/**
 * The people found by face tagging, one tile each with the person's face and name, or
 * "add name" for a person not named yet. A tap opens the person's page; the listener, when set,
 * is told first and names the screen the page is opened from.
 */
public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.PersonViewHolder> {

    /**
     * Used for strings, for the shared face loader, and to open a person's page.
     */
    public final Context context;
    /**
     * The width of a tile in pixels; 0 lets the layout decide.
     */
    public final int itemWidth;
    /**
     * Owned by the adapter: setPersonas copies into it and getPersonas copies out of it, so
     * callers never hold this list.
     */
    public final List<Persona> personas = new ArrayList<>();
    /**
     * Cuts each cover picture to the person's face.
     */
    public final ProfileImageView faceImage;
    @LayoutRes
    public int itemLayout = R.layout.explore_people_item;
    @Nullable
    public PersonSelectionListener listener;

    public PeopleAdapter(@NonNull Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
        // One instance per adapter, reused for every tile that is bound.
        this.faceImage = new ProfileImageView(context);
    }

    public void setListener(@Nullable PersonSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The layout of one tile; it must hold the image and name views of explore_people_item.
     */
    public void setItemLayout(@LayoutRes int itemLayout) {
        this.itemLayout = itemLayout;
    }

    @NonNull
    public List<Persona> getPersonas() {
        // Returns a copy, so callers can't change the adapter's list without a notify call.
        return new ArrayList<>(personas);
    }

    public void setPersonas(@Nullable List<Persona> newPersonas) {
        // Clears before adding, so a null list empties the adapter; notifyDataSetChanged then
        // redraws everything rather than single items.
        personas.clear();
        if (newPersonas != null) {
            personas.addAll(newPersonas);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one person at the end, or redraws it when it is listed already.
     */
    public void addPersona(@NonNull Persona persona) {
        for (int i = 0; i < personas.size(); i++) {
            // People match by peopleId, and TextUtils.equals treats two null ids as equal.
            if (TextUtils.equals(personas.get(i).peopleId, persona.peopleId)) {
                personas.set(i, persona);
                notifyItemChanged(i);
                return;
            }
        }
        personas.add(persona);
        // The new item sits at the old size, which is size() - 1 after adding.
        notifyItemInserted(personas.size() - 1);
    }

    /**
     * Shows the people of a search result, whose groups are the people found.
     */
    public void setItems(@Nullable List<ExploreItem> items) {
        List<Persona> found = new ArrayList<>();
        if (items != null) {
            for (ExploreItem item : items) {
                // Items that are not Persona objects are dropped, and an empty or null list clears
                // the adapter through setPersonas.
                if (item instanceof Persona) {
                    found.add((Persona) item);
                }
            }
        }
        setPersonas(found);
    }

    /**
     * Drops the people and the listener once the screen is gone.
     */
    public void release() {
        faceImage.release();
        personas.clear();
        listener = null;
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // Only a tile that sizes itself takes the given width; a row layout keeps its own.
        if (itemWidth > 0 && view.getLayoutParams() != null
                && view.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            view.getLayoutParams().width = itemWidth;
        }
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
        Persona persona = personas.get(position);
        // An empty or null display name shows the add_name string; otherwise NameFormatter formats
        // the stored name.
        holder.nameView.setText(TextUtils.isEmpty(persona.displayName)
                ? context.getString(R.string.add_name) : NameFormatter.format(persona.displayName));
        // The face crop needs both the faces list and a cover photo id. If either is missing, or
        // getFace finds no face with a media file, the plain cover thumbnail is loaded instead.
        Face face = persona.faces == null || persona.coverPhotoId == null ? null : persona.getFace(persona.coverPhotoId);
        if (face != null && face.mediaFile != null) {
            faceImage.display(face, holder.imageView);
        } else {
            CloudMediaHelper.loadThumbnail(holder.imageView, persona.getCoverMediaFile());
        }
        // The listener is read when the tile is tapped, not when it is bound, so a listener set or
        // cleared later still applies. Without one, AppUtils.openPeopleItem gets a null source.
        holder.itemView.setOnClickListener(view -> {
            String source = null;
            if (listener != null) {
                listener.onPersonSelected(persona);
                source = listener.getScreenName();
            }
            AppUtils.openPeopleItem(context, persona, source);
        });
    }

    @Override
    public int getItemCount() {
        return personas.size();
    }

    /**
     * Looks up the two views once per holder rather than on every bind.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView nameView;

        public PersonViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.explore_people_item_image);
            nameView = itemView.findViewById(R.id.explore_people_item_name);
        }
    }

    public interface PersonSelectionListener {
        /**
         * The screen the person's page is opened from, sent with its analytics.
         */
        String getScreenName();

        void onPersonSelected(Persona persona);
    }
}
