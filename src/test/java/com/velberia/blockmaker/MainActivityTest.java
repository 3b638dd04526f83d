/*
 * Holds the storage helpers that the other tests import, and tests MainActivity itself. root() is
 * where the app keeps addon folders. writeAddon builds one with data_header.txt and pack_icon.png,
 * and text reads a row's label. The tests check which folders become rows ahead of the closing
 * "New Addon" row. They also check that "New Addon" first asks for storage permission and only
 * opens CreateAddonActivity once the result is granted.
 */
package com.velberia.blockmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static File root() {
        // Every addon folder that the tests write or read lives under this BlockMaker folder in
        // the public Documents directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BlockMaker");
    }

    /** Writes an addon folder the way CreateAddonActivity leaves it: a header and an icon. */
    static void writeAddon(String name, String header) throws Exception {
        File folder = new File(root(), name);
        folder.mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, "data_header.txt"))) {
            writer.write(header);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "pack_icon.png"))) {
            // The icon is an 8 by 8 PNG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String text(View row, int id) {
        // Labels are trimmed before comparison, so padding around the text does not matter.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void listsAddonsThenNewAddon() throws Exception {
        writeAddon("Gems", "Gems_1, 0, 0_Adds gems");
        writeAddon("Old", "Old_1, 0, 0");
        // A plain file sits at the root next to the folders.
        new File(root(), "notes.txt").createNewFile();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();

        // There are two rows, not four: "Gems" and "New Addon". The "Old" folder, whose header has
        // no description field, is not listed, and neither is notes.txt.
        assertEquals(2, adapter.getCount());
        View addon = adapter.getView(0, null, null);
        assertEquals("Gems", text(addon, R.id.main_item_name));
        // The description is the header text after the version field.
        assertEquals("Adds gems", text(addon, R.id.main_item_description));
        assertEquals("New Addon", text(adapter.getView(1, null, null), R.id.main_item_name));
    }

    @Test
    public void newAddonAsksForStorageThenOpensCreateAddon() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // With no addons and no permission granted, row 0 is "New Addon".
        list.getChildAt(0).performClick();

        assertEquals("Requesting Permission", ShadowToast.getTextOfLatestToast());
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The app asks for permission with request code 973.
        assertEquals(973, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test delivers the grant itself, with the same request code, as the system would
        // after the user allows it.
        activity.onRequestPermissionsResult(973, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CreateAddonActivity.class.getName(), started.intent.getComponent().getClassName());
        // Once permission is granted, CreateAddonActivity is started for a result with request
        // code 434.
        assertEquals(434, started.requestCode);
    }
}
