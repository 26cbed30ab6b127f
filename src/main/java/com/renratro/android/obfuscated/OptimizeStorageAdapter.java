/*
 * Shows one storage-optimization category as a list of file groups, one adapter row per group with
 * a header, and lets the user select, delete or keep files. Two lists run side by side: `groups`
 * holds the files and `items` holds one placeholder row per group, so a group's index is its
 * adapter position and both lists must be changed together. Deletes, keep-all and
 * kept-in-full-view broadcasts all go through `removeFromGroups`, then update
 * `OptimizeStorageCache`. After a delete or keep-all message, the code opens a completion screen,
 * leaves the screen or refreshes. Rows exist only after `setGroupInfo` is called, because the
 * constructor starts with an empty group list.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.OptimizeImagesCleanedUpActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.service.KeepAllImagesService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OptimizeStorageAdapter extends GalleryController<MediaFile, RecyclerView.ViewHolder> implements SimilarImagesHolder.SelectionListener {
  
  public GridLayoutHelper gridHelper;
  public final KeptFileReceiver keptReceiver;
  /**
   * Selection spans every group; being a set, adding the same file twice keeps one entry.
   */
  public final Set<MediaFile> selectedFiles = new HashSet<>();
  public boolean showHeaders;
  public String category;
  public boolean launchedFromPush;
  /**
   * Running totals across all delete calls; `showCompletion` reads them to decide whether the
   * cleaned-up screen is shown.
   */
  public int deletedCount = 0;
  public long deletedSize = 0;
  public UIEventScreen screen;
  public ImageGroup groupInfo;
  public List<ArrayList<MediaFile>> groups;
  public int spanCount;
  public int itemWidth;
  
  public OptimizeStorageAdapter(@NonNull final Activity activity, @NonNull UIEventScreen screen, boolean fromPush, String category) {
    super(activity);
    this.screen = screen;
    this.launchedFromPush = fromPush;
    this.category = category;
    this.groupInfo = OptimizeStorageCache.getInstance().findGroup(this.category);
    this.groups = new ArrayList<>(0);
    this.showHeaders = FeatureFlags.getBooleanTweak(FeatureFlags.SHOW_OPTIMIZE_KEEPALL_KEY, false);
    keptReceiver = new KeptFileReceiver();
  
    // Runs before the grid helper is built so that `itemWidth` is already computed when it is
    // passed to the helper below.
    recalculateLayout();
  
    gridHelper = new GridLayoutHelper(this.activity);
    gridHelper.setImageSize(itemWidth, itemWidth);
  }
  
  @Override
  public boolean isMultiSelectAllowed() {
    return false;
  }
  
  @Override
  public List<ListItem> getSectionItems(int group) {
    return null;
  }
  
  public int getItemSpacing() {
    return GalleryController.gridSpacing;
  }
  
  public int getItemWidth() {
    return itemWidth;
  }
  
  public int getSpanCount() {
    return spanCount;
  }
  
  public String getCategory() {
    return category;
  }

  public boolean isShowHeaders() {
    return showHeaders;
  }

  @Override
  public void onItemsDeleted(List<MediaFile> files, long bytesSaved, UIEventAction uiEventAction) {
    processDeleted(files, bytesSaved, uiEventAction);
  }
  
  @Override
  public void onItemsDeletedFromDevice(List<MediaFile> files, long bytesSaved, UIEventAction uiEventAction) {
    processDeleted(files, bytesSaved, uiEventAction);
  }
  
  public final void processDeleted(List<MediaFile> files, long bytesSaved, UIEventAction uiEventAction) {
    // A null or empty list returns before the counters change, so it never counts toward
    // completion.
    if (files == null || files.isEmpty()) {
      return;
    }
    
    deletedCount += files.size();
    deletedSize += bytesSaved;
    
    // remove deleted
    removeFromGroups(files, true);
    OptimizeStorageCache.getInstance().removeFromNestedGroup(activity, category, files.size(), bytesSaved, true);
    
    // remove deleted files from the cache
    OptimizeStorageCache.getInstance().removeFiles(activity, files, category);
    DeleteMediaTask.handleDeleteAction(activity, uiEventAction, () -> {
      // Runs once the delete action has been handled. When no groups remain and no completion
      // screen opens, a push launch goes to the main or welcome screen and any other launch just
      // finishes the activity.
      if (groups != null && groups.isEmpty() && !showCompletion(true)) {
        if (launchedFromPush) {
          AppUtils.navigateToMainOrWelcome(activity, true);
        } else {
          activity.finish();
        }
      } else {
        // update
        notifyDataSetChanged();
      }
    });
  }
  
  public boolean showCompletion(boolean isDeletingAllItems) {
    // With the flag set, the screen opens only if something was actually deleted (count and bytes
    // both above zero). With the flag clear, it opens only when `groups` is non-null and empty.
    // Example: keeping every group without any earlier delete leaves `deletedCount` at 0, so this
    // returns false.
    boolean userFinishedDeletingAllItems = isDeletingAllItems && deletedCount > 0 && deletedSize > 0;
    if (!userFinishedDeletingAllItems && (isDeletingAllItems || (groups == null || !groups.isEmpty()))) {
      return false;
    } else {
      Intent intent = new Intent(activity, OptimizeImagesCleanedUpActivity.class);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenType", UIEventScreen.OptimizeStorageDeleteComplete.toString());
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenCategory", category);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenDisplayName", groupInfo == null ? "" : groupInfo.getDisplayName());
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesSize", deletedSize);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesCount", deletedCount);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", launchedFromPush);
      activity.startActivity(intent);
      activity.finish();
      return true;
    }
  }
  
  @Override
  public boolean isFileSelected(MediaFile file) {
    return selectedFiles.contains(file);
  }
  
  @Override
  public List<MediaFile> getSelectedFiles() {
    // Returns a copy, so callers cannot change the selection through the result.
    return new ArrayList<>(selectedFiles);
  }
  
  @Override
  public void releaseGrid() {
    if (gridHelper != null) {
      gridHelper.clear();
    }
  }
  
  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    recyclerView.setItemAnimator(new FadeItemAnimator());
  }
  
  @Override
  public void onItemsAdded(@NonNull List<MediaFile> newItems) {
  }
  
  @Override
  public void registerReceivers() {
    super.registerReceivers();
    LocalBroadcastManager.getInstance(activity).registerReceiver(
            keptReceiver, new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.MediaFileKeptInFullView"));
  }
  
  @Override
  public void unregisterReceivers() {
    super.unregisterReceivers();
    LocalBroadcastManager.getInstance(activity).unregisterReceiver(keptReceiver);
  }
  
  @Override
  public void recalculateLayout() {
    // The span count comes from the inherited `sizeIndex`, using the alternate table in landscape.
    spanCount = AppResetter.isLandscape((Context) activity)
            ? GalleryController.alternateSpanCounts[sizeIndex]
            : GalleryController.defaultSpanCounts[sizeIndex];
    
    // Integer arithmetic: for a width of 1080, a margin of 24, 4 spans and a spacing of 4, this
    // gives (1080 - 48) / 4 - 8 = 250 pixels.
    itemWidth = (activity.getResources().getDisplayMetrics().widthPixels -
            2 * activity.getResources().getDimensionPixelOffset(R.dimen.similar_images_cardview_margin)
    ) / spanCount
            - GalleryController.gridSpacing * 2;
    
    notifyDataSetChanged();
  }
  
  public GridLayoutHelper getGridHelper() {
    return gridHelper;
  }
  
  @Override
  public String getSectionTitle(int position) {
    return null;
  }
  
  @NonNull
  @Override
  public List<MediaFile> loadMediaFiles(@NonNull Context context) {
    return Collections.emptyList();
  }
  
  @Override
  public void clearSelection() {
    super.clearSelection();
    selectedFiles.clear();
  }
  
  public void bindHeader(@NonNull TextView nameText, @NonNull TextView selectAllText, int position) {
    List<MediaFile> items = groups.get(position);
    int total = items.size();
    nameText.setText(activity.getString(com.renratro.android.mediabackup.vault.R.string.grouped_photos_header_text_format, total, groupInfo.getDisplayName()));
    
    // select/deselect all
    selectAllText.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
    selectAllText.setText(selectedFiles.containsAll(items)
            ? com.renratro.android.mediabackup.vault.R.string.blurry_images_deselect_all
            : com.renratro.android.mediabackup.vault.R.string.blurry_images_select_all);
  }
  
  public void keepAllGroup(@NonNull final Button keepAllButton) {
    // The header holder is stored as the button's tag and supplies the current adapter position,
    // which also indexes `groups`.
    GroupItemHolder.GroupHeaderHolder holder = (GroupItemHolder.GroupHeaderHolder) keepAllButton.getTag();
    int position = holder.getAdapterPosition();
    if (!AppUtils.isValidIndex(groups, position)) {
      return;
    } else {
      ArrayList<MediaFile> files = groups.get(position);
      HashMap<String, String> tags = MediaFileTags.buildUploadStats(files);
      tags.put("screenCategory", category);
      tags.put("source", "OptimizeStorage");
      AnalyticsTracker2.trackClick(activity, UIView.OptimizeStorageKeepAll, screen, tags);
      // Unselects the group's files before the group is dropped, so the selection count does not
      // include files that are no longer shown.
      selectedFiles.removeAll(groups.get(position));
      groups.remove(position);
      // Removes the matching placeholder row so that `items` stays aligned with `groups`.
      items.remove(position);
      notifyItemRemoved(position);
      // By this point the group is already gone from `groups`, so the `removeFromGroups` call
      // inside finds nothing more to remove unless a file also sits in another group.
      keepAllImages(files);
    }
  }
  
  public SimilarImagesHolder createSelectionHolder(GroupItemHolder.GroupHeaderHolder header, int position) {
    return new SimilarImagesHolder(this, header.itemView.getContext(), header, groups.get(position), this);
  }
  
  public void toggleSelectAll(GroupItemHolder.GroupHeaderHolder holder) {
    int position = holder.getAdapterPosition();
    if (!AppUtils.isValidIndex(groups, position)) {
      return;
    }
    
    String currentText = holder.selectAllText.getText().toString();
    // Picks the direction from the label currently shown: if it reads "select all", the group is
    // selected and the label flips to "deselect all", and the reverse otherwise.
    boolean selectAll = activity.getString(com.renratro.android.mediabackup.vault.R.string.blurry_images_select_all).equals(currentText);
    holder.selectAllText.setText(selectAll
            ? com.renratro.android.mediabackup.vault.R.string.blurry_images_deselect_all
            : com.renratro.android.mediabackup.vault.R.string.blurry_images_select_all);
    
    List<MediaFile> items = groups.get(position);
    if (selectAll) {
      selectedFiles.addAll(items);
    } else {
      selectedFiles.removeAll(items);
    }
    
    // Listeners get the new total selection size and the position of the group that changed.
    for (MultiSelectListener listener : multiSelectListeners) {
      listener.onItemsUpdated(selectedFiles.size(), position);
    }
    notifyDataSetChanged();
  }
  
  public void keepAllImages(ArrayList<MediaFile> files) {
    removeFromGroups(files, false);
    
    // mark the files as kept
    Intent keepServiceIntent = new Intent(activity, KeepAllImagesService.class);
    keepServiceIntent.putParcelableArrayListExtra("com.renratro.android.mediabackup.vault.service.extra.MediaFileList", files);
    // Marking files as kept is handed to a service. The cache is told with a false flag that these
    // files were kept rather than deleted.
    activity.startService(keepServiceIntent);
    OptimizeStorageCache.getInstance().removeFromNestedGroup(activity, category, files.size(), AppUtils.totalFileSize(files), false);
    
    // The callback runs after the message shown for 2500 milliseconds. It leaves the screen when
    // no groups remain and no completion screen opened.
    DeleteMediaTask.showMessage(activity, com.renratro.android.mediabackup.vault.R.string.photos_kept_title,
            activity.getString(com.renratro.android.mediabackup.vault.R.string.photos_kept_message), () -> {
      notifyDataSetChanged();
      if (groups != null && groups.isEmpty()) {
        if (!showCompletion(true)) {
          if (launchedFromPush) {
            AppUtils.navigateToMainOrWelcome(activity, true);
          } else {
            activity.finish();
          }
        }
      }
    }, 2500L);
  }
  
  /**
   * For each file, scans the groups in order and takes it out of the first group that contains it;
   * the loop stops at that group. The group stays, with a changed row, while it still has files,
   * or more than one file when `includeSingles` is true. Otherwise the group and its row are
   * removed. Example: in a group of two, one file removed with `includeSingles` true leaves one
   * file, so the whole group goes. With false, the group stays and its row is refreshed.
   */
  public final void removeFromGroups(List<MediaFile> files, boolean includeSingles) {
    for (MediaFile file : files) {
      int position = 0;
      Iterator<ArrayList<MediaFile>> iterator = groups.iterator();
  
      while (iterator.hasNext()) {
        ArrayList<MediaFile> group = iterator.next();
        if (group.remove(file)) {
          if ((!includeSingles || group.size() > 1) && group.size() != 0) {
            // remove just the one item
            notifyItemChanged(position);
          } else {
            // remove header as well
            iterator.remove();
            // The removal at the same index keeps `items` parallel with `groups`, and `position`
            // is still correct here because the loop breaks right after.
            items.remove(position);
            notifyItemRemoved(position);
          }
          break;
        }
        position++;
      }
    }
  }
  
  @Override
  public void setFileSelected(MediaFile file, boolean checked, GroupItemHolder.GroupHeaderHolder holder) {
    if (checked) {
      selectedFiles.add(file);
    } else {
      selectedFiles.remove(file);
    }
    
    for (MultiSelectListener listener : multiSelectListeners) {
      // Reports the selection count together with the position of the group whose checkbox
      // changed.
      listener.onItemsUpdated(selectedFiles.size(), holder.getAdapterPosition());
    }
    notifyDataSetChanged();
  }
  
  @Override
  public void onSelectionChanged(List<MediaFile> selectedFiles) {
    
  }
  
  @Override
  public void onItemsUpdated(List<MediaFile> files) {
    
  }
  
  @Override
  public void regroupItems(int position) {
    
  }
  
  public void setGroupInfo(@NonNull ImageGroup imageGroup) {
    groupInfo = imageGroup;
    // Replaces the groups with the ones from the new `ImageGroup`. The loop only appends
    // placeholder rows until `items` is as long as `groups`; it never removes rows.
    groups = imageGroup.getGroupedFiles();
    for (int position = items.size(); position < groups.size(); position++) {
      items.add(new GroupItemHolder());
      notifyItemInserted(position);
    }
  }

  /**
   * Handles a file being kept from the full-screen view by taking it out of its group here. A
   * group left with a single file is removed.
   */
  public class KeptFileReceiver extends BroadcastReceiver {
  
    @Override
    public void onReceive(Context context, Intent intent) {
      MediaFile file = intent.getParcelableExtra("com.renratro.android.mediabackup.vault.activity.extra.MediaFile");
      if (file == null) {
        return;
      }
  
      List<MediaFile> files = new ArrayList<>(1);
      files.add(file);
  
      removeFromGroups(files, true);
    }
  }
}
