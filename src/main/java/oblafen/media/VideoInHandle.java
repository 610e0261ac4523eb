/*
 * Video input handle that is told the phone's new rotation.
 */
package oblafen.media;

public interface VideoInHandle {

	void onPhoneOrientationChanged(int rotation);
}
