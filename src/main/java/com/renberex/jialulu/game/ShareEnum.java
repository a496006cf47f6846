/*
 * Enumerates five share kinds a caller can name: links, photo, invites, bestowal, like.
 */
package com.renberex.jialulu.game;

enum ShareEnum {
    links,
    photo,
    invites,
    bestowal,
    like
}
