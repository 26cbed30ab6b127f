/*
 * A RecyclerView laid out as a vertical list. Its built-in adapter always reports zero items, so
 * the list stays empty until setAdapter replaces it.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalListView extends RecyclerView
{

  public VerticalListView(Context context)
  {
    this(context, null);
  }

  public VerticalListView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public VerticalListView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);

    setAdapter(new Adapter<ViewHolder>()
    {
      @Override
      public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
      {
        // ViewHolder is abstract, so an anonymous subclass is created, using the parent view
        // itself as the item view.
        return new ViewHolder(viewGroup)
        {
          @Override
          public String toString()
          {
            return "null";
          }
        };
      }

      @Override
      public void onBindViewHolder(ViewHolder viewHolder, int i)
      {

      }

      @Override
      public int getItemCount()
      {
        // With zero items, neither onCreateViewHolder nor onBindViewHolder is ever called.
        return 0;
      }
    });
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    setLayoutManager(layoutManager);

  }

}
