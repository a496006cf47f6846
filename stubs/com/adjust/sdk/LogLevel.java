// Stand-in for the Adjust SDK's LogLevel (the SDK would send to Adjust's servers, which this
// machine cannot reach). Only the values the callers use.
package com.adjust.sdk;

public enum LogLevel { VERBOSE, SUPRESS }
