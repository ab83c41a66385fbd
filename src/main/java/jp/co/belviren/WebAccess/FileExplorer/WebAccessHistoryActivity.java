/*
 * Shows the history lists in two swipeable tabs, manual and automatic, and offers a menu action
 * that clears the log of whichever tab is open. onCreate binds to WebAccessService and wires a
 * HistoryPagerAdapter into the ViewPager2. A TabLayoutMediator then links the pager to the
 * TabLayout, and the starting tab is chosen from the launching intent. The options menu reads the
 * pager's current page to pick a confirmation dialog, and onDestroy unbinds and detaches what
 * onCreate set up.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;
import java.util.List;

import app.ui3.ActionClickListener;
import app.ui3.DialogClickListener;
import jp.co.belviren.WebAccess.R;

// 履歴ページアクティビティ
public class WebAccessHistoryActivity extends AppCompatActivity {
    private static final String TAG = "WebAccessHistoryActivity";

    public ViewPager2 viewPager = null;
    /**
     * Tab titles in page order; HistoryPagerAdapter takes its page count from this list, so both
     * must stay in step.
     */
    public static final List<Integer> TAB_TITLES = Arrays.asList(
            R.string.service_tab_manual,
            R.string.service_tab_auto
    );

    public TabLayoutMediator tabLayoutMediator = null;
    /**
     * Null until the binding connects, and set back to null on disconnect.
     */
    public WebAccessService service;

    /**
     * Casts the binder to WebAccessService.LocalBinder to reach the service object;
     * onServiceDisconnected drops it.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "onServiceConnected");
            // サービスからオブジェクト取得
            WebAccessService.LocalBinder localBinder = (WebAccessService.LocalBinder) binder;
            service = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            service = null;
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // サービス生成
        Intent bindIntent = new Intent(WebAccessHistoryActivity.this, WebAccessService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection callback runs later, so
        // the service field is still null for the rest of onCreate.
        bindService(bindIntent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);

        setContentView(R.layout.activity_history_list);
        viewPager = this.findViewById(R.id.history_view_pager);

        // Built with this activity, so its fragments use the activity's fragment manager and
        // lifecycle.
        HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = this.findViewById(R.id.history_tab_layout);

        // タブレイアウトと関連付けする
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        tab.setText(TAB_TITLES.get(position));
                    }
                });

        // The mediator makes one tab per page, labelled with TAB_TITLES entry N for page N; attach
        // creates the tabs, so getTabAt below only finds them after this call.
        tabLayoutMediator.attach();
        TabLayout.Tab tab;

        Intent historyActivityIntent = this.getIntent();
        // An int extra "Mode" of 1 opens the automatic tab; a missing extra defaults to 0, and any
        // value other than 1 opens the manual tab.
        if (historyActivityIntent.getIntExtra(
                "Mode",
                0)
                == 1) {
            // 1番目のタブを選択
            tab = tabLayout.getTabAt(1);
            if (tab != null) {
                tab.select();
            }
        } else {
            // 0番目のタブを選択
            tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }

        // The toolbar becomes the action bar, so the menu from onCreateOptionsMenu appears in it.
        Toolbar toolbar = (Toolbar)findViewById(R.id.Toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // サービスの破棄
        if (serviceConnection != null) {
            WebAccessHistoryActivity.this.unbindService(serviceConnection);
        }

        // Clearing the adapter and detaching the mediator undo the links made in onCreate before
        // both fields are nulled.
        viewPager.setAdapter(null);
        viewPager = null;
        tabLayoutMediator.detach();
        tabLayoutMediator = null;
    }
    // メニューアイテムがクリックされたとき
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Dialog dialog;
        // Only the clear-log item is handled; any other item, and a clear on an unknown page,
        // still returns true, so every selection is reported as consumed.
        if (item.getItemId() == R.id.menu_log_clear) {// ログクリア
                // The visible page picks the dialog: 0 is the manual history and 1 is the
                // automatic history.
                int index = viewPager.getCurrentItem();
                switch (index) {
                    case 0:
                        Log.d(TAG, "mTabHost 0");
                        // ダイアログ表示
                        // ダイアログのインスタンスを生成
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this,
                                R.style.Theme_WebAxs_AlertDialog);
                        // ダイアログのセット
                        builder.setTitle(R.string.menu_log_history_delete_title);
                        builder.setMessage(R.string.delete_upload_history_confirmation);
                        // Confirming hands off to ActionClickListener with code 4; cancel just
                        // closes the dialog, and setCancelable(false) stops back or outside taps
                        // from dismissing it.
                        builder.setPositiveButton(R.string.ok, new ActionClickListener(4, this));

                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setCancelable(false);
                        dialog = builder.create();
                        // ダイアログを表示
                        dialog.show();
                        return true;
                    case 1:
                        Log.d(TAG, "mTabHost 1");
                        builder = new AlertDialog.Builder(
                                this,
                                R.style.Theme_WebAxs_AlertDialog);
                        builder.setTitle(R.string.delete_autoupload_history_title);
                        builder.setMessage(R.string.delete_autoupload_history_confirmation);
                        // The automatic tab's confirmation goes through DialogClickListener with
                        // code 5 instead.
                        builder.setPositiveButton(R.string.ok, new DialogClickListener(5, this));
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setCancelable(false);
                        dialog = builder.create();
                        // ダイアログを表示
                        dialog.show();
                        return true;
                    default:
                        Log.d(TAG, "mTabHost default");
                        return true;
                }
        }
        return true;
    }

    // オプションメニュー画面準備
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        Log.d(TAG, "onCreateOptionsMenu");
        // inflaterにて、XMLに定義したResourceを、View Objectに変換

        MenuInflater inflater = getMenuInflater();
        // Inflates menu_log_history before the superclass call, whose result decides whether the
        // menu is shown.
        inflater.inflate(R.menu.menu_log_history, menu);

        return super.onCreateOptionsMenu(menu);
    }
}
