package com.dh.platform.web;

/**
 * What a web page's JS bridge asks of the dialog or activity that shows it (FAQ and platform
 * pages alike).
 */
public interface WebInteraction {
    void onBack();

    void webClose();
}
