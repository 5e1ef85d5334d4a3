/*
 * Runs one background thread at a time. That thread calls postComments, which reads the current
 * user's unposted comments through CommentAdapter and sends each one with
 * LPWebService.postComment. After each success it rewrites the ids of the comment and its
 * attachments, then broadcasts the change. The running and runAgain flags are guarded by the
 * instance's lock. Together they make sure a start() during a run leads to one more pass rather
 * than a second thread.
 */
package au.com.LorlaRa.LiveProject.Util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import au.com.LorlaRa.LiveProject.Database.AttachmentCommentAdapter;
import au.com.LorlaRa.LiveProject.Database.CommentAdapter;
import au.com.LorlaRa.LiveProject.Main.MyApplication;
import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.Attachment;
import au.com.LorlaRa.LiveProject.Object.TaskComment;
import au.com.LorlaRa.LiveProject.Object.User;
import au.com.LorlaRa.LiveProject.Service.LPWebService;

import java.util.ArrayList;

/**
 * Uploads the current user's comments that are stored but not yet posted. Each posted comment
 * gets the server's id in the store, and the "posted_comment_event" broadcast tells the screens
 * its old (temporary) and new id.
 */
public class BackgroundSync {

	/**
	 * Receivers register for this action with LocalBroadcastManager. The extras are "oldid" and
	 * "newid", both longs.
	 */
	private static final String POSTED_COMMENT_EVENT = "posted_comment_event";

	private static BackgroundSync instance;

	private boolean running = false;
	private boolean runAgain = false;

	/**
	 * Synchronized on the class, so two first calls cannot create two instances that each have
	 * their own running flag.
	 */
	public static synchronized BackgroundSync getInstance() {
		if (instance == null) {
			instance = new BackgroundSync();
		}
		return instance;
	}

	/**
	 * Starts a sync on a background thread. While one runs, another start only makes it go
	 * through the store once more when it ends, so comments saved meanwhile are posted too.
	 */
	public synchronized void start() {
		if (running) {
			runAgain = true;
			return;
		}
		running = true;
		new Thread(new Runnable() {
			public void run() {
				boolean again = true;
				while (again) {
					try {
						postComments();
					} catch (RuntimeException e) {
						Ulti.log("BackgroundSync failed: " + e);
					}
					// Decided under the lock, so a start() now either sees running false or is
					// picked up by another round
					synchronized (BackgroundSync.this) {
						again = runAgain;
						runAgain = false;
						running = again;
					}
				}
			}
		}, "BackgroundSync").start();
	}

	private void postComments() {
		Context context = MyApplication.getAppContext();
		User user = UserManager.getInstance().getCurrentUser();
		// Without a context or a logged-in user, nothing is read and the pass ends quietly.
		if (context == null || user == null) {
			return;
		}
		ArrayList<TaskComment> comments = CommentAdapter.getInstance(context).getUnPostCommentByUserId(user.getUserId());
		for (TaskComment comment : comments) {
			// The id is read before the post, because the store update and the broadcast both need
			// the id the comment had until now.
			long oldId = comment.getCommentID();
			int rs = LPWebService.postComment(context, comment);
			if (rs == 10001) {
				// no network: the rest wait for the next start
				return;
			}
			// Any result other than 10 leaves this comment unchanged in the store, so a later
			// start() tries it again. The loop goes on with the next comment.
			if (rs != 10) {
				Ulti.log("BackgroundSync: comment " + oldId + " not posted (" + rs + ")");
				continue;
			}
			long newId = comment.getNewCommentID();
			// The comment is wrapped in a one-item list, so its id is written right away and stays
			// written even if a later comment in the loop fails.
			ArrayList<TaskComment> posted = new ArrayList<TaskComment>();
			posted.add(comment);
			CommentAdapter.getInstance(context).updateCommentIDWithNewID(posted);
			// Attachments are rewritten only when the comment carries some. A null list is
			// skipped.
			if (comment.getAttachments() != null && comment.getAttachments().size() > 0) {
				for (Attachment a : comment.getAttachments()) {
					a.setNewCommentID(newId);
				}
				AttachmentCommentAdapter.getInstance(context).updateAttachmentWithNewID(comment.getAttachments());
			}

			// The broadcast is sent only after both the comment store and the attachment store
			// have the new id, so a receiver that reloads by newid finds the rows.
			Intent intent = new Intent(POSTED_COMMENT_EVENT);
			intent.putExtra("oldid", oldId);
			intent.putExtra("newid", newId);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
