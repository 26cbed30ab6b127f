/*
 * Edits the text of a text layer through a multi-line EditText, loading the selected layer's
 * TextConfig on attach or starting empty. When onBeforeDetach gets applyResources false, the
 * trimmed input is applied by a(String): it updates the existing config, creates a new layer, or
 * removes the layer when the input is blank. While the panel is attached, a global layout listener
 * resizes the content view to the visible window area, lifts the action bar into view, and sets
 * the field's line count from the free height. The show animation opens the keyboard when it ends,
 * and detaching removes the listener, hides the keyboard and slides the panel out. onDetached
 * resets the action bar's offset.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.ResourceIds;
import com.renratro.android.obfuscated.TextConfig;
import com.renratro.android.obfuscated.TextLayoutHelper;
import com.renratro.android.obfuscated.TextStyle;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;
import com.renratro.android.obfuscated.WindowUtils;

import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;

public class TextToolPanel extends AbstractToolPanel implements
        ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
    /**
     * Layout inflated for this panel; getLayoutResource returns it.
     */
    public static final int n = ResourceIds.imgly_panel_tool_text;

    public LayerListSettings a;
    public AssetConfig j;
    public UiConfigText i;

    // Text model of the edited text layer
    public TextConfig b;

    // Whether an existing text is edited
    public boolean d = false;

    // Root and content view of the panel
    public View e;
    public View k = null;

    // Action bar and window root view
    public View l = null;
    public View m = null;

    // View this panel is attached to
    public View c;
    public EditText f;
    public TextLayoutHelper g;

    @Keep
    public TextToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        i = stateHandler.getStateModel(UiConfigText.class);
        j = stateHandler.getStateModel(AssetConfig.class);
        a = stateHandler.getStateModel(LayerListSettings.class);
    }

    /**
     * Only LayerListSettings is tracked for undo and redo.
     */
    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    public int getLayoutResource() {
        return n;
    }

    @Override
    public void onAttached(Context context, @NonNull View view) {
        super.onAttached(context, view);

        // c is kept because the layout listener and onDetached need it to reach the root view
        // after attach.
        c = view;

        m = view.getRootView();
        l = m.findViewById(ViewIds2.imglyActionBar);

        f = view.findViewById(R.id.textInputField);
        f.setOnEditorActionListener(this);
        e = view.findViewById(ViewIds2.rootView);
        k = view.findViewById(R.id.contentView);

        // b is assigned only when a text layer is selected, and d then records whether there is an
        // existing text to edit.
        TextLayerSettings layerSettings = a();
        if (layerSettings != null) {
            b = layerSettings.getTextConfig();
        }

        d = b != null;

        // Existing text is loaded into the field; otherwise the field starts empty.
        f.setText(d ? b.getText() : "");

        f.setSingleLine(false);
        f.setLines(5);

        // Set the cursor to the end of the input field
        f.setSelection(f.getText()
                .length());

        // The field gets exactly one input filter, created by TextLayoutHelper, which replaces any
        // filters set before.
        InputFilter[] allowedTextLines = new InputFilter[]{TextLayoutHelper.createFilter()};

        f.setFilters(allowedTextLines);

        // Registers the layout listener; g is created just below, before any layout callback reads
        // g.getScale().
        a(true);

        g = new TextLayoutHelper();

        // The helper's paint copies the field's typeface and size, so its scale matches the
        // field's line height.
        TextPaint textPaint = g.getPaint();
        textPaint.setTypeface(f.getTypeface());
        textPaint.setTextSize(f.getTextSize());
    }

    // Shows or hides the soft keyboard for the input field
    public void b(boolean visible) {
        if (f != null) {
            InputMethodManager imm = (InputMethodManager) AppContextHolder.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (visible) {
                // The field is focused before showSoftInput, since the keyboard is shown for the
                // focused view.
                f.requestFocusFromTouch();
                imm.showSoftInput(f, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(
                        f.getWindowToken(), 0);
            }
        }
    }

    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View view) {
        // The view fades out and slides down by its own height over 300 ms.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight()));
        set.addListener(new VisibilityAnimatorListener(view));
        set.setDuration(300);
        return set;
    }

    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(e, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(e, "translationY", e.getHeight(), 0f));
        set.addListener(new VisibilityAnimatorListener(e));
        set.setDuration(300);
        // Show the keyboard when the animation ends, unless it was canceled
        set.addListener(new Animator.AnimatorListener() {
            public boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animator) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                TextToolPanel.this.b(!canceled);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}

            @Override
            public void onAnimationStart(Animator animator) {}
        });
        return set;
    }

    @Override
    public int onBeforeDetach(@NonNull View view, boolean applyResources) {
        super.onBeforeDetach(view, applyResources);

        // With applyResources true, the selection is cleared before the text is saved.
        if (applyResources) {
            a.setSelectedLayer(null);
        }

        if (e != null) {
            // The root slides from its current offset down by its measured height in 300 ms; the
            // return value below matches that duration.
            AnimatorSet as = new AnimatorSet();
            as.playTogether(ObjectAnimator.ofFloat(e, "translationY", e.getTranslationY(),
                    e.getMeasuredHeight()));
            as.addListener(new VisibilityAnimatorListener(view));
            as.setDuration(300);
            as.start();
        }

        // The layout listener is removed before the keyboard is hidden, so hiding it no longer
        // resizes or moves the views.
        a(false);
        b(false);

        // With applyResources false, the trimmed text is applied; for example, input of only
        // spaces becomes "", which removes the selected layer.
        if (!applyResources && f != null) {
            a(f.getText()
                    .toString()
                    .trim());
        }

        return 300;
    }

    @Override
    public void onDetached() {
        // Looks up the root view and action bar again from c, then resets the action bar offset
        // that onGlobalLayout may have set.
        m = c != null ? c.getRootView() : null;
        l = m == null ? null :
                m.findViewById(ViewIds2.imglyActionBar);

        if (l != null) {
            l.setTranslationY(0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action, such as the keyboard's done key, leaves the tool, and returning true
        // consumes the event.
        getStateHandler().getStateModel(UiStateMenu.class)
                .leaveTool(false);

        return true;
    }

    @Override
    public void onGlobalLayout() {
        if (c == null) {
            return;
        }

        // The visible rectangle is handed back to RectRecycler at the end of this method and must
        // not be used after that.
        Rect lastVisibleViewPortRect = WindowUtils.getVisibleRect(c.getRootView());

        int[] loc = new int[2];
        c.getLocationOnScreen(loc);

        if (loc[1] < lastVisibleViewPortRect.top) {
            loc[1] += lastVisibleViewPortRect.top;
        }

        if (f != null && l != null && k != null) {
            // resize the content to fit the absolute free space
            k.getLayoutParams().height = lastVisibleViewPortRect.height() - l
                    .getHeight();
            k.invalidate();

            float actionBarOffsetY = WindowUtils.getOffset(l);
            float actionBarBottom = actionBarOffsetY + l.getHeight();

            // A positive diff means the action bar's bottom lies below the visible area; for
            // example, a bottom at 1300 with a visible bottom of 1200 moves the bar up by 100.
            float diff = actionBarBottom - lastVisibleViewPortRect.bottom;


            // Move the action bar up into the visible area
            l.setTranslationY(-Math.max(0, diff));

            WindowUtils.clampVertical(lastVisibleViewPortRect,
                    actionBarOffsetY + l.getTranslationY(),
                    actionBarBottom + l.getTranslationY());

            float rootOffset = WindowUtils.getOffset(k);
            // Keep the content view below the action bar
            if (actionBarOffsetY < lastVisibleViewPortRect.centerY()) {
                k.setTranslationY(Math.max(0,
                        actionBarBottom - rootOffset));
            }

            // Common constants that are needed in both branches
            final int maxLines = (int) (
                    (lastVisibleViewPortRect.height() - l.getHeight()) / g
                            .getScale());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Only change the max text line count if it has changed
                if (maxLines != f.getMaxLines()) {
                    f.setMinLines(maxLines);
                    f.setMaxLines(maxLines);
                }
            } else {
                // Below API 16 the line count is set with a delay
                f.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TextToolPanel.a(TextToolPanel.this).setMinLines(maxLines);
                        TextToolPanel.a(TextToolPanel.this).setMaxLines(maxLines);
                    }
                }, 1000);
            }
        }

        RectRecycler.recycleRect(lastVisibleViewPortRect);
    }

    /**
     * Static accessor for the field f, used by the delayed Runnable in onGlobalLayout.
     */
    public static EditText a(TextToolPanel panel) {
        return panel.f;
    }

    @Nullable
    public final TextLayerSettings a() {
        LayerListSettings.LayerSettings layerSettings = a.getSelectedLayer();
        return layerSettings instanceof TextLayerSettings ? (TextLayerSettings) layerSettings : null;
    }

    // Adds or removes the global layout listener
    public void a(boolean enabled) {
        // The listener is removed before any add, so enabling it repeatedly leaves one
        // registration from this method.
        if (c != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                c.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            } else {
                //noinspection deprecation
                c.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);

            }
            if (enabled) {
                c.getViewTreeObserver()
                        .addOnGlobalLayoutListener(this);
            } else {
                // When disabling, the offsets of the field and the action bar are reset to 0.
                f.setTranslationY(0f);

                if (l != null) {
                    l.setTranslationY(0f);
                }
            }
        }
    }

    // Applies the entered text to the edited layer, adds a new layer or removes an empty one
    public void a(@NonNull String text) {
        TextLayerSettings layerSettings = a();
        if (!text.trim()
                .isEmpty()) {
            // An existing config is updated in place and the layer is notified; otherwise a new
            // TextConfig is built from the style, size, color and alignment in UiStateText, and
            // its layer is added and selected.
            if (d && b != null) {
                b.setText(text);

                if (layerSettings != null) {
                    layerSettings.notifyTextConfigChanged();
                }
            } else {
                UiStateText textState = getStateHandler().getStateModel(UiStateText.class);

                String style = textState.getText();
                TextStyle item = j.getAsset(TextStyle.class, style);

                int fontSize = textState.getFontSize();
                int textColor = textState.getTextColor();
                Paint.Align align = textState.getAlignment();

                b = new TextConfig(text, align, item, fontSize, textColor);
                a.addAndSelectLayer(new TextLayerSettings(b));
            }
        } else if (layerSettings != null) {
            a.removeLayer(layerSettings);
        }
    }
}
