package com.bellebex.ultimatefram.view.wheel;

/**
 * Told each time the current item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {
    /**
     * Called only when the index really differs; both values are item indexes.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
