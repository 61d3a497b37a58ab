// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a vendor SDK: registration options.
package com.xiaomi.mipush.sdk;

public class PushConfiguration {

	private boolean geoEnable;

	public static class PushConfigurationBuilder {
		private boolean geoEnable;

		public PushConfigurationBuilder geoEnable(boolean geoEnable) {
			this.geoEnable = geoEnable;
			return this;
		}

		public PushConfiguration build() {
			PushConfiguration configuration = new PushConfiguration();
			configuration.geoEnable = geoEnable;
			return configuration;
		}
	}
}
