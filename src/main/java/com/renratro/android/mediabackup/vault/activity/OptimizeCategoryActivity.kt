/*
 * Shows one storage-optimization category of images, picked by the tag extra, inside a fragment,
 * and lets the user keep or delete either the selected images or, with nothing selected, every
 * image in it. setupViews reads the intent extras and feature flags, creates or reuses the
 * fragment, and wires the toolbar and both action buttons. The adapter then reports selection
 * changes back through the listener callbacks, which relabel the toolbar's right title and the
 * buttons through updateActionButtons. When launchedFromPush is set, the activity also observes
 * OptimizeStorageCache and leaves once its group is empty.
 */
package com.renratro.android.mediabackup.vault.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.renratro.android.home.sync.file.model.MediaFile
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.mediabackup.vault.analytics.UIView
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache
import com.renratro.android.mediabackup.vault.customfonts.CustomFontButton
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView
import com.renratro.android.mediabackup.vault.service.KeepAllImagesService
import com.renratro.android.obfuscated.AnalyticsTracker2
import com.renratro.android.obfuscated.AppUtils
import com.renratro.android.obfuscated.DeleteMediaTask
import com.renratro.android.obfuscated.FeatureFlags2
import com.renratro.android.obfuscated.MediaFileTags
import com.renratro.android.obfuscated.MediaFragment
import com.renratro.android.obfuscated.MediaTypeFlags
import com.renratro.android.obfuscated.MultiSelectListener
import com.renratro.android.obfuscated.OptimizeCategoryAdapter
import com.renratro.android.obfuscated.OptimizeCategoryFragment
import com.renratro.android.obfuscated.SelectionListener
import com.google.android.material.appbar.AppBarLayout
import java.util.Observable
import java.util.Observer

class OptimizeCategoryActivity : AppCompatActivity(), MultiSelectListener,
    SelectionListener, Observer {

    /**
     * The toolbar's original scroll flags, captured in setupViews before anything changes them;
     * onSelectionStarted overrides them, and exitSelectionMode and refreshToolbar put this value
     * back.
     */
    private var scrollFlags = 0

    /**
     * Right-hand toolbar text; its current label doubles as state, since the click handler decides
     * between select-all and clear by comparing this text with the two string resources.
     */
    private var titleRightView: TextView? = null

    private var multiSelectEnabled = false

    private var multiSelectRestricted = false

    /**
     * True unless the intent explicitly passes false for the push extra, because the extra
     * defaults to true; it gates observer registration, unregistration and update.
     */
    private var launchedFromPush = false

    /**
     * Assigned in setupViews during onCreate, so any callback that reaches it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit private var mOptimizeCategoryFragment: OptimizeCategoryFragment

    /**
     * Lets setupViews find the fragment the FragmentManager restored after recreation, so a second
     * instance is not added to the same frame.
     */
    private val fragmentTag = "FRAGMENT_TAG"

    private var screenTitle = ""

    /**
     * Category tag: passed to the fragment, added to analytics as screenCategory, and used as the
     * key for OptimizeStorageCache groups.
     */
    private var mTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_optimize_category)
        // Must run before the check below, because setupViews is what reads launchedFromPush from
        // the intent.
        setupViews()
        if (launchedFromPush) {
            OptimizeStorageCache.getInstance().addObserver(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (launchedFromPush) {
            // Observable.deleteObserver does nothing if the observer was already removed by
            // onBackPressed or update, so this second removal is harmless.
            OptimizeStorageCache.getInstance().deleteObserver(this)
        }
    }

    /**
     * Returns the screen to its non-selection state: restored scroll behavior, the all-items
     * button labels, and the right title reading the select label again.
     */
    override fun exitSelectionMode() {
        val toolbar = findViewById<Toolbar>(R.id.activity_main_toolbar)!!
        (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = scrollFlags
        updateActionButtons(false, 0)
        val titleRight = findViewById<CustomFontTextView>(R.id.activity_main_toolbar_title_right)
        titleRight?.text = getString(R.string.media_thumbnail_select)
    }

    /**
     * The right title is shown only when multi-select is enabled and the adapter exists with at
     * least one item; with the flag on but a null or empty adapter it stays GONE until
     * onItemCountChanged shows it.
     */
    private fun refreshToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.activity_main_toolbar)!!
        (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = scrollFlags
        val title = findViewById<CustomFontTextView>(R.id.activity_main_toolbar_title)!!
        title.text = screenTitle
        findViewById<CustomFontTextView>(R.id.activity_main_toolbar_title_right)?.apply {
            val visibility = if (multiSelectEnabled && mOptimizeCategoryFragment.getBaseAdapter() != null && mOptimizeCategoryFragment.getBaseAdapter()!!.itemCount > 0) View.VISIBLE else View.GONE
            this.visibility = visibility
        }
        findViewById<ImageButton>(R.id.activity_main_multiselect_cancel_button)?.let {
            it.visibility = View.GONE
        }
        findViewById<ImageButton>(R.id.toolbar_back_button)?.let {
            it.visibility = View.VISIBLE
        }
        findViewById<CustomFontTextView>(R.id.activity_main_toolbar_title)!!.apply {
            (this.layoutParams as Toolbar.LayoutParams).gravity = Gravity.START
        }
    }

    /**
     * Order matters: the fragment gets the first chance, then an active selection is cleared
     * instead of leaving, and only then is the observer dropped and the activity finished. The
     * adapter is expected to exist and be an OptimizeCategoryAdapter here.
     */
    override fun onBackPressed() {
        if (mOptimizeCategoryFragment.handleBackPressed()) {
            return
        }
        val adapter = mOptimizeCategoryFragment.getBaseAdapter()!! as OptimizeCategoryAdapter
        if (adapter.isSelectionMode) {
            adapter.clearSelection()
            return
        }
        if (launchedFromPush) {
            OptimizeStorageCache.getInstance().deleteObserver(this)
        }
        super.onBackPressed()
    }

    /**
     * Outside selection mode the right title is hidden again after a configuration change the
     * activity handles itself.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val gallery = mOptimizeCategoryFragment.getBaseAdapter()!!

        if (!gallery.isSelectionMode) {
            titleRightView?.apply {
                visibility = View.GONE
            }
        }
    }

    private fun setupViews() {
        findViewById<RelativeLayout>(R.id.upload_progress_icon)!!.visibility = View.GONE

        val toolbar = findViewById<Toolbar>(R.id.activity_main_toolbar)!!
        // Read before onSelectionStarted can replace the flags, so this is the value later
        // restored.
        scrollFlags = (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags
        // Top padding equals the main title size minus the right title size; for example 20 px and
        // 14 px give 6 px, pushing the smaller right title down by the difference.
        val rightTitleVerticalOffset = resources.getDimensionPixelSize(com.renratro.android.mediabackup.vault.cricket.R.dimen.tool_bar_title_size) - resources.getDimensionPixelSize(com.renratro.android.mediabackup.vault.cricket.R.dimen.tool_bar_title_right_size)
        titleRightView = findViewById<TextView>(com.renratro.android.mediabackup.vault.cricket.R.id.activity_main_toolbar_title_right)
        titleRightView?.setPadding(0, rightTitleVerticalOffset, 0, 0)

        multiSelectEnabled = FeatureFlags2.isEnabled(this, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_multi_select)
        multiSelectRestricted = FeatureFlags2.isEnabled(this, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_multi_select_restricted)
        // A missing extra or a null intent both fall back to true.
        launchedFromPush = intent?.getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", true) ?: true

        // String?.toString() turns a missing extra into the text "null", not an empty string, and
        // the same holds for mTag below.
        screenTitle = intent?.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle").toString()
        mTag = intent?.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag").toString()
        // On recreation the restored fragment keeps its original arguments, so the bundle below is
        // built only for a new fragment.
        val foundFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? OptimizeCategoryFragment
        if (foundFragment != null) {
            mOptimizeCategoryFragment = foundFragment
        } else {
            mOptimizeCategoryFragment = OptimizeCategoryFragment()
            val args = Bundle(5)
            args.putString("com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag", mTag)
            args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, false))
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false)
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", multiSelectEnabled)
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", multiSelectRestricted)
            args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification", launchedFromPush)
            mOptimizeCategoryFragment.arguments = args
            // commit() is asynchronous, so right after this the fragment may have no adapter yet;
            // callers use getBaseAdapter()?. where that can happen.
            supportFragmentManager.beginTransaction()
                .add(R.id.blurry_images_frame, mOptimizeCategoryFragment, fragmentTag).commit()
        }

        // Set on both the reused and the new fragment, so the current activity instance becomes
        // the adapter's multi-select listener once the fragment reports it is ready; no selection
        // callbacks arrive before that.
        mOptimizeCategoryFragment.setListener(object : MediaFragment.ReadyListener {
            override fun onReady() {
                mOptimizeCategoryFragment.getBaseAdapter()?.setMultiSelectListener(this@OptimizeCategoryActivity)
            }
        })
        // Routes the toolbar back button through onBackPressed so it follows the same fragment,
        // selection and observer order as the system back key.
        findViewById<ImageButton>(R.id.toolbar_back_button)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }

        })
        // The select label triggers select-all and the cancel label clears the selection; any
        // other text does nothing.
        titleRightView?.setOnClickListener {
            val selectAllStr = getString(R.string.media_thumbnail_select)
            val selectedAllStr = titleRightView?.text
            val cancelStr = getString(R.string.blurry_images_multiselect_cancel)
            val cancel = titleRightView?.text
            if (selectAllStr == selectedAllStr) {
                mOptimizeCategoryFragment.getBaseAdapter()?.setAllSelected(true)
            } else if (cancelStr == cancel) {
                mOptimizeCategoryFragment.getBaseAdapter()?.clearSelection()
            }
        }

        findViewById<CustomFontButton>(R.id.delete_photos_button)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mOptimizeCategoryFragment.getBaseAdapter()?.apply {
                    var mediaFileList = selectedFiles
                    // A null or empty selection means the action applies to every file in the
                    // adapter.
                    if (mediaFileList.isNullOrEmpty()) {
                        mediaFileList = (this as OptimizeCategoryAdapter).getAllMediaFiles()!!
                    }
                    // Analytics are recorded before the delete starts, using stats of the exact
                    // list passed to DeleteMediaTask.
                    var tags = MediaFileTags.buildUploadStats(mediaFileList)
                    tags["screenCategory"] = mTag
                    AnalyticsTracker2.trackClick(
                        this@OptimizeCategoryActivity,
                        UIView.OptimizeStorageDelete,
                        UIEventScreen.OptimizeStorageCategory,
                        tags
                    )
                    DeleteMediaTask(
                        this@OptimizeCategoryActivity,
                        true,
                        UIEventScreen.OptimizeStorageCategory
                    ).delete(mediaFileList, DeleteMediaTask.DeleteCallback {
                        // Clears the selection once the delete callback runs, which returns the
                        // toolbar and buttons to their non-selection state through the adapter's
                        // callbacks.
                        mOptimizeCategoryFragment.getBaseAdapter()?.apply {
                            clearSelection()
                        }
                    })
                }

            }
        })
        findViewById<CustomFontButton>(R.id.keep_photos_button)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                mOptimizeCategoryFragment.getBaseAdapter()?.apply {
                    val adapter = this as OptimizeCategoryAdapter
                    // A fresh ArrayList is built because putParcelableArrayListExtra needs an
                    // ArrayList, and the same list drives the service, the cache update and the
                    // adapter removal.
                    val mediaFileList = arrayListOf<MediaFile>()
                    val selectedList = selectedFiles
                    if (!selectedList.isNullOrEmpty()) {
                        mediaFileList.addAll(selectedList)
                    } else {
                        val files = adapter.getAllMediaFiles()!!
                        mediaFileList.addAll(files)
                    }

                    // Computed before the adapter drops the files, so the cache is told the byte
                    // total of exactly what is being kept.
                    val totalSizeInBytes = AppUtils.totalFileSize(mediaFileList)
                    var tags = MediaFileTags.buildUploadStats(mediaFileList)
                    tags["screenCategory"] = mTag
                    AnalyticsTracker2.trackClick(
                        this@OptimizeCategoryActivity,
                        UIView.OptimizeStorageKeep,
                        UIEventScreen.OptimizeStorageCategory,
                        tags
                    )
                    val serviceIntent = Intent(this@OptimizeCategoryActivity, KeepAllImagesService::class.java)
                    serviceIntent.putParcelableArrayListExtra(
                        "com.renratro.android.mediabackup.vault.service.extra.MediaFileList",
                        mediaFileList
                    )
                    startService(serviceIntent)
                    // Shrinks the cached group by this count and byte total; if it reaches zero
                    // and this activity observes the cache, update can close the screen.
                    OptimizeStorageCache.getInstance().removeFromGroup(
                        this@OptimizeCategoryActivity,
                        mTag,
                        mediaFileList.size,
                        totalSizeInBytes
                    )
                    // Removing the files from the adapter before clearing the selection keeps them
                    // from showing again as selectable items.
                    adapter.removeMedia(mediaFileList)
                    adapter.clearSelection()
                }
            }
        })

        refreshToolbar()
    }

    /**
     * Entering selection mode makes the toolbar reappear on any downward scroll, switches the
     * right title to the cancel label, and disables both buttons until something is selected.
     */
    override fun onSelectionStarted(enabled: Boolean) {
        val toolbar = findViewById<Toolbar>(R.id.activity_main_toolbar)!!
        (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags =
            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        titleRightView?.text = getString(R.string.blurry_images_multiselect_cancel)
        updateActionButtons(true, 0)
    }

    override fun onItemsUpdated(deletableCount: Int, totalCount: Int) {
        // The button labels show deletableCount; for example, 3 gives the keep and delete texts
        // formatted with 3, and 0 disables both buttons.
        updateActionButtons(true, deletableCount)
    }

    override fun onItemCountChanged(count: Int) {
        titleRightView?.apply {
            // A count of 0 always hides the right title; otherwise it follows the multi-select
            // flag.
            visibility = when {
                count == 0 -> View.GONE
                multiSelectEnabled -> View.VISIBLE
                else -> View.GONE
            }
        }


        val selectedPhotoCount = count.toLong()
        val adapter = mOptimizeCategoryFragment.getBaseAdapter()!! as OptimizeCategoryAdapter
        // The reported size covers every file in the adapter, not only selected ones, while the
        // count comes from the callback.
        val selectedPhotoSize = AppUtils.totalFileSize(adapter.getAllMediaFiles())
        var tags = MediaFileTags.buildStatsMap(selectedPhotoCount, selectedPhotoSize, 0, 0)
        tags["screenCategory"] = mTag
        tags["totalGroups"] = "0"
        AnalyticsTracker2.trackScreen(
            this,
            UIEventScreen.OptimizeStorageCategory,
            tags
        )
    }

    override fun onSelectionCountChanged(deletableCount: Int) {
        // Only the restricted multi-select mode ties the right title's visibility to whether the
        // adapter is in selection mode.
        if (!multiSelectRestricted) {
            return
        }
        titleRightView!!.apply {
            visibility = if (mOptimizeCategoryFragment.getBaseAdapter()!!.isSelectionMode) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    }

    /**
     * Three states: in selection with 0 selected both buttons are disabled with plain labels; in
     * selection with n selected both are enabled with labels formatted with n; outside selection
     * both are enabled with the keep-all and delete-all labels.
     */
    private fun updateActionButtons(selectionVisible: Boolean, selectedCount: Int) {
        if (selectionVisible) {
            if (selectedCount == 0) {
                findViewById<View>(R.id.keep_photos_button).apply {
                    (this as CustomFontButton).setText(getString(R.string.keep_button_text))
                    isEnabled = false
                    setBackgroundColor(ContextCompat.getColor(this@OptimizeCategoryActivity, com.renratro.android.mediabackup.vault.cricket.R.color.button_disabled_color))
                }
                findViewById<View>(R.id.delete_photos_button).apply {
                    (this as CustomFontButton).setText(getString(R.string.delete_text))
                    isEnabled = false
                    setBackgroundColor(ContextCompat.getColor(this@OptimizeCategoryActivity, com.renratro.android.mediabackup.vault.cricket.R.color.button_disabled_color))
                }
            } else {
                findViewById<View>(R.id.keep_photos_button).apply {
                    (this as CustomFontButton).setText(getString(R.string.keep_photos_button_text, selectedCount))
                    isEnabled = true
                    setBackgroundColor(ContextCompat.getColor(this@OptimizeCategoryActivity, com.renratro.android.mediabackup.vault.cricket.R.color.main_color))
                }
                findViewById<View>(R.id.delete_photos_button).apply {
                    (this as CustomFontButton).setText(getString(R.string.delete_photos_button_text, selectedCount))
                    isEnabled = true
                    setBackgroundColor(ContextCompat.getColor(this@OptimizeCategoryActivity, com.renratro.android.mediabackup.vault.cricket.R.color.main_color))
                }
            }
        } else {
            findViewById<View>(R.id.keep_photos_button).apply {
                (this as CustomFontButton).setText(getString(R.string.keep_all_button_text))
                isEnabled = true
                setBackgroundColor(ContextCompat.getColor(this@OptimizeCategoryActivity, com.renratro.android.mediabackup.vault.cricket.R.color.main_color))
            }
            findViewById<View>(R.id.delete_photos_button).apply {
                (this as CustomFontButton).setText(getString(R.string.system_full_delete_all))
                isEnabled = true
                setBackgroundColor(ContextCompat.getColor(this@OptimizeCategoryActivity, com.renratro.android.mediabackup.vault.cricket.R.color.main_color))
            }
        }
    }

    // Leaves the screen once the cached group for this tag is gone or empty, otherwise refreshes its title.
    override fun update(o: Observable?, arg: Any?) {
        if (!launchedFromPush) {
            return
        }
        // Looks up this screen's group by mTag; a missing group, zero items or zero bytes all
        // count as empty.
        val optimizeStorageCacheTag = OptimizeStorageCache.getInstance().findGroup(mTag)
        if (optimizeStorageCacheTag == null || optimizeStorageCacheTag.getCount() == 0 || optimizeStorageCacheTag.getSize() == 0L) {
            OptimizeStorageCache.getInstance().deleteObserver(this)
            // Clearing the selection first matters because onBackPressed would otherwise only
            // clear the selection and stay on the screen.
            mOptimizeCategoryFragment.getBaseAdapter()?.clearSelection()
            onBackPressed()
        } else {
            // The group is looked up again here; a non-null result from the check above is what
            // lets displayName be read.
            screenTitle = OptimizeStorageCache.getInstance().findGroup(mTag).displayName
            refreshToolbar()
        }
        // The observer stays registered after a title refresh, so later cache changes are still
        // handled.
    }
}
