/*
 * Shows one throwback item that must first be placed in a static field through setThrowbackItem: a
 * fragment lists its media, two image views run a slideshow of them, and the save and share
 * buttons turn the media into an MP4 with a background task. Items removed through the
 * multi-select bar are sent out as a local broadcast, and this activity's own receiver takes them
 * out of the fragment's adapter. Generation tasks run one at a time on a single-thread executor
 * and write to a file under the storage root's Throwbacks folder. refreshButtons derives that
 * file's name from the item and turns save off once the file exists. onCreate saves the current
 * tab setting before marking Throwback as current, and onDestroy writes the old value back.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.MultiSelectBottomView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.DeleteMediaTask;
import com.renratro.android.obfuscated.MediaFileTags;
import com.renratro.android.obfuscated.FreeUpSizeCalculator;
import com.renratro.android.obfuscated.LoadingDialog;
import com.renratro.android.obfuscated.MediaScanner;
import com.renratro.android.obfuscated.MessageDialog;
import com.renratro.android.obfuscated.MessageDialogData;
import com.renratro.android.obfuscated.MultiSelectListener;
import com.renratro.android.obfuscated.PreviewSlideshow;
import com.renratro.android.obfuscated.ScreenLauncher;
import com.renratro.android.obfuscated.ShareMediaTask;
import com.renratro.android.obfuscated.SyncUser;
import com.renratro.android.obfuscated.SyncUser;
import com.renratro.android.obfuscated.SyncNotifier;
import com.renratro.android.obfuscated.ThrowbackFragment;
import com.renratro.android.obfuscated.ThrowbackParams;
import com.renratro.android.obfuscated.ThrowbackVideoCreator;
import com.renratro.android.obfuscated.VideoOpener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThrowbackActivity extends AppCompatActivity implements MultiSelectListener, View.OnClickListener
{

	public static final Logger logger = LoggerFactory.getLogger(ThrowbackActivity.class);

	/**
	 * Read without a null check everywhere except onCreate, so it must be set before the activity
	 * starts and it stays referenced after the activity finishes.
	 */
	public static ThrowbackItem throwbackItem;

	/**
	 * One worker thread, so repeated save or share clicks queue their VideoGenerationTask runs and
	 * never generate into the same file at the same time.
	 */
	public final ExecutorService executor = Executors.newFixedThreadPool(1);

	public ThrowbackFragment throwbackFragment;
	public ImageView replayButton;
	public View replayBackground;
	public View shareButton;
	public View saveButton;
	public PreviewSlideshow previewSlideshow;
	/**
	 * Set in onStop whenever a slideshow exists and cleared in onStart, which then restarts the
	 * slideshow.
	 */
	public boolean stoppedWhileVisible = false;
	/**
	 * Recomputed by every refreshButtons call; onClick passes it to the task, and onPostExecute
	 * reads this field again to open the saved video.
	 */
	public File videoFile;
	/**
	 * Holds the tab value from before onCreate marks Throwback as current, so onDestroy can write
	 * it back.
	 */
	public String previousTab;
	public MultiSelectBottomView multiSelectView;
	public BroadcastReceiver itemRemovedReceiver;

	/**
	 * Replaced by each VideoGenerationTask in onPreExecute, and dismissed by onDestroy if it is
	 * still showing.
	 */
	public LoadingDialog progressDialog;

	@Override
	@SuppressLint("StaticFieldLeak")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The item can only arrive through the static field, so a launch without it, or after
		// statics were reset by a new process, ends here before any view is inflated.
		if (throwbackItem == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_throwback);

		TextView titleView = (TextView) findViewById(R.id.activity_main_toolbar_title);
		// Titles may hold line breaks, which are flattened so the toolbar shows one line.
		titleView.setText(throwbackItem.getTitle(this).replace('\n', ' '));

		multiSelectView = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_throwback_multi_select_view);
		multiSelectView.setScreen(UIEventScreen.Throwback);
		// Runs after selected items are removed: it broadcasts them with the list flag true, so
		// the receiver below reads the array extra. It then logs the removal, clears the
		// selection, and restarts the slideshow through the callback given to the 2500 ms message.
		multiSelectView.setup((syncItems) -> {
			Intent intent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ItemRemovedFromThrowbackCollection");
			intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
			intent.putParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList<>(syncItems));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

			logRemoval(syncItems);
			throwbackFragment.getAdapter().clearSelection();
			refreshButtons();
			DeleteMediaTask.showMessage(this, com.renratro.android.mediabackup.vault.R.string.throwback_item_removed, null, this::resetSlideshow, 2500L);
		});

		// remove multi selection button
		View multiSelectCancel = findViewById(R.id.activity_main_multiselect_cancel_button);
		multiSelectCancel.setVisibility(View.GONE);

		View syncProgressIconPlaceholder = findViewById(R.id.upload_progress_icon);
		syncProgressIconPlaceholder.setVisibility(View.GONE);

		ImageButton backButton = (ImageButton) findViewById(R.id.toolbar_back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener((v) -> onBackPressed());

		throwbackFragment = ThrowbackFragment.newInstance(throwbackItem);
		// The adapter is only available once the fragment reports ready, so the selection listener
		// is attached from that callback.
		throwbackFragment.setReadyListener(() -> throwbackFragment.getAdapter().setMultiSelectListener(ThrowbackActivity.this));
		getSupportFragmentManager().beginTransaction()
				.replace(com.renratro.android.mediabackup.vault.R.id.activity_throwback_frame, throwbackFragment, ThrowbackActivity.class.getName()).commit();

		ImageView preview1 = (ImageView) findViewById(com.renratro.android.mediabackup.vault.R.id.activity_throwback_preview_1);
		ImageView preview2 = (ImageView) findViewById(com.renratro.android.mediabackup.vault.R.id.activity_throwback_preview_2);
		previewSlideshow = new PreviewSlideshow(
				throwbackItem.mediaFiles,
				preview1,
				preview2,
				false,
				getResources().getInteger(R.integer.throwback_animation_full_view_interval));
		// Replay controls appear only after a full pass and only for more than one file, so a
		// single-file item never shows them.
		previewSlideshow.setOnCompleteListener(() -> {
			if (throwbackItem.mediaFiles.size() > 1) {
				setButtonsVisibility(View.VISIBLE);
			}
		});

		replayBackground = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_throwback_replay_background);

		replayButton = (ImageView) findViewById(com.renratro.android.mediabackup.vault.R.id.activity_throwback_replay);
		replayButton.setOnClickListener((view) -> {
			resetSlideshow();
			AnalyticsTracker2.trackAction(this, UIEventAction.Replay, UIEventScreen.Throwback, ThrowbackParams.fromItem(throwbackItem));
		});

		// Hidden until the slideshow's completion listener shows them.
		setButtonsVisibility(View.GONE);

		shareButton = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_throwback_share_button);
		saveButton = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_throwback_save_button);

		// Must run after saveButton and shareButton are found, because it toggles saveButton and
		// computes videoFile for the click handler.
		refreshButtons();
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		AnalyticsTracker2.trackScreen(this, UIEventScreen.Throwback, ThrowbackParams.fromItem(throwbackItem));

		previousTab = (String) UISetting.CurrentTab.getValue(this);
		UISetting.CurrentTab.setValue(this, UIEventScreen.Throwback.toString());

		// Handles the action whether the extra holds a list (flag true, as sent by this activity)
		// or a single MediaFile.
		itemRemovedReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				List<MediaFile> syncItems = null;
				try {
					if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
						syncItems = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
					} else {
						syncItems = new ArrayList<>(1);
						MediaFile item = (MediaFile) intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
						syncItems.add(item);
					}
				} catch (ClassCastException e) {
					//ignore exception
				}

				// A wrong extra type throws and is swallowed above, leaving syncItems null in the
				// list branch or empty in the single branch, so the adapter is not touched.
				if ((syncItems != null) && (!syncItems.isEmpty())) {
					throwbackFragment.getAdapter().removeMedia(syncItems);
				}
			}
		};
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(
						itemRemovedReceiver,
						new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.ItemRemovedFromThrowbackCollection"));

		// Counts openings. Example: a stored 4 becomes 5, and the next open reads 5, which is
		// above 4, so ScreenLauncher.launch runs and the count resets to 0. The launch therefore
		// happens on every sixth open.
		int openCount = (Integer) UISetting.OpenThrowbacksCount.getValue(this);
		if (openCount > 4) {
			ScreenLauncher.launch(this, UIEventScreen.Throwback);
			UISetting.OpenThrowbacksCount.setValue(this, 0);
		} else // Increment open count
		{
			UISetting.OpenThrowbacksCount.setValue(this, openCount + 1);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The fragment gets the first chance and returns true when it consumed the press;
		// otherwise the activity closes.
		if (throwbackFragment.handleBackPressed()) {
			return;
		}
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		ProgressDialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			progressDialog.dismiss();
		}

		//go back to previous tab
		UISetting.CurrentTab.setValue(this, previousTab);

		// Pairs with the registration in onCreate, so the local broadcast manager stops calling
		// this activity's receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(itemRemovedReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshButtons();

		// Coming back to this screen clears any share-active flag left on the multi-select view.
		if (multiSelectView.getShareActive()) {
			multiSelectView.setShareActive(false);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The first start skips this because the flag is still false; only a return after onStop
		// restarts the slideshow.
		if (stoppedWhileVisible && (previewSlideshow != null)) {
			stoppedWhileVisible = false;
			resetSlideshow();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (previewSlideshow != null) {
			stoppedWhileVisible = true;
			previewSlideshow.stop();
		}
	}

	public static void setThrowbackItem(ThrowbackItem item)
	{
		ThrowbackActivity.throwbackItem = item;
	}

	public static ThrowbackItem getSharedThrowbackItem()
	{
		return throwbackItem;
	}

	/**
	 * Shows or hides the replay button and its background together.
	 */
	public final void setButtonsVisibility(int visibility)
	{
		replayButton.setVisibility(visibility);
		replayBackground.setVisibility(visibility);
	}

	@Override
	public void onSelectionStarted(boolean isInCollection)
	{
		// Selection starts with no files, then the view scrolls to the end so the multi-select bar
		// comes into view.
		multiSelectView.setSelectedFiles(ThrowbackActivity.this, null);
		multiSelectView.setVisibility(View.VISIBLE);

		NestedScrollView scrollView = (NestedScrollView) findViewById(com.renratro.android.mediabackup.vault.R.id.activity_throwback_scroll_view);
		// Delta = content bottom + bottom padding − viewport height − current scroll. Example:
		// bottom 2000, padding 0, height 800, scrollY 500 gives a scroll of 700 pixels down.
		scrollView.smoothScrollBy(
				0,
				scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom()
						- scrollView.getHeight() - scrollView.getScrollY());
	}

	@Override
	public void exitSelectionMode()
	{
		multiSelectView.setSelectedFiles(ThrowbackActivity.this, null);
		multiSelectView.setVisibility(View.GONE);
	}

	@Override
	public void onItemCountChanged(int i)
	{
		// Removing the last item closes the activity; otherwise the slideshow restarts with hidden
		// replay controls, as in resetSlideshow.
		if (i == 0) {
			finish();
			return;
		}

		setButtonsVisibility(View.GONE);
		previewSlideshow.stop();
		previewSlideshow.start();
	}

	@Override
	public void onItemsUpdated(int visibleCollectionCount, int visibleItemIndex)
	{
		// Copies the adapter's current selection into the bottom bar after each update.
		multiSelectView.setSelectedFiles(this, throwbackFragment.getAdapter().getSelectedFiles());
	}

	// clicks to Save and Share Buttons
	@Override
	public void onClick(View v)
	{
		// Save and share run the same task; this flag picks the analytics view and what
		// onPostExecute does with the result.
		boolean share = (v == shareButton);
		AnalyticsTracker2.trackClick(
				this,
				share ? UIView.Share : UIView.Save,
				UIEventScreen.Throwback,
				ThrowbackParams.fromItem(throwbackItem));
		new VideoGenerationTask(this, throwbackItem.mediaFiles, videoFile, share).executeOnExecutor(executor);
	}

	public final void resetSlideshow()
	{
		// Stops before starting again; the replay controls stay hidden until the completion
		// listener shows them.
		previewSlideshow.stop();
		setButtonsVisibility(View.GONE);
		previewSlideshow.start();
	}

	public final void refreshButtons()
	{
		// Example: collection id "abc", rangeValue 3 and 12 files give abc_3_12.mp4. When the
		// collection id is null, the date is used instead. Because the count is part of the name,
		// removing files points at a new video file.
		String videoFileName = String.format("%s_%s_%s.mp4",
				(throwbackItem.photoCollectionId == null) ? throwbackItem.date : throwbackItem.photoCollectionId,
				throwbackItem.rangeValue,
				throwbackItem.mediaFiles.size());
		String throwbackDir = SyncUser.getStorageRoot() + File.separator + "Throwbacks";

		videoFile = new File(throwbackDir + File.separator + videoFileName);
		// An existing file means this video was already saved, so save is turned off while share
		// can reuse it.
		saveButton.setEnabled(!videoFile.exists());

		// A single-file item makes no video: save stays off and share sends the file itself.
		if (throwbackItem.mediaFiles.size() == 1) {
			saveButton.setEnabled(false);
			shareButton.setOnClickListener(v -> {
				ShareMediaTask shareMediaTask = new ShareMediaTask(this, false, UIEventScreen.Throwback);
				shareMediaTask.share(throwbackItem.mediaFiles);
			});
		}
	}

	/**
	 * Builds the removal event from JSON arrays of the non-null ids and names, each added only
	 * when non-empty, plus the upload stats from MediaFileTags.
	 */
	public final void logRemoval(List<MediaFile> syncItems)
	{
		Map<String, String> eventProperties = new HashMap<>();

		JsonArray fileIds = new JsonArray();
		JsonArray fileNames = new JsonArray();
		for (MediaFile item : syncItems) {
			if (item.fileId != null) {
				fileIds.add(item.fileId);
			}
			if (item.fileName != null) {
				fileNames.add(item.fileName);
			}
		}
		JsonObject advancedProperties = new JsonObject();
		if (fileIds.size() > 0) {
			advancedProperties.add("fileIds", fileIds);
		}
		if (fileNames.size() > 0) {
			advancedProperties.add("fileNames", fileNames);
		}
		// When no item has an id or a name, the advancedProperties key is left out entirely.
		if (advancedProperties.size() > 0) {
			eventProperties.put("advancedProperties", advancedProperties.toString());
		}

		eventProperties.putAll(MediaFileTags.buildUploadStats(syncItems));

		AnalyticsTracker2.trackAction(getBaseContext(), UIEventAction.Remove, UIEventScreen.Throwback, eventProperties);
	}

	/**
	 * Creates or reuses the throwback MP4 off the main thread and shows progress in the activity's
	 * dialog, then either opens the saved video or shares it. Being an inner class, it also reads
	 * the activity's fields, throwbackItem and progressDialog.
	 */
	@SuppressLint("StaticFieldLeak")
	public class VideoGenerationTask extends AsyncTask<Void, ThrowbackVideoCreator.Progress, File>
	{
		public final boolean share;
		public final File videoFile;
		/**
		 * Weak reference, so the task does not keep a finished activity alive; doInBackground and
		 * onPostExecute return early when it is gone.
		 */
		public final WeakReference<Activity> activityRef;
		public final List<MediaFile> mediaFiles;
		/**
		 * Media record for the video, found or scanned in doInBackground and used for analytics
		 * and sharing in onPostExecute.
		 */
		public MediaFile mediaFile;
		/**
		 * True only when this run created the file; a reused file leaves it false, so the save
		 * analytics event fires only on creation.
		 */
		public boolean generated;

		public VideoGenerationTask(Activity activity, List<MediaFile> mediaFiles, File videoFile, boolean share)
		{
			activityRef = new WeakReference<>(activity);
			this.mediaFiles = mediaFiles;
			this.videoFile = videoFile;
			this.share = share;
		}

		@Override
		public File doInBackground(Void... voids)
		{
			Activity activity = activityRef.get();
			if (activity == null) {
				return null;
			}

			// A folder that cannot be created is only logged, and generation is still attempted.
			if ((videoFile.getParentFile() != null) && !videoFile.getParentFile().exists()
					&& !videoFile.getParentFile().mkdirs()) {
				logger.warn("Failed to create video directory: " + videoFile.getParentFile().getAbsolutePath());
			}

			if (!videoFile.exists()) {
				// The creator polls isCancelled to stop early and forwards its progress to
				// publishProgress, which feeds onProgressUpdate.
				ThrowbackVideoCreator creator = new ThrowbackVideoCreator(activity, this::isCancelled, (progress) -> this.publishProgress(progress));
				generated =
						creator.create(
								videoFile,
								mediaFiles,
								activity.getResources().getInteger(R.integer.throwback_animation_full_view_interval),
								activity.getResources().getInteger(R.integer.throwback_animation_fade_duration));
				// On failure the partial file is deleted and null is returned, which onPostExecute
				// treats as a failure unless the task was cancelled.
				if (!generated) {
					deleteVideoFile();
					return null;
				}
			}

			// Looks up an existing media record by path first and falls back to scanning the file;
			// both are skipped once cancelled.
			if (!isCancelled() && videoFile.exists()) {
				mediaFile = new FreeUpSizeCalculator(activity).getMediaFileByPath(ThrowbackActivity.this.videoFile);
				if (mediaFile == null) {
					mediaFile = new MediaScanner(activity).scanFile(videoFile, null, false, true);
				}
			}
			// Runs for new and reused files alike, as long as the activity still exists.
			SyncNotifier.scheduleSyncJob(activity, "ThrowbackVideo", true, true);
			return videoFile;
		}

		@Override
		public void onCancelled()
		{
			super.onCancelled();
			// Cancelling deletes whatever is at videoFile.
			deleteVideoFile();
		}

		@Override
		public void onCancelled(File file)
		{
			super.onCancelled(file);
			deleteVideoFile();
		}

		@Override
		public void onPreExecute()
		{
			// Stored in the activity field so onDestroy can dismiss it. It is not cancelable, and
			// only its cancel listener stops the task, recording ShareCancel or SaveCancel first.
			progressDialog = new LoadingDialog(
					activityRef.get(),
					com.renratro.android.mediabackup.vault.R.string.throwback_preparing_text,
					true);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelListener(() -> {
				AnalyticsTracker2.trackAction(
						activityRef.get(),
						share ? UIEventAction.ShareCancel : UIEventAction.SaveCancel,
						UIEventScreen.Throwback,
						ThrowbackParams.fromItem(throwbackItem));
				cancel(true);
				progressDialog.dismiss();
			});
			// Sharing an already existing video skips the dialog; saving always shows it.
			if (!share || !videoFile.exists()) {
				progressDialog.show();
			}
		}

		@Override
		public void onPostExecute(File outputVideoFile)
		{
			// Dismissed before the activity check, so the dialog closes even when the activity is
			// gone.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// A null result is shown as a failure unless it came from cancelling, which ends
			// silently.
			if ((outputVideoFile == null) || isCancelled()) {
				if ((outputVideoFile == null) && !isCancelled()) {
					// error popup
					showGenerationFailure(activity);
				}
				return;
			}

			// The file now exists, so this turns save off.
			refreshButtons();

			List<MediaFile> files = new ArrayList<>(1);
			files.add(mediaFile);

			if (generated) {
				Map<String, String> eventProperties = ThrowbackParams.fromItem(throwbackItem);
				eventProperties.putAll(MediaFileTags.buildUploadStats(files));
				AnalyticsTracker2.trackAction(
						activityRef.get(),
						UIEventAction.ActionSave,
						UIEventScreen.Throwback,
						eventProperties);
			}

			// Sharing needs the media record's id; without a record, the failure dialog is shown
			// instead.
			if (share) {
				if (mediaFile == null) {
					showGenerationFailure(activity);
					return;
				}
				ShareMediaTask task = new ShareMediaTask(activity, false, UIEventScreen.Throwback);
				task.shareVideo(files, true, mediaFile.id);
			} else {
				DeleteMediaTask.showMessage(activity, com.renratro.android.mediabackup.vault.R.string.throwback_generate_video_success, null);
				// Reads the activity's videoFile, which the refreshButtons call above has just
				// recomputed.
				String tempFilePath = ThrowbackActivity.this.videoFile.getAbsolutePath();
				new VideoOpener().open(ThrowbackActivity.this, tempFilePath, null);
			}
		}

		@Override
		public void onProgressUpdate(ThrowbackVideoCreator.Progress... progress)
		{
			super.onProgressUpdate(progress);
			// The first progress update switches the dialog from indeterminate to a current/max
			// bar.
			progressDialog.setIndeterminate(false);
			progressDialog.setProgress(progress[0].current);
			progressDialog.setMax(progress[0].max);
		}

		public final void deleteVideoFile()
		{
			// delete also returns false when no file exists at the path, which logs the warning
			// too.
			if (!videoFile.delete()) {
				logger.warn("Failed to delete corrupted video: ", videoFile.getAbsolutePath());
			}
		}

		/**
		 * Records the error event, then shows a one-button error dialog with the failure title and
		 * message.
		 */
		public final void showGenerationFailure(Activity activity)
		{
			AnalyticsTracker2.trackError(
					activityRef.get(),
					UIView.VideoGenerationFailed,
					UIEventScreen.Throwback,
					ThrowbackParams.fromItem(throwbackItem));
			MessageDialogData dialogParams = new MessageDialogData();
			dialogParams.iconResId = R.drawable.ic_popup_error;
			dialogParams.title = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_video_generation_failed_title);
			dialogParams.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_video_generation_failed_message);
			dialogParams.positiveButtonText = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_button_okay);

			MessageDialog dialog = new MessageDialog(activity, null, dialogParams);
			dialog.show();
		}
	}
}
