/*
 * Keeps one SquareUtils and one AvatarBorder and pairs them with whatever Canvas is passed in.
 */
package com.bellebex.ultimatefram.graphics.avatars.square.utils;

import android.graphics.Canvas;

import com.bellebex.ultimatefram.graphics.avatars.AvatarBorder;

public class SquareCanvasProvider {

    private final SquareUtils mSquareUtils;
    private final AvatarBorder mAvatarBorder;

    public SquareCanvasProvider(SquareUtils squareUtils, AvatarBorder avatarBorder) {
        mSquareUtils = squareUtils;
        mAvatarBorder = avatarBorder;
    }

    /**
     * Builds a new SquareCanvas on every call; nothing is cached.
     */
    public SquareCanvas getSquareCanvas(Canvas canvas) {

        return new SquareCanvas(mSquareUtils, mAvatarBorder, canvas);
    }

}
