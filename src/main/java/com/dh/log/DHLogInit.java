package com.dh.log;

import android.content.Context;

import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.base.util.DHUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets up log handlers, e.g.
 * DHLogInit.builder().context(ctx).tag("101").baseInfo(DHGameBaseInfo.class)
 * .register(new DHGameHandler()).url(url).put("sdk_ver", ver).build();
 * build() gives every registered handler the same entity and registers it with DHLogManager.
 */
public final class DHLogInit {

	private DHLogInit() {
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private Context context;
		private String tag;
		private Class<? extends DHBaseInfo> baseInfo;
		private final List<DHBaseHandler> handlers = new ArrayList<DHBaseHandler>();
		private String url = "";
		private final Map<String, String> params = new LinkedHashMap<String, String>();
		private String config = "";
		private String fileDirectory;

		private Builder() {
		}

		/**
		 * The application context is kept, so a handler does not hold on to an Activity.
		 */
		public Builder context(Context context) {
			if (context != null && context.getApplicationContext() != null) {
				this.context = context.getApplicationContext();
			} else {
				this.context = context;
			}
			return this;
		}

		public Builder tag(String tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * The class of the common fields; it needs a public constructor taking a Context.
		 */
		public Builder baseInfo(Class<? extends DHBaseInfo> baseInfo) {
			this.baseInfo = baseInfo;
			return this;
		}

		public Builder register(DHBaseHandler handler) {
			if (handler != null) {
				handlers.add(handler);
			}
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		/**
		 * A fixed value added to every record.
		 */
		public Builder put(String key, String value) {
			if (key != null) {
				params.put(key, value);
			}
			return this;
		}

		public Builder config(String config) {
			this.config = config;
			return this;
		}

		public Builder fileDirectory(String fileDirectory) {
			this.fileDirectory = fileDirectory;
			return this;
		}

		public DHInitEntity build() {
			DHBaseInfo info = null;
			if (baseInfo != null) {
				info = (DHBaseInfo) DHUtils.instance(baseInfo, context);
			}
			DHInitEntity entity = new DHInitEntity(context, tag, url, config, fileDirectory,
					info, new LinkedHashMap<String, String>(params));
			for (DHBaseHandler handler : handlers) {
				handler.setEntity(entity);
				DHLogManager.registerHandler(handler);
			}
			return entity;
		}
	}
}
