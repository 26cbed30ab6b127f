/*
 * Binds one search-tag row: the base class fills the row, this class adds the tag's total and
 * highlights the user's query in the title when one is typed.
 */
package com.renratro.android.obfuscated;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.SearchTag;

public class SearchTagViewHolder extends SearchTagHolderBase {
  
  public TextView totalView;
  
  public SearchTagViewHolder(View itemView, SearchTagListener sectionListener, View.OnClickListener itemListener) {
    super(itemView, itemListener, false);
    totalView = itemView.findViewById(R.id.explore_item_total);
  }

  @Override
  public String resolveQuery(String itemQuery, long totalCount) {
    // The total count is ignored; the query is built from the item's query alone.
    return buildQuery(itemQuery);
  }
  
  @Override
  public void bindTag(SearchTag tag, String userQuery) {
    super.bindTag(tag, userQuery);
    totalView.setText(String.valueOf(tag.total));
    
    // `TextUtils.isEmpty` treats null the same as an empty string, so either case leaves the title
    // without highlighting.
    if (TextUtils.isEmpty(userQuery)) {
      // no highlighting
      return;
    }
    
    // Applied after the base bind, so the highlight works on the title text that bind has just
    // set.
    SearchHighlighter highlighter = new SearchHighlighter(itemView.getContext(), titleView);
    highlighter.setHighlight(userQuery, 1);
    highlighter.apply();
  }
}
