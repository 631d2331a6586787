/*
 * Carries an upload's status code and optional remote URI for one local Uri; a receiver calls
 * isValidFor with its own Uri before trusting the status or remote URI.
 */
package com.jalralor.lib.event;

import android.net.Uri;

public class UploadStatusChangedEvent
{
	private Uri mUri;
	private int mStatus;
	private String mRemoteUri;

	public UploadStatusChangedEvent(Uri uri, int status)
	{
		this(uri, status, null);
	}

	public UploadStatusChangedEvent(Uri uri, int status, String remoteUri)
	{
		mUri = uri;
		mStatus = status;
		mRemoteUri = remoteUri;
	}

	public boolean isValidFor(Uri uri)
	{
		return mUri.equals(uri);
	}

	public int getStatus()
	{
		return mStatus;
	}

	public String getRemoteUri()
	{
		return mRemoteUri;
	}
}
