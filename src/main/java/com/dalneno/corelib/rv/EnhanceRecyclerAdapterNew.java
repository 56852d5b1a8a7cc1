/*
 * Passes a null context and layout id 0 to the base adapter.
 */
package com.dalneno.corelib.rv;

public abstract class EnhanceRecyclerAdapterNew<T> extends BaseRecyclerAdapter {

    protected EnhanceRecyclerAdapterNew() {
        super(null,0);
    }
}
