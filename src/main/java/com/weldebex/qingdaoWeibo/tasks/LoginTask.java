/*
 * Signs a user in with a name and password through an out-of-band OAuth flow. It fetches a request
 * token, posts the credentials to the authorize page, takes the verifier code from the returned
 * page, and trades it for an access token. It then loads the profile, keeps it in
 * MyApplication.user, and inserts the profile and token pair into user_info_table. doInBackground
 * returns a localized message, and onPostExecute compares it with the success string to decide
 * whether to open MainActivity and finish the calling activity.
 */
package com.weldebex.qingdaoWeibo.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldebex.db.DatabaseHelper;
import com.weldebex.qingdaoWeibo.MainActivity;
import com.weldebex.qingdaoWeibo.MyApplication;
import com.weldebex.qingdaoWeibo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class LoginTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private ProgressDialog pd;
	/**
	 * Created in onPreExecute, which AsyncTask runs before doInBackground, so it exists by the
	 * time the insert happens.
	 */
	private DatabaseHelper dbHelper;

	public LoginTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.logining), true, true);

		dbHelper = new DatabaseHelper(mContext, "qingdaoweibo");
	}

	@Override
	protected String doInBackground(String... params) {
		// Ends as one of three localized strings: success, failed login, or network failure;
		// onPostExecute tells them apart by their text.
		String result;
		try {
			MyApplication.weibo.setOAuthConsumer(Weibo.CONSUMER_KEY,
					Weibo.CONSUMER_SECRET);
			// Asks for an out-of-band callback, so the verifier comes back inside the authorize
			// page instead of through a redirect.
			RequestToken requestToken = MyApplication.weibo
					.getOAuthRequestToken("oob");

			HttpPost httpRequest = new HttpPost(
					"https://api.weibo-host.example/oauth/authorize");
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("oauth_token", requestToken
					.getToken()));
			pairs.add(new BasicNameValuePair("action", "submit"));
			// params[0] is the user name and params[1] is the password, and both must be present.
			pairs.add(new BasicNameValuePair("username", params[0]));
			pairs.add(new BasicNameValuePair("password", params[1]));

			httpRequest.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpRequest);
			// Any status other than 200 is reported as a network failure, not as a failed login.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				String oauth_verifier = extractVerifier(strResult);
				// An empty verifier means the page held no code, and this is reported as a failed
				// login.
				if (!oauth_verifier.equals("")) {

					AccessToken accessToken = MyApplication.weibo
							.getOAuthAccessToken(requestToken, oauth_verifier);
					// showUser takes the id as a string, so the numeric id is joined with an empty
					// string.
					MyApplication.user = MyApplication.weibo
							.showUser(accessToken.getUserId() + "");

					ContentValues values = new ContentValues();
					values.put("id", MyApplication.user.getId());
					values.put("screenName", MyApplication.user.getScreenName());
					values.put("location", MyApplication.user.getLocation());
					values.put("description",
							MyApplication.user.getDescription());
					values.put("url", MyApplication.user.getURL());
					values.put("profileImageUrl",
							MyApplication.user.getProfileImageURL());
					values.put("avatarLarge",
							MyApplication.user.getAvatarLarge());
					values.put("gender", MyApplication.user.getGender());
					values.put("followersCount",
							MyApplication.user.getFollowersCount());
					values.put("friendsCount",
							MyApplication.user.getFriendsCount());
					values.put("statusesCount",
							MyApplication.user.getStatusesCount());
					values.put("favouritesCount",
							MyApplication.user.getFavouritesCount());
					values.put("verified", MyApplication.user.isVerified());
					values.put("verifyDescription",
							MyApplication.user.getVerifyInfo());
					values.put("token", accessToken.getToken());
					values.put("token_secret", accessToken.getTokenSecret());

					SQLiteDatabase db = dbHelper.getWritableDatabase();
					db.insert("user_info_table", null, values);
					db.close();

					result = mContext.getString(R.string.login_success);
				} else {
					result = mContext.getString(R.string.login_failed);
					// The shared client's access token is reset on every failure path, so it holds
					// no token after a failed login.
					MyApplication.weibo.setOAuthAccessToken(null);
				}
			} else {
				result = mContext.getString(R.string.login_network_failed);
				MyApplication.weibo.setOAuthAccessToken(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyApplication.weibo.setOAuthAccessToken(null);
			result = mContext.getString(R.string.login_network_failed);
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
		// Matching on the text works because doInBackground returns this same resource string on
		// success.
		if (result.equals(mContext.getString(R.string.login_success))) {
			mContext.startActivity(new Intent(mContext, MainActivity.class));
			((Activity) mContext).finish();
		}
	}

	/**
	 * Returns the six-digit code that follows the expected label in the page, or an empty string
	 * when nothing matches; a page holding the label followed by 123456 yields "123456".
	 */
	private String extractVerifier(String str) throws PatternSyntaxException {
		String regEx = "获取到授权码：([0-9]{6})";
		String value = "";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(str);
		// Each match overwrites the previous one, so when there are several matches the last one
		// wins.
		while (matcher.find()) {
			value = matcher.toMatchResult().group(1);
		}

		return value;
	}

}
