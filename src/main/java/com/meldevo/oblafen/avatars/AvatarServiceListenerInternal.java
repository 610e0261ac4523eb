package com.meldevo.oblafen.avatars;

/**
 * Told by the avatar service when a buddy's avatar download ends.
 */
public interface AvatarServiceListenerInternal {
	void onAvatarDownloaded(String uri, String avatarPath, String etag);

	void onAvatarDownloadFailed(String uri, int statusCode);
}
