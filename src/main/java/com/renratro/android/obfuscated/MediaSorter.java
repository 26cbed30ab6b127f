/*
 * Orders MediaFile items newest first by fileCreationDate, then by id, and formats each file's
 * date into a section label. Companion.create picks a day or a month pattern for the locale from
 * the zoom level. Companion.groupByHeader sorts a copy of the list and gathers the files into
 * labelled sections in that order.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Puts a grid's files in order, newest first, and names the section each file falls in. How wide a
 * section is depends on the zoom level of the grid: at the closer levels every day is a section,
 * at the farthest level, where the cells are smallest, every month is.
 *
 * Made through Companion.create, which picks the section width for the zoom level.
 */
public class MediaSorter implements Comparator<MediaFile> {

    /**
     * The zoom level (GalleryController.sizeIndex) from which sections are months.
     */
    public static final int MONTH_SECTIONS_LEVEL = 2;

    public static final Companion Companion = new Companion();

    /**
     * Formats a file's date as the name of its section.
     */
    private final SimpleDateFormat sectionFormat;

    public MediaSorter(@NonNull SimpleDateFormat sectionFormat) {
        this.sectionFormat = sectionFormat;
    }

    /**
     * Newest first. Files of the same moment go by id, the one added to the database last first.
     */
    @Override
    public int compare(MediaFile first, MediaFile second) {
        // The arguments are swapped to sort in descending order: first at 100 and second at 200
        // gives Long.compare(200, 100) = 1, so the newer second file comes before first.
        int byDate = Long.compare(second.fileCreationDate, first.fileCreationDate);
        return byDate != 0 ? byDate : Long.compare(second.id, first.id);
    }

    public void sort(@NonNull List<MediaFile> files) {
        Collections.sort(files, this);
    }

    /**
     * The name of the section the file falls in, for example "Tue, Mar 3, 2020" or "March 2020".
     */
    @NonNull
    public String getSectionName(@NonNull MediaFile file) {
        // fileCreationDate is taken as milliseconds since the epoch, as Date expects. It is
        // formatted in the format's time zone, which a new SimpleDateFormat sets to the device
        // default.
        return sectionFormat.format(new Date(file.fileCreationDate));
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The sorter for a grid at the zoom level, with sections of a day or of a month.
         */
        @NonNull
        public MediaSorter create(@NonNull Context context, int zoomLevel) {
            Locale locale = context.getResources().getConfiguration().locale;
            // Any level below 2 gives a day skeleton, and level 2 and above a month one. The
            // skeleton lists fields only; getBestDateTimePattern orders and punctuates them for
            // the locale.
            String skeleton = zoomLevel >= MONTH_SECTIONS_LEVEL ? "MMMMyyyy" : "EEEMMMdyyyy";
            // SimpleDateFormat keeps working state while it formats, so one sorter's
            // getSectionName should not run on several threads at once.
            return new MediaSorter(new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale));
        }

        /**
         * Sorts the files and splits them into sections, in order: the newest section first, and
         * in each section the newest file first.
         */
        @NonNull
        public Map<String, List<MediaFile>> groupByHeader(@NonNull MediaSorter sorter, @NonNull List<MediaFile> files) {
            // The copy leaves the caller's list in its own order.
            List<MediaFile> sorted = new ArrayList<>(files);
            sorter.sort(sorted);
            // LinkedHashMap keeps sections in the order of their first file, which after sorting
            // is newest first. An empty list gives an empty map.
            Map<String, List<MediaFile>> sections = new LinkedHashMap<>();
            for (MediaFile file : sorted) {
                String name = sorter.getSectionName(file);
                List<MediaFile> section = sections.get(name);
                if (section == null) {
                    section = new ArrayList<>();
                    sections.put(name, section);
                }
                section.add(file);
            }
            return sections;
        }
    }
}
