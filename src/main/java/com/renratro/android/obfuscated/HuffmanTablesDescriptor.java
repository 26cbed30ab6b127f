/*
 * Turns the Huffman tables directory's tag 1 into text and leaves every other tag to the base
 * descriptor.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.TagDescriptor;
import com.drew.metadata.jpeg.HuffmanTablesDirectory;

public class HuffmanTablesDescriptor extends TagDescriptor<HuffmanTablesDirectory>
{
    
    public HuffmanTablesDescriptor(HuffmanTablesDirectory mydirectory)
    {
        super(mydirectory);
    }
    
    public String describeTableCount() {
        Integer count = _directory.getInteger(1);
        if (count == null) {
            return null;
        }
        // Returns null when tag 1 is unset; a count of 1 gives "1 Huffman table", 4 gives "4
        // Huffman tables".
        return count + (count == 1 ? " Huffman table" : " Huffman tables");
    }
    
    @Override
    public String getDescription(int tagType) {
        switch (tagType) {
            case 1:
                return describeTableCount();
            default:
                return super.getDescription(tagType);
        }
    }
}
