/*
 * Drives the option panel for the selected text layer by building two horizontal lists, a main
 * option list and a quick option list. Clicks on both lists go to onItemClick, which dispatches on
 * the item id. Alignment and the two colors are kept in fields that onAttached seeds from the
 * selected layer's TextConfig, or from config defaults, before b() copies them into the option
 * items. An action either edits the selected TextLayerSettings and then saves history, or pushes
 * another tool through UiStateMenu. Each layer lookup goes through f(), which yields null unless a
 * text layer is selected, so every layer action checks for null first.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AlignOption;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.ResourceIds;
import com.renratro.android.obfuscated.TextConfig;
import com.renratro.android.obfuscated.ValueOption;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * This Panel controls text in the canvas
 */
public class TextOptionToolPanel extends AbstractToolPanel
        implements ListItemBase.OnItemClickListener<OptionItem> {

    /**
     * Layout inflated for this panel; getLayoutResource returns it.
     */
    public static final int p = ResourceIds.imgly_panel_tool_text_option;
    public LayerListSettings m;
    public UiStateText o;
    public UiConfigText n;

    // Values shown by the text color and background color options
    public int b;
    public int c;

    // Current text alignment
    public Paint.Align a_3;

    // Quick options, the option list and its adapter
    public ArrayList<ListItemBase.ListItem> k;
    public HorizontalListView e;
    public ListItemBase d;

    // Alignment, text color and background color options
    public AlignOption g;
    public ValueOption i;
    public ValueOption j;

    // Quick option list and its adapter
    public HorizontalListView f;
    public ListItemBase l;

    /**
     * Colors start at the configured defaults here, and onAttached overwrites them from the
     * selected text layer when there is one.
     */
    @Keep
    public TextOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        o = getStateHandler().getStateModel(UiStateText.class);
        m = getStateHandler().getStateModel(LayerListSettings.class);
        n = getStateHandler().getStateModel(UiConfigText.class);
        b = n.getDefaultTextColor();
        c = n.getDefaultTextBackgroundColor();
    }

    /**
     * Only LayerListSettings is tracked, so undo and redo cover layer changes made from this
     * panel.
     */
    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    /**
     * Returns the layout that should be inflated to represent this panels view.
     */
    @Override
    public int getLayoutResource() {
        return p;
    }

    @Override
    public void onAttached(Context context, @NonNull View view) {
        super.onAttached(context, view);

        TextConfig textFormat = e();
        UiConfigText textConfig = getStateHandler().getStateModel(UiConfigText.class);
        AssetConfig assetConfig = getStateHandler().getStateModel(AssetConfig.class);
        // When no text layer is selected, textFormat is null, so alignment falls back to LEFT and
        // both colors fall back to the UiConfigText defaults.
        a_3 = textFormat != null ? textFormat.getAlignment() : Paint.Align.LEFT;

        {
            b = textFormat != null ? textFormat.getTextColor() :
                    textConfig.getDefaultTextColor();
            c = textFormat != null ? textFormat.getBackgroundColor() :
                    textConfig.getDefaultTextBackgroundColor();
        }

        // a_3, b and c must be set before this call, because b() copies them into the option items
        // that the adapter then shows.
        ArrayList<OptionItem> optionList = b();
        // Keeps references to the color and alignment items (ids 3, 4, 5) so that later updates
        // can change and redraw them. If an item has another type, its field stays null, and every
        // later use checks for that.
        for (OptionItem listItem : optionList) {
            if (!(listItem instanceof OptionItem)) {
                continue;
            }

            switch (listItem.getId()) {
                case 3:
                    i = ((listItem instanceof ValueOption) ?
                            (ValueOption) listItem : null);
                    break;
                case 4:
                    j = ((listItem instanceof ValueOption) ?
                            (ValueOption) listItem : null);
                    break;
                case 5:
                    g = ((listItem instanceof AlignOption) ?
                            (AlignOption) listItem : null);
                    break;
            }
        }

        // Both adapters register this panel as their click listener, so items from either list
        // reach onItemClick.
        d = new ListItemBase();
        d.setData(optionList);
        d.setOnItemClickListener(this);

        e = view.findViewById(ViewIds2.optionList);

        e.setAdapter(d);

        f = view.findViewById(ViewIds2.quickOptionList);

        l = new ListItemBase();

        k = c();

        l.setData(k);
        l.setOnItemClickListener(this);

        f.setAdapter(l);
    }

    /**
     * The quick options come straight from UiConfigText; the field k holds this list so that the
     * undo, redo and layer-order states can be toggled on it.
     */
    public ArrayList<ListItemBase.ListItem> c() {
        return n.getQuickOptionsList();
    }

    @Override
    public int onBeforeDetach(@NonNull View view, boolean applyResources) {
        // Marks the selected text layer inactive before the panel goes away; nothing happens when
        // no text layer is selected.
        LayerListSettings.LayerSettings layerSettings = f();
        if (layerSettings != null) {
            layerSettings.setActive(false);
        }

        return super.onBeforeDetach(view, applyResources);
    }

    @Override
    public void onDetached() {

    }

    // Switches to the next alignment: left, center, right
    public void p() {
        // Cycles through the alignments, for example CENTER becomes RIGHT and RIGHT wraps to LEFT.
        switch (a_3) {
            case LEFT:
                a_3 = Paint.Align.CENTER;
                break;
            case CENTER:
                a_3 = Paint.Align.RIGHT;
                break;
            case RIGHT:
                a_3 = Paint.Align.LEFT;
                break;
        }
        // After updating the option item, the new alignment is written to the selected layer
        // through a(Align) and stored in UiStateText, which the text tool reads when it creates a
        // new layer.
        if (g != null) {
            g.setAlignment(a_3);
            d.invalidateItem(g);
        }
        a(a_3);
        o.setAlignment(a_3);
    }

    // Updates the options from the selected text layer
    public void q() {
        // Copies the layer's text color, background color and alignment into the option items and
        // redraws them; without a selected text layer nothing changes.
        TextLayerSettings layerSettings = f();
        if (layerSettings != null) {
            TextConfig textFormat = layerSettings.getTextConfig();
            if (i != null) {
                i.setValue(textFormat.getTextColor());
                d.invalidateItem(i);
            }
            if (j != null) {
                j.setValue(textFormat.getBackgroundColor());
                d.invalidateItem(j);
            }
            if (g != null) {
                g.setAlignment(textFormat.getAlignment());
                d.invalidateItem(g);
            }
        }
    }


    /**
     * Here you can refresh the data in your UI that can be changed by others
     */
    @Override
    public void refresh() {
        // Unlike q(), this resyncs only the two colors and leaves the alignment item as it is.
        TextConfig textFormat = e();

        if (textFormat != null) {
            if (i != null) {
                i.setValue(textFormat.getTextColor());
                d.invalidateItem(i);
            }
            if (j != null) {
                j.setValue(textFormat.getBackgroundColor());
                d.invalidateItem(j);
            }
        }
    }

    public ArrayList<OptionItem> b() {
        ArrayList<OptionItem> options = n.getOptionList();

        // The casts assume that id 3 and id 4 are ValueOption items and id 5 is an AlignOption;
        // any other type under these ids throws ClassCastException.
        for (OptionItem item : options) {
            switch (item.getId()) {
                case 3:
                    ((ValueOption) item).setValue(b);
                    break;
                case 4:
                    ((ValueOption) item).setValue(c);
                    break;
                case 5:
                    ((AlignOption) item).setAlignment(a_3);
                    break;
            }
        }
        return options;
    }

    // Enables the undo and redo quick options according to the history
    @MainThread
    public void a(HistoryState state) {
        // k is null until onAttached has run, so history changes before that are ignored.
        if (k != null) {
            for (ListItemBase.ListItem option : k) {
                if (option instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) option;
                    switch (toggleOption.getId()) {
                        case 11:
                        case 12:
                            // Id 11 is enabled when one undo step exists and id 12 when one redo
                            // step exists; for example, with undo possible and redo not, 11 is
                            // enabled and 12 is disabled.
                            boolean enabled = ((toggleOption.getId() == 12 &&
                                    state.canRedo(1)) ||
                                    (toggleOption.getId() == 11 &&
                                            state.canUndo(1)));
                            toggleOption.setEnabled(enabled);
                        default:
                            break;
                    }
                    // Every ToggleOption is redrawn, including those whose state this method did
                    // not change.
                    l.invalidateItem(toggleOption);
                }
            }
        }
    }

    @MainThread
    public void h() {
        // Pushes the text tool, but only while this panel is attached.
        if (isAttached()) {
            k();
        }
    }

    @MainThread
    public void i() {
        if (k != null) {
            for (ListItemBase.ListItem option : k) {
                if (option instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) option;
                    switch (toggleOption.getId()) {
                        case 8:
                            // Id 8 is disabled when the selected layer is already the top layer,
                            // and enabled otherwise.
                            boolean hasNewBaseState =
                                    m.isTopLayer(m.getSelectedLayer());
                            toggleOption.setEnabled(!hasNewBaseState);
                            break;
                    }
                    l.invalidateItem(toggleOption);
                }
            }
        }
    }

    /**
     * Here is where you can respond to an external selection state or
     * change your panel visibility.
     */
    @MainThread
    public void a(UiStateMenu stateMenu) {
        if (f != null) {
            // INVISIBLE rather than GONE, so the quick list keeps its layout space while another
            // panel is current.
            f.setVisibility(stateMenu.getCurrentPanel() == this
                    ? View.VISIBLE
                    : View.INVISIBLE);
        }
    }

    /**
     * Saves the local state when the menu's current entry is this panel.
     */
    public void b(UiStateMenu stateMenu) {
        // The class is compared exactly, so a subclass of this panel as current tool does not
        // trigger the save.
        if (stateMenu.getCurrentToolData()
                .getPanelClass() == TextOptionToolPanel.class) {
            saveLocalState();
        }
    }

    @Override
    public void onItemClick(@NonNull OptionItem listItem) {
        // Ids 0 to 4 open other tools, 5 cycles the alignment, 6 and 7 flip the layer, 8 brings it
        // to front, 9 deletes it, 10 undoes the image rotation, and 11 and 12 step through local
        // history.
        switch (listItem.getId()) {
            case 0:
                j();
                break;
            case 1:
                k();
                break;
            case 2:
                n();
                break;
            case 3:
                m();
                break;
            case 4:
                l();
                break;
            case 5:
                p();
                break;
            case 6:
                a(false);
                break;
            case 7:
                a(true);
                break;
            case 8:
                a();
                break;
            case 9:
                d();
                break;
            case 10:
                o();
                break;
            case 11:
                undoLocalState();
                break;
            case 12:
                redoLocalState();
                break;
            default:
                break;
        }
    }

    /**
     * Saves first, then clears the selection, so the text tool that opens finds no selected text
     * layer and starts a new text.
     */
    public void j() {
        saveLocalState();
        m.setSelectedLayer(null);
        g().pushToolById("imgly_tool_text");
    }

    public void k() {
        g().pushToolById("imgly_tool_text");
    }

    public void l() {
        saveLocalState();
        g().pushToolById("imgly_tool_text_background_color");
    }

    public void m() {
        saveLocalState();
        g().pushToolById("imgly_tool_text_foreground_color");
    }

    public void n() {
        saveLocalState();
        g().pushToolById("imgly_tool_text_font");
    }

    /**
     * true flips vertically and false flips horizontally; local state is saved even when no text
     * layer is selected.
     */
    public void a(boolean applyStyle) {
        TextLayerSettings layerSettings = f();
        if (layerSettings != null) {
            if (applyStyle) {
                layerSettings.applyVerticalFlip();
            } else {
                layerSettings.applyHorizontalFlip();
            }
        }
        saveLocalState();
    }

    public void a() {
        TextLayerSettings layerSettings = f();
        if (layerSettings != null) {
            m.bringToFront(layerSettings);
            saveLocalState();
        }
    }

    /**
     * After removal the end state is saved instead of a local state.
     */
    public void d() {
        TextLayerSettings layerSettings = f();
        if (layerSettings != null) {
            m.removeLayer(layerSettings);
            saveEndState();
        }
    }

    public void o() {
        TextLayerSettings textImageSettings = f();
        if (textImageSettings != null) {
            // Applies the negated image rotation to the layer, for example a rotation of 90
            // applies -90; local state is saved even without a text layer.
            float absoluteRotation = getStateHandler().getSettings(TransformSettings.class).getRotation();

            textImageSettings.applyRotation(-absoluteRotation);
        }

        saveLocalState();
    }

    public void a(Paint.Align align) {
        TextLayerSettings textImageSettings = f();
        if (textImageSettings != null) {
            textImageSettings.getTextConfig()
                    .setAlignment(align);
            // The config is changed in place, so the layer has to be notified for the change to
            // take effect.
            textImageSettings.notifyTextConfigChanged();
        }
    }

    @Nullable
    public TextConfig e() {
        TextLayerSettings layerSettings = f();
        if (layerSettings != null) {
            return layerSettings.getTextConfig();
        } else {
            return null;
        }
    }

    @Nullable
    public TextLayerSettings f() {
        // Null when nothing is selected or when the selected layer is not a text layer.
        LayerListSettings.LayerSettings layerSettings = m.getSelectedLayer();
        return layerSettings instanceof TextLayerSettings ? (TextLayerSettings) layerSettings : null;
    }

    /**
     * Looked up on each call rather than cached in a field.
     */
    public UiStateMenu g() {
        return getStateHandler().getStateModel(UiStateMenu.class);
    }

    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View view) {
        // Both lists fade in and slide up from their own height to 0 together over 300 ms; e and f
        // must already be set by onAttached.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(e, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(f, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(e, "translationY", e.getHeight(), 0f),
                ObjectAnimator.ofFloat(f,
                        "translationY", f.getHeight(), 0f));
        animatorSet.addListener(new VisibilityAnimatorListener(e, f));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View view) {
        // The whole view fades out and slides down by the option list's height, not by the view's
        // own height.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0f, e.getHeight()));
        set.addListener(new VisibilityAnimatorListener(view));
        set.setDuration(300);
        return set;
    }
}
