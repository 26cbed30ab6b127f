/*
 * Describes one throwback group of media files, dated a number of weeks, months or years back,
 * that comes from either the server or the device. Its id and campaign group are strings built
 * from a date, a range value and a unit, and server items are keyed by their collection id or code
 * when one is present. hashCode follows the id. getTitle returns a custom or range-based title,
 * and removeMediaFile removes a file from both lists while holding the instance lock.
 */
package com.renratro.android.mediabackup.vault.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ThrowbackItem {

    public enum Origin {
        Server,// Server item
        Device// Device item
    }

    public String date;
    public int rangeValue;
    public OfferRangeUnit rangeUnit;
    public Origin origin;
    public String photoCollectionId;
    public String photoCollectionCode;
    public long startDate;
    public long endDate;
    public long insertDate;
    public long expirationDate;
    public boolean isNew;
    public List<String> fileIds;
    public List<MediaFile> mediaFiles;
    public String title;
    public boolean useTitle;

    /**
     * Builds date_value_unit with an English locale so the digits do not change with the device
     * locale; for example, date D, value 3 and unit M give D_3_M.
     */
    public static String generateId(int rangeValue, String date, OfferRangeUnit rangeUnit) {
        return String.format(Locale.ENGLISH, "%s_%s_%s", date, rangeValue, rangeUnit);
    }

    /**
     * Server items that have a collection code are grouped by that code instead of the date, so
     * matching code, value and unit share a group whatever their dates.
     */
    public String getCampaignGroup() {
        String campaginGroupDate = origin == Origin.Server && photoCollectionCode != null ? photoCollectionCode : date;
        return generateId(rangeValue, campaginGroupDate, rangeUnit);
    }

    /**
     * Uses the same scheme as the campaign group, keyed by photoCollectionId, so an item's id and
     * its group can differ.
     */
    public String getId() {
        String itemIdDate = origin == Origin.Server && photoCollectionId != null ? photoCollectionId : date;
        return generateId(rangeValue, itemIdDate, rangeUnit);
    }

    /**
     * A custom title is used only when useTitle is set and title is non-empty. Otherwise W and M
     * select the week and month strings, and null or any other unit selects the year strings. A
     * rangeValue of 1 picks the singular form; rangeValue is passed as the format argument either
     * way.
     */
    public String getTitle(@NonNull Context context) {
        if (useTitle && !StringUtils.isEmpty(title)) {
            return title;
        } else {
            int resId = R.string.throwback_n_years_ago;
            int resIdSingle = R.string.throwback_a_year_ago;
            if (rangeUnit != null) switch (rangeUnit) {
                case W:
                    resId = R.string.throwback_n_weeks_ago;
                    resIdSingle = R.string.throwback_a_week_ago;
                    break;
                case M:
                    resId = R.string.throwback_n_months_ago;
                    resIdSingle = R.string.throwback_a_month_ago;
                    break;
                default:
                    resId = R.string.throwback_n_years_ago;
                    resIdSingle = R.string.throwback_a_year_ago;
                    break;
            }
            return context.getString(rangeValue == 1 ? resIdSingle : resId, rangeValue);
        }
    }

    /**
     * Changing any field that feeds getId() shifts the hash while the item sits in a hash-based
     * collection.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * Synchronized so that removals on one item do not interleave; fileIds and mediaFiles must be
     * non-null.
     */
    public synchronized boolean removeMediaFile(MediaFile mediaFile) {
        boolean removed = false;

        // Both the server file id and the numeric local id are tried against fileIds, and the
        // second removal runs even when the first one succeeded.
        if (mediaFile.fileId != null) {
            removed = fileIds.remove(mediaFile.fileId);
        }

        removed = fileIds.remove(String.valueOf(mediaFile.id)) || removed;

        // If equals-based removal finds nothing, the list is scanned for the same fileId; only the
        // first match is removed, and the method returns true immediately.
        if (!mediaFiles.remove(mediaFile) && mediaFile.fileId != null) {
            Iterator<MediaFile> iterator = mediaFiles.iterator();
            while (iterator.hasNext()) {
                MediaFile element = iterator.next();
                if (element.fileId != null && element.fileId.equals(mediaFile.fileId)) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return removed;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("date: %s rangeValue: %s rangeUnit: %s origin: %s photoCollectionId: %s photoCollectionCode: %s"
                        + " startDate: %s endDate:  %s insertDate : %s expirationDate : %s isNew:  %s fileIds: %s",
                date, rangeValue, rangeUnit, origin,
                photoCollectionId, photoCollectionCode, startDate,
                endDate, insertDate, expirationDate, isNew,
                fileIds);
    }
}
