/*
 * Builds Android intents for sharing and always launches them on the UI thread through start.
 * tweet and postMessageToFaceBook both use the generic share sheet with no title. An intent that
 * no app can handle is logged, not thrown.
 */
package com.quatera.android.alice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.model.SocialManager;

/**
 * Shares text through Android's send intents: the system's share sheet, a mail app, or LINE.
 */
public class SocialManagerImpl implements SocialManager {
	private final Activity activity;

	public SocialManagerImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void sendMail(String subject, String text) {
		// A bare mailto: with no address limits the choice to mail apps and leaves the recipient
		// to the user.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		start(intent);
	}

	@Override
	public void tweet(String text) {
		share(null, text);
	}

	@Override
	public void postMessageToFaceBook(String text) {
		share(null, text);
	}

	@Override
	public void postMessageToLine(String text) {
		// The text is URI-encoded into the LINE path, so a space becomes %20 and cannot break the
		// URI.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(text))));
	}

	/**
	 * The invite message: the share sheet, titled with the first argument.
	 */
	@Override
	public void sendMessage(String title, String text) {
		share(title, text);
	}

	private void share(String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser's title is the same title; a null title gives a chooser with no title.
		start(Intent.createChooser(intent, title));
	}

	private void start(final Intent intent) {
		Platform.runUiThread(new Runnable() {
			@Override
			public void run() {
				// startActivity throws when no installed app handles the intent; that is caught so
				// sharing fails quietly.
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					Platform.logE("no app for " + intent, e);
				}
			}
		});
	}
}
