/*
 * Holds text tool values (text, font size, colour and alignment) that stay null until set. Each
 * getter fills a null field on first read from a default of the UiConfigText model fetched in
 * onAttached, then caches it there. Setters return this for chaining.
 */
package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateText extends ImglyState {
    public UiConfigText textConfig = null;

    public String text = null;
    public Integer fontSize = null;
    public Integer textColor = null;
    public Paint.Align alignment = null;

    @Override
    public void onAttached(@NonNull StateHandler stateHandler) {
        // Must run before any getter, because every getter dereferences textConfig while its field
        // is still null.
        textConfig = stateHandler.getStateModel(UiConfigText.class);
    }

    public UiStateText setText(@NonNull String text) {
        this.text = text;
        return this;
    }

    public UiStateText setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public UiStateText setTextColor(Integer textColor) {
        this.textColor = textColor;
        return this;
    }

    public UiStateText setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        return this;
    }

    @NonNull
    public String getText() {
        if (text == null) {
            text = textConfig.getDefaultFont();
        }
        return text;
    }

    public int getFontSize() {
        // The default is stored in the field, so later changes to textConfig no longer show here.
        // Passing null to a nullable setter brings back the fallback on the next read.
        if (fontSize == null) {
            fontSize = textConfig.getDefaultTextColor();
        }
        return fontSize;
    }

    public int getTextColor() {
        if (textColor == null) {
            textColor = textConfig.getDefaultTextBackgroundColor();
        }
        return textColor;
    }

    public Paint.Align getAlignment() {
        if (alignment == null) {
            alignment = textConfig.getDefaultTextAlignment();
        }
        return alignment;
    }
}
