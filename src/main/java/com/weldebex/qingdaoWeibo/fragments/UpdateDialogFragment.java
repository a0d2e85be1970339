/*
 * Shows a dialog announcing a new version, built from the name, message and code that newInstance
 * stores in the fragment's arguments. Confirm opens a download page in a browser, later only
 * dismisses, and ignore stores the version code under "versionCode" in the "guide" preferences.
 */
package com.weldebex.qingdaoWeibo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.weldebex.qingdaoWeibo.R;

public class UpdateDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	private String versionName, msg;
	private int versionCode;

	/**
	 * Values go into the arguments bundle rather than fields so they survive the fragment being
	 * recreated by the system.
	 */
	public static UpdateDialogFragment newInstance(String versionName,
			String msg, int versionCode) {
		UpdateDialogFragment f = new UpdateDialogFragment();
		Bundle args = new Bundle();
		args.putString("versionName", versionName);
		args.putString("msg", msg);
		args.putInt("versionCode", versionCode);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Fields are read back from the arguments each time the dialog is built.
		versionName = getArguments().getString("versionName");
		msg = getArguments().getString("msg");
		versionCode = getArguments().getInt("versionCode");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.update_find) + versionName);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.update_confirm, this);
		// The neutral button has no listener, so it only closes the dialog.
		builder.setNeutralButton(R.string.update_later, null);
		builder.setNegativeButton(R.string.update_ignore, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://download.example/b"));
			startActivity(intent);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// remember the ignored version
			SharedPreferences sp = getActivity().getSharedPreferences("guide",
					Context.MODE_PRIVATE);
			// commit writes the value before returning.
			sp.edit().putInt("versionCode", versionCode).commit();
			break;
		}
	}

}
