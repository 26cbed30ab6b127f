/*
 * Keeps at most one tip per id in the static showing map. show removes any earlier tip with that
 * id, drops a PopupWindow holding the text below the anchor and records itself. Both remove and
 * the popup's dismiss listener clear the entry only while it still points at this tip. Tooltip
 * only holds the nested class and cannot be created.
 */
package com.renratro.android.mediabackup.vault.tooltip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Tips that point at a control, such as the share button, to explain it. A tip shows below its
 * control until it is tapped or removed.
 */
public final class Tooltip {

    /**
     * One tip. Its id says which tip it is, so a second tip with the same id replaces the first
     * rather than showing over it.
     */
    public static class TooltipView {

        public static final SparseArray<TooltipView> showing = new SparseArray<>();

        public final View anchor;
        public final String text;
        public final int id;
        public final Activity activity;
        public PopupWindow popup;

        public TooltipView(@NonNull View anchor, @NonNull String text, int id, @NonNull Activity activity) {
            this.anchor = anchor;
            this.text = text;
            this.id = id;
            this.activity = activity;
        }

        /**
         * Shows the tip under its control, unless the control has no window, as happens while its
         * screen is closing.
         */
        public void show() {
            // A popup anchored to a view without a window token cannot be shown. Returning here
            // also leaves any earlier tip with this id untouched.
            if (activity.isFinishing() || anchor.getWindowToken() == null) {
                return;
            }
            TooltipView previous = showing.get(id);
            if (previous != null) {
                previous.remove();
            }

            // 12 dp converted to pixels for this screen, for example 24 px on each side at density
            // 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    activity.getResources().getDisplayMetrics());
            TextView content = new TextView(activity);
            content.setText(text);
            content.setTextColor(Color.WHITE);
            content.setPadding(padding, padding, padding, padding);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });

            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background is set so that setOutsideTouchable lets a touch outside the tip dismiss
            // it.
            popup.setBackgroundDrawable(new ColorDrawable(0xE6333333));
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The identity check leaves the entry alone once another tip with this id has
                    // taken it.
                    if (showing.get(id) == TooltipView.this) {
                        showing.remove(id);
                    }
                }
            });
            popup.showAsDropDown(anchor);
            showing.put(id, this);
        }

        /**
         * Works before show and after dismissal alike: a null or hidden popup is skipped, and the
         * map entry is cleared only if it is this tip.
         */
        public void remove() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            if (showing.get(id) == this) {
                showing.remove(id);
            }
        }
    }

    private Tooltip() {
    }
}
