/*
 * Hands out the DHPlugin singleton typed as the IDHPlugin facade.
 */
package com.dh.plugin;

import com.dh.plugin.base.IDHPlugin;

public class PluginFactory {
	public static IDHPlugin getPlugin() {
		return DHPlugin.getInstance();
	}
}
