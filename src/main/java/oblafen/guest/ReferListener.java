/*
 * Reports whether a referral was sent, along with a text description.
 */
package oblafen.guest;

public interface ReferListener {
	void onReferSent(boolean success, String description);
}
