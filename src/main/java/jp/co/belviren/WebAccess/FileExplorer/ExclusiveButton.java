/*
 * Button that wraps every click listener it is given in an ActionClickListener built with 4 before
 * passing it to the base class.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import listener.ActionClickListener;

public class ExclusiveButton extends AppCompatButton {
  public static final int MODE_NONE;
  
  public ExclusiveButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    // A null listener is wrapped too, so the base class always gets a non-null listener and the
    // button stays clickable.
    super.setOnClickListener(new ActionClickListener(4, listener));
  }
  
  static {
    MODE_NONE = 0;
  }
}
