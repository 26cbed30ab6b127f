/*
 * Shows a photo-only list with section headers for storage optimization, and switches between that
 * list and a no-network message. onCreateView reads the fragment arguments and builds the adapter.
 * A push launch then loads data through adapter.refresh(); any other launch loads the file group
 * stored in OptimizeStorageCache under tag, and finishes the activity when that group is absent.
 * Adapter callbacks (onItemCountChanged, onItemsUpdated, onSelectionStarted) update the visible
 * views and rebind the floating header for selectedPosition, which GalleryScrollListener keeps as
 * the first visible row. The lifecycle methods pause and retry loading for push launches that show
 * the no-network message, and release the adapter when the view is destroyed.
 */
package com.renratro.android.obfuscated

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renratro.android.home.sync.file.MediaType
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache
import com.renratro.android.mediabackup.vault.customfonts.CustomFontButton
import com.renratro.android.mediabackup.vault.cricket.R as CricketR

class OptimizeCategoryFragment : BaseFragment(), MultiSelectListener {
    private var adapter: OptimizeCategoryAdapter? = null
    private var messageLayout: ScrollView? = null
    private var galleryView: RecyclerView? = null
    private var openMediaSelection: Boolean = false
    private var listener: MediaFragment.ReadyListener? = null
    private var headerController: HeaderItem? = null
    private var floatingHeader: HeaderItem.HeaderViewHolder? = null
    private var messageShown: Boolean = false
    private var launchedFromPush: Boolean = false
    /**
     * Maps a view id to the view found for it, filled lazily by findCachedView. It is emptied in
     * onDestroyView so that views from a destroyed hierarchy are not handed out.
     */
    private var viewCache: MutableMap<Int, View?>? = null
    /**
     * While true, onCreateView sorts the adapter before attaching it to the RecyclerView.
     */
    private var reloadOnCreate = true
    /**
     * Key for OptimizeStorageCache.findGroup. It comes from the arguments via toString() on a
     * nullable String, so a missing argument yields the text "null" rather than null.
     */
    private var tag: String = ""
    /**
     * Adapter position of the first visible row, set only by GalleryScrollListener. It stays
     * NO_POSITION until the first scroll, and while it does, notifySelectedItem and
     * onItemCountChanged skip rebinding the header.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    init {
        ArrayList<MediaType>(2)
    }

    /**
     * Rebinds the floating header so it reflects that selection mode has ended.
     */
    override fun exitSelectionMode() {
        notifySelectedItem()
    }

    private fun createAdapter(): OptimizeCategoryAdapter {
        // Only photos are offered for optimization
        val mediaList = ArrayList<MediaType>(1)
        mediaList.add(MediaType.Photo)
        // galleryView!! requires the RecyclerView to be found first, so onCreateView must call
        // this after its findViewById lookups.
        return OptimizeCategoryAdapter(requireActivity(), galleryView!!, mediaList, launchedFromPush, tag)
    }

    fun getBaseAdapter(): SelectableAdapter? {
        return adapter
    }

    fun getAdapter(): OptimizeCategoryAdapter? {
        return adapter
    }

    /**
     * Consumes the back press only while selection mode is active: the selection is cleared and
     * true keeps the host from navigating back.
     */
    override fun handleBackPressed(): Boolean {
        if (adapter?.isSelectionMode() == true) {
            adapter?.clearSelection()
            return true
        }
        return false
    }

    private fun notifySelectedItem() {
        // adapter!! assumes onCreateView has already run; this is reached only through adapter and
        // listener callbacks.
        if (selectedPosition != RecyclerView.NO_POSITION && adapter!!.itemCount > 0) {
            headerController?.bind(floatingHeader, selectedPosition, adapter)
        }
    }

    private fun showNoNetwork() {
        if (activity == null) {
            return
        }

        // Hides the floating header so it does not sit over the message.
        if (floatingHeader != null) {
            floatingHeader!!.itemView?.visibility = View.GONE
        }

        messageLayout?.visibility = View.VISIBLE

        // The progress bar is looked up beside the message, since this can run from onCreateView
        // before the fragment's view is set.
        (messageLayout?.parent as? View)?.findViewById<ProgressBar>(R.id.sync_loading_items_progress_bar)?.visibility = View.GONE

        galleryView?.visibility = View.GONE

        showMessage(CricketR.drawable.ic_empty_state_no_wifi, R.string.no_network_header, R.string.images_network_unavailable_message, R.string.blurry, R.string.launch_settings_button)

        // The button opens the system Wi-Fi settings; when the user returns, onResume retries the
        // refresh if the device is connected.
        messageLayout?.findViewById<CustomFontButton>(R.id.message_button)?.setOnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }

        // Turns on the cancel and retry handling in onPause and onResume.
        messageShown = true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The adapter is told about the configuration change only when it has items.
        if (adapter != null && adapter!!.itemCount > 0) {
            adapter?.onConfigurationChanged()
        }
        // Reapplies the image's top margin from resources, since that dimension can differ per
        // configuration. The left, right and bottom margins are reset to 0.
        if (messageLayout != null && messageLayout!!.findViewById<ImageView>(R.id.message_image) != null) {
            val params = (findCachedView(R.id.message_image) as ImageView).layoutParams as? RelativeLayout.LayoutParams
            if (params != null) {
                params.setMargins(0, resources.getDimension(CricketR.dimen.no_blurry_images_image_marginTop).toInt(), 0, 0)
                (findCachedView(R.id.message_image) as ImageView).layoutParams = params
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        // Arguments are required; a fragment created without them throws here.
        val extras = arguments!!
        val mediaTypeFlags = extras.getInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, false))
        openMediaSelection = arguments!!.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.OpenMediaSelection", false)
        tag = arguments?.getString("com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag").toString()
        // Defaults to true when the argument is absent, so the network-refresh path is taken by
        // default.
        launchedFromPush = arguments!!.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification", true)
        val allowMultiSelect = arguments!!.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true)
        DeleteMediaTask(this.activity, true, UIEventScreen.Gallery)
        MediaType.generate(MediaTypeFlags.hasPhoto(mediaTypeFlags), MediaTypeFlags.hasVideo(mediaTypeFlags)) as ArrayList<MediaType>
        val view = inflater.inflate(CricketR.layout.fragment_optimize_category, group, false)
        messageLayout = view.findViewById<View>(R.id.message_layout) as ScrollView
        galleryView = view.findViewById<View>(R.id.gallery_view) as RecyclerView
        adapter = createAdapter()
        // The header controller starts with an empty title. The floating header wraps the layout's
        // floating_header view and is bound later from selectedPosition.
        headerController = adapter!!.createSectionHeader("")
        floatingHeader = HeaderItem.HeaderViewHolder(view.findViewById(R.id.floating_header))
        adapter?.setMultiSelectListener(this)
        adapter?.setSelectionEnabled(allowMultiSelect)
        adapter?.setRestrictMultiSelect(arguments?.getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", true)!!)
        if (reloadOnCreate) {
            adapter?.sort()
        }
        galleryView?.adapter = adapter
        galleryView?.addOnScrollListener(GalleryScrollListener())
        if (activity is ZoomModeChangeListener) {
            adapter?.setZoomModeChangeListener(activity as ZoomModeChangeListener)
        }
        // The ready listener is notified once the adapter is attached, before any data has loaded.
        listener?.onReady()
        // A push launch loads from the network, or shows the offline message when there is no
        // connection. Any other launch takes its files from the cached group, and the activity
        // finishes when the group or its file list is null, since there is nothing to show.
        if (launchedFromPush) {
            if (!ConnectivityUtils.isConnected(requireContext())) {
                showNoNetwork()
            } else {
                adapter?.refresh()
            }
        } else {
            val resultCache = OptimizeStorageCache.getInstance().findGroup(tag)
            if (resultCache == null || resultCache.files == null) {
                requireActivity().finish()
            } else {
                // The adapter receives a new ArrayList holding the group's files.
                adapter?.onItemsAdded(ArrayList(resultCache.files))
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Loading is cancelled before the adapter is released.
        adapter?.let {
            it.cancelLoading()
            it.release()
        }
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        // Only push launches that are showing the no-network message pause and resume the adapter.
        // onItemCountChanged clears messageShown, which ends this.
        if (launchedFromPush && messageShown) {
            adapter?.cancelLoading()
        }
    }

    override fun onResume() {
        super.onResume()
        // Retries after the user comes back online. Once items arrive, onItemCountChanged clears
        // messageShown.
        if (launchedFromPush && messageShown && ConnectivityUtils.isConnected(requireContext())) {
            adapter?.refresh()
        }
    }

    /**
     * Called when the adapter's item count changes. It hides the progress bar and the message and
     * shows the list, even when count is 0.
     */
    override fun onItemCountChanged(count: Int) {
        if (activity == null) {
            return
        }
        // The cache is notified of category changes before any view updates.
        OptimizeStorageCache.getInstance().notifyCategoriesChanged()

        (findCachedView(R.id.sync_loading_items_progress_bar) as ProgressBar?)?.visibility = View.GONE
        galleryView?.visibility = View.VISIBLE
        messageLayout?.visibility = View.GONE

        if (count > 0 && adapter != null) {
            adapter?.let {
                val resultCache = OptimizeStorageCache.getInstance().findGroup(tag)
                // The group found for tag is passed to the adapter even when findGroup returns
                // null.
                it.setOptimizedImagesData(resultCache)
                if (selectedPosition != RecyclerView.NO_POSITION && adapter!!.itemCount > 0) {
                    headerController!!.bind(floatingHeader, selectedPosition, adapter)
                }
            }
            // Selection mode is entered once on the first non-empty load; clearing the flag keeps
            // later count changes from entering it again.
            if (openMediaSelection) {
                adapter?.enterSelectionMode()
                openMediaSelection = false
            }
        }
        messageShown = false
    }

    /**
     * Maps position to its header's adapter position. When that header is the one at
     * selectedPosition, the floating header is rebound as well, and the header row is then
     * redrawn.
     */
    private fun refreshItem(position: Int) {
        if (adapter!!.itemCount == 0) {
            return
        }
        if (selectedPosition == adapter!!.getHeaderPosition(position)) {
            headerController?.bind(floatingHeader, selectedPosition, adapter)
        }
        adapter!!.notifyItemChanged(adapter!!.getHeaderPosition(position))
    }

    private fun showMessage(icon: Int, header: Int, content: Int, detail: Int, action: Int) {
        // The icon is tinted dark gray with SRC_ATOP, which keeps the drawable's shape and
        // replaces its colors.
        val drawable = ContextCompat.getDrawable(requireContext(), icon)
        if (drawable != null) {
            drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(requireContext(), CricketR.color.dark_gray_color),
                BlendModeCompat.SRC_ATOP
            )
        }
        messageLayout?.findViewById<ImageView>(R.id.message_image)?.setImageDrawable(drawable)
        messageLayout?.findViewById<TextView>(R.id.message_text)?.setText(header)
        // The content string is formatted with the detail string as its argument.
        messageLayout?.findViewById<TextView>(R.id.message_details_text)?.text = getString(content, getString(detail))
        messageLayout?.findViewById<Button>(R.id.message_button)?.setText(action)
    }

    fun setListener(listener: MediaFragment.ReadyListener) {
        this.listener = listener
    }

    override fun onSelectionStarted(isMultiSelectMode: Boolean) {
        notifySelectedItem()
    }

    override fun onItemsUpdated(index: Int, position: Int) {
        refreshItem(position)
    }

    /**
     * Creates the map on first use. A miss, or a cached null, triggers findViewById on the
     * fragment's view. It returns null when the fragment has no view, either before onCreateView
     * or after the view is destroyed.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val root = this.view ?: return null
            cachedView = root.findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Keeps the floating header in step with the top row of the list while it scrolls.
     */
    inner class GalleryScrollListener : RecyclerView.OnScrollListener() {
        /**
         * True while the floating header is shown because the list has moved past its first row.
         */
        private var headerHidden = false

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (activity == null) {
                return
            }
            // Casting here assumes a LinearLayoutManager or one of its subclasses; any other
            // layout manager throws ClassCastException.
            val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
            // -1 means no rows are laid out.
            if (firstVisibleItemPosition == -1) {
                return
            }
            // Skips the work when the top row is unchanged and the first fully visible row is at
            // the start or absent (-1).
            if (firstVisibleItemPosition == selectedPosition && layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                return
            }
            // The top position is remembered even when it has no media position.
            // notifySelectedItem and onItemCountChanged reuse it.
            selectedPosition = firstVisibleItemPosition
            val mediaPosition: Int? = adapter?.getHeaderPosition(firstVisibleItemPosition)
            if (mediaPosition == RecyclerView.NO_POSITION) {
                return
            }
            // Example: with first visible row 3, the header for row 3 is bound and shown. With
            // first visible row 0 but first fully visible row 1, the top row is partly scrolled
            // off, so the header is shown too. Once row 0 is fully visible again, it is hidden a
            // single time.
            if (firstVisibleItemPosition > 0 || layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                headerHidden = true
                if (headerController != null) {
                    headerController!!.bindItem(adapter!!.getHeaderItem(mediaPosition!!))
                }
                if (headerController != null) {
                    headerController!!.bind(floatingHeader, mediaPosition!!, adapter)
                }
                if (floatingHeader != null) {
                    floatingHeader!!.itemView?.visibility = View.VISIBLE
                }
            } else if (firstVisibleItemPosition == 0 && headerHidden) {
                if (floatingHeader != null) {
                    // INVISIBLE keeps the header's layout space, unlike the GONE used in
                    // showNoNetwork.
                    floatingHeader!!.itemView?.visibility = View.INVISIBLE
                }
                headerHidden = false
            }
        }
    }
}
