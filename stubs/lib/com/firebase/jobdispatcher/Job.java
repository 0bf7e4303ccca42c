// Stand-in for firebase-jobdispatcher's Job, which the Maven registry does not serve.
package com.firebase.jobdispatcher;

public class Job implements JobParameters {

	final Class<? extends JobService> service;
	final String tag;
	final Trigger trigger;
	final boolean replaceCurrent;

	private Job(Builder builder) {
		service = builder.service;
		tag = builder.tag;
		trigger = builder.trigger;
		replaceCurrent = builder.replaceCurrent;
	}

	public static class Builder {
		private Class<? extends JobService> service;
		private String tag;
		private Trigger trigger = Trigger.executionWindow(0, 0);
		private boolean replaceCurrent;

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		/**
		 * Ignored, as is the lifetime, so a job here runs once and is not kept across reboots,
		 * unlike the library's.
		 */
		public Builder setRecurring(boolean recurring) {
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setTrigger(Trigger trigger) {
			this.trigger = trigger;
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent) {
			this.replaceCurrent = replaceCurrent;
			return this;
		}

		public Builder setLifetime(int lifetime) {
			return this;
		}

		public Job build() {
			return new Job(this);
		}
	}
}
