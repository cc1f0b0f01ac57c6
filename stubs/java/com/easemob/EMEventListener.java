// Stand-in for the EaseMob chat SDK's chat event listener.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
