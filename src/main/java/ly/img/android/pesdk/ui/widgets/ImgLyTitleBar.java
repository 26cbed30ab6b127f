/*
 * An action bar title area that swaps titles with a vertical slide and cross-fade. The titles list
 * holds the text views currently in the title box, and its last entry is the current one. The
 * constructor seeds the list with an invisible empty view, which the first setTitle fills without
 * animation. Each later setTitle adds a new view, animates the old one out and the new one in, and
 * drops the old view when the animation ends. updateTitle and updateTitleAnimated read the title
 * from the UiState obtained in onAttach.
 */
package ly.img.android.pesdk.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.FilterToolOption;
import com.renratro.android.obfuscated.ImgLyWidget;
import com.renratro.android.obfuscated.ViewIds3;
import com.renratro.android.obfuscated.ImglyLayoutIds;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class ImgLyTitleBar extends ImgLyWidget {

  @NonNull
  private final ViewGroup titleBox;
  @NonNull
  private final List<TextView> titles;
  public LayoutInflater inflater;
  public UiState uiState;
  /**
   * True until the first setTitle, which then reuses the seeded view instead of animating.
   */
  public boolean initialTitle;

  public ImgLyTitleBar(Context context) {
    this(context, null);
  }

  public ImgLyTitleBar(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public ImgLyTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Must be set before any createTitleView call, because that method inflates with it.
    inflater = ImgLyActivity.getThemedInflater(context, defStyleAttr);
    // Init layout:
    // ---------------------------------------------------------------------
    View view = FrameLayout.inflate(context, ImglyLayoutIds.imgly_widget_actionbar, this);

    titleBox = (ViewGroup) view.findViewById(ViewIds3.actionBarTitleBox);

    TextView initialTitle = createTitleView();
    initialTitle.setText("");
    initialTitle.setVisibility(View.INVISIBLE);

    titles = new ArrayList<>();
    titles.add(initialTitle);
    this.initialTitle = true;
  }

  @Override
  public void onAttach(StateHandler stateHandler) {
    super.onAttach(stateHandler);

    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    // Held until onDetach clears it, and updateTitle and updateTitleAnimated need it to be set.
    uiState = stateHandler.getStateModel(UiState.class);
  }

  @Override
  public void onDetach(StateHandler stateHandler) {
    super.onDetach(stateHandler);
    uiState = null;
  }

  @MainThread
  public void updateTitle() {
    // Nothing changes when the state holds no title.
    FilterToolOption title = uiState.getTitle();

    if (title != null) {
      // false selects the forward slide; an animation still runs unless this is the first title.
      setTitle(title.getTitle(), false);
    }
  }

  @MainThread
  public void updateTitleAnimated() {
    FilterToolOption title = uiState.getTitle();

    if (title != null) {
      // Passes true as goingBack, so the slide runs in the backward direction.
      setTitle(title.getTitle(), true);
    }
  }

  private TextView createTitleView() {
    TextView newTitle = (TextView) inflater.inflate(ImglyLayoutIds.imgly_widget_actionbar_title, titleBox, false);
    // Index 0 places the new view first among the box's children, ahead of the views already
    // there.
    titleBox.addView(newTitle, 0);
    return newTitle;
  }


  public void setTitle(CharSequence title, boolean goingBack) {
    // The last entry is the title currently shown.
    final TextView oldTitle = titles.get(titles.size() - 1);

    if (initialTitle) {
      initialTitle = false;
      oldTitle.setText(title);
      oldTitle.setVisibility(View.VISIBLE);
    } else {
      final TextView newTitle = createTitleView();
      titles.add(newTitle);
      newTitle.setText(title);
      newTitle.setVisibility(View.VISIBLE);

      float height = getHeight();
      AnimatorSet animatorSet = new AnimatorSet();

      // Going back, the old title slides down by half the bar height while the new one drops in
      // from above; going forward, both move the other way. With a 100px bar the offsets are
      // ±50px.
      if (goingBack) {
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(oldTitle, "alpha", oldTitle.getAlpha(), 0f),
            ObjectAnimator.ofFloat(oldTitle, "translationY", oldTitle.getTranslationY(), height / 2f),
            ObjectAnimator.ofFloat(newTitle, "alpha", 0f, newTitle.getAlpha()),
            ObjectAnimator.ofFloat(newTitle, "translationY", height / -2f, 0f)
        );
      } else {
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(oldTitle, "alpha", oldTitle.getAlpha(), 0f),
            ObjectAnimator.ofFloat(oldTitle, "translationY", oldTitle.getTranslationY(), height / -2f),
            ObjectAnimator.ofFloat(newTitle, "alpha", 0f, newTitle.getAlpha()),
            ObjectAnimator.ofFloat(newTitle, "translationY", height / 2f, 0f)
        );
      }

      // Set after the animators were built, so the fade-in targets the view's earlier alpha while
      // the view stays hidden until the animation starts.
      newTitle.setAlpha(0f);

      animatorSet.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // Removal happens only at the end, so several overlapping switches can leave more than
          // two views in the list for a while.
          titles.remove(oldTitle);
          titleBox.removeView(oldTitle);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
      animatorSet.setDuration(500);
      animatorSet.start();

    }
  }

}
