// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (see FirebaseDynamicLinks): the parameters become the
// query of a long dynamic link under the domain prefix.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

	public static final class Builder {
		private final Uri.Builder query = new Uri.Builder();
		private String prefix;

		public Builder setLink(Uri link) {
			query.appendQueryParameter("link", link.toString());
			return this;
		}

		public Builder setDomainUriPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public Builder setIosParameters(IosParameters p) {
			query.encodedQuery(join(query.build().getEncodedQuery(), p.query));
			return this;
		}

		/**
		 * Dropped here, so the link gets none of these parameters, though the library adds them to
		 * its query.
		 */
		public Builder setAndroidParameters(AndroidParameters p) {
			return this;
		}

		public Builder setSocialMetaTagParameters(SocialMetaTagParameters p) {
			query.encodedQuery(join(query.build().getEncodedQuery(), p.query));
			return this;
		}

		/**
		 * The suffix option is ignored; the library uses it to choose the short link's path
		 * length.
		 */
		public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
			final Uri link = Uri.parse(prefix + "/?" + query.build().getEncodedQuery());
			return Tasks.forResult((ShortDynamicLink) () -> link);
		}
	}

	private static String join(String a, String b) {
		return a == null ? b : b == null ? a : a + "&" + b;
	}

	static class Parameters {
		final Uri.Builder builder = new Uri.Builder();
		String query;

		void put(String key, String value) {
			if (value != null) {
				builder.appendQueryParameter(key, value);
			}
			query = builder.build().getEncodedQuery();
		}
	}

	public static final class IosParameters extends Parameters {
		public static final class Builder {
			private final IosParameters p = new IosParameters();

			public Builder(String bundleId) {
				p.put("ibi", bundleId);
			}

			public Builder setMinimumVersion(String v) {
				p.put("imv", v);
				return this;
			}

			public Builder setAppStoreId(String id) {
				p.put("isi", id);
				return this;
			}

			public IosParameters build() {
				return p;
			}
		}
	}

	public static final class AndroidParameters {
		public static final class Builder {
			public AndroidParameters build() {
				return new AndroidParameters();
			}
		}
	}

	public static final class SocialMetaTagParameters extends Parameters {
		public static final class Builder {
			private final SocialMetaTagParameters p = new SocialMetaTagParameters();

			public Builder setTitle(String title) {
				p.put("st", title);
				return this;
			}

			public Builder setDescription(String description) {
				p.put("sd", description);
				return this;
			}

			public Builder setImageUrl(Uri url) {
				p.put("si", url.toString());
				return this;
			}

			public SocialMetaTagParameters build() {
				return p;
			}
		}
	}
}
