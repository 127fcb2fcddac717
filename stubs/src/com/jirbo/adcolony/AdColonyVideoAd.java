/* Stand-in for AdColony's video ad. */
package com.jirbo.adcolony;

public class AdColonyVideoAd {
}
