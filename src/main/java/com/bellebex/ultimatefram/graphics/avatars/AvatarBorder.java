package com.bellebex.ultimatefram.graphics.avatars;

/**
 * Border settings of an avatar; only passed through SquareCanvasProvider.
 */
public class AvatarBorder {
}
