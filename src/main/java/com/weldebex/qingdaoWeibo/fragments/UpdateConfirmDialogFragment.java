package com.weldebex.qingdaoWeibo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.weldebex.qingdaoWeibo.R;

/**
 * Update prompt of the check by hand. Unlike UpdateDialogFragment it has no "ignore": the user
 * asked for this check, so nothing is remembered.
 */
public class UpdateConfirmDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {

	/**
	 * Values go through setArguments, so a recreated fragment still has them.
	 */
	public static UpdateConfirmDialogFragment newInstance(String versionName, String msg) {
		UpdateConfirmDialogFragment f = new UpdateConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString("versionName", versionName);
		args.putString("msg", msg);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.update_find)
				+ getArguments().getString("versionName"));
		builder.setMessage(getArguments().getString("msg"));
		builder.setPositiveButton(R.string.update_confirm, this);
		// "Later" only dismisses.
		builder.setNegativeButton(R.string.update_later, null);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://download.example/b"));
			startActivity(intent);
		}
	}

}
