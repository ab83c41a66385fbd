package jp.co.belviren.WebAccess.FileExplorer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import app.ui3.AppPreferenceFragment;

public class AppPrefActivity extends AppCompatActivity {
  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The preference fragment fills android.R.id.content, so this activity inflates no layout of
    // its own.
    AppPreferenceFragment appPreferenceFragment = new AppPreferenceFragment();
    FragmentManager fm = getSupportFragmentManager();
    BackStackRecord backStackRecord = new BackStackRecord(fm);
    backStackRecord.f(android.R.id.content, appPreferenceFragment);
    backStackRecord.h();
  }
}
