package com.bellebex.ultimatefram.graphics.avatars.square.utils;

/**
 * Square avatar helpers; only passed through SquareCanvasProvider.
 */
public class SquareUtils {
}
