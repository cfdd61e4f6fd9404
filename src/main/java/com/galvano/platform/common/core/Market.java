package com.galvano.platform.common.core;

/** The store the game is published on. */
public enum Market {
    GOOGLE,
    PG_JOYPLE
}
