/*
 * Abstract base for faq plugins; adds nothing to IDHFaq itself.
 */
package com.dh.plugin.base.faq;

public abstract class DHBaseFaq implements IDHFaq {
}
