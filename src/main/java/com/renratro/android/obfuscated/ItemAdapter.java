package com.renratro.android.obfuscated;

/**
 * Adds no behaviour; getLabel defers unchanged to the base adapter.
 */
public class ItemAdapter extends BaseItemAdapter<AdapterItem> {

    public ItemAdapter(AdapterItem item) {
        super(item);
    }

    @Override
    public String getLabel(int position) {
        return super.getLabel(position);
    }
}
