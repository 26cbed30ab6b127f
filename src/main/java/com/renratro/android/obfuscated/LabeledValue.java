/*
 * Holds a piece of display text together with a selection flag, an int state and an index, all set
 * through plain setters.
 */
package com.renratro.android.obfuscated;

public class LabeledValue
{

    public String text;
    public boolean selected;
    public int state;
    public int index;

    /**
     * state, selected and index keep their defaults of 0, false and 0.
     */
    public LabeledValue(String text)
    {
        this.text = text;
    }

    public LabeledValue(String text, int state)
    {
        this.text = text;
        this.state = state;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public int getState()
    {
        return state;
    }

    public String getText()
    {
        return this.text;
    }

    public boolean isSelected()
    {
        return selected;
    }

    @Override
    public String toString()
    {
        // Every branch returns text, so toString gives the same result for any state value.
        switch (state)
        {
        case 1:
        case 2:
        case 3:
        case 4:
            return this.text;

        case 5:
        case 6:
            return this.text;

        default:
            return this.text;
        }
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
