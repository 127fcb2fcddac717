/* Stand-in for the Metaps reward receiver. */
package net.metaps.sdk;

public interface Receiver {
	boolean finalizeOnError(Offer offer);

	boolean retrieve(int coins, Offer offer);
}
