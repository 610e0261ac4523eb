/*
 * Video output handle that is also told the phone's new rotation.
 */
package oblafen.media;

public interface VideoOut2 {
	void onPhoneOrientationChanged(int rotation);
}
