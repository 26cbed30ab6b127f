/*
 * Places three word groups, with two stacked on one side and one beside them, and scales the stack
 * to the width that the side-by-side fit gives it. layoutElements measures each group at size
 * 1000, fits the stack, fits the stack beside the third group within the padded frame width, then
 * places three rectangles and sets the frame height. paddingRatio and gapRatio are shared by all
 * instances and set the spacing.
 */
package ly.img.android.pesdk.backend.text_design.model.row.block

import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.SizeFitting
import com.renratro.android.obfuscated.TextAttributes
import com.renratro.android.obfuscated.TextLine
import com.renratro.android.obfuscated.TextSprite
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignRowTriple(
    words: Words,
    lineHeight: Float,
    attributes: TextAttributes,
    var orientation: Orientation = Orientation.left
) : TextSprite(words, lineHeight, attributes) {

    enum class Orientation {
        right, left
    }

    /**
     * Empty words give an empty list and leave the frame unchanged; otherwise joined(3) must yield
     * at least three groups, since entries 0 to 2 are indexed.
     */
    override fun layoutElements(): List<TextLine> {
        if (getWords().isEmpty()) {
            return ArrayList()
        }
        val words = getWords().joined(3)

        // Entry 2 fills the single slot: the third group for left, the first group for right.
        val joinedWords = when (orientation) {
            Orientation.left -> arrayOf(words[0], words[1], words[2])
            Orientation.right -> arrayOf(words[1], words[2], words[0])
        }

        val font = DrawableFont(getAttributes().getFont())

        val rowInfo = Array(3) {
            font.measure(joinedWords[it], 1000f)
        }

        // With gapRatio 0.05 the gap is 50 units, so the stack is fitted into 950 of the 1000
        // units.
        val xRatio = gapRatio * 1000f
        val topLeftSize = SizeFitting.fitStacked(1000f - xRatio, rowInfo[0].width, rowInfo[0].height, rowInfo[1].width, rowInfo[1].height)
        val rightSize = SizeFitting.fitSideBySide(getFrame().getWidth() - getFrame().getWidth() * paddingRatio, topLeftSize[0], 1000f, rowInfo[2].width, rowInfo[2].height)

        // rightSize entries 0 and 1 are used as the stack's width and height, and entries 2 and 3
        // as the single group's; e.g. a stack 950 wide placed at 400 gives a scale of about 0.42,
        // applied to all four stack sizes.
        val scale = rightSize[0] / topLeftSize[0]
        // apply scale
        for (i in topLeftSize.indices) {
            topLeftSize[i] *= scale
        }

        var leftOffset = 0f
        var rightOffset = 0f

        // For right, the stack shifts past the single block and the padding, and the single block
        // stays at x 0.
        when (orientation) {
            Orientation.left -> {
                rightOffset = getFrame().getWidth() * paddingRatio + rightSize[0] + leftOffset
            }
            Orientation.right -> {
                leftOffset = getFrame().getWidth() * paddingRatio + rightSize[2] + rightOffset
            }
        }

        val topLeft = MultiRect.obtain()
        topLeft.setLeft(leftOffset)
        topLeft.setTop(0f)
        topLeft.setRight(topLeft.getLeft() + topLeftSize[0])
        topLeft.setBottom(topLeft.getTop() + topLeftSize[1])

        val bottomLeft = MultiRect.obtain()
        bottomLeft.setLeft(leftOffset)
        bottomLeft.setTop(topLeftSize[1] + rightSize[1] * gapRatio)
        bottomLeft.setRight(bottomLeft.getLeft() + topLeftSize[2])
        bottomLeft.setBottom(bottomLeft.getTop() + topLeftSize[3])

        val right = MultiRect.obtain()
        right.setLeft(rightOffset)
        right.setTop(0f)
        right.setRight(right.getLeft() + rightSize[2])
        right.setBottom(right.getTop() + rightSize[3])

        val lineFrames = arrayOf(topLeft, bottomLeft, right)

        // E.g. a fitted height of 300 with gapRatio 0.05 gives a frame height of 315.
        getFrame().setHeight(rightSize[1] + rightSize[1] * gapRatio)

        return List(3) {
            TextLine(joinedWords[it], lineFrames[it], getAttributes().getFont(), fixedFrame = true)
        }
    }

    companion object {
        var paddingRatio = 0.02f
        var gapRatio = 0.05f
    }
}
