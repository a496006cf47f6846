package com.dh.traceping.tools.task;

/** Order of queued tasks: a higher priority runs first. */
public enum TaskPriority {
    LOW, DEFAULT, HIGH
}
