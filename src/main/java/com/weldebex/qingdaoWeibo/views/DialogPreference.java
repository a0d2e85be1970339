/*
 * Confirms and then clears cached images. A positive answer shows a progress dialog and deletes
 * ImageFileCache's files on a worker thread. The boolean result is posted to a Handler, which
 * clears the WebView cache, closes the dialog and shows a success toast when the result is true.
 */
package com.weldebex.qingdaoWeibo.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.R;
import com.weldebex.util.ImageFileCache;

public class DialogPreference extends android.preference.DialogPreference {

	private Context context;
	private ProgressDialog pd;

	public DialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setTitle(R.string.setting_need_clear_cache);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			pd = ProgressDialog.show(context, null,
					context.getString(R.string.setting_doing));
			// File deletion runs off the UI thread, and the result comes back through handler. The
			// dialog and toast are therefore touched only on the thread that created the
			// preference.
			new Thread() {

				@Override
				public void run() {
					ImageFileCache cache = new ImageFileCache();
					boolean b = cache.removeAllCache();
					Message message =
							handler.obtainMessage(0, b);
					handler.sendMessage(message);
				}

			}.start();
		}
		super.onDialogClosed(positiveResult);
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new WebView(getContext()).clearCache(true);
			pd.dismiss();
			if ((Boolean) msg.obj) {
				Toast.makeText(context, R.string.setting_success_clear,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
