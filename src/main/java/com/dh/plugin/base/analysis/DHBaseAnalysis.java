/*
 * Abstract base for analysis plugins; adds nothing to IDHAnalysis itself.
 */
package com.dh.plugin.base.analysis;

public abstract class DHBaseAnalysis implements IDHAnalysis {
}
