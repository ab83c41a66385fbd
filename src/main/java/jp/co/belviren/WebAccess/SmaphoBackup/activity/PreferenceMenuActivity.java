/*
 * Shows a list with three fixed rows: the first closes this screen, and the other two open
 * BackupPreferenceActivity with the row position passed under PREF_TYPE.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.BackupPreferenceActivity;

public class PreferenceMenuActivity extends Activity {
    // Preferenceタイプを渡すIntentのキー
    public static final String PREF_TYPE = "prefType";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_menu);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        adapter.add(getString(R.string.setting_menu_back));
        adapter.add(getString(R.string.setting_menu_backup));
        adapter.add(getString(R.string.setting_menu_sync));

        ListView list = (ListView) findViewById(R.id.listViewPm);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnListClick(position);
            }
        });
    }

    /* (非 Javadoc)
     * 機能：リストクリック時の処理
     * @param position 　選択ポジション
     */
    private void OnListClick(int position) {
        if (position == 0) {
            finish();
        } else {
            Intent i = new Intent(this, BackupPreferenceActivity.class);
            // The extra is the raw row position, so the add order above fixes the value each row
            // sends: the backup row sends 1 and the sync row sends 2.
            i.putExtra(PREF_TYPE, position);
            startActivity(i);
        }
    }
}
