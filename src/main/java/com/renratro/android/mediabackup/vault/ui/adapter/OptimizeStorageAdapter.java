/*
 * Fills a RecyclerView with a free-up-space summary card, two section titles and a list of
 * clean-up category cards sorted by size. When displayState is 3 or 4 and there are no cards, the
 * whole list is replaced by one full-screen alert. Callers push data in through
 * addOrReplaceOption, addLoadingOptions, removeLoadingOptions, removeCategoryOption and the
 * startFreeUpSpaceLoad/refreshFreeUpSpace pair. Positions 0 to 2 are fixed headers, so getItemId,
 * getItemViewType and onBindViewHolder all map adapter position p to options index p - 3. Binding
 * a card reports analytics and impressions, and tapping a card starts an activity with extras
 * describing it.
 */
package com.renratro.android.mediabackup.vault.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.FreeUpSpaceActivity;
import com.renratro.android.mediabackup.vault.activity.OptimizeCategoryActivity;
import com.renratro.android.mediabackup.vault.activity.OptimizeGroupedImagesActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.ui.views.CleanUpOptionCardView;
import com.renratro.android.mediabackup.vault.ui.views.FreeUpSpaceCardView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.MediaFileTags;
import com.renratro.android.obfuscated.ImageGroup;
import com.renratro.android.obfuscated.SelectionTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class OptimizeStorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct from each other.
     */
    private static final int TITLE_TYPE = 0;
    private static final int OPTION_TYPE = 1;
    private static final int FREE_UP_SPACE_TYPE = 2;
    private static final int NO_CATS_OPT_TYPE = 3;
    private static final int NO_CATS_OPT_FULLSCREEN_TYPE = 4;
    public Context context;
    public final LayoutInflater inflater;
    public Vector<CleanUpOption> options;
    /**
     * 0 shows the normal list. 1 and 2 put an inline alert at position 3 when there are no
     * options. 3 and 4 collapse the list to a single full-screen alert.
     */
    public int displayState;
    /**
     * Tags already reported by bindCleanUpOption. Each category's event is sent once for this
     * adapter instance, even though cards are rebound on every scroll.
     */
    public List<String> reportedCategories;
    /**
     * Stays null until startFreeUpSpaceLoad runs; bindFreeUpSpaceHeader treats null the same as
     * loading.
     */
    public FreeUpSpaceState freeUpSpaceState;
    public final SelectionTracker impressionTracker;

    public OptimizeStorageAdapter(Context context) {
        LoggerFactory.getLogger(OptimizeStorageAdapter.class);
        this.context = context;
        this.options = new Vector<CleanUpOption>(3);
        this.reportedCategories = new ArrayList<String>();
        this.inflater = LayoutInflater.from(this.context);
        impressionTracker = new SelectionTracker();
    }

    /**
     * Fills the first loading placeholder if there is one, otherwise replaces the option with an
     * equal tag, otherwise appends, then re-sorts and redraws everything. For example, with
     * [LOADING, LOADING] the first call turns slot 0 into a real card, so placeholders are used up
     * one per result. Null input is ignored.
     */
    public void addOrReplaceOption(CleanUpOption option) {
        if (option == null) {
            return;
        }
        boolean wasFound = false;
        // Check for and replace loading option.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == CleanUpOption.Type.LOADING) {
                options.set(i, option);
                wasFound = true;
                break;
            }
        }
        // If no loading option, replace the option by tag.
        if (!wasFound) {
            for (int i = 0; i < options.size(); i++) {
                String tag = options.get(i).tag;
                // An incoming option with a null tag never matches here, so it is always appended.
                if (tag != null && tag.equals(option.tag)) {
                    options.set(i, option);
                    wasFound = true;
                    break;
                }
            }
        }
        // If all else fails, add.
        if (!wasFound) {
            options.add(option);
        }
        // Sorting after every insert keeps the list in CleanUpOption.compareTo order, so an
        // option's index can shift with each addition; getItemId's stable ids let RecyclerView
        // follow it.
        Collections.sort(options);

    	notifyDataSetChanged();
    }

    /**
     * Removes only the first CATEGORIES option whose tag matches, then redraws even if nothing
     * matched. The type test runs first, so the tag of a loading option is never read.
     */
    public void removeCategoryOption(String OptimizationImageTag)
    {
        final Iterator iterator = options.iterator();

        while (iterator.hasNext())
        {
            final CleanUpOption currentOption = (CleanUpOption) iterator.next();

            if (currentOption.type == CleanUpOption.Type.CATEGORIES && currentOption.tag.equals(OptimizationImageTag))
            {
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns to the normal list only when there are options and the state is not already 0, which
     * avoids a needless full redraw.
     */
    public void resetDisplayState() {
        if (options.size() > 0 && this.displayState != 0) {
            this.displayState = 0;
        	notifyDataSetChanged();
        }
    }

    public int getOptionCount() {
        return options.size();
    }

    /**
     * Clearing the options is what lets the alerts show, since both placeholder checks require an
     * empty list; any cards must be added again after switching state.
     */
    public void setDisplayState(int state) {
    	if (!this.options.isEmpty()) {
    		this.options.clear();
    	}
    	this.displayState = state;
    	notifyDataSetChanged();
    }

    /**
     * Drops every placeholder, for example when loading finishes with fewer results than
     * placeholders were added.
     */
    public void removeLoadingOptions() {
        Iterator<CleanUpOption> iterator = options.iterator();
        while (iterator.hasNext()) {
            final CleanUpOption option = iterator.next();
            if (option.type == CleanUpOption.Type.LOADING) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends count placeholders with stable ids starting at options.size() + 3, which keeps them
     * above the header ids 0 to 2. For example, 2 options and count 3 give ids 5, 6 and 7. No
     * notify is sent here, so the placeholders appear on the next notify, such as the one in
     * addOrReplaceOption.
     */
    public void addLoadingOptions(int count)
    {
        int startStableId = options.size() + 3;
        for (int i = 0; i < count; i++) { 
            CleanUpOption option = new CleanUpOption();
            option.type = CleanUpOption.Type.LOADING;
            // A non-null optionData is needed: bindCleanUpOption returns early on null data, and
            // compareTo reads the size while sorting.
            option.optionData = new ImageGroup(false);
            option.stableId = startStableId + i;
            options.add(option);
        }
    }

    /**
     * Must run before refreshFreeUpSpace, which uses freeUpSpaceState without a null check.
     * Clearing the map keeps old numbers from showing, and notifyItemChanged(1) rebinds only the
     * free-up-space card.
     */
    public void startFreeUpSpaceLoad() {
        if (freeUpSpaceState == null) {
            freeUpSpaceState = new FreeUpSpaceState();
        }
        freeUpSpaceState.loading = true;
        freeUpSpaceState.deviceFreeUpSpaceMap = null;
        notifyItemChanged(1);
    }

    /**
     * Copies the cached stats into the state and ends loading. When the cache has none, the map
     * stays null, so the card falls through to its empty state.
     */
    public void refreshFreeUpSpace()
    {
        HashMap<String,Long> freeUpStats = OptimizeStorageCache.getInstance().getFreeUpStats();
        if (freeUpStats != null) {
            freeUpSpaceState.deviceFreeUpSpaceMap = freeUpStats;
            freeUpSpaceState.loading = false;
            notifyItemChanged(1);
        } else {
            freeUpSpaceState.loading = false;
            notifyItemChanged(1);
        }
    }

    @Override
    public int getItemCount() {
    	if (displayState == 3 || displayState == 4) {
    		return 1; // 1 for no cats alert
    	}

        // 2 for title + 1 for freeUpSpace + number of options.

        return options.isEmpty() ? 4 : 3 + options.size();
    }

    /**
     * Positions 0 to 2 use the position itself as the id. A position p of 3 or more uses options[p
     * - 3].stableId, so a card keeps its id when sorting moves it.
     */
    @Override
    public long getItemId(int position) {
        // The first three positions are headers and don't need element positions.
        // elements below that need stable ids passed with the model objects.
        return position <= 2 ? (long)position : options.get(position - 3).stableId;
    }

    @Override
    public int getItemViewType(int position) {

        // The full-screen check comes first because position 0 would otherwise match the
        // section-header test.
        if (isEmptyStatePlaceholder(position)) {
	    	return NO_CATS_OPT_FULLSCREEN_TYPE;
        } else if (isFreeUpSpaceHeaderPosition(position)) {
            return FREE_UP_SPACE_TYPE;
        } else if (isSectionHeaderPosition(position)) {
            return TITLE_TYPE;
        } else if (isNoCategoriesPlaceholder(position)) {
            return NO_CATS_OPT_TYPE;
        } else {
	       	return OPTION_TYPE;
        }
   	}

    public final boolean isFreeUpSpaceHeaderPosition(int position) {
        return position == 1;
    }

    public final boolean isSectionHeaderPosition(int position) {
        return (position == 0) || (position == 2);
    }

    public final boolean isNoCategoriesPlaceholder(int position) {
        return position == 3 && (displayState == 1 || displayState == 2)
	       										&& options.isEmpty();
    }

    public final boolean isEmptyStatePlaceholder(int position) {
        return position == 0 && (displayState == 3 || displayState == 4)
	       										&& options.isEmpty();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // using a switch case to decide which viewType to handle

        switch (viewType) {
            case FREE_UP_SPACE_TYPE:
                FreeUpSpaceCardView freeUpSpaceCardView = (FreeUpSpaceCardView) inflater.inflate(R.layout.clean_up_space_header_cardview, parent, false);
                return new FreeUpSpaceHeaderHolder(freeUpSpaceCardView);
            
            case TITLE_TYPE:
                View sectionHeader = inflater.inflate(R.layout.clean_up_photos_cardview_title, parent, false);
                return new CleanUpTitleHolder(sectionHeader);

            case OPTION_TYPE:
                CleanUpOptionCardView cardOption = (CleanUpOptionCardView) inflater.inflate(R.layout.clean_up_photos_cardview_item, parent, false);
                return new CleanUpOptionHolder(cardOption);

            case NO_CATS_OPT_TYPE:
            	View infoAlert = inflater.inflate(R.layout.clean_up_category_alert, parent, false);
           		return new InfoAlertHolder(infoAlert);

            case NO_CATS_OPT_FULLSCREEN_TYPE:
            	View fullScreenAlert = inflater.inflate(R.layout.clean_up_category_alert_full_screen, parent, false);
           		return new FullScreenAlertHolder(fullScreenAlert);

            default:
                // Reached only if getItemViewType returns a value with no case here.
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // since it is bind, we have a holder so we don't need to inflate, instead
        // cast the viewHolder in the appropriate type
    	if (isEmptyStatePlaceholder(position)) {
            final FullScreenAlertHolder alertHolder = (FullScreenAlertHolder) holder;
            if (displayState == 3)
            {
              FullScreenAlertHolder.getImage(alertHolder).setImageDrawable(context.getDrawable(R.drawable.img_everything_optimized));
              FullScreenAlertHolder.getHeaderText((FullScreenAlertHolder) alertHolder).setText(com.renratro.android.mediabackup.vault.R.string.everything_optimized_title);  
              FullScreenAlertHolder.getDescriptionText((FullScreenAlertHolder) alertHolder).setText(com.renratro.android.mediabackup.vault.R.string.everything_optimized_description);
            }
            else if (displayState == 4)
            {
              FullScreenAlertHolder.getImage(alertHolder).setImageDrawable(context.getDrawable(R.drawable.img_nothing_to_optimize));
              FullScreenAlertHolder.getHeaderText(alertHolder).setText(com.renratro.android.mediabackup.vault.R.string.nothing_to_optimize_title);
              FullScreenAlertHolder.getDescriptionText(alertHolder).setText(com.renratro.android.mediabackup.vault.R.string.nothing_to_optimize_description);
            }
        }
        else if (isFreeUpSpaceHeaderPosition(position))
    	{
            bindFreeUpSpaceHeader((FreeUpSpaceHeaderHolder)holder);
        }
        else if (isSectionHeaderPosition(position))
        {
            final CleanUpTitleHolder sectionHolder = (CleanUpTitleHolder)holder;
            String title;
            float topMargin;
            // Position 0 is the title above the free-up-space card and position 2 is the title
            // above the category list; each has its own top margin.
            if (position == 0) {
                title = context.getString(com.renratro.android.mediabackup.vault.R.string.device_storage);
                topMargin = context.getResources().getDimension(R.dimen.optimize_device_space_header_marginTop);
            } else {
                title = context.getString(com.renratro.android.mediabackup.vault.R.string.device_and_cloud_storage);
                topMargin = context.getResources().getDimension(R.dimen.optimize_space_listHeader_marginTop);
            }
            // Resource dimensions come back as float pixels and are truncated to int for the
            // layout params.
            int marginTop = (int) topMargin;
            int marginBottom = (int) context.getResources().getDimension(R.dimen.optimize_space_listHeader_marginBottom);
            int marginLeft = (int) context.getResources().getDimension(R.dimen.optimize_space_listHeader_marginLeft);
            TextView textView = CleanUpTitleHolder.getTitleText(sectionHolder);
            textView.setText(title);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // Margins are reset on every bind because a recycled title view may come from the
            // other title position.
            params.setMargins(marginLeft, marginTop, 0, marginBottom);
            textView.setAllCaps(true);
        }
        else if (isNoCategoriesPlaceholder(position))
        {
            final InfoAlertHolder alertHolder = (InfoAlertHolder) holder;
            // State 2 and state 1 show different artwork and text in the same inline alert layout.
            if (displayState == 2)
            {
              InfoAlertHolder.getImage(alertHolder).setImageDrawable(context.getDrawable(R.drawable.optimize_feedback));
              InfoAlertHolder.getDescriptionText(alertHolder).setText(com.renratro.android.mediabackup.vault.R.string.all_categories_deleted_description);
            }
            else if (displayState == 1)
            {
              InfoAlertHolder.getImage(alertHolder).setImageDrawable(context.getDrawable(R.drawable.img_optimize_no_categories));
              InfoAlertHolder.getDescriptionText(alertHolder).setText(com.renratro.android.mediabackup.vault.R.string.no_categories_optimized_description);
            }
        }
        else
        {
	        // Cards start at adapter position 3, so subtracting 3 gives the index into options.
	        bindCleanUpOption((CleanUpOptionHolder) holder, position - 3);
        }
    }


    /**
     * Shows one of three states: loading when the state is null or still loading, an empty state
     * when the total is zero, or the total with a click that opens FreeUpSpaceActivity.
     */
    public final void bindFreeUpSpaceHeader(final FreeUpSpaceHeaderHolder freeHolder)
    {
        FreeUpSpaceCardView cardView = (FreeUpSpaceCardView)freeHolder.itemView;
        if (freeUpSpaceState == null || freeUpSpaceState.loading) {
            cardView.showLoading();
            // The listener is cleared because a recycled card may still hold the click listener
            // from an earlier bind.
            cardView.setOnClickListener(null);
        } else {
            final HashMap<String,Long> freeUpStats = freeUpSpaceState.deviceFreeUpSpaceMap;
            long totalFreeUpSpace = 0;
            if (freeUpStats != null)
            {
                // A missing key counts as 0. For example, a picture size of 300 and no video key
                // give a total of 300.
                Long photoFreeUpSize = freeUpStats.containsKey("PictureFreeUpSize") ? freeUpStats.get("PictureFreeUpSize") : 0L;
                Long videoFreeUpSize = freeUpStats.containsKey("VideoFreeUpSize") ? freeUpStats.get("VideoFreeUpSize") : 0L;
                totalFreeUpSpace = photoFreeUpSize + videoFreeUpSize;
            }
            if (totalFreeUpSpace == 0) {
                // A zero total shows the empty state together with the cache timestamp and makes
                // the card not clickable.
                cardView.showEmptyState(context, OptimizeStorageCache.getInstance().getTimestamp());
                freeHolder.itemView.setOnClickListener(null);
            } else {
                cardView.showSpace(context, totalFreeUpSpace);
                cardView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    // The listener reads counts and sizes from the map captured at bind time, so
                    // the event reports what the card showed; the same map is passed to
                    // FreeUpSpaceActivity as an extra.
                    final HashMap<String, String> detailsMap = MediaFileTags.buildStatsMap(
                            freeUpStats.get("PictureFreeUpCount"),
                            freeUpStats.get("PictureFreeUpSize"),
                            freeUpStats.get("VideoFreeUpCount"),
                            freeUpStats.get("VideoFreeUpSize"));
                    final Context appContext = context;
                    AnalyticsTracker2.trackEvent(appContext, UIView.FreeUpSpaceCard.toString(), UIEventScreen.OptimizeStorage, detailsMap, false);
                    Intent intent = new Intent(context, FreeUpSpaceActivity.class);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeviceFreeUpSpaceMap", freeUpStats);
                    context.startActivity(intent);
                    }
                });
            }
            // An impression is recorded only once the card has left the loading state.
            impressionTracker.trackImpression(freeHolder.itemView, freeHolder.getAdapterPosition());
        }
    }

    /**
     * position is an index into options, already shifted by 3, not an adapter position.
     */
    public final void bindCleanUpOption(final CleanUpOptionHolder holder, final int position) {
        if (!AppUtils.isValidIndex(options, position)) {
            return;
        }

        final CleanUpOption option = options.get(position);
        final CleanUpOptionCardView cardView = (CleanUpOptionCardView) holder.itemView;
    	// Load Data
        final ImageGroup data = option.optionData;
        if (data == null) {
            return;
        }

        // Don't display anything and register the position as a loading placeholder.
        if (option.type == CleanUpOption.Type.LOADING) {
            // A loading card shows only a placeholder and gets no click listener; its tag still
            // points at the option it shows.
            cardView.showLoading();
            cardView.setOnClickListener(null);
            cardView.setTag(option);
            return;
        }
        // Funnel Counters
        HashMap<String, String> detailsMap = MediaFileTags.buildStatsMap(option.optionData.getCount(), option.optionData.getSize(), 0, 0);
        // Sends the category event the first time a tag is bound and records the tag, so later
        // rebinds do not report it again.
        if (!reportedCategories.contains(option.tag)) {
            AnalyticsTracker2.trackEvent(context, option.tag, UIEventScreen.OptimizeStorage,
                detailsMap, true);
            reportedCategories.add(option.tag);
        }

        final String screenTitle;
        // Holds up to three preview images for the card.
        final List<MediaFile> imagesToShow = new ArrayList<MediaFile>(3);
        if (option.type == CleanUpOption.Type.CATEGORIES) {
            screenTitle = option.title;

            // We need the first three items of the group. 
            ImageGroup imageGroupCard = option.optionData;

            // For nested groups, the first three files are taken across groups in order. With
            // groups of 2 and 4 files, both files of the first group and the first file of the
            // second are taken; the labelled break leaves both loops at once.
            if(imageGroupCard.isNested() == true)
            {
                List<ArrayList<MediaFile>> groupedList = imageGroupCard.getGroupedFiles();
                int imgNum = 0;
                if (groupedList != null)
                {
                    outerloop:
                    for (List<MediaFile> nestedList : groupedList)
                    {
                        for (MediaFile imageItem : nestedList)
                        {
                            if (imgNum >= 3) {
                                break outerloop;
                            }
                            imagesToShow.add(imageItem);
                            imgNum++;
                        }
                    }
                }
            }
            else
            {
                final List<MediaFile> data2 = imageGroupCard.getFiles();
                if (data2 != null) {
                    // For a flat group, the first min(size, 3) files are taken, so a group of 1
                    // file gives one preview.
                    final int dataSize = data2.size() < 3
                        ? data2.size() : 3;
                    imagesToShow.addAll(data2.subList(0, dataSize));
                }
            }

        } else {
            // Options of any other type have no screen title, so the message below gets an empty
            // string.
            screenTitle = "";
        }
        // With no preview images the card shows a message built from the title and is not
        // clickable.
        if (imagesToShow.size() == 0) {
        	cardView.showMessage(context.getString(com.renratro.android.mediabackup.vault.R.string.optimize_storage_images_deleted_message, screenTitle));
        	cardView.setOnClickListener(null);
        } else {
	        final Vector<MediaFile> cardImageItems = new Vector<MediaFile>(imagesToShow);
	        cardView.showImages(context, option.title, option.optionData.getSize(), cardImageItems, option.optionData.getCount());
	        // CategoryClickListener reads the option from the view's tag, which is set just below
	        // for each bind.
	        cardView.setOnClickListener(new CategoryClickListener());
        }

        cardView.setTag(option);
        impressionTracker.trackImpression(holder.itemView, holder.getAdapterPosition());
    }

    /**
     * One category card. compareTo puts the larger optionData size first, and getItemId returns
     * stableId.
     */
    public static class CleanUpOption implements Comparable<CleanUpOption> {
        public enum Type {
            LOADING(1), CATEGORIES(2);

            public final int value;

            Type(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        public long stableId;
        public ImageGroup optionData;
        public String title;
        /**
         * The tag identifies the category. addOrReplaceOption and removeCategoryOption match on
         * it, it is the analytics event name, and it is sent to the category activities as an
         * extra.
         */
        public String tag;
        public Type type;

        @Override
        public int compareTo(@NonNull CleanUpOption o) {
            // The reversed arguments give descending order; sizes 10 and 50 sort as 50, then 10.
            // Both options need a non-null optionData.
            return Long.compare(o.optionData.getSize(), this.optionData.getSize());
        }
    }

    /**
     * Shared by startFreeUpSpaceLoad, refreshFreeUpSpace and bindFreeUpSpaceHeader: a loading flag
     * plus the latest stats map.
     */
    public static class FreeUpSpaceState {
        public HashMap<String,Long> deviceFreeUpSpaceMap;
        public boolean loading;
    }

    public class FreeUpSpaceHeaderHolder extends RecyclerView.ViewHolder
    {
        public FreeUpSpaceHeaderHolder(FreeUpSpaceCardView freeUpCardView)
        {
            super(freeUpCardView);
        }
    }

    /**
     * Looks up the title TextView once per inflated view, so rebinds skip the view search.
     */
    public static class CleanUpTitleHolder extends RecyclerView.ViewHolder
    {
        public TextView titleText;
        public CleanUpTitleHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(com.renratro.android.mediabackup.vault.R.id.clean_up_photos_title);
        }

        public static TextView getTitleText(CleanUpTitleHolder holder)
        {
            return holder.titleText;
        }

    }

    public class CleanUpOptionHolder extends RecyclerView.ViewHolder
    {
        public CleanUpOptionHolder(CleanUpOptionCardView itemView) {
            super(itemView);
         
        }
    }

    /**
     * Holder for the inline alert at position 3; the image and description are found once when the
     * view is inflated.
     */
    public static class InfoAlertHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView descriptionText;
        public InfoAlertHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(com.renratro.android.mediabackup.vault.R.id.info_alert_image);
            descriptionText = itemView.findViewById(com.renratro.android.mediabackup.vault.R.id.info_alert_description_text);
        }
        public static ImageView getImage(InfoAlertHolder holder)
        {
            return holder.image;
        }

        public static TextView getDescriptionText(InfoAlertHolder holder)
        {
            return holder.descriptionText;
        }
    }

    /**
     * Holder for the single full-screen alert; its image, header and description are found once
     * when the view is inflated.
     */
    public static class FullScreenAlertHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView headerText;
        public TextView descriptionText;
        public FullScreenAlertHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(com.renratro.android.mediabackup.vault.R.id.info_alert_fullscreen_image);
            headerText = itemView.findViewById(com.renratro.android.mediabackup.vault.R.id.info_alert_fullscreen_header_text);
            descriptionText = itemView.findViewById(com.renratro.android.mediabackup.vault.R.id.info_alert_fullscreen_description_text);
        }

        public static ImageView getImage(FullScreenAlertHolder holder)
        {
            return holder.image;
        }

        public static TextView getHeaderText(FullScreenAlertHolder holder)
        {
            return holder.headerText;
        }

        public static TextView getDescriptionText(FullScreenAlertHolder holder)
        {
            return holder.descriptionText;
        }
    }

    /**
     * Opens the grouped-images activity for nested groups or the category activity for flat ones,
     * then reports the click.
     */
    public class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final CleanUpOption option = (CleanUpOption) view.getTag();
            Intent intent;
            String eventName = "";
            // -1 marks a non-nested group, so totalGroups is left out of the event.
            int groupCount = -1;

            // Depending on option type, launch activity and get the event name.
            if (option.type == CleanUpOption.Type.CATEGORIES) {
                eventName = option.tag;
                ImageGroup imageGroup = option.optionData;

                if(imageGroup.isNested() == true)
                {
                    // The group count is the number of sub-lists, not the number of files.
                    groupCount = imageGroup.getGroupedFiles().size();
                    intent = new Intent(context, OptimizeGroupedImagesActivity.class);
                        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", option.title);
                        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false);
                        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", option.tag);
                        context.startActivity(intent);
                }
                else
                {
                    intent = new Intent(context, OptimizeCategoryActivity.class);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", option.title);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", option.tag);
                    intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false);
                
                    context.startActivity(intent);
                }
            }

            // Report event.
            if (!TextUtils.isEmpty(eventName)) {
                final HashMap<String, String> detailsMap =
                    MediaFileTags.buildStatsMap(option.optionData.getCount(), option.optionData.getSize(), 0, 0);
                if (groupCount >= 0) {
                    detailsMap.put("totalGroups", String.valueOf(groupCount));
                }
                AnalyticsTracker2.trackEvent(context, eventName, UIEventScreen.OptimizeStorage, detailsMap, false);
            }
        }
    }
}
