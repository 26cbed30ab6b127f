/*
 * Shows the results of a chained keyword search over photos: a stack of SearchItem entries holds
 * one keyword each, and each new keyword is searched only within the file IDs returned by the
 * previous entry's photo search. loadPhotos fills a nine-photo preview and then starts loadTags,
 * loadPeople and loadPlaces on the same IDs. Their callbacks store results on the newest stack
 * entry and show or hide the matching section. As a TextWatcher on the keyword field, the fragment
 * pops entries when text is deleted back into a chip, and otherwise requests tag suggestions for
 * the typed remainder. It reports chip text and tags through a SearchExploreListener.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.model.SearchItem;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.adapter.SmoothScrollGridLayoutManager;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.google.android.material.chip.ChipDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;

public class SearchExploreFragment extends Fragment implements ItemWidthProvider, TextWatcher {
   /**
    * May be null; every call through it is guarded.
    */
   public SearchExploreFragment.SearchExploreListener listener;
   /**
    * One task field per section, so each kind of load has at most one running run; see the status
    * guard in each load method.
    */
   public SearchLoadTask photosTask;
   public PeopleAdapter peopleAdapter;
   public SearchLoadTask peopleTask;
   public PlaceGridAdapter placesAdapter;
   public SearchLoadTask placesTask;
   public PhotoGridAdapter photoAdapter;
   public SearchLoadTask tagsTask;
   public TextView photoCountView;
   public RecyclerView allPhotosRecycler;
   /**
    * Grid cell width in pixels, computed once in onCreateView from the screen width and column
    * count.
    */
   public int itemWidth;
   /**
    * Set by beforeTextChanged and read by afterTextChanged for the same edit, telling a deletion
    * apart from typing.
    */
   public boolean isDeleting;
   public SelectionTracker selectionTracker;
   public View dividerPeople;
   public TextView viewAllButton;
   public TextView viewAllPlacesButton;
   public TextView placesHeader;
   public View peopleContainer;
   public View placesContainer;
   /**
    * Tab setting saved in onViewCreated and written back in onDestroyView.
    */
   public String previousTab;
   // One entry per chained keyword, the newest search on top
   public final Stack<SearchItem> searchStack;

   public SearchExploreFragment() {
      this.searchStack = new Stack<>();
   }

   /**
    * Empty text clears the whole stack. Deleting below the top entry's completed-text length means
    * the cursor has cut into the last chip, so that entry is popped. Otherwise the text after the
    * completed part is the partial query: with a count of 5 and text "beach su", subSequence(5, 8)
    * is " su", trimmed to "su", and tags are searched within the top entry's photos. Non-empty
    * text with an empty stack does nothing.
    */
   public void afterTextChanged(Editable editable) {
      if (editable.length() == 0) {
         this.popSearch(true);
      } else if (!this.searchStack.empty()) {
         SearchItem item = this.searchStack.peek();
         if (this.isDeleting && item.getCompleteTextCount() > editable.length()) {
            this.popSearch(false);
         } else {
            CharSequence typedText = editable.subSequence(item.getCompleteTextCount(), editable.length());
            if (item.getAllPhotos() != null) {
               this.loadTags(item.getAllPhotos().fileIds, typedText.toString().trim());
            }
         }
      }
   }

   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      // count > after means more characters were replaced than inserted, for example count 1 and
      // after 0 for a backspace.
      this.isDeleting = count > after;
   }

   /**
    * Five grid columns on large screens and three otherwise; used for both the photo grid and the
    * places grid.
    */
   public final int computeSpanCount() {
      byte spanCount;
      if (AppResetter.isLargeScreen((Context)this.getActivity())) {
         spanCount = 5;
      } else {
         spanCount = 3;
      }

      return spanCount;
   }

   /**
    * Stack iterates from bottom to top, so chips appear oldest keyword first.
    */
   public final SpannableStringBuilder buildKeywordText() {
      SpannableStringBuilder builder = new SpannableStringBuilder();
      Iterator<SearchItem> iterator = this.searchStack.iterator();

      while(iterator.hasNext()) {
         this.appendKeywordChip(builder, iterator.next().getKeyword());
      }

      return builder;
   }

   @Override
   public int getItemWidth() {
      return this.itemWidth;
   }

   /**
    * Re-applies the column count after a configuration change; only the photo grid's layout
    * manager is updated here, and the places adapter is asked to refresh.
    */
   public final void refreshSpanCount() {
      RecyclerView recyclerView = this.allPhotosRecycler;
      if (recyclerView != null && recyclerView.getLayoutManager() != null) {
         ((GridLayoutManager)this.allPhotosRecycler.getLayoutManager()).setSpanCount(this.computeSpanCount());
      }

      this.placesAdapter.refresh();
   }

   /**
    * The keyword travels in the arguments bundle under "search_keyword" and is read back in
    * onCreate.
    */
   public static SearchExploreFragment newInstance(String keyword) {
      SearchExploreFragment fragment = new SearchExploreFragment();
      Bundle arguments = new Bundle();
      arguments.putString("search_keyword", keyword);
      fragment.setArguments(arguments);
      return fragment;
   }

   public void onConfigurationChanged(@NonNull Configuration configuration) {
      super.onConfigurationChanged(configuration);
      this.refreshSpanCount();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String keyword;
      if (this.getArguments() != null) {
         keyword = this.getArguments().getString("search_keyword");
      } else {
         keyword = null;
      }

      // Seeds the stack with the first search; the keyword is null when the fragment has no
      // arguments.
      this.searchStack.add(new SearchItem(keyword));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_search_explore, container, false);
      view.findViewById(com.renratro.android.mediabackup.vault.R.id.all_photos_container);
      this.dividerPeople = view.findViewById(com.renratro.android.mediabackup.vault.R.id.divider_people);
      this.peopleContainer = view.findViewById(com.renratro.android.mediabackup.vault.R.id.people_container);
      this.placesContainer = view.findViewById(com.renratro.android.mediabackup.vault.R.id.places_container);
      this.viewAllButton = (TextView)view.findViewById(com.renratro.android.mediabackup.vault.R.id.view_all);
      this.viewAllButton.setOnClickListener(
         clickedView -> {
            // Opens the full photo result of the newest search, not the nine-item preview.
            AppUtils.openExploreItem(this.getContext(), this.searchStack.peek().getAllPhotos(), UIEventScreen.SearchResults.toString());
            AnalyticsTracker2.trackClick(this.getContext(), UIView.PhotosViewAll, UIEventScreen.SearchResults);
         }
      );
      this.placesHeader = (TextView)view.findViewById(com.renratro.android.mediabackup.vault.R.id.places_header);
      this.photoCountView = (TextView)view.findViewById(com.renratro.android.mediabackup.vault.R.id.photo_count);
      this.allPhotosRecycler = (RecyclerView)view.findViewById(com.renratro.android.mediabackup.vault.R.id.all_photos_rv);
      this.viewAllPlacesButton = (TextView)view.findViewById(com.renratro.android.mediabackup.vault.R.id.view_all_places);
      this.viewAllPlacesButton.setOnClickListener(
         clickedView -> {
            SearchItem item;
            if (this.searchStack.empty()) {
               item = null;
            } else {
               item = this.searchStack.peek();
            }

            if (item != null) {
               AnalyticsTracker2.trackClick(this.getContext(), UIView.PlacesViewAll, UIEventScreen.SearchResults);
               AppUtils.openExploreItem(this.getContext(), item.getAllPlaces(), UIEventScreen.SearchResults.toString());
            }
         }
      );
      RecyclerView peopleRecycler = (RecyclerView)view.findViewById(com.renratro.android.mediabackup.vault.R.id.people_rv);
      RecyclerView placesRecycler = (RecyclerView)view.findViewById(com.renratro.android.mediabackup.vault.R.id.places_rv);
      Resources resources = this.getResources();
      int spanCount = this.computeSpanCount();
      int padding = this.getResources().getDimensionPixelSize(R.dimen.explore_grid_view_padding);
      // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the pixel size read above is treated as dp and
      // scaled by display density.
      int paddingPx = (int)TypedValue.applyDimension(1, padding, this.getResources().getDisplayMetrics());
      // Leaves spanCount + 1 gaps across the screen: width 1080, three columns and paddingPx 12
      // give (1080 - 36 - 12) / 3 = 344.
      this.itemWidth = (resources.getDisplayMetrics().widthPixels - spanCount * paddingPx - paddingPx) / spanCount;
      // Shared by the photo, places and people lists; it insets every item on all four sides by
      // the unscaled padding value.
      RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
         @Override
         public void getItemOffsets(@NonNull Rect outRect, @NonNull View itemView, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(padding, padding, padding, padding);
         }
      };
      this.selectionTracker = new SelectionTracker();
      this.photoAdapter = new PhotoGridAdapter(
         this.getActivity(),
         this.itemWidth,
         clickedView -> {
            SearchItem item;
            if (this.searchStack.empty()) {
               item = null;
            } else {
               item = this.searchStack.peek();
            }

            if (item != null) {
               AnalyticsTracker2.trackAction(this.getContext(), UIEventAction.PhotoSelected, UIEventScreen.SearchResults, null);
               List<MediaFile> mediaFiles = item.getAllPhotos().getMediaFiles();
               // Sorted the same way as the preview grid in loadPhotos, so the position found
               // below matches what the user saw.
               FileKeys.sortByCreationDateDesc(mediaFiles);
               int index = 0;
               // A MediaFile tag is matched by equals against the sorted list. If nothing matches,
               // the loop ends with position equal to the list size. Any other tag opens the first
               // photo.
               Object tag = clickedView.getTag();
               int position;
               if (tag instanceof MediaFile) {
                  Iterator<MediaFile> iterator = mediaFiles.iterator();

                  while(true) {
                     position = index;
                     if (!iterator.hasNext()) {
                        break;
                     }

                     if (((MediaFile)tag).equals(iterator.next())) {
                        position = index;
                        break;
                     }

                     ++index;
                  }
               } else {
                  position = 0;
               }

               this.openViewer(mediaFiles, position);
            }
         }
      );
      this.allPhotosRecycler.setLayoutManager(new SmoothScrollGridLayoutManager(this.getActivity(), spanCount));
      this.allPhotosRecycler.addItemDecoration(itemDecoration);
      this.allPhotosRecycler.setAdapter(this.photoAdapter);
      // Starts with an empty ExploreItem; loadPlaces replaces it once results arrive.
      this.placesAdapter = new PlaceGridAdapter(this.getActivity(), placesRecycler, new ExploreItem());
      this.placesAdapter.setListener(
         new PlaceGridAdapter.PlaceSelectionListener() {
            @Override
            public String getScreenName() {
               return UIEventScreen.SearchResults.toString();
            }

            @Override
            public void onPlaceSelected(ExploreItem place) {
               HashMap<String, String> params = new HashMap<>();
               params.put("title", place.tagName);
               AnalyticsTracker2.trackEvent(
                  SearchExploreFragment.this.getContext(), UIView.SearchedPlace.toString(), UIEventScreen.SearchResults, params, false
               );
            }
         }
      );
      // Caps the places grid at three entries; loadPlaces shows "view all" only when more than
      // three exist.
      this.placesAdapter.setMaxItems(3);
      this.placesAdapter.refresh();
      placesRecycler.setPadding(0, 0, 0, 0);
      placesRecycler.setLayoutManager(new SmoothScrollGridLayoutManager(this.getActivity(), spanCount));
      placesRecycler.addItemDecoration(itemDecoration);
      placesRecycler.setAdapter(this.placesAdapter);
      this.peopleAdapter = new PeopleAdapter(this.getContext(), this.itemWidth);
      this.peopleAdapter.setListener(
         new PeopleAdapter.PersonSelectionListener() {
            @Override
            public String getScreenName() {
               return UIEventScreen.SearchResults.toString();
            }

            @Override
            public void onPersonSelected(Persona persona) {
               HashMap<String, String> params = new HashMap<>();
               params.put("title", persona.tagName);
               AnalyticsTracker2.trackEvent(
                  SearchExploreFragment.this.getContext(), UIView.SearchedPerson.toString(), UIEventScreen.SearchResults, params, false
               );
            }
         }
      );
      this.peopleAdapter.setItemLayout(R.layout.explore_people_search_item);
      // Orientation 1 is RecyclerView.VERTICAL, not reversed.
      peopleRecycler.setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
      peopleRecycler.addItemDecoration(itemDecoration);
      peopleRecycler.setAdapter(this.peopleAdapter);
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Puts back the tab that was current before this screen took over in onViewCreated.
      UISetting.CurrentTab.setValue(this.getContext(), this.previousTab);
      this.photoAdapter.release();
      this.peopleAdapter.release();
      // Cancels pending loads so their callbacks don't touch views or the stack after the view is
      // gone.
      TaskUtils.cancel(this.photosTask);
      TaskUtils.cancel(this.tagsTask);
      TaskUtils.cancel(this.peopleTask);
      TaskUtils.cancel(this.placesTask);
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.listener != null) {
         this.listener.onKeywordsChanged(this.buildKeywordText());
      }

      SearchItem item = this.searchStack.peek();
      if (item != null) {
         String keyword = item.getKeyword();
         List<String> fileIds;
         if (item.getAllPhotos() == null) {
            fileIds = null;
         } else {
            fileIds = item.getAllPhotos().fileIds;
         }

         this.loadPhotos(keyword, fileIds);
      }
   }

   public void onTextChanged(CharSequence text, int start, int before, int count) {
   }

   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Saves the current tab before overwriting it with the search results screen, so
      // onDestroyView can restore it.
      this.previousTab = (String)UISetting.CurrentTab.getValue(this.getActivity());
      UISetting.CurrentTab.setValue(this.getActivity(), UIEventScreen.SearchResults.toString());
      HashMap<String, String> params = new HashMap<>();
      params.put("title", this.searchStack.peek().getKeyword());
      AnalyticsTracker2.trackScreen(this.getContext(), UIEventScreen.SearchResults);
   }

   public void setListener(SearchExploreFragment.SearchExploreListener listener) {
      this.listener = listener;
   }

   /**
    * Appends the keyword plus a space, then covers only the keyword with a chip image. For an
    * empty builder and "cat", the length becomes 4, so the span runs from 4 - 3 - 1 = 0 to 3 and
    * the trailing space stays plain text. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
    */
   public final void appendKeywordChip(SpannableStringBuilder builder, String keyword) {
      builder.append(keyword).append(" ");
      ChipDrawable chip = ChipDrawable.createFromResource(this.getContext(), R.xml.chips);
      chip.setText(keyword);
      chip.setBounds(0, 0, chip.getIntrinsicWidth(), chip.getIntrinsicHeight());
      ImageSpan span = new ImageSpan(chip);
      int length = builder.length();
      int keywordLength = keyword.length();
      builder.setSpan(span, length - keywordLength - 1, keywordLength + length - keywordLength - 1, 33);
   }

   @SuppressLint({"StaticFieldLeak"})
   public final void loadPeople(List<String> fileIds, String keyword) {
      // A call made while a people load is still running is dropped, not queued; the same guard is
      // used for photos, places and tags.
      if (this.peopleTask == null || this.peopleTask.getStatus() == AsyncTask.Status.FINISHED) {
         this.peopleTask = new SearchLoadTask(this.getContext(), keyword) {
            @Override
            public ExploreItem loadExploreItem(Context context) {
               // People are limited to the given photo IDs; the keyword argument is not used by
               // this query.
               return ExploreDao.getInstance().getPeople(context, null, fileIds);
            }
         };
         this.peopleTask.setMode(1);
         this.peopleTask.setListener(new SearchLoadTask.SearchLoadCallback() {
            @Override
            public void onExploreItemLoaded(ExploreItem result) {
               // Results go to whichever entry is on top when the load finishes.
               SearchExploreFragment.this.searchStack.peek().setPeople(result);
               SearchExploreFragment.this.peopleAdapter.setItems(result.groups);
               if (result.groups != null && !result.groups.isEmpty()) {
                  // 0 is View.VISIBLE and 8 is View.GONE; the section is hidden when no people
                  // groups were found.
                  SearchExploreFragment.this.peopleContainer.setVisibility(0);
               } else {
                  SearchExploreFragment.this.peopleContainer.setVisibility(8);
               }
            }
         });
         // Each run gets a fresh single-thread executor, so loads of different kinds can run at
         // the same time.
         this.peopleTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
      }
   }

   public void openViewer(List<MediaFile> mediaFiles, int position) {
      Intent intent = new Intent(this.getActivity(), SyncItemSwipeViewerActivity.class);
      // The list is handed to the viewer through a static field rather than the intent, and must
      // be set before startActivity.
      SyncItemSwipeViewerActivity.mediaFiles = mediaFiles;
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", position);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", true);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", true);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false);
      intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false);
      this.startActivity(intent);
   }

   @SuppressLint({"StaticFieldLeak"})
   public final void loadPhotos(String keyword, List<String> fileIds) {
      if (this.photosTask == null || this.photosTask.getStatus() == AsyncTask.Status.FINISHED) {
         this.photosTask = new SearchLoadTask(this.getContext(), keyword) {
            @Override
            public ExploreItem loadExploreItem(Context context) {
               // The keyword is searched only among fileIds, which narrows the results when
               // keywords are chained.
               return ExploreDao.getInstance().getPhotos(context, 0, 0, keyword, fileIds);
            }
         };
         this.photosTask.setMode(1);
         this.photosTask.setListener(new SearchLoadTask.SearchLoadCallback() {
            @Override
            public void onExploreItemLoaded(ExploreItem result) {
               // A null result empties the whole stack, which also cancels the other loads.
               if (result == null) {
                  SearchExploreFragment.this.popSearch(true);
               } else {
                  SearchItem item = SearchExploreFragment.this.searchStack.peek();
                  item.setAllPhotos(result);
                  int mediaFileCount = result.getMediaFileCount();
                  TextView countView = SearchExploreFragment.this.photoCountView;
                  Resources resources = SearchExploreFragment.this.getResources();
                  countView.setText(resources.getQuantityString(R.plurals.explore_search_photo_count, mediaFileCount, new Object[]{mediaFileCount}));
                  TextView viewAll = SearchExploreFragment.this.viewAllButton;
                  byte visibility;
                  // "View all" appears only when there are more photos than the nine shown in the
                  // preview.
                  if (mediaFileCount > 9) {
                     visibility = 0;
                  } else {
                     visibility = 8;
                  }

                  viewAll.setVisibility(visibility);
                  ArrayList items = new ArrayList();
                  List<MediaFile> mediaFiles = result.getMediaFiles();
                  FileKeys.sortByCreationDateDesc(mediaFiles);

                  // Only the first nine photos are shown in the preview grid
                  int index = 0;
                  for (MediaFile mediaFile : mediaFiles) {
                     int next = index + 1;
                     // Breaks once index reaches 9, so indexes 0 to 8 are added.
                     if (index > 8) {
                        break;
                     }

                     items.add(
                        new PhotoGridItem(
                           mediaFile, () -> SearchExploreFragment.this.getItemWidth(), SearchExploreFragment.this.selectionTracker, SearchExploreFragment.this.photoAdapter.getDisplayMode(), null, null
                        )
                     );
                     index = next;
                  }

                  SearchExploreFragment.this.photoAdapter.setItems(items);
                  // The other three sections are loaded from the same photo IDs with no keyword,
                  // so they describe exactly the photos just found.
                  List<String> photoFileIds = item.getAllPhotos().fileIds;
                  SearchExploreFragment.this.loadTags(photoFileIds, null);
                  SearchExploreFragment.this.loadPeople(photoFileIds, null);
                  SearchExploreFragment.this.loadPlaces(photoFileIds, null);
               }
            }
         });
         this.photosTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
      }
   }

   @SuppressLint({"StaticFieldLeak"})
   public final void loadPlaces(List<String> fileIds, String keyword) {
      if (this.placesTask == null || this.placesTask.getStatus() == AsyncTask.Status.FINISHED) {
         this.placesTask = new SearchLoadTask(this.getContext(), keyword) {
            @Override
            public ExploreItem loadExploreItem(Context context) {
               ArrayList<String> keywords = new ArrayList<>();
               // Places are filtered only by file IDs; the keyword list is left empty.
               return ExploreDao.getInstance().getPlaces(context, keywords, fileIds);
            }
         };
         this.placesTask.setMode(1);
         this.placesTask.setListener(new SearchLoadTask.SearchLoadCallback() {
            @Override
            public void onExploreItemLoaded(ExploreItem result) {
               SearchExploreFragment.this.searchStack.peek().setAllPlaces(result);
               if (result.groups != null && !result.groups.isEmpty()) {
                  SearchExploreFragment.this.placesAdapter.setExploreItem(result);
                  SearchExploreFragment.this.placesContainer.setVisibility(0);
                  SearchExploreFragment.this.dividerPeople.setVisibility(0);
                  // More than three groups than the adapter's cap of three shows "view all
                  // places".
                  SearchExploreFragment.this.viewAllPlacesButton.setVisibility(result.groups.size() > 3 ? 0 : 8);
               } else {
                  SearchExploreFragment.this.placesContainer.setVisibility(8);
                  SearchExploreFragment.this.dividerPeople.setVisibility(8);
               }
            }
         });
         this.placesTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
      }
   }

   /**
    * Does nothing until the current entry's photos have loaded, because the new keyword is
    * searched only within those photo IDs. The new entry copies the current completed text.
    */
   public void pushSearch(String keyword) {
      SearchItem current = this.searchStack.peek();
      if (current != null) {
         ExploreItem allPhotos = current.getAllPhotos();
         if (allPhotos != null) {
            SearchItem next = new SearchItem(keyword);
            next.setSearchCompleteText(current.getSearchCompleteText());
            this.searchStack.push(next);
            if (this.listener != null) {
               this.listener.onKeywordsChanged(this.buildKeywordText());
            }

            this.loadPhotos(keyword, allPhotos.fileIds);
         }
      }
   }

   @SuppressLint({"StaticFieldLeak"})
   public final void loadTags(List<String> fileIds, String keyword) {
      if (this.tagsTask == null || this.tagsTask.getStatus() == AsyncTask.Status.FINISHED) {
         this.tagsTask = new SearchLoadTask(this.getContext(), keyword) {
            @Override
            public ExploreItem loadExploreItem(Context context) {
               ArrayList<String> keywords = new ArrayList<>();
               // The list holds a leading null followed by every stacked keyword, oldest first.
               keywords.add(null);
               Iterator<SearchItem> iterator = SearchExploreFragment.this.searchStack.iterator();

               while(iterator.hasNext()) {
                  SearchItem item = iterator.next();
                  keywords.add(item.getKeyword());
               }

               // Here keyword is the partial text typed after the chips, or null when called after
               // a photo load.
               return ExploreDao.getInstance().searchTags(context, keyword, 0, 0, keywords, fileIds, 0);
            }

            @Override
            public void onPreExecute() {
               // Runs on the main thread before the background query, letting the listener clear
               // its old suggestions.
               super.onPreExecute();
               if (SearchExploreFragment.this.listener != null) {
                  SearchExploreFragment.this.listener.onReset();
               }
            }
         };
         this.tagsTask.setOffset(0);
         this.tagsTask.setMode(0);
         this.tagsTask.setListener(new SearchLoadTask.SearchLoadCallback() {
            @Override
            public void onExploreItemLoaded(ExploreItem result) {
               if (result != null && result.groups != null) {
                  SearchExploreFragment.this.searchStack.peek().setPopularTags(result);
                  if (SearchExploreFragment.this.listener != null) {
                     // hasKeyword is true only when a partial text was typed, which tells the
                     // listener whether these are suggestions or popular tags.
                     SearchExploreFragment.this.listener.onTagsChanged(result.groups, !TextUtils.isEmpty(keyword), keyword);
                  }
               }
            }
         });
         this.tagsTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
      }
   }

   /**
    * clearAll empties the stack, as on empty text or a failed photo load; otherwise only the
    * newest keyword is dropped. The chips are re-sent either way.
    */
   public void popSearch(boolean clearAll) {
      if (!this.searchStack.empty()) {
         if (clearAll) {
            this.searchStack.clear();
         } else {
            this.searchStack.pop();
         }

         if (this.listener != null) {
            this.listener.onKeywordsChanged(this.buildKeywordText());
         }

         if (!this.searchStack.empty()) {
            SearchItem item = this.searchStack.peek();
            if (item != null && item.getAllPhotos() != null) {
               // The remaining entry is reloaded only once its photos have loaded.
               this.loadPhotos(item.getKeyword(), item.getAllPhotos().fileIds);
            }

         } else {
            // The empty keyword text closes the results, so pending loads must not come back to
            // the empty stack.
            TaskUtils.cancel(this.photosTask);
            TaskUtils.cancel(this.tagsTask);
            TaskUtils.cancel(this.peopleTask);
            TaskUtils.cancel(this.placesTask);
         }
      }
   }

   /**
    * Callbacks to the host for the keyword chips and the tag suggestions.
    */
   public interface SearchExploreListener {
      void onReset();

      /**
       * Receives the full chip text, oldest keyword first, after every push, pop and resume.
       */
      void onKeywordsChanged(SpannableStringBuilder keywords);

      void onTagsChanged(List<ExploreItem> tags, boolean hasKeyword, String keyword);
   }
}
