/*
 * Stand-in for the open-source licence menu of the play-services oss-licenses library, which no
 * registry serves. A plain screen that lists the libraries the app ships with their licences.
 * Only the members the app calls are here: setActivityTitle and the activity itself.
 */
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class OssLicensesMenuActivity extends AppCompatActivity {
    private static String activityTitle = null;

    private static final String[] LICENSES = {
            "AndroidX (AppCompat, Fragment, Activity, Core, Lifecycle, Preference, Navigation, RecyclerView, ViewPager2, ConstraintLayout, DocumentFile)\nApache License 2.0",
            "Material Components for Android\nApache License 2.0",
            "OkHttp / Okio\nApache License 2.0",
            "Apache HttpClient, HttpMime\nApache License 2.0",
            "Jackson (core-asl 1.9)\nApache License 2.0",
            "jsoup\nMIT License",
            "Kotlin standard library, kotlinx.coroutines\nApache License 2.0",
    };

    /** Sets the title of the next licence screen that opens. */
    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null) {
            setTitle(activityTitle);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LICENSES));
        setContentView(list);
    }
}
