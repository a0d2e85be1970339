package com.weldebex.qingdaoWeibo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.R;

/**
 * Shows a text with a button that copies it to the clipboard. The text travels in the arguments,
 * so a recreated dialog still has it.
 */
public class CopyDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {

	public static CopyDialogFragment newInstance(String text) {
		CopyDialogFragment f = new CopyDialogFragment();
		Bundle args = new Bundle();
		args.putString("text", text);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString("text"));
		builder.setPositiveButton(R.string.copy, this);
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(
				Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, getArguments().getString("text")));
		Toast.makeText(getActivity(), R.string.copy_done, Toast.LENGTH_SHORT).show();
	}

}
