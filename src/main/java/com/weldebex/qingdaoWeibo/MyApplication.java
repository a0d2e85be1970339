/*
 * Holds the process-wide Weibo client and the signed-in user, and restores both at startup from
 * the saved row in user_info_table of the qingdaoweibo database. onCreate reads that row. logout
 * clears the client token, the cached user and the table together, then returns to the login
 * screen. updateUserInfo writes the current user back into the stored row. Activities read weibo
 * and user as static fields, so these hold a session only after onCreate has run.
 */
package com.weldebex.qingdaoWeibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldebex.db.DatabaseHelper;

import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;

public class MyApplication extends Application {
	public static Weibo weibo;
	public static boolean isRun = false;
	public static User user;

	/**
	 * Created in onCreate and reused by logout; updateUserInfo opens its own helper instead.
	 */
	private static DatabaseHelper dbHelper;

	@Override
	public void onCreate() {
		super.onCreate();

		weibo = new Weibo();
		weibo.setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);

		dbHelper = new DatabaseHelper(this, "qingdaoweibo");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("user_info_table", null, null, null,
				null, null, null);

		// Only the first row is read. With no row the client has no access token and user stays
		// null, which NewStatusActivity treats as not connected.
		if (cursor.moveToNext()) {
			AccessToken accessToken = new AccessToken(cursor.getString(cursor
					.getColumnIndex("token")), cursor.getString(cursor
					.getColumnIndex("token_secret")));
			if (accessToken != null) {
				weibo.setOAuthAccessToken(accessToken);

				// The flag is stored as an integer, so any nonzero value reads as verified.
				boolean verified = cursor.getInt(cursor.getColumnIndex("verified")) != 0;
				try {
					user = new User(cursor.getLong(cursor.getColumnIndex("id")),
							cursor.getString(cursor
									.getColumnIndex("screenName")), cursor
									.getString(cursor.getColumnIndex("location")),
							cursor.getString(cursor
									.getColumnIndex("description")), cursor
									.getString(cursor.getColumnIndex("url")),
							cursor.getString(cursor
									.getColumnIndex("profileImageUrl")), cursor
									.getString(cursor
											.getColumnIndex("avatarLarge")), cursor
									.getString(cursor.getColumnIndex("gender")),
							cursor.getInt(cursor.getColumnIndex("followersCount")),
							cursor.getInt(cursor.getColumnIndex("friendsCount")),
							cursor.getInt(cursor.getColumnIndex("statusesCount")),
							cursor.getInt(cursor.getColumnIndex("favouritesCount")),
							verified, cursor.getString(cursor
									.getColumnIndex("verifyDescription")));
				} catch (WeiboException e) {
					// If the User cannot be built, user stays null while the token remains set on
					// the client.
					e.printStackTrace();
				}
			}
		}
		db.close();
		cursor.close();
	}

	/**
	 * context must be an Activity, since the confirm action casts it in order to finish it. The
	 * cancel button only dismisses the dialog.
	 */
	public static void logout(final Context context) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setIcon(android.R.drawable.ic_menu_help);
		ab.setTitle(R.string.logout_confirm);
		ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				weibo.setOAuthAccessToken(null);
				user = null;

				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// A null where clause removes every row, so the next start finds no saved token.
				db.delete("user_info_table", null, null);
				db.close();

				Intent it = new Intent(context, LoginActivity.class);
				context.startActivity(it);

				((Activity) context).finish();
			}
		});
		ab.setNegativeButton(R.string.cancel, null);
		ab.show();
	}

	/**
	 * Requires user to be non-null. The null where clause overwrites every row; if the table is
	 * empty nothing is written, because update does not insert.
	 */
	public static void updateUserInfo(Context context) {
		ContentValues values = new ContentValues();
		values.put("id", user.getId());
		values.put("screenName", user.getScreenName());
		values.put("location", user.getLocation());
		values.put("description", user.getDescription());
		values.put("url", user.getURL());
		values.put("profileImageUrl", user.getProfileImageURL());
		values.put("avatarLarge", user.getAvatarLarge());
		values.put("gender", user.getGender());
		values.put("followersCount", user.getFollowersCount());
		values.put("friendsCount", user.getFriendsCount());
		values.put("statusesCount", user.getStatusesCount());
		values.put("favouritesCount", user.getFavouritesCount());
		values.put("verified", user.isVerified());
		values.put("verifyDescription", user.getVerifyInfo());
		SQLiteDatabase db = new DatabaseHelper(context, "qingdaoweibo")
				.getWritableDatabase();
		db.update("user_info_table", values, null, null);
		db.close();
	}
}
