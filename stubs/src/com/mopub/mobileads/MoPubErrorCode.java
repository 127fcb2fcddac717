/* Stand-in for MoPub's banner error codes. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
