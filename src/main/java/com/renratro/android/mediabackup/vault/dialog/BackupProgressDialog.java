/*
 * Shows an undimmed, non-modal panel that spans the window width, pinned near the top just below
 * an anchor view, with content built by a ProgressContentBuilder. setAnchorView must receive a
 * non-null view before the dialog is created, because onCreate places the window and sizes a left
 * spacer from the stored anchor point. Back presses and outside touches away from the anchor are
 * reported to the CancelListener. refreshContent posts the rebuild to the main looper.
 */
package com.renratro.android.mediabackup.vault.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ProgressContentBuilder;

public class BackupProgressDialog extends Dialog {
    public final Logger logger = LoggerFactory.getLogger(BackupProgressDialog.class);
    public CancelListener listener;
    public Context context;
    public ProgressContentBuilder contentBuilder;
    public View anchorView;
    /**
     * Screen point at the anchor's horizontal centre and bottom edge, set by setAnchorView; null
     * until then.
     */
    public int[] anchorLocation;
    public Handler handler;

    public BackupProgressDialog(Context context, int theme, int id) {
        super(context, theme);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    public void refreshContent() {
        handler.post(() -> updateContent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets touches outside the panel reach the windows behind it while still sending
        // ACTION_OUTSIDE events to onTouchEvent.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.TOP);

        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_tool_tip_skeleton, null);
        contentBuilder = new ProgressContentBuilder((Activity)context);

        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.x = 0;
            // Puts the panel's top at the anchor's bottom edge; reading anchorLocation here is why
            // setAnchorView must come first.
            params.y = anchorLocation[1];
            window.setAttributes(params);
        }

        setContentView(layout);
        setCanceledOnTouchOutside(true);

        View viewLeft = findViewById(com.renratro.android.mediabackup.vault.R.id.dialog_tooltip_left_view);
        // The spacer width is the anchor's centre x minus half the triangle width in pixels, which
        // centres the triangle under the anchor. With a centre at 300 px and a 24 px triangle, the
        // width is 288.
        float leftViewWidth = anchorLocation[0] - AppUtils.dpToPx(context, context.getResources().getInteger(R.integer.progress_dialog_triangle_width)) / 2;
        ViewGroup.LayoutParams viewLayoutParams = viewLeft.getLayoutParams();
        viewLayoutParams.width = (int)leftViewWidth;
        viewLeft.setLayoutParams(viewLayoutParams);

        updateContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean handled = false;
        // Back is consumed only when a listener exists; otherwise this returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            handled = true;
            listener.onCancel();
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Outside touches that land inside the anchor's bounds are ignored; any other outside
        // touch notifies the listener.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            int[] anchorViewLoc = new int[2];
            anchorView.getLocationInWindow(anchorViewLoc);
            Rect anchorViewRect = new Rect(
                    anchorViewLoc[0],
                    anchorViewLoc[1],
                    anchorViewLoc[0] + anchorView.getWidth(),
                    anchorViewLoc[1] + anchorView.getHeight());
            if (!anchorViewRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
        return false;
    }

    /**
     * Clears the content container and adds a freshly built view. If the layout has no container,
     * it logs and changes nothing. View changes belong on the main thread.
     */
    public final void updateContent(){
        int lastBackupProgressState = (Integer)UISetting.LastBackupProgressState.getValue(context);
        LinearLayout contentLayout = (LinearLayout)findViewById(com.renratro.android.mediabackup.vault.R.id.dialog_content);
        if (contentLayout == null) {
            logger.warn("[BPV] dialogContent: contentLayout is null!");
            return;
        }
        contentLayout.removeAllViews();
        contentLayout.addView(contentBuilder.createView());
    }

    /**
     * A null view is ignored and any earlier anchor is kept. A view at (100, 400) sized 80 by 40
     * stores (140, 440).
     */
    public void setAnchorView(View view){
        if (view != null) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            anchorView = view;
            loc[0] +=  view.getWidth() / 2;
            loc[1] +=  view.getHeight();
            anchorLocation = loc;
        }
    }

    public interface CancelListener {
        public void onCancel();
    }
    public enum BackupProgressTask {
        IMAGE_THUMBNAIL, FREE_UP_SPACE, PENDING_COUNT, BACKED_UP_COUNT
    }
    /**
     * Array of every task constant, built once from values().
     */
    public static final BackupProgressTask[] tasks = BackupProgressTask.values();
}
