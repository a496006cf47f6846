/*
 * Enumerates three tracking categories a caller can name: guild, button and custom.
 */
package com.renberex.jialulu.game;

enum TrackEnum {
    guild,
    button,
    custom
}
