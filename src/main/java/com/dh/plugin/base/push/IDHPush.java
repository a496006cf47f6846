/*
 * Push slot contract; adds no members beyond IDHPluginSub's.
 */
package com.dh.plugin.base.push;

import com.dh.plugin.base.IDHPluginSub;

public interface IDHPush extends IDHPluginSub {
}
