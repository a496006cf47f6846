package com.dh.traceping.eventbus;

/** Posted while the trace runs, each time the hop list may have changed. */
public class HopListChangedEvent {
}
