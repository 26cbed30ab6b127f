package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AssetList;
import com.renratro.android.obfuscated.CropAspect;
import com.renratro.android.obfuscated.FrameAsset;
import com.renratro.android.obfuscated.FrameItem;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Tool panel that shows the available frames.
 *
 * @see ly.img.android.pesdk.backend.model.state.FrameSettings
 */
public class FrameToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<FrameItem> {

    /**
     * Whether a frame other than the none-frame was set when this panel was attached.
     */
    public boolean frameSelected = false;
    /** ID of the frame panel layout. */
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_frame;
    /**
     * Asset config used to turn list items into frame descriptors.
     */
    public AssetConfig assetConfig;
    /**
     * Null when the layout has no option list; all uses check for that.
     */
    @Nullable
    public HorizontalListView optionList;
    /**
     * This holds the list of available frames.
     */
    public FilteredDataSourceIdItemList<FrameItem> frameList;
    /**
     * Helper to get the current {@link TransformSettings#L()}
     * to match for compatible frames to this transform
     */
    public CropAspect imageTransform;
    /**
     * Frame assets that the list filter uses to resolve each item.
     */
    public AssetList<FrameAsset> frameAssets;
    /**
     * Panel configuration that provides the frame list source.
     */
    public UiConfigFrame uiConfig;
    /**
     * This holds the state, that stores the main frame settings of the image.
     *
     * @see ly.img.android.pesdk.backend.model.state.FrameSettings
     */
    public FrameSettings frameSettings;

    /**
     * Basic Constructor that can be used by the StateHandler.
     *
     * @param stateHandler the state handler this panel will work on
     */
    @Keep
    public FrameToolPanel(@NonNull StateHandler stateHandler) {
        // Settings are fetched once here; onAttached only reads the transform.
        super(stateHandler);

        // Field to hold the current frame state
        frameSettings = stateHandler.getStateModel(FrameSettings.class);

        // Field to hold the current asset config
        assetConfig = stateHandler.getStateModel(AssetConfig.class);

        // Field to hold the asset list for frames
        frameAssets = assetConfig.getAssetList(FrameAsset.class);

        // Field to hold the current panel configuration
        uiConfig = stateHandler.getStateModel(UiConfigFrame.class);

        // Field to hold the id list of frames
        frameList = new FilteredDataSourceIdItemList<>();
    }

    /**
     * Will set filter conditions to the {@link #frameList} so that it only shows frames
     * that fit to the current {@link #imageTransform}.
     */
    public void setTransform(TransformSettings settings) {
        // Set the current transform and limit the frame list.
        imageTransform = settings.getAspect();
        // Changes the filter to the new transform. The none frame, frames that fit any aspect and
        // resizable frames always pass.
        frameList.setFilter(
                src -> {
                    // Each item is resolved against the frame assets on every check, so the filter
                    // always uses the current asset list.
                    FrameAsset descriptor = src.resolveAsset(frameAssets);
                    return (descriptor.isNone())
                            || descriptor.isMatching(imageTransform) || !descriptor.hasFixedScale();
                });
    }

    /**
     * {@inheritDoc}
     * <p>
     * Will set the {@link FrameDescriptor} to the
     * {@link ly.img.android.pesdk.backend.model.state.FrameSettings}.
     */
    @Override
    public void onItemClick(FrameItem descriptor) {
        // Resolves the clicked item into the frame asset before it is stored.
        FrameAsset current = descriptor.resolveAsset(assetConfig.getAssetList(FrameAsset.class));

        frameSettings.setFrameConfig(current);
        if (!frameSelected) {
            // Only when the panel opened with no frame does the new frame take its default width;
            // otherwise the width the user set is kept.
            frameSettings.setFrameScale(current.hasFixedScale() ? current.getScale() : frameSettings.getFrameScale());
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * This just add translation down and visibility animation to the panel view.
     */
    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View panelView) {
        // When the option list is missing the panel only fades and does not slide.
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0,
                        optionList != null ? optionList.getHeight() : 0)
        );

        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This just add translation up and visibility animation to the panel view.
     */
    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View panelView) {
        // Show and exit use the same offset, so the panel returns along the path it left by.
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(panelView, "translationY",
                        optionList != null ? optionList.getHeight() : 0, 0)
        );

        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    /**
     * Lists of all {@link Settings} classes that this {@link StateHandler} should save
     * if this class is currently active.
     */
    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        // The same settings as the frame option panel around it, so that its end state is the
        // same step as this panel's, not a second one.
        return new Class[]{FrameSettings.class, LayerListSettings.class};
    }

    /**
     * Returns how many levels of instance state can be saved for undo/redo. (0: current state only,
     * 1: current + 1 previous state, etc )
     *
     * @return the number of levels (instance sate's history) this tool-panel supports
     */
    @Override
    public int getHistoryLevel() {
        // One history level, matching the frame option panel.
        return 1;
    }

    /**
     * Returns the resource id of the layout that this panel is using.
     *
     * @return the layout id
     */
    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    /**
     * This will be called after the {@param rootView} detached from the layout.
     * Remove here every bound listener, references and so on,
     * that are bound the the {@param rootView}
     */
    @Override
    public void onDetached() {
    }

    /**
     * Here the {@param rootView} has been inflated from the layout defined by
     * {@link #getLayoutResource()}.
     * Typically here all rootViews get linked as fields with the local variables.
     * ( like: <code>moveButton = view.findViewById(R.id.moveButton);</code> )
     * Also all {@link View.OnClickListener} can be bind to the buttons.
     *
     * @param context  the current themed context
     * @param rootView the view that holds the content of this panel.
     */
    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        // The aspect is read again on each attach, so a crop made while the panel was away is
        // taken into account.
        super.onAttached(context, rootView);

        // Get the HorizontalListView that shows the frame previews.
        optionList = rootView.findViewById(ViewIds2.optionList);

        // Get the transform state from the state-handler.
        imageTransform = getStateHandler().getStateModel(TransformSettings.class).getAspect();

        // Prepare the frame list
        frameList.setSource(uiConfig.getFrameList());
        // Same filter as setTransform, using the aspect read above.
        frameList.setFilter(
                src -> {
                    FrameAsset descriptor = src.resolveAsset(frameAssets);
                    return (descriptor.isNone())
                            || descriptor.isMatching(imageTransform) || !descriptor.hasFixedScale();
                });

        // Set up a new ListItemBase to show all items from the frameList.
        ListItemBase listItemAdapter = new ListItemBase();
        listItemAdapter.setData(frameList);
        // Selects the frame that is set now. The list must be filtered first so it can find the
        // item.
        listItemAdapter.setSelection(frameList.findById(frameSettings.getFrameConfig().getId()));
        listItemAdapter.setOnItemClickListener(this);

        // Set the listItemAdapter to the ListView.
        if (optionList != null) {
            // The adapter is still set up without a view, but then nothing shows it.
            optionList.setAdapter(listItemAdapter);
        }

        // If frame is none is set, we know we didn't start with a frame
        frameSelected = !"imgly_frame_none".equals(frameSettings.getFrameConfig().getId());
    }

    /**
     * Only calls the base class.
     */
    @Override
    public int onBeforeDetach(@NonNull View rootView, boolean keepInstanceState) {
        return super.onBeforeDetach(rootView, keepInstanceState);
    }

    /**
     * If this panel detaches and no frame got selected,
     * this resets the mark on {@link #frameSettings}.
     */
    @Override
    public void onDetach() {
        // No frame is selected
        if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
            // Clears the mark from the frame option panel if leaving here still leaves the none
            // frame.
            frameSettings.setActive(false);
        }
    }
}
