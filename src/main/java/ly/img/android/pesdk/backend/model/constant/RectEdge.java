/*
 * Names the four corners of a rect in clockwise order from the top left. It gives the relations a
 * corner drag needs: the diagonal opposite, the neighbour sharing the top or bottom edge, and the
 * neighbour sharing the left or right edge. It also gives tests for the left and top sides.
 */
package ly.img.android.pesdk.backend.model.constant;

import androidx.annotation.NonNull;

/**
 * The corners of a rect, as the crop tool drags them.
 */
public enum RectEdge {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT;

    /**
     * All corners, clockwise from the top left.
     */
    public static final RectEdge[] EDGES = values();

    /**
     * @return the corner across the diagonal
     */
    @NonNull
    public RectEdge opposite() {
        // The default arm can only be BOTTOM_LEFT, so its opposite is TOP_RIGHT, and applying
        // opposite twice returns the same corner.
        switch (this) {
            case TOP_LEFT:
                return BOTTOM_RIGHT;
            case TOP_RIGHT:
                return BOTTOM_LEFT;
            case BOTTOM_RIGHT:
                return TOP_LEFT;
            default:
                return TOP_RIGHT;
        }
    }

    /**
     * @return the corner on the same horizontal side, for example TOP_RIGHT for TOP_LEFT
     */
    @NonNull
    public RectEdge horizontalNeighborEdge() {
        // Swaps left and right and keeps top or bottom; BOTTOM_LEFT reaches the default arm and
        // maps to BOTTOM_RIGHT.
        switch (this) {
            case TOP_LEFT:
                return TOP_RIGHT;
            case TOP_RIGHT:
                return TOP_LEFT;
            case BOTTOM_RIGHT:
                return BOTTOM_LEFT;
            default:
                return BOTTOM_RIGHT;
        }
    }

    /**
     * @return the corner on the same vertical side, for example BOTTOM_LEFT for TOP_LEFT
     */
    @NonNull
    public RectEdge verticalNeighborEdge() {
        // Swaps top and bottom and keeps the side; BOTTOM_LEFT reaches the default arm and maps to
        // TOP_LEFT.
        switch (this) {
            case TOP_LEFT:
                return BOTTOM_LEFT;
            case TOP_RIGHT:
                return BOTTOM_RIGHT;
            case BOTTOM_RIGHT:
                return TOP_RIGHT;
            default:
                return TOP_LEFT;
        }
    }

    /**
     * A corner that is not left is right, and one that is not top is bottom, so these two tests
     * place any corner.
     */
    public boolean isLeft() {
        return this == TOP_LEFT || this == BOTTOM_LEFT;
    }

    public boolean isTop() {
        return this == TOP_LEFT || this == TOP_RIGHT;
    }
}
