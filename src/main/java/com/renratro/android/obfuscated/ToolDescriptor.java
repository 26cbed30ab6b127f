/*
 * Tool option that pairs an id with a panel class. createPanel instantiates that class by
 * reflection for a given state handler, and the parcel form appends the class name after the id.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * A tool of the editor menu: the tool id and the panel class that shows it. The UI state keeps the
 * registered tools by id and the menu stack builds a panel for the tool it enters.
 */
public class ToolDescriptor extends ToolOption {

    @NonNull
    private final Class<? extends AbstractToolPanel> panelClass;

    public ToolDescriptor(@NonNull String id, @NonNull Class<? extends AbstractToolPanel> panelClass) {
        super(id);
        this.panelClass = panelClass;
    }

    @NonNull
    public Class<? extends AbstractToolPanel> getPanelClass() {
        return panelClass;
    }

    /**
     * Builds the panel through its state handler constructor.
     *
     * @return the panel, or null if the panel class cannot be built
     */
    @Nullable
    public AbstractToolPanel createPanel(@NonNull StateHandler stateHandler) {
        try {
            // Needs a public constructor taking exactly a StateHandler. A missing constructor, an
            // abstract class or a constructor that throws all end in the catch.
            return panelClass.getConstructor(StateHandler.class).newInstance(stateHandler);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public Class<? extends ToolOption> getOptionClass() {
        // Fixed to ToolDescriptor, so descriptor subclasses land in the same asset list.
        return ToolDescriptor.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the id from super, so a reader takes the id first and then the class name.
        dest.writeString(panelClass.getName());
    }
}
