/*
 * Wraps a ProgressDialog built from the given context, with a fixed "Loading" message and the
 * loading_layout content; the dialog is created here but not shown.
 */
package com.skplanet.taekwondo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.skplanet.taekwondo.R;

public class LoadingDialog extends View {

	Context mContext;
	ProgressDialog mProgressDialog;

	public LoadingDialog(Context _context) {
		super(_context);

		this.mContext = _context;

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Loading");
		mProgressDialog.setContentView(R.layout.loading_layout);
	}

}
