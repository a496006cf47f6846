package com.dh.traceping.eventbus;

/** Posted when a trace has been torn down. */
public class MtrFinishedEvent {
}
