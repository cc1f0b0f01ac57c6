package com.bellebex.ultimatefram.log;

/**
 * Printer settings; Printer has no implementation yet.
 */
public class Settings {
}
