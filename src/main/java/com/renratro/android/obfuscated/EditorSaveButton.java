/*
 * Provides a text button for the editor that either saves the whole edit or accepts the current
 * tool, depending on which tool is active. When it is attached to a window, it finds the
 * StateHandler in its view context, registers itself as a listener and takes the UiStateMenu from
 * it. Detaching unregisters it and clears the menu. Until a menu is present, clicks and refresh()
 * do nothing.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

public class EditorSaveButton extends TextView implements View.OnClickListener {
    public UiStateMenu menu;
    public int acceptText = PesdkStringResourceIds.pesdk_editor_accept;
    public int saveText = PesdkStringResourceIds.pesdk_editor_save;

    public EditorSaveButton(Context context) {
        super(context);
        this.initView();
    }

    public EditorSaveButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public EditorSaveButton(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public final void initView() {
        // The button starts with the save label. refresh() switches it to accept once a tool other
        // than the main menu is open.
        this.setText(this.saveText);
        this.setOnClickListener(this);
    }

    @MainThread
    public void updateVisibility(EditorLoadSettings settings) {
        // INVISIBLE keeps the button's layout space, unlike the GONE used in refresh().
        this.setVisibility(settings.isSourceBroken() ? View.INVISIBLE : View.VISIBLE);
    }

    @MainThread
    public void refresh() {
        AbstractToolPanel toolPanel = this.menu != null ? this.menu.getCurrentPanel() : null;
        // Nothing changes while no panel is open or the current panel is not attached.
        if (toolPanel != null && toolPanel.isAttached()) {
            this.setVisibility(toolPanel.isCancelable() ? View.VISIBLE : View.GONE);
            if ("imgly_tool_mainmenu".equals(this.menu.getCurrentToolData().getId())) {
                this.setText(this.saveText);
            } else {
                this.setText(this.acceptText);
            }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            StateHandler stateHandler = StateHandler.findInViewContext(this.getContext());
            stateHandler.registerListener(this);
            this.menu = stateHandler.getStateModel(UiStateMenu.class);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (this.menu != null) {
            // The same tool-id test as in refresh() keeps the action in step with the label the
            // button shows.
            if ("imgly_tool_mainmenu".equals(this.menu.getCurrentToolData().getId())) {
                this.menu.save();
            } else {
                this.menu.accept();
            }
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            StateHandler.findInViewContext(this.getContext()).unregisterListener(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }

        // Clearing the menu makes later clicks and refresh() calls do nothing until the button is
        // attached again.
        this.menu = null;
    }
}
