/*
 * Voice slot contract; adds no members beyond IDHPluginSub's.
 */
package com.dh.plugin.base.voice;

import com.dh.plugin.base.IDHPluginSub;

public interface IDHVoice extends IDHPluginSub {
}
