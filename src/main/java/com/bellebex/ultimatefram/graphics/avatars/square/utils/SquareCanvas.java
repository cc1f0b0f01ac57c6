package com.bellebex.ultimatefram.graphics.avatars.square.utils;

import android.graphics.Canvas;

import com.bellebex.ultimatefram.graphics.avatars.AvatarBorder;

/**
 * A canvas with the square helpers and border it draws with.
 */
public class SquareCanvas {

    /**
     * All three are set once in the constructor and never replaced; none of them is null-checked.
     */
    private final SquareUtils mSquareUtils;
    private final AvatarBorder mAvatarBorder;
    private final Canvas mCanvas;

    public SquareCanvas(SquareUtils squareUtils, AvatarBorder avatarBorder, Canvas canvas) {
        mSquareUtils = squareUtils;
        mAvatarBorder = avatarBorder;
        mCanvas = canvas;
    }
}
