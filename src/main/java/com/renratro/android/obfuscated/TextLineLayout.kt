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

    var insets = MultiRect.c(0f, 0f, 0f, 0f)

    override fun layoutLines(): List<TextLine> {
        val text = StringUtils.normalize(text.joined('\u0001')).orEmpty()

        if (text.isEmpty()) {
            return ArrayList()
        }

        val font = typefaceProvider.getFont()

        val drawableFont = DrawableFont(font)
        // The text is measured at size 1000 and then scaled so its width fills the visible frame.
        // The height follows from that scale.
        val textBounds = drawableFont.a(text, 1000f)
        textBounds.e(visibleTextFrame.width() / textBounds.width)

        // Drawable height is the text height plus the top and bottom insets.
        textDrawableImpl.setHeight(textBounds.height + insets.v() + insets.s())

        val fontFrame = MultiRect.d(visibleTextFrame)
        fontFrame.g(textDrawableImpl.getHeight())
        fontFrame.offset(0f, insets.v())

        return Lists2.listOf(
            TextLine(
                content = text,
                range = fontFrame,
                typeface = typefaceProvider.getFont(),
                dropLeadingEmptySpace = true
            )
        )
    }

    companion object

}
