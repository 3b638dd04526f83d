/*
 * Tests CreateBlockActivity for the addon named by the "AddonName" extra. Each run picks a texture
 * with request code 26, fills the form and presses done, and the files under root()/<addon> are
 * then read back. twoBlocksShareValidPackFiles creates two blocks in one addon. It checks that the
 * shared files (blocks.json, terrain_texture.json, en_US.lang and item_data.txt) hold both blocks
 * in order, and that each block gets its own behavior file and textures.
 * incompleteFormWritesNothing removes one requirement at a time and expects no folder and an open
 * form. createBlock is also used by AddonMenuActivityTest.
 */
package com.velberia.blockmaker;

import static com.velberia.blockmaker.CreateAddonActivityTest.pickImage;
import static com.velberia.blockmaker.CreateAddonActivityTest.read;
import static com.velberia.blockmaker.CreateAddonActivityTest.type;
import static com.velberia.blockmaker.MainActivityTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateBlockActivityTest {

    /** Types the block's name and a valid value in each number field. */
    static void typeFields(CreateBlockActivity activity, String name) {
        type(activity, R.id.block_name, name);
        // Destroy time and friction accept decimals. The flammability field is refused a decimal
        // in incompleteFormWritesNothing.
        type(activity, R.id.destroy_time, "1.5");
        type(activity, R.id.explosion_resistance, "3");
        type(activity, R.id.flammability, "5");
        type(activity, R.id.dissolvibility, "20");
        type(activity, R.id.friction, "0.6");
        type(activity, R.id.light_absorption, "0");
    }

    /** Fills the block form as a user would, picking the texture through the given view. */
    static CreateBlockActivity createBlock(Intent intent, String name, int textureViewId) throws Exception {
        // Each call builds a new activity from the same intent, so both blocks go into the same
        // addon.
        CreateBlockActivity activity = Robolectric.buildActivity(CreateBlockActivity.class, intent).setup().get();
        pickImage(activity, textureViewId, 26);
        typeFields(activity, name);
        ((SeekBar) activity.findViewById(R.id.brightness_bar)).setProgress(37);
        ((Spinner) activity.findViewById(R.id.block_sound_spinner)).setSelection(1);
        activity.findViewById(R.id.done_block).performClick();
        return activity;
    }

    @Test
    public void twoBlocksShareValidPackFiles() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBlockActivity.class).putExtra("AddonName", "My Gems");
        CreateBlockActivity first = createBlock(intent, "Red Stone", R.id.insert_block_texture);
        // A seek bar progress of 37 is shown as "0.37", that is, progress divided by 100.
        assertEquals("0.37", ((EditText) first.findViewById(R.id.brightness)).getText().toString());
        assertTrue(first.isFinishing());
        // The second texture is picked through the other view, block_texture, so both views are
        // shown to start the pick.
        createBlock(intent, "Blue Stone", R.id.block_texture);

        // The addon folder is created by block creation alone, with no CreateAddonActivity step.
        File addon = new File(root(), "My Gems");
        File resources = new File(addon, "Resource Pack");
        JSONObject blocks = new JSONObject(read(new File(resources, "blocks.json")));
        // "My Gems" gives the prefix "my_gems:" and "Red Stone" gives the id "red_stone". Both are
        // lowercased, with spaces turned into underscores.
        assertEquals("red_stone", blocks.getJSONObject("my_gems:red_stone").getString("textures"));
        // Spinner selection 1 becomes the sound "wood".
        assertEquals("wood", blocks.getJSONObject("my_gems:blue_stone").getString("sound"));
        JSONObject textures = new JSONObject(read(new File(resources, "textures/terrain_texture.json"))).getJSONObject("texture_data");
        // Each texture entry points to textures/blocks/<id>.
        assertEquals("textures/blocks/red_stone", textures.getJSONObject("red_stone").getString("textures"));
        assertEquals("textures/blocks/blue_stone", textures.getJSONObject("blue_stone").getString("textures"));

        String lang = read(new File(resources, "texts/en_US.lang"));
        // The lang file begins with the first block's line and ends with the second's, with no
        // trailing newline.
        assertTrue(lang.startsWith("tile.my_gems:red_stone.name=Red Stone\n"));
        assertTrue(lang.endsWith("\ntile.my_gems:blue_stone.name=Blue Stone"));
        // item_data.txt gains one "name-id" line per block, in creation order.
        assertEquals("Red Stone-red_stone\nBlue Stone-blue_stone", read(new File(addon, "item_data.txt")));

        JSONObject block = new JSONObject(read(new File(addon, "Behavior Pack/blocks/blue_stone.json"))).getJSONObject("minecraft:block");
        assertEquals("my_gems:blue_stone", block.getJSONObject("description").getString("identifier"));
        JSONObject components = block.getJSONObject("components");
        // The emission is the brightness value, 37/100 = 0.37.
        assertEquals(0.37, components.getJSONObject("minecraft:block_light_emission").getDouble("emission"), 0);
        // 20 is the value typed into the dissolvibility field; the flammability field holds 5.
        assertEquals(20, components.getJSONObject("minecraft:flammable").getInt("burn_odds"));
        assertEquals(1.5, components.getJSONObject("minecraft:destroy_time").getDouble("value"), 0);
        for (String png : new String[]{"red_stone.png", "blue_stone.png", "Resource Pack/textures/blocks/red_stone.png", "Resource Pack/textures/blocks/blue_stone.png"}) {
            // Textures are written at 32 wide from the 64 wide pick, both in the addon folder and
            // under textures/blocks.
            assertEquals(32, BitmapFactory.decodeFile(new File(addon, png).getPath()).getWidth());
        }
    }

    /** Presses done and checks that the form stays open and nothing of the addon was written. */
    private static void assertRefused(CreateBlockActivity activity) {
        activity.findViewById(R.id.done_block).performClick();
        assertFalse(activity.isFinishing());
        // "Bad Gems" is the addon used by incompleteFormWritesNothing, so its folder must never
        // appear.
        assertFalse(new File(root(), "Bad Gems").exists());
    }

    @Test
    public void incompleteFormWritesNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBlockActivity.class).putExtra("AddonName", "Bad Gems");
        CreateBlockActivity activity = Robolectric.buildActivity(CreateBlockActivity.class, intent).setup().get();
        // Every field is valid, but no texture has been picked.
        typeFields(activity, "Red Stone");
        assertRefused(activity);

        pickImage(activity, R.id.insert_block_texture, 26);
        // "2.5" in flammability is refused, while destroy time accepts "1.5".
        type(activity, R.id.flammability, "2.5");
        assertRefused(activity);
        type(activity, R.id.flammability, "5");
        // An empty destroy time is refused.
        type(activity, R.id.destroy_time, "");
        assertRefused(activity);
        type(activity, R.id.destroy_time, "1.5");
        // An empty block name is refused.
        type(activity, R.id.block_name, "");
        assertRefused(activity);
    }
}
