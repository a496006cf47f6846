package com.dh.traceping.eventbus;

/** Posted once per finished HTTP check. */
public class HttpCheckChangeEvent {
}
