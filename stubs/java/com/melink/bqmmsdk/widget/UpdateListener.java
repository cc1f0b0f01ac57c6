// Stand-in for the BQMM emoji SDK's frame update listener.
package com.melink.bqmmsdk.widget;

public interface UpdateListener {
    void update();
}
