/*
 * Lists the items of one addon, named by the "AddonName" intent extra, and offers a menu for
 * adding more. onCreate finds the addon's folder under BlockMaker in public storage.
 * createItemList reads item_data.txt there through readTextFile and loads each icon through
 * getBitmap, and the resulting items feed an AddonAdapter laid out horizontally. The add button
 * swaps this activity's layout for a menu whose "Add Block" entry starts CreateBlockActivity. When
 * that activity returns, onActivityResult restarts this one so the list is read from disk again.
 */
package com.velberia.blockmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class AddonMenuActivity extends AppCompatActivity implements AddonAdapter.onItemClickListener {

    File currentFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon_menu);

        AdView mAdView = findViewById(R.id.addon_menu_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        RecyclerView itemList;
        itemList = findViewById(R.id.item_list);
        String addonName = getIntent().getStringExtra("AddonName");
        File folder;

        // Documents is used from API 19, where DIRECTORY_DOCUMENTS exists, and Downloads below it.
        // CreateAddonActivity.createFolder makes the same choice, so the addons it creates are
        // found here.
        if (Build.VERSION.SDK_INT >= 19) {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BlockMaker");
        } else {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BlockMaker");
        }

        TextView title;
        title = findViewById(R.id.addonTitle);
        title.setText(addonName);

        // The folder name is the raw extra, giving BlockMaker/<addon name> under the chosen public
        // directory.
        File baseFolder = new File(folder, addonName);
        ArrayList<Item> items = createItemList(baseFolder);

        itemList.setAdapter(new AddonAdapter(items, this));
        itemList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        itemList.setHasFixedSize(true);

        FloatingActionButton add = findViewById(R.id.add_stuff);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the whole content view within this same activity, so the item list and
                // add button from the first layout are no longer shown.
                setContentView(R.layout.activity_addon_add_list);

                ListView mainMenuList = findViewById(R.id.addon_menu_list);


                ArrayList<MainItem> mainItems = new ArrayList<>();
                mainItems.add(new MainItem(R.drawable.ruby, "Add Block", "Create a new item with distinct features", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), CreateBlockActivity.class);
                        intent.putExtra("AddonName", addonName);
                        // Request code 83 is the value onActivityResult checks before reloading
                        // this screen.
                        startActivityForResult(intent, 83);
                    }
                }, null));

                MainMenuAdapter mainMenuAdapter = new MainMenuAdapter(getApplicationContext(), mainItems, getIntent());
                mainMenuList.setAdapter(mainMenuAdapter);
            }
        });
    }



    public Bitmap getBitmap(String path) {

        Bitmap bitmap = null;
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream stream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            // Icons are stretched to exactly 120 by 120 pixels whatever their aspect ratio. A
            // missing file makes the open throw. An undecodable file makes decodeStream return
            // null, so the scaling throws. In both cases the catch leaves bitmap null.
            bitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    public String readTextFile(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        BufferedReader bufferedReader;

        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            bufferedReader.close();
        } catch (IOException e) {
            // On an IOException the text read up to that point is still returned.
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }


    /**
     * Each line of item_data.txt is read as "name-identifier". For example, "Stone-stone_01" gives
     * name "Stone", identifier "stone_01" and icon file "stone_01.png" in the same folder. Only the
     * first two dash-separated parts are used.
     */
    public ArrayList<Item> createItemList(File folder) {
        ArrayList<Item> items = new ArrayList<>();

        File itemData = new File(folder, "item_data.txt");



        // When item_data.txt is absent the list stays empty, so the adapter shows no rows.
        if (itemData.exists()) {

            String[] itemDataLines;
            // readTextFile ends every line with '\n', and split drops the trailing empty part. So
            // "Stone-stone_01\nDirt-dirt_01\n" gives two entries, not three.
            itemDataLines = readTextFile(itemData).split("\n");

            for (int i = 0; i < itemDataLines.length; i++) {
                String itemIdentifier;
                String[] itemFields = itemDataLines[i].split("-");
                String itemName = itemFields[0];
                itemIdentifier = itemFields[1];

                File iconFile = new File(folder, itemIdentifier + ".png");
                // A missing icon only toasts the item identifier. The item is still added, and
                // getBitmap then yields null for it.
                if (!iconFile.exists()) {
                    Toast.makeText(getApplicationContext(), itemIdentifier, Toast.LENGTH_LONG).show();
                }

                Item item = new Item(itemName, itemIdentifier, getBitmap(iconFile.toString()));

                items.add(item);
            }


        }

        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the reload, including a cancelled create. Finishing and
        // starting the same intent rebuilds the screen and rereads item_data.txt.
        if (requestCode == 83) {
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void onItemClick(int position) {

    }
}
