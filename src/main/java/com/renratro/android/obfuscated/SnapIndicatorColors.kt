/*
 * Holds three theme-resolved color ints for the position, rotation and bounding guides, read from
 * the app resources and theme through AppContextHolder. The values are resolved once, when the
 * object is first accessed. SnapIndicator's paints take their colors from here, so a later theme
 * change does not alter these stored values.
 */
package com.renratro.android.obfuscated

import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat

object SnapIndicatorColors {
    /**
     * Color for position snapping guides.
     */
    @ColorInt
    val snapPositionColor: Int =
        ResourcesCompat.getColor(AppContextHolder.getAppResource(), R.color.imgly_editor_position_snap_indicator_color, AppContextHolder.getAppContext().theme)

    /**
     * Color for rotation snapping guides.
     */
    @ColorInt
    val snapRotationColor: Int =
        ResourcesCompat.getColor(AppContextHolder.getAppResource(), R.color.imgly_editor_rotation_snap_indicator_color, AppContextHolder.getAppContext().theme)

    /**
     * Color for border snapping guides.
     */
    @ColorInt
    val snapBoundingColor: Int =
        ResourcesCompat.getColor(AppContextHolder.getAppResource(), R.color.imgly_editor_bounding_snap_indicator_color, AppContextHolder.getAppContext().theme)
}
