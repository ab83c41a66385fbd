/*
 * A settings row whose layout holds a view with the id button; the listener stored by
 * setOnClickListener is attached to that view each time the row is bound.
 */
package jp.co.belviren.WebAccess.FileExplorer.nas;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import jp.co.belviren.WebAccess.R;

public class ButtonPreference extends Preference {
	View.OnClickListener mClickListener;


	
	@Override
	protected void onBindView(View view) {
		View v = view.findViewById(R.id.button);
		v.setOnClickListener(mClickListener);
		super.onBindView(view);
	}

	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The listener takes effect at the next bind, so a row already on screen keeps its old
	 * listener until it is bound again.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mClickListener = l;
	}
}
