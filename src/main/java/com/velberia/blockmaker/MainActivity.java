/*
 * Shows the home list: one row per addon folder under BlockMaker (in Documents from API 19,
 * otherwise in Downloads) that has a usable data_header.txt, plus a final "New Addon" row. Tapping
 * an addon row opens AddonMenuActivity with the folder name as "AddonName". Tapping "New Addon"
 * opens CreateAddonActivity once external-storage write permission is granted, and asks for that
 * permission first if needed. onResume rebuilds the list and adapter; it also runs right after
 * onCreate, so returning from another screen shows any addon created or changed there.
 */
package com.velberia.blockmaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the storage permission. onRequestPermissionsResult matches it before
     * opening the creation screen.
     */
    int FILE_REQUEST_CODE = 973;
    int CREATE_ADDON_CODE = 434;

    /**
     * Set to each folder in turn while the list is built, so after the loop it holds the last
     * folder listed.
     */
    File currentMainMenuFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this);

        setContentView(R.layout.activity_main);

        ArrayList<MainItem> menuList = null;
        if(Build.VERSION.SDK_INT >= 19){
            File addonDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BlockMaker");
            menuList = createMainMenuList(addonDir);

        } else{
            File addonDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BlockMaker");
            menuList = createMainMenuList(addonDir);
        }


        MainMenuAdapter mainMenuAdapter = new MainMenuAdapter(getBaseContext(), menuList, getIntent());

        ListView mainList = findViewById(R.id.list);
        mainList.setAdapter(mainMenuAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        ArrayList<MainItem> menuList = null;
        if(Build.VERSION.SDK_INT >= 19){
            File addonDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BlockMaker");
            menuList = createMainMenuList(addonDir);

        } else{
            File addonDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BlockMaker");
            menuList = createMainMenuList(addonDir);
        }


        MainMenuAdapter mainMenuAdapter = new MainMenuAdapter(getApplicationContext(), menuList, getIntent());

        ListView mainList = findViewById(R.id.list);
        mainList.setAdapter(mainMenuAdapter);
    }

    /**
     * Decodes the file at path as ARGB_8888. Returns null when the file is missing or unreadable
     * or cannot be decoded, and that null is passed on as the row icon.
     */
    public Bitmap getBitmap(String path) {

        try {
            Bitmap bitmap = null;
            File f = new File(path);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream stream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(stream, null, bitmapOptions);
            stream.close();

            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Addon rows follow listFiles order, which File does not guarantee. The "New Addon" row is
     * always appended last, so the returned list is never empty.
     */
    public ArrayList<MainItem> createMainMenuList(File addonDirectory){
        ArrayList<MainItem> menuList = new ArrayList<MainItem>();

        // Creating the folder when it is absent means a first launch lists only "New Addon". A
        // failed mkdirs only shows a toast.
        if(!addonDirectory.exists()){
            if(!addonDirectory.mkdirs()){
                Toast.makeText(getApplicationContext(), "Directory does not exist, please use a directory that does", Toast.LENGTH_LONG).show();
            }
        }

        // listFiles returns null when the path is not a readable directory, and then only the "New
        // Addon" row is added.
        File[] addonFiles = addonDirectory.listFiles();

        if(addonFiles != null){
            for(File f : addonFiles){
                // Listeners below capture the local f, not this field, so overwriting it each pass
                // does not change which addon a click opens.
                currentMainMenuFile = f;

                File headerFile = new File(currentMainMenuFile, "data_header.txt");
                File iconFile = new File(currentMainMenuFile, "pack_icon.png");

                String headerText = readTextFile(headerFile);
                // data_header.txt holds '_'-separated fields: the first is the addon name, the
                // third the description. A missing header reads as "", splits to one field and is
                // skipped, as is a header with fewer than three fields.
                String[] data = headerText.split("_");

                // Only lists entries without an extension that have a readable header
                if((currentMainMenuFile.getAbsolutePath().lastIndexOf('.') == -1) && data.length > 2){
                    // The icon comes from pack_icon.png in the addon folder. readTextFile ends
                    // lines with '\n', so the last field keeps it: "Trees_1_Adds trees\n" splits
                    // into "Trees", "1" and "Adds trees\n", giving the title Trees.
                    MainItem item = new MainItem(getBitmap(iconFile.toString()), data[0], data[2], new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent addonMenuActivity = new Intent(getApplicationContext(), AddonMenuActivity.class);
                            // The folder's name, since an underscore in the addon name splits data[0].
                            addonMenuActivity.putExtra("AddonName", f.getName());
                            startActivity(addonMenuActivity);
                        }
                    }, MainItem.MenuType.ADOON_MENU);

                    menuList.add(item);
                }
            }
        }

        MainItem newAddonItem = new MainItem(R.drawable.add_addon, "New Addon", "Create a new addon from scratch!", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below API 23, requestPermissions is not called, so without the permission only
                // the toast appears.
                if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getApplicationContext(), "Requesting Permission", Toast.LENGTH_LONG).show();

                    if(Build.VERSION.SDK_INT >= 23){
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, FILE_REQUEST_CODE);
                    }

                } else {
                    Intent createAddonActivity = new Intent(getApplicationContext(), CreateAddonActivity.class);
                    startActivityForResult(createAddonActivity, CREATE_ADDON_CODE);
                }
            }
        }, null);

        menuList.add(newAddonItem);

        return menuList;
    }

    /**
     * Same reader as CreateBlockActivity's: each line gets a trailing '\n', and a missing header
     * file gives "".
     */
    public String readTextFile(File file){
        StringBuilder input = new StringBuilder();
        try {
            BufferedReader buffer = new BufferedReader(new FileReader(file));

            String newLine;

            while((newLine = buffer.readLine()) != null){
                input.append(newLine).append('\n');
            }

            buffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return input.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permission, grantResults);

        // An empty grantResults, as when the request is cancelled, or a denial leaves the user on
        // this screen.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(requestCode == FILE_REQUEST_CODE){
                Intent createAddonActivity = new Intent(getApplicationContext(), CreateAddonActivity.class);
                startActivityForResult(createAddonActivity, CREATE_ADDON_CODE);
            }
        }
    }
}
