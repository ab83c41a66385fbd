/*
 * Screen whose whole content is the app preference fragment. Each onCreate replaces whatever is in
 * android.R.id.content with a new AppPreferenceFragment, so a recreated activity shows a fresh
 * fragment instead of the restored one.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui3.AppPreferenceFragment;

public class AppPrefActivity extends AppCompatActivity {
  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    AppPreferenceFragment appPreferenceFragment = new AppPreferenceFragment();
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.replace(android.R.id.content, appPreferenceFragment);
    transaction.commit();
  }
}
