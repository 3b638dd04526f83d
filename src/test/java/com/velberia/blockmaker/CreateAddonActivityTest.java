/*
 * Tests CreateAddonActivity from start to finish. The activity is opened from MainActivity's first
 * row and given an icon through a fake image picker. The form is then filled in, and the addon
 * folder it writes under root() is read back. The first test checks both pack manifests, the
 * header line and the rescaled icons, and then checks that MainActivity lists the new addon. The
 * second test checks that an empty field or a missing icon leaves storage untouched. pickImage,
 * type, read and fill are reused by CreateBlockActivityTest.
 */
package com.velberia.blockmaker;

import static com.velberia.blockmaker.MainActivityTest.root;
import static com.velberia.blockmaker.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CreateAddonActivityTest {

    /** Taps the view with a picker installed, then answers the request with a PNG file's Uri. */
    static void pickImage(Activity activity, int viewId, int requestCode) throws Exception {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.picker";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, picker);

        activity.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request code tells the picks apart: 2 for the addon icon and 26 for block textures.
        assertEquals(requestCode, request.requestCode);

        File png = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The picked image is 64 by 48. Later checks find 300 wide addon icons and 32 wide
            // block textures, so the output size comes from the activity, not from this file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's Uri is returned as the result data, the way a picker answers.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String read(File file) throws Exception {
        // Files are decoded as UTF-8, so non-ASCII text in manifests or headers compares as
        // written.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static void fill(Activity activity, String name, String minor) {
        type(activity, R.id.addon_name, name);
        type(activity, R.id.major_version, "1");
        type(activity, R.id.minor_version, minor);
        type(activity, R.id.addon_revision, "2");
        // The description contains quotation marks, so the JSON and plain-text outputs are both
        // checked for how they carry them.
        type(activity, R.id.addon_desc, "Adds \"gems\"");
    }

    @Test
    public void createsAddonThatMainActivityLists() throws Exception {
        // The permission is granted before the click, so MainActivity opens the form at once
        // instead of first asking, as in newAddonAsksForStorageThenOpensCreateAddon.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = main.get().findViewById(R.id.list);
        // No addon exists yet, so row 0 is "New Addon".
        list.getChildAt(0).performClick();
        Intent create = shadowOf(main.get()).getNextStartedActivityForResult().intent;

        CreateAddonActivity activity = Robolectric.buildActivity(CreateAddonActivity.class, create).setup().get();
        pickImage(activity, R.id.icon_caption, 2);
        fill(activity, "Gems", "0");
        activity.findViewById(R.id.addon_done).performClick();
        assertTrue(activity.isFinishing());

        File addon = new File(root(), "Gems");
        JSONObject resources = new JSONObject(read(new File(addon, "Resource Pack/manifest.json")));
        JSONObject behavior = new JSONObject(read(new File(addon, "Behavior Pack/manifest.json")));
        JSONObject header = resources.getJSONObject("header");
        assertEquals("Adds \"gems\"", header.getString("description"));
        // The version array is built from the major, minor and revision fields: "1", "0" and "2"
        // become [1,0,2].
        assertEquals("[1,0,2]", header.getJSONArray("version").toString());
        assertEquals("resources", resources.getJSONArray("modules").getJSONObject(0).getString("type"));
        assertEquals("data", behavior.getJSONArray("modules").getJSONObject(0).getString("type"));
        // The behavior pack's first dependency carries the resource pack's uuid, which links the
        // two packs.
        assertEquals(header.getString("uuid"), behavior.getJSONArray("dependencies").getJSONObject(0).getString("uuid"));
        // The header is name, version and description joined by underscores, with the quotation
        // marks kept as typed.
        assertEquals("Gems_1, 0, 2_Adds \"gems\"", read(new File(addon, "data_header.txt")));
        for (String icon : new String[]{"pack_icon.png", "Resource Pack/pack_icon.png", "Behavior Pack/pack_icon.png"}) {
            // All three copies of the icon are 300 wide, although the picked image was 64 wide.
            assertEquals(300, BitmapFactory.decodeFile(new File(addon, icon).getPath()).getWidth());
        }

        // Walking MainActivity through pause, stop, restart, start and resume makes it show the
        // new folder. The list then has the new addon first and "New Addon" second.
        main.pause().stop().restart().start().resume();
        assertEquals("Gems", text(list.getAdapter().getView(0, null, null), R.id.main_item_name));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void writesNothingWithAnEmptyFieldOrNoIcon() throws Exception {
        // This activity is built with no intent and no picked icon.
        CreateAddonActivity activity = Robolectric.buildActivity(CreateAddonActivity.class).setup().get();
        fill(activity, "Gems", "0");
        activity.findViewById(R.id.addon_done).performClick();
        // With no icon, pressing done writes no folder.
        assertFalse(new File(root(), "Gems").exists());

        // An icon is given now, but the minor version is left empty.
        pickImage(activity, R.id.icon_caption, 2);
        fill(activity, "Gems", "");
        activity.findViewById(R.id.addon_done).performClick();
        assertFalse(new File(root(), "Gems").exists());
        // The form stays open after the refusal.
        assertFalse(activity.isFinishing());
    }
}
