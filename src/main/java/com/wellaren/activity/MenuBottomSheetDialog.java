package com.wellaren.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

/** A dialog that sits at the bottom of the screen, across its width, holding a menu sheet. */
public class MenuBottomSheetDialog extends AppCompatDialog {

	public MenuBottomSheetDialog(Context context) {
		super(context);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
