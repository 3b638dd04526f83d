/*
 * Drives AddonMenuActivity under Robolectric in two ways: by tapping an addon row in MainActivity,
 * and by starting it directly with an "AddonName" extra. The test then checks the rows, the search
 * filter and the Add Block round trip through CreateBlockActivity. Addon folders are written to
 * disk first, under the same root() folder that the app scans. openGems, items and filter are
 * shared helpers, and createBlock from CreateBlockActivityTest fills the block form. The rows are
 * read only after the main looper has been idled, so that posted work has already run.
 */
package com.velberia.blockmaker;

import static com.velberia.blockmaker.MainActivityTest.root;
import static com.velberia.blockmaker.MainActivityTest.text;
import static com.velberia.blockmaker.MainActivityTest.writeAddon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AddonMenuActivityTest {

    /** Makes the addon "Ruby_Gems" with two items, taps its row on MainActivity and opens the menu it asks for. */
    static AddonMenuActivity openGems() throws Exception {
        // The name contains an underscore, the same character that separates the header's name,
        // version and description fields. The title check in opensFromMainWithTitleAndItems still
        // expects the whole name "Ruby_Gems".
        writeAddon("Ruby_Gems", "Ruby_Gems_1, 0, 0_Adds gems");
        File addon = new File(root(), "Ruby_Gems");
        // Each line of item_data.txt is "name-identifier". There is no trailing newline, which
        // matches what CreateBlockActivityTest finds after creating two blocks.
        try (FileWriter writer = new FileWriter(new File(addon, "item_data.txt"))) {
            writer.write("Ruby Block-ruby_block\nGem Ore-gem_ore");
        }
        // Each texture is stored in the addon folder as <identifier>.png, the same place
        // CreateBlockActivity writes block textures.
        for (String id : new String[]{"ruby_block", "gem_ore"}) {
            try (FileOutputStream out = new FileOutputStream(new File(addon, id + ".png"))) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // No other addon is written here, so row 0 is taken to be this addon's row, ahead of "New
        // Addon".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.list)).getChildAt(0).performClick();
        // The menu is built from the very intent that MainActivity started, so any extras
        // MainActivity puts on it reach AddonMenuActivity unchanged.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AddonMenuActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AddonMenuActivity.class, started).setup().get();
    }

    static RecyclerView items(Activity activity) {
        // Runs pending main-looper tasks before the caller reads the RecyclerView.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.item_list);
    }

    /** Runs the adapter's filter and waits until its results are published on the main thread. */
    static int filter(AddonAdapter adapter, String query) throws InterruptedException {
        // The listener counts the latch down once the filter's results have been published.
        CountDownLatch done = new CountDownLatch(1);
        adapter.getFilter().filter(query, count -> done.countDown());
        // The loop gives up after 1000 rounds of idling plus a 5 ms sleep, about five seconds. It
        // then returns the current count without failing, so a filter that never finishes shows up
        // as a wrong count.
        for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return adapter.getItemCount();
    }

    @Test
    public void opensFromMainWithTitleAndItems() throws Exception {
        AddonMenuActivity menu = openGems();
        // The title is the full folder name.
        assertEquals("Ruby_Gems", ((TextView) menu.findViewById(R.id.addonTitle)).getText().toString());

        RecyclerView items = items(menu);
        // There are two rows, one for each line of item_data.txt.
        assertEquals(2, items.getAdapter().getItemCount());
        // Position 1 is the second line, "Gem Ore-gem_ore". This shows that rows keep file order
        // and that each line is split at "-" into a name and an identifier.
        View row = items.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Gem Ore", text(row, R.id.addon_item_name));
        assertEquals("gem_ore", text(row, R.id.addon_item_identifier));
        assertNotNull(((ImageView) row.findViewById(R.id.addon_item_icon)).getDrawable());
    }

    @Test
    public void searchMatchesNamesIgnoringCase() throws Exception {
        AddonAdapter adapter = (AddonAdapter) items(openGems()).getAdapter();
        // On a device this part runs on a worker thread; Robolectric runs the filter in one call.
        ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering", ClassParameter.from(CharSequence.class, "rUBY"));
        // Calling performFiltering alone only computes the matches and never publishes them, so
        // the adapter still shows both items.
        assertEquals(2, adapter.getItemCount());

        // "rUBY" matches "Ruby Block" only, so the comparison ignores case.
        assertEquals(1, filter(adapter, "rUBY"));
        assertEquals("Ruby Block", adapter.filteredItems.get(0).getmName());
        // "gem_" finds nothing even though the identifier "gem_ore" starts with it, because only
        // names such as "Gem Ore" are searched.
        assertEquals(0, filter(adapter, "gem_"));
        // An empty query brings both items back.
        assertEquals(2, filter(adapter, ""));
    }

    @Test
    public void addBlockReturnsToAMenuListingIt() throws Exception {
        // No folder for "My Gems" is written first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddonMenuActivity.class).putExtra("AddonName", "My Gems");
        AddonMenuActivity menu = Robolectric.buildActivity(AddonMenuActivity.class, intent).setup().get();
        menu.findViewById(R.id.add_stuff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = menu.findViewById(R.id.addon_menu_list);
        // The add menu offers exactly one choice.
        assertEquals(1, choices.getAdapter().getCount());
        assertEquals("Add Block", text(choices.getChildAt(0), R.id.main_item_name));

        choices.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        // The menu must request the block form with request code 83.
        assertEquals(83, request.requestCode);
        assertEquals(CreateBlockActivity.class.getName(), request.intent.getComponent().getClassName());
        // The block form is filled using the intent the menu sent, so that intent's "AddonName"
        // decides which addon folder receives the block.
        CreateBlockActivityTest.createBlock(request.intent, "Red Stone", R.id.insert_block_texture);

        // Answering with RESULT_OK makes the menu finish and start itself again.
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());
        Intent restart = shadowOf(menu).getNextStartedActivity();
        // The restarted menu reads item_data.txt again, so the new block appears as its only row.
        RecyclerView items = items(Robolectric.buildActivity(AddonMenuActivity.class, restart).setup().get());
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("Red Stone", text(items.findViewHolderForAdapterPosition(0).itemView, R.id.addon_item_name));
    }
}
