/*
 * Shows BackupPreferenceFragment as this activity's whole screen, handing it the launching
 * Intent's extras as its arguments.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.upload;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.autoupload.BackupPreferenceFragment;

public class BackupPrefActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = new BackupPreferenceFragment();
        Intent intent = this.getIntent();
        // getExtras may return null, in which case the fragment simply gets no arguments.
        fragment.setArguments(intent.getExtras());
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replacing android.R.id.content puts the fragment in the activity's root view, so no
        // layout resource is needed.
        ft.replace(android.R.id.content, fragment);
        ft.commit();
    }
}
