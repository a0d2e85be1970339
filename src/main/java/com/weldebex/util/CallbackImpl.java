/*
 * Receives a bitmap from AsyncImageLoader and shows it in an ImageView, hiding an optional
 * progress bar first.
 */
package com.weldebex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weldebex.qingdaoWeibo.R;

import java.lang.ref.WeakReference;

public class CallbackImpl implements AsyncImageLoader.ImageCallback{
	/**
	 * Weak references stop a pending load from keeping views alive. If the ImageView has been
	 * collected, imageLoaded does nothing at all: the progress bar stays and no toast appears.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<ProgressBar> pbReference;
	private Context mContext;
	
	public CallbackImpl(Context context, ImageView iv) {
		mContext = context;
		imageViewReference = new WeakReference<ImageView>(iv);
		// Without a progress bar this stays null, and imageLoaded checks for that before use.
		pbReference = null;
	}
	
	public CallbackImpl(Context context, ImageView iv, ProgressBar pb) {
		mContext = context;
		imageViewReference = new WeakReference<ImageView>(iv);
		pbReference = new WeakReference<ProgressBar>(pb);
	}
	
	@Override
	public void imageLoaded(Bitmap bitmap, String imageUrl) {
		ImageView iv = imageViewReference.get();
		if (iv != null) {
			if (pbReference != null) {
				ProgressBar pb = pbReference.get();
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
			}
			if (bitmap == null) {
				Toast.makeText(mContext, R.string.load_pic_failed, Toast.LENGTH_SHORT).show();
			}else {
				iv.setImageBitmap(bitmap);
			}
		}
	}

}
