/*
 * Hosts the preference fragment, passing it the FILE_NAME extra from the launching intent as an
 * argument, and places it in the standard content view on first creation.
 */
package jp.co.belviren.WebAccess.FileExplorer.preference;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.nas.preference2.NasPreferenceFragment;

public class NasPrefActivity extends AppCompatActivity {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = new Bundle();
        // A new fragment is built on every creation, but it is only used when there is no saved
        // state.
        final Fragment fragment = new NasPreferenceFragment();

        // プリファレンスファイル名を渡す
        args.putString("FILE_NAME", this.getIntent().getStringExtra("FILE_NAME"));
        // プリファレンスファイル名を渡す
        fragment.setArguments(args);

        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // again would put a second one on top.
        if (savedInstanceState == null) {
            final FragmentManager manager = this.getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            // アンドロイド標準のレイアウト固定のcontent使用
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }

    }
}
