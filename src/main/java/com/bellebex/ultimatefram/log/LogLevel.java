/*
 * Two values, FULL and NONE; this file attaches no behavior to either.
 */
package com.bellebex.ultimatefram.log;

public enum LogLevel {

    FULL,
    NONE
}
