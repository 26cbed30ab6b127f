package ly.img.android.pesdk.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.renratro.android.obfuscated.GroupItem;
import com.renratro.android.obfuscated.IdItem;
import com.renratro.android.obfuscated.ItemContainer;
import com.renratro.android.obfuscated.ListItemBase;

import org.junit.Test;

import java.util.Arrays;

import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * D3: the editor's tool lists find their entries by id: an entry under its own id, a group entry
 * under each id it stands for, and the entries of a folder only when asked to look inside; a
 * filtered list drops the ids of the entries its source no longer holds.
 */
public class DataSourceIdItemListTest {

    @Test
    public void findsEntriesByIdGroupIdsAndInsideFolders() {
        Entry crop = new Entry("imgly_crop_free");
        Entry duplicate = new Entry("imgly_crop_free");
        Group toggle = new Group("imgly_crop_toggle");
        toggle.addId("imgly_crop_4_3");
        toggle.addId("imgly_crop_3_4");
        Entry inFolder = new Entry("imgly_crop_16_9");
        Folder folder = new Folder("imgly_folder", inFolder);

        DataSourceIdItemList<IdItem> list = new DataSourceIdItemList<>();
        list.add(crop);
        list.add(duplicate);
        list.add(toggle);
        list.add(folder);

        // the first entry added keeps an id; a group is found by each of the ids it stands for
        assertSame(crop, list.findById("imgly_crop_free"));
        assertSame(toggle, list.findById("imgly_crop_4_3"));
        assertSame(toggle, list.findById("imgly_crop_3_4"));
        // a folder is not found by its own id, its entries only when asked to look inside
        assertNull(list.findById("imgly_folder"));
        assertNull(list.findById("imgly_crop_16_9"));
        assertSame(inFolder, list.findById("imgly_crop_16_9", true));

        list.remove(crop);
        assertNull(list.findById("imgly_crop_free"));

        // setting the whole content leaves no stale ids
        list.set(Arrays.<IdItem>asList(inFolder));
        assertEquals(1, list.size());
        assertNull(list.findById("imgly_crop_4_3"));
        assertSame(inFolder, list.findById("imgly_crop_16_9"));

        // a filtered copy keeps the entries the filter accepts, in the order of its source
        FilteredDataSourceIdItemList<IdItem> filtered = new FilteredDataSourceIdItemList<>();
        DataSourceIdItemList<IdItem> source = new DataSourceIdItemList<>(Arrays.<IdItem>asList(crop, toggle, inFolder));
        filtered.setSource(source);
        filtered.setFilter(new FilteredDataSourceIdItemList.Filter<IdItem>() {
            @Override
            public boolean accept(IdItem item) {
                return !(item instanceof Group);
            }
        });
        assertEquals(Arrays.<IdItem>asList(crop, inFolder), filtered);
        assertSame(inFolder, filtered.findById("imgly_crop_16_9"));

        // an entry replaced in the source leaves the filtered copy and its ids
        Entry square = new Entry("imgly_crop_1_1");
        source.set(2, square);
        assertEquals(Arrays.<IdItem>asList(crop, square), filtered);
        assertNull(filtered.findById("imgly_crop_16_9"));
    }

    private static class Entry implements IdItem {
        private final String id;

        Entry(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getLayoutRes() {
            return 0;
        }

        @Override
        public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
            return DefaultViewHolder.class;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }
    }

    private static class Group extends GroupItem {
        private final String id;

        Group(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getLayoutRes() {
            return 0;
        }

        @Override
        public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
            return DefaultViewHolder.class;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }
    }

    private static class Folder extends Entry implements ItemContainer {
        private final DataSourceIdItemList<IdItem> items = new DataSourceIdItemList<>();

        Folder(String id, IdItem... entries) {
            super(id);
            items.addAll(Arrays.asList(entries));
        }

        @Override
        public DataSourceIdItemList getItemList() {
            return items;
        }
    }
}
