/*
 * Shows the media files of one optimization category, chosen by optimizationTag, on top of
 * SelectableAdapter. loadMediaFiles rebuilds OptimizeStorageCache from AlbumApi results and takes
 * the matching group's files. Deletes go through removeMediaFiles, which updates the cache, the
 * shown items and running totals, while keeps only drop files from the shown items. When a delete
 * or keep dialog finishes and the list is empty, navigateToSummary passes the totals to
 * OptimizeImagesCleanedUpActivity. registerReceivers and unregisterReceivers must be paired,
 * because the keep receiver is held outside the base receiver field.
 */
package com.renratro.android.obfuscated

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.renratro.android.home.settings.device.DeviceSetting
import com.renratro.android.home.sync.file.MediaType
import com.renratro.android.home.sync.file.model.MediaFile
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.mediabackup.vault.activity.OptimizeImagesCleanedUpActivity
import com.renratro.android.mediabackup.vault.analytics.UIEventAction
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.mediabackup.vault.analytics.UIView
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache
import com.renratro.android.mediabackup.vault.receiver.AdapterBroadcastReceiver
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity
import java.util.Collections

class OptimizeCategoryAdapter(
    activity: Activity,
    view: RecyclerView,
    mediaTypes: List<MediaType>,
    fromPushNotification: Boolean,
    private val optimizationTag: String
) : SelectableAdapter(activity, view, mediaTypes) {
    /**
     * Group found by tag at construction or set later; it supplies the header title and the
     * summary display name, and is null when the cache has no such group.
     */
    private var imagesData: ImageGroup? = null
    private val keptReceiver: MediaFileKeptReceiver = MediaFileKeptReceiver()
    /**
     * Running totals of every removal over the adapter's life; nothing shown here resets them, so
     * the summary reports all deletions made on this screen.
     */
    private var deletedCount = 0
    private var deletedBytes: Long = 0
    /**
     * Readable from outside but set only here; each removal subtracts its bytes.
     */
    var pendingBytes: Long = 0
        private set
    /**
     * Decides where an empty list leads when no summary is shown: the main screen if opened from a
     * notification, otherwise just finishing the activity.
     */
    private var fromPushNotification = false

    init {
        this.fromPushNotification = fromPushNotification
        imagesData = OptimizeStorageCache.getInstance().findGroup(optimizationTag)
        // The same -2 is set again in refresh and forced in regroupItems, so all three places must
        // agree.
        selectionState = -2
    }

    override fun onItemsDeletedFromDevice(mediaFiles: List<MediaFile>, bytes: Long, uiEventAction: UIEventAction?) {
        // Files deleted from the device leave this category as well, so they are handled as removals.
        removeMediaFiles(mediaFiles, bytes, uiEventAction)
    }

    /**
     * Does nothing for an empty list. Otherwise the totals, the cache group and the shown items
     * are updated, and only a non-null uiEventAction shows a dialog and may navigate afterwards.
     * Example: after removing 2 files of 1000 bytes and then 3 files of 4000 bytes, deletedCount
     * is 5 and deletedBytes is 5000.
     */
    fun removeMediaFiles(mediaFiles: List<MediaFile>, bytes: Long, uiEventAction: UIEventAction?) {
        val removedCount = mediaFiles.size
        if (removedCount > 0) {
            deletedCount += mediaFiles.size
            deletedBytes += bytes
            pendingBytes -= bytes
            OptimizeStorageCache.getInstance().removeFromGroup(activity, optimizationTag, mediaFiles.size, bytes)
            // The shown items are emptied before removeMedia runs; keepItems and the kept receiver
            // use the same order.
            items.clear()
            OptimizeStorageCache.getInstance().removeFiles(activity, mediaFiles, optimizationTag)
            removeMedia(mediaFiles)
            if (uiEventAction != null) {
                DeleteMediaTask.showDialog(activity, uiEventAction, object : DeleteMediaTask.DialogListener {
                    override fun onFinished() {
                        // The summary opens only if some bytes were deleted; an empty list with no
                        // such deletions falls back to the main screen or finishing, and a
                        // non-empty list is simply redrawn.
                        if (itemCount == 0 && !navigateToSummary(true)) {
                            if (fromPushNotification) {
                                AppUtils.navigateToMain(activity, true)
                            } else {
                                activity.finish()
                            }
                        } else {
                            notifyDataSetChanged()
                        }
                    }
                })
            }
        }
    }

    /**
     * The requested count is ignored; grouping always uses -2.
     */
    override fun regroupItems(count: Int) {
        super.regroupItems(-2)
    }

    override fun refresh() {
        selectionState = -2
        super.refresh()
    }

    /**
     * Both receivers use LocalBroadcastManager, so they only get broadcasts sent inside this app:
     * the base receiver handles the two deletion actions, and keptReceiver handles a file kept in
     * the full-screen viewer.
     */
    override fun registerReceivers() {
        receiver = AdapterBroadcastReceiver(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted")
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice")
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(receiver, intentFilter)
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(
                keptReceiver,
                IntentFilter("com.renratro.android.mediabackup.vault.activity.action.MediaFileKeptInFullView")
            )
    }

    /**
     * keptReceiver is not the base receiver field, so it has to be unregistered here as well.
     */
    override fun unregisterReceivers() {
        super.unregisterReceivers()
        LocalBroadcastManager.getInstance(activity)
            .unregisterReceiver(keptReceiver)
    }

    fun setOptimizedImagesData(optimizedImagesData: ImageGroup) {
        imagesData = optimizedImagesData
    }

    /**
     * Runs in one of two modes. Forced, it needs deletedCount above 0 and deletedBytes above 0, so
     * 2 files with 0 bytes return false. Unforced, it needs only an empty list and may report a
     * count of 0. On success it opens the summary, finishes this activity and returns true.
     */
    fun navigateToSummary(
        forceWithDeletedMetaData: Boolean
    ): Boolean {
        if ((forceWithDeletedMetaData && deletedCount > 0 && deletedBytes > 0) || (!forceWithDeletedMetaData && itemCount == 0)) {
            val intent = Intent(activity, OptimizeImagesCleanedUpActivity::class.java)
            intent.putExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.ScreenType",
                UIEventScreen.OptimizeStorageDeleteComplete.toString()
            )
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenCategory", optimizationTag)
            intent.putExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.ScreenDisplayName",
                imagesData?.displayName
            )
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesSize", deletedBytes)
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesCount", deletedCount)
            intent.putExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification",
                fromPushNotification
            )
            activity.startActivity(intent)
            activity.finish()
            return true
        }
        return false
    }

    /**
     * Returns an empty list until device setup has completed.
     */
    override fun loadMediaFiles(context: Context): List<MediaFile> {
        val setupCompleted: Boolean = DeviceSetting.SetupCompleted.getValue(context)
        if (!setupCompleted) {
            return Collections.emptyList()
        }

        try {
            val api = AlbumApi(context)
            val optimizeResults = api.optimizeImageResults
            OptimizeStorageCache.getInstance().rebuildGroups(context, optimizeResults)
        } catch (e: Exception) {
            logger.error("Error while fetching optimizeImageResults", e)
        }

        val optimizationGroup = OptimizeStorageCache.getInstance().findGroup(optimizationTag)
        // A missing group or one with count 0 gives an empty list.
        return if (optimizationGroup != null && optimizationGroup.count != 0) optimizationGroup.files else Collections.emptyList()
    }

    /**
     * The files reach the viewer through the static SyncItemSwipeViewerActivity.mediaFiles, not
     * the intent, so that field must be set before the activity starts. Of the listed buttons only
     * Keep is shown.
     */
    override fun openViewer(items: List<MediaFile>, position: Int) {
        val intent = Intent(activity, SyncItemSwipeViewerActivity::class.java)
        SyncItemSwipeViewerActivity.mediaFiles = items
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", position)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", false)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", false)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayKeepButton", true)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayFavoriteButton", false)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", false)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", true)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", true)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", optimizationTag)
        activity.startActivity(intent)
    }

    /**
     * The date argument is the title only when imagesData or its files is null; otherwise it is
     * the file count and display name, so 12 files named X give "12 X". The !! throws when both
     * the date and the group data are missing.
     */
    override fun createSectionHeader(date: String?): HeaderItem {
        var total = date
        if (imagesData != null && imagesData?.files != null) {
            total = "" + imagesData?.files?.size + " " + imagesData?.displayName
        }
        return object : HeaderItem(total!!, headerClickListener, headerSelectListener) {
            override fun bind(
                holder: HeaderViewHolder?,
                position: Int,
                controller: GalleryController<*, *>
            ) {
                super.bind(holder, position, controller)
                val selectAll = holder!!.title
                // Shows deselect-all only when every item is selected and this header is selected
                // too; otherwise it shows select-all.
                selectAll?.setText(
                    if (this@OptimizeCategoryAdapter.isAllSelected() && isSelected(
                            this
                        )
                    ) {
                        R.string.blurry_images_deselect_all
                    } else {
                        R.string.blurry_images_select_all
                    }
                )
            }
        }
    }

    override fun onItemsDeleted(
        mediaFiles: List<MediaFile>,
        bytes: Long,
        uiEventAction: UIEventAction?
    ) {
        removeMediaFiles(mediaFiles, bytes, uiEventAction)
    }

    /**
     * Kept files leave only the shown list: the cache and the deletion totals stay unchanged. The
     * click event sends upload stats for the kept files, tagged with button, screen and category.
     */
    fun keepItems(items: ArrayList<MediaFile>) {
        this.items.clear()
        removeMedia(items)
        val eventParams =
            MediaFileTags.buildUploadStats(items)
        eventParams["button"] = UIView.OptimizeStorageKeep.toString()
        eventParams["screen"] = UIEventScreen.OptimizeStorageCategory.toString()
        eventParams["screenCategory"] = optimizationTag
        AnalyticsTracker2.trackClickEvent(activity, eventParams)
        DeleteMediaTask.showDialog(
            activity,
            R.string.photos_kept_title,
            activity.getString(R.string.photos_kept_message),
            object : DeleteMediaTask.DialogListener {
                override fun onFinished() {
                    // Selection is cleared before the empty check. A forced summary opens only if
                    // deletions happened earlier on this screen.
                    clearSelection()
                    if (itemCount == 0 && !navigateToSummary(true)) {
                        if (fromPushNotification) {
                            AppUtils.navigateToMain(activity, true)
                        } else {
                            activity.finish()
                        }
                    } else {
                        notifyDataSetChanged()
                    }
                }
            }, 2500L
        )
    }

    /**
     * Multi-select is disabled for every category.
     */
    override fun isMultiSelectAllowed(): Boolean {
        return false
    }

    /**
     * Removes a file that was kept in the viewer from the shown list, with no dialog, navigation
     * or cache change; if the broadcast has no file extra, it does nothing.
     */
    inner class MediaFileKeptReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val keptMediaFile =
                intent.getParcelableExtra<MediaFile>("com.renratro.android.mediabackup.vault.activity.extra.MediaFile")
            if (keptMediaFile != null) {
                val mediaFiles = ArrayList<MediaFile>(1)
                mediaFiles.add(keptMediaFile)
                items.clear()
                removeMedia(mediaFiles)
            }
        }
    }
}
