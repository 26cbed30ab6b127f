package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.XMPException;

/**
 * Base class holding a bit field of option flags.
 */
public abstract class XmpOptions
{

    /**
     * a collection of option flag bits
     */
    public int options;

    /**
     * Default constructor.
     */
    public XmpOptions()
    {
        options = 0;
    }

    /**
     * Constructor that takes a initializing option bit field.
     *
     * @param options an initializing option bit field
     * @throws XMPException thrown on invalid options
     */
    public XmpOptions(int options) throws XMPException
    {
        // setOptions validates again and only then stores, so an invalid field throws and leaves
        // nothing stored.
        assertValidOptions(options);
        setOptions(options);
    }

    /**
     * The subclasses have to provide their valid option mask by implementing this method.
     *
     * @return Returns a bit mask representing all valid options.
     */
    public abstract int getValidMask();

    /**
     * check for valid options
     *
     * @param options options
     * @throws XMPException thrown if wrong options
     */
    public final void assertValidOptions(int options) throws XMPException
    {
        int validMask = getValidMask();
        // Bits outside the mask are rejected. Options 0x13 with mask 0x0F leave 0x10, which is
        // reported in hex with error code 103.
        int invalidOptions = options & ~validMask;
        if (invalidOptions != 0)
        {
            throw new XMPException("The option bit(s) 0x" + Integer.toHexString(invalidOptions) + " are invalid!", 103);
        }

        // Subclass checks run only after the mask check has passed.
        verifyOptions(options);
    }

    /**
     * can be overwritten by subclasses
     *
     * @param options options
     * @throws XMPException thrown if wrong options
     */
    public void verifyOptions(int options) throws XMPException
    {
    }

    /**
     * set or unset an option flag bit
     *
     * @param optionBit flag bit value
     * @param value     the new value; true will set, false unset
     */
    public void setOption(int optionBit, boolean value)
    {
        // Unlike setOptions, this does not check the valid mask.
        if (value)
        {
            // set
            options |= optionBit;
        }
        else
        {
            // clear
            options &= ~optionBit;
        }
    }

    /**
     * tests current state of an option
     *
     * @param optionBit the option bit (pattern) to check for (whether it is set or not)
     * @return - true if set; otherwise false
     */
    public boolean hasOption(int optionBit)
    {
        // For a pattern of several bits, this is true when any one of them is set, not all.
        return ((options & optionBit) != 0);
    }

    /**
     * set the complete bit mask of options
     *
     * @param options new options mask
     * @throws XMPException thrown if wrong options
     */
    public void setOptions(int options) throws XMPException
    {
        assertValidOptions(options);
        this.options = options;
    }

    /**
     * get the complete bit mask of options
     *
     * @return the options mask
     */
    public int getOptions()
    {
        return options;
    }

    /**
     * compares this options with another options based on their internal values
     *
     * @param obj another options object
     * @return Returns true if both objects have the same options values. False otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Compares only the option values, so instances of different subclasses with equal bits
        // are equal.
        return getOptions() == ((XmpOptions) obj).getOptions();
    }

    /**
     * @return Returns the options value as hash code.
     */
    @Override
    public int hashCode()
    {
        return getOptions();
    }

    /**
     * @return Returns the options value as hex-String.
     */
    @Override
    public String toString()
    {
        return "0x" + Integer.toHexString(options);
    }

}
