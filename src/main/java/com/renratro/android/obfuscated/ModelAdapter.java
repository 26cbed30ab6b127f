/*
 * Specialises ModelAdapterBase for ModelItem, handing the model to its constructor.
 */
package com.renratro.android.obfuscated;

public class ModelAdapter  extends ModelAdapterBase<ModelItem> {

    public ModelAdapter(ModelItem model) {
        super(model);
    }
}
