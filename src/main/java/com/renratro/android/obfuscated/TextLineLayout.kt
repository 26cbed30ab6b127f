package com.renratro.android.obfuscated

import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * TextLine layout for just one line.
 *
 * No text splitting and no formatting.
 */
open class TextLineLayout(
    words: Words,
    width: Float,
    attributes: TextAttributes
) : TextSprite(words, width, attributes) {

    var insets = MultiRect.permanent(0f, 0f, 0f, 0f)

    override fun layoutElements(): List<TextLine> {
        val text = StringUtils.normalize(getWords().joined('\u0001')).orEmpty()

        if (text.isEmpty()) {
            return ArrayList()
        }

        val font = getAttributes().getFont()

        val drawableFont = DrawableFont(font)
        // Example: text measured 5000 wide at size 1000 in a 250-wide frame is scaled by 0.05, so
        // its height shrinks by the same factor.
        val textBounds = drawableFont.measure(text, 1000f)
        textBounds.scale(computeTextFrame().width() / textBounds.width)

        getFrame().setHeight(textBounds.height + insets.getTop() + insets.getBottom())

        val fontFrame = MultiRect.obtainCopy(computeTextFrame())
        fontFrame.setHeight(textBounds.height)
        fontFrame.offset(0f, insets.getTop())

        return arrayListOf(
            TextLine(
                text = text,
                frame = fontFrame,
                font = getAttributes().getFont(),
                dropLeadingEmptySpace = true
            )
        )
    }

    companion object

}
