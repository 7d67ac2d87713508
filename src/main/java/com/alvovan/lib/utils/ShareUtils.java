/*
 * Static helpers that launch Android share, email, feedback, rating and store screens through
 * intents, mostly ACTION_SEND choosers or ACTION_VIEW links. Game sharing runs shareGame, then
 * shareGameIntent, then openSystemShareIntent, with a ShareListener told when a login, an upload
 * or a description fetch gets in the way. Images reach other apps by writing the bitmap to one
 * fixed PNG file on external storage, so each image share overwrites the file from the previous
 * one. Most methods need an Activity, because they start activities from it or cast the given
 * Context to one.
 */
package com.alvovan.lib.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.activities.MarketActivity;
import com.alvovan.lib.dialogs.ShareDialog;
import com.alvovan.lib.listeners.ShareInnerListener;
import com.alvovan.lib.listeners.ShareListener;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.DescriptionResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class ShareUtils {
	/**
	 * Tag for the debug logs written while building shares and fetching descriptions.
	 */
	private static final String LOG_TAG = ShareUtils.class.getSimpleName();

	private static Toast mToast;

	/**
	 * Picks between two prompts by whether any device account name looks like an email address.
	 */
	public static void emailShare(final Activity activity) {
		if (!isEmailAccountPresented(activity)) {
			showNoEmailError(activity);
		} else {
			showSendEmailFrom(activity);
		}
	}

	private static void showNoEmailError(final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(
				"You haven't email accounts yet. Are you want to go to account setup now?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					// Both the Yes answer and the path with an email account end in the same email
					// chooser from showSendEmailFrom.
					public void onClick(final DialogInterface dialog, final int id) {
						showSendEmailFrom(activity);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens a chooser to share an image together with a subject and a text.
	 * 
	 * @param activity the activity that will share the content.
	 * @param bitmap the bitmap that will be sent to the shared media.
	 * @param subject the subject of the sent media.
	 * @param html the text of the sent media.
	 */
	public static void startShareIntentWith(final Activity activity, final Bitmap bitmap,
			final String subject, final String html) {
		final Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("image/png");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		i.putExtra(android.content.Intent.EXTRA_TEXT, html);
		// The bitmap is first written to the shared temporary PNG, and its file Uri is attached as
		// the image stream.
		i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(getFileFromBitmap(bitmap)));
		activity.startActivity(Intent.createChooser(i, "Share via:"));
	}

	/**
	 * Compresses the bitmap to PNG in memory, then replaces any earlier temporary_file.png at the
	 * external storage root with those bytes; PNG is lossless, so the quality value 90 has no
	 * effect.
	 */
	private static File getFileFromBitmap(final Bitmap bitmap) {
		File f = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);
		FileOutputStream fo = null;
		try {
			final String fileName =
					Environment.getExternalStorageDirectory() + File.separator
							+ "temporary_file.png";
			Log.d(LOG_TAG, "filepath " + fileName);
			f = new File(fileName);
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			// Clearing fo after the normal close keeps the finally block from closing the stream a
			// second time.
			fo = null;
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}

	public static void shareGameInfoWith(final Activity activity, final Game game) {
		// The subject starts as the album name and is replaced only by a non-empty overridden
		// subject.
		String name = game.getAlbum().getName();
		if ((game.metaInfo.overridenSubject != null)
				&& !game.metaInfo.overridenSubject.equalsIgnoreCase("")) {
			name = game.metaInfo.overridenSubject;
		}

		// The body runs the other way: it starts as the overridden body, and a non-empty full
		// description takes its place.
		String description = game.metaInfo.overridenBody;
		if ((game.getFullDescription() != null) && !game.getFullDescription().equalsIgnoreCase("")) {
			description = game.getFullDescription();
		}
		startShareIntentWith(activity, game.coverImage(), name, description);
	}

	private static void showSendEmailFrom(final Activity activity) {
		final Intent emailIntent =
				new Intent(android.content.Intent.ACTION_SEND);

		// A single empty recipient fills the address list, so the user types the address in the
		// mail app.
		final String[] tos = {""};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		// The message/rfc822 type narrows the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Tiny Tap app");
		activity.startActivity(Intent.createChooser(emailIntent,
				"Send Email"));
	}

	public static void showSendEmailWithFilePath(final Activity activity,
			final String filePath) {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// Any file type is accepted; unlike the other email helper, the intent goes straight to
		// startActivity with no chooser.
		emailIntent.setType("*/*");
		emailIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(filePath)));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Tiny Tap app");
		activity.startActivity(emailIntent);
	}

	/**
	 * Returns true at the first account whose name matches the platform email pattern, and false
	 * when there are no accounts or none match.
	 */
	private static boolean isEmailAccountPresented(final Activity activity) {
		boolean isEmailAccountPresented = false;
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		final Account[] accounts =
				AccountManager.get(activity).getAccounts();
		for (final Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				isEmailAccountPresented = true;
				break;
			}
		}
		return isEmailAccountPresented;
	}

	public static void giveFeedback(final Activity activity) {
		final Intent i =
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://feedback.example"));
		activity.startActivity(i);
	}

	public static void visitFacebookPage(final BaseActivity activity) {
		final Intent i =
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));
		activity.startActivity(i);
	}

	public static void visitRatePage(final Activity activity, String marketUrl) {
		try {
			Intent intent =
					new Intent(Intent.ACTION_VIEW);
			// The store URL prefix is joined directly to this app's package name, so marketUrl
			// must end where a package id is expected.
			intent.setData(Uri.parse(marketUrl+activity.getPackageName()));
			activity.startActivity(intent);
		} catch (final Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "Can't open Rate Alvovan page.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the given in-app market activity on the games URL; the activity adds its own key to
	 * the intent before it starts.
	 */
	public static void visitMarket(BaseActivity activity,final Class<? extends MarketActivity> marketClass) {
		final Intent intent =
				new Intent(activity, marketClass);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("URL", "http://www.app.example/games?token=");
		// This call needs a BaseActivity rather than a plain Activity.
		activity.addFlurryKeyToIntent(intent);
		activity.startActivity(intent);
	}
	
	/**
	 * Same pattern as visitRatePage, but marketPackageUrl is used whole, with no package name
	 * added.
	 */
	public static void visitMoreGames(BaseActivity activity, String marketPackageUrl) {
		try {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketPackageUrl));
			activity.startActivity(intent);
		} catch (final Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "Can't open more games page.", Toast.LENGTH_LONG).show();
		}
	}

	public static void goToFullVersion(BaseActivity activity) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.app.example/app"));
		activity.startActivity(i);
	}

	public static void share(Activity activity) {
	}

	/**
	 * Share game over the external applications. <br>
	 * The listener is told when a login or an upload is needed first and when
	 * the share description is being fetched from the server.
	 */
	public static void shareGame(final Context context, final Game game,
			final ShareListener shareListener) {
		// With no store key, sharing stops here: a user who is not logged in is sent to log in,
		// and a logged-in user is asked to upload first.
		if (game.metaInfo.storePk == null) { //album not uploaded yet, not even to our server
			if (!LoginManager.getInstance().isLoggedIn()) {
				shareListener.onLoginNeeded();
			} else {
				shareListener.onUploadToServerNeeded();
			}
			return;
		}
		// The description is fetched only for logged-in users. When it is missing and the user is
		// not logged in, the else-if below asks for a login, so shareGameIntent runs only for
		// logged-in users.
		if ((TextUtils.isEmpty(game.getFullDescription()))
				&& LoginManager.getInstance().isLoggedIn()) {
			shareListener.onGetDescriptionStart();
			Log.d(LOG_TAG, "Getting share description from server");
			// The request is asynchronous; both callbacks close the progress with
			// onGetDescriptionFinished and then go on to the share step, so a failed fetch still
			// shares.
			ConnectionManager.requestAlbumDescription(game.metaInfo.storePk, new ConnectionManager.OnDescriptionListener() {
				@Override
				public void descriptionReceived(final DescriptionResponse response) {
					game.setFullDescription(response.description());
					shareListener.onGetDescriptionFinished();
					shareGameIntent(context, game, shareListener);
				}

				@Override
				public void descriptionNotReceived() {
					// A failed fetch stores an empty description, which TextUtils.isEmpty still
					// treats as missing, so the next shareGame call asks the server again.
					game.setFullDescription("");
					shareListener.onGetDescriptionFinished();
					shareGameIntent(context, game, shareListener);
				}
			});
		} else if (!LoginManager.getInstance().isLoggedIn()) {
			shareListener.onLoginNeeded();
		} else {
			shareGameIntent(context, game, shareListener);
		}
	}

	private static void shareGameIntent(final Context context, final Game game,
			final ShareListener shareListener) {

		final String storedAuthorId = game.metaInfo.authorId;
		// Relies on a current account existing, which shareGame makes sure of by reaching this
		// method only when logged in.
		final String currentUserId = String.valueOf(LoginManager.getInstance().getCurrentAccount().getUser_pk());

		// A game with no stored author, or one written by the current user, gets the dialog that
		// also offers an update; games by anyone else go straight to the system share.
		if ((storedAuthorId == null) || storedAuthorId.equals(currentUserId)) {
			final ShareDialog dialog =
					new ShareDialog(new ShareInnerListener() {
						@Override
						public void onUpdate() {
							shareListener.onUploadToServerNeeded();
						}

						@Override
						public void onSystemShare() {
							openSystemShareIntent(context, game);

						}
					});
			// The Context is cast to Activity to reach its fragment manager, so callers must pass
			// an Activity.
			dialog.show(((Activity)context).getFragmentManager(), "Share");
		} else {
			openSystemShareIntent(context, game);
		}
	}
	
	private static void openSystemShareIntent(Context context, Game game) {
		// HTML Tag:
		final StringBuilder htmlSb =
				new StringBuilder()
				.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">")
				.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">")
				.append("<head>")
				.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\" />")
				.append("<title>test html with images</title>")
				.append("<style type=\"text/css\">")
				.append("<!--")
				.append("body,td,th {")
				.append("  font-family: Arial, Helvetica, sans-serif;")
				.append("  font-size: 12px;")
				.append("	color: #000000;")
				.append("}")
				.append("body {")
				.append("  background-color: #FFFFFF;")
				.append("}")
				.append("a {")
				.append("  font-size: 12px;")
				.append("	color: #000000;")
				.append("}")
				.append("a:visited {")
				.append(" color: #000000;")
				.append("}")
				.append("a:hover {")
				.append("   color: #666666;")
				.append("}")
				.append("a:active {")
				.append("  color: #000000;")
				.append("}")
				.append("-->")
				.append("</style></head>")
				.append("<html>")
				.append("<body bgcolor=\"#FFFFFF\">")
				.append("<div><table width=\"240\" height=\"360\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\"><tbody><tr><td align=\"center\" valign=\"top\"><p>")
				.append("<a href=\"http://www.mycompanyurl.com\">")
				.append("<img src=\"http://www.mycompanyurl.com/images/emails/logo_phone.png\" width=\"82\" height=\"22\" vspace=\"5\" border=\"0\"></a><br>");
		
		// Link target for the footer line in the shared text.
		final String realUrl="http://www.app.example/";
		// Arguments by position: %1 is the album name shown as the link text, %2 the store page
		// for this game's store key, %3 the share footer string from resources, and %4 the site
		// link wrapped around that footer.
		final String html =
				String.format(
						"<!DOCTYPE html><html><body><a href=\"%2$s\" target=\"_blank\">%1$s</a><p><a href=\"%4$s\" target=\"_blank\">%3$s</p></a></body></html>",
						game.getAlbum().getName(),
						"http://www.app.example/games/albumStore/" + game.metaInfo.storePk,context.getResources().getString(R.string.share_footer),
						realUrl
						);
		
		// Init the intent.
		final Intent shareIntent =
				new Intent(android.content.Intent.ACTION_SEND);
		Log.d(LOG_TAG, "Share " + game.getAlbum().getName());
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, game.getAlbum().getName());
		// Html.fromHtml turns the markup into styled text with clickable links, so apps that read
		// EXTRA_TEXT get formatted text and not raw tags.
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(html));
		
		// Attach the cover image as a stream.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(getFileFromBitmap(game.coverImage())));
		// Setting the type after the extras is fine, because setType does not clear extras.
		shareIntent.setType("image/png");
		
		context.startActivity(Intent.createChooser(shareIntent, "Share Game"));
	}
}
