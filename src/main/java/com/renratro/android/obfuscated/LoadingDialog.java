/*
 * Shows a ProgressDialog with a custom layout. onCreate sets the window background and content
 * view, then bindViews sets the message, tints the bar, copies the dialog's recorded progress
 * state onto it and wires the optional cancel button. The overridden setters store state in the
 * superclass and also push it to the bar once it exists, so they work both before and after
 * creation.
 */
package com.renratro.android.obfuscated;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.renratro.android.mediabackup.vault.R;

public class LoadingDialog extends ProgressDialog {

  @StringRes
  public final int messageResId;
  public final boolean showCancelButton;

  /**
   * Null until bindViews runs from onCreate, which is why each setter checks it first.
   */
  public ProgressBar progressBar;
  public TextView cancelButton;
  public ActionCallback cancelListener;

  public LoadingDialog(Context context, @StringRes int messageResId, boolean showCancelButton) {
    // Theme 0 means no explicit theme, so the context's default dialog theme applies.
    super(context, 0);
    this.messageResId = messageResId;
    this.showCancelButton = showCancelButton;
  }

  public final void bindViews() {
    TextView messageView = findViewById(R.id.custom_progress_dialog_message);
    messageView.setText(messageResId);

    progressBar = findViewById(R.id.custom_progress_dialog_progress_bar);
    int progressColor = ContextCompat.getColor(getContext(),
        com.renratro.android.mediabackup.vault.cricket.R.color.main_color);
    // Both drawables are tinted because the bar can switch between indeterminate and determinate
    // modes later. SRC_IN keeps each drawable's shape and replaces its color.
    progressBar.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(progressColor, BlendModeCompat.SRC_IN));
    progressBar.getProgressDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(progressColor, BlendModeCompat.SRC_IN));
    // Re-applied here because setIndeterminate, setMax or setProgress may have run before the
    // views existed, when only the superclass recorded them.
    progressBar.setIndeterminate(isIndeterminate());
    progressBar.setMax(getMax());
    progressBar.setProgress(getProgress());

    cancelButton = findViewById(R.id.custom_progress_dialog_cancel);
    cancelButton.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
    // The listener is read at click time, so setCancelListener may be called after the dialog is
    // shown.
    cancelButton.setOnClickListener(view -> {
      if (cancelListener != null) {
        cancelListener.perform();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawableResource(com.renratro.android.mediabackup.vault.cricket.R.drawable.sync_dialog_background);
    setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.custom_progress_dialog);
    bindViews();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Copying the current attributes first keeps everything except the width, which is reset to
    // the dimension on every focus change.
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    layoutParams.copyFrom(getWindow().getAttributes());
    layoutParams.width = (int) getContext().getResources().getDimension(com.renratro.android.mediabackup.vault.cricket.R.dimen.custom_dialog_width);
    getWindow().setAttributes(layoutParams);
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    super.setIndeterminate(indeterminate);
    if (progressBar != null) {
      progressBar.setIndeterminate(indeterminate);
    }
  }

  @Override
  public void setMax(int max) {
    super.setMax(max);
    if (progressBar != null) {
      progressBar.setMax(max);
    }
  }

  @Override
  public void setProgress(int progress) {
    super.setProgress(progress);
    if (progressBar != null) {
      progressBar.setProgress(progress);
    }
  }

  public void setCancelListener(ActionCallback cancelListener) {
    this.cancelListener = cancelListener;
  }
}
