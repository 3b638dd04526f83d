/*
 * Starts the app from whatever activity the manifest marks as its launcher, then prints that
 * activity's title and each list row as "name - description".
 */
package com.velberia.blockmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric from its launcher activity and prints the list it shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is looked up from the package, so the activity name is never
        // hard-coded here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded from the intent's component name and checked to be an Activity
        // before it is built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Started " + launcher.getSimpleName() + ": " + activity.getTitle());
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        // Each row is built fresh through getView with no view to reuse.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            System.out.println("  " + ((TextView) row.findViewById(R.id.main_item_name)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.main_item_description)).getText());
        }
    }
}
