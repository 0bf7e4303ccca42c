// Stand-in for play-services-gcm's OneoffTask, which the Maven registry does not serve.
package com.google.android.gms.gcm;

public class OneoffTask {

	final Class<? extends GcmTaskService> service;
	final String tag;
	final long windowStart;

	private OneoffTask(Builder builder) {
		service = builder.service;
		tag = builder.tag;
		windowStart = builder.windowStart;
	}

	public static class Builder {
		private Class<? extends GcmTaskService> service;
		private String tag;
		private long windowStart;

		public Builder setService(Class<? extends GcmTaskService> service) {
			this.service = service;
			return this;
		}

		public Builder setRequiredNetwork(int requiredNetwork) {
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
			windowStart = windowStartSeconds;
			return this;
		}

		/**
		 * Ignored; a pending task with the same tag is always replaced here, which the library
		 * does only when this is true.
		 */
		public Builder setUpdateCurrent(boolean updateCurrent) {
			return this;
		}

		public OneoffTask build() {
			return new OneoffTask(this);
		}
	}
}
