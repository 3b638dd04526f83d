/*
 * Collects an addon's name, three version numbers, description and icon, then writes a folder for
 * it under BlockMaker in public storage. The change-icon button starts an image picker, and
 * onActivityResult stores the picked image in addonImage. When every field is filled and an icon
 * is set, the done button builds two manifest JSON strings and creates the addon folder with
 * Resource Pack and Behavior Pack subfolders. It then writes each pack's manifest and icon,
 * data_header.txt and a top-level icon, and closes the activity.
 */
package com.velberia.blockmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class CreateAddonActivity extends AppCompatActivity {

    /**
     * Picked icon, already scaled to 300 by 300. It stays null until a pick decodes, and the done
     * button does nothing while it is null.
     */
    public Bitmap addonImage;
    public ImageView addonIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_addon);

        AdView mAdView = findViewById(R.id.banner_ad_create_addon);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        addonIcon = findViewById(R.id.addon_icon);

        final EditText addonName = findViewById(R.id.addon_name);
        final EditText majorVersion = findViewById(R.id.major_version);
        final EditText minorVersion = findViewById(R.id.minor_version);
        final EditText releaseVersion = findViewById(R.id.addon_revision);
        final EditText addonDescription = findViewById(R.id.addon_desc);



        Button changeIcon = findViewById(R.id.icon_caption);

        changeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The picker starts only if some app can handle ACTION_GET_CONTENT for images;
                // otherwise the tap does nothing.
                if (intent.resolveActivity(CreateAddonActivity.this.getPackageManager()) != null){
                    startActivityForResult(intent, 2);
                }
            }
        });

        FloatingActionButton addonDone = findViewById(R.id.addon_done);

        addonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newName = addonName.getText().toString();
                // The three version fields are joined with ", " so they drop straight into a JSON
                // array. For example, major 1, minor 2 and revision 3 give "1, 2, 3" and then
                // "version": [1, 2, 3].
                String versions = majorVersion.getText().toString() + ", " + minorVersion.getText().toString() + ", " + releaseVersion.getText().toString();
                String desc = addonDescription.getText().toString();


                // If the icon is missing or any of the five text fields is empty, nothing is
                // written, the screen stays open and no message is shown.
                if (addonImage != null && !TextUtils.isEmpty(addonName.getText()) && !TextUtils.isEmpty(majorVersion.getText()) && !TextUtils.isEmpty(minorVersion.getText()) && !TextUtils.isEmpty(releaseVersion.getText()) && !TextUtils.isEmpty(addonDescription.getText())) {
                    // resourcePackUuid is the resource pack's header uuid. The behavior pack names
                    // it as a dependency, which links the two packs.
                    String resourcePackUuid = UUID.randomUUID().toString();
                    // Name and description are escaped once and reused in both manifests. A name
                    // such as My "Best" Pack becomes My \"Best\" Pack inside the JSON strings.
                    String jsonName = escapeJson(newName);
                    String jsonDesc = escapeJson(desc);
                    String resManifest = "{\n" +
                            "\"format_version\": 1,\n" +
                            "\"header\": {\n" +
                            "\"description\": \"" + jsonDesc + "\",\n" +
                            "\"name\": \"" + jsonName + "\",\n" +
                            "\"uuid\": \"" + resourcePackUuid + "\",\n" +
                            "\"version\": [" + versions + "]\n" +
                            "},\n" +
                            "\"modules\": [\n" +
                            "{\n" +
                            "\"description\": \"" + jsonDesc + "\",\n" +
                            "\"type\": \"resources\",\n" +
                            "\"uuid\": \"" + UUID.randomUUID().toString() + "\",\n" +
                            "\"version\": [" + versions + "]\n" +
                            "}\n" +
                            "]\n" +
                            "}";

                    // Every UUID.randomUUID call gives a new value, so the two manifests hold four
                    // distinct uuids, with resourcePackUuid appearing twice.
                    String beManifest = "{\n" +
                            "\"format_version\": 1,\n" +
                            "\"header\": {\n" +
                            "\"uuid\": \"" + UUID.randomUUID().toString() + "\",\n" +
                            "\"name\": \"" + jsonName + "\",\n" +
                            "\"version\": [" + versions + "],\n" +
                            "\"description\": \"" + jsonDesc + "\"\n" +
                            "},\n" +
                            "\"modules\": [\n" +
                            "{\n" +
                            "\"description\": \"" + jsonDesc + "\",\n" +
                            "\"version\": [" + versions + "],\n" +
                            "\"uuid\": \"" + UUID.randomUUID().toString() + "\",\n" +
                            "\"type\": \"data\"\n" +
                            "}\n" +
                            "],\n" +
                            "\"dependencies\": [\n" +
                            "{\n" +
                            "\"uuid\": \"" + resourcePackUuid + "\",\n" +
                            "\"version\": [" + versions + "]\n" +
                            "}\n" +
                            "]\n" +
                            "}";

                    // The folder is named from the raw name field. An existing folder of that name
                    // is reused, and same-named files in it are overwritten.
                    File addonFolder = createFolder(addonName.getText().toString());
                    File resPack = createFolder("Resource Pack", addonFolder);
                    File behaviorPack = createFolder("Behavior Pack", addonFolder);



                    createImageFile(addonImage, resPack,"pack_icon.png");
                    createFile(resPack, "manifest.json", resManifest);

                    createImageFile(addonImage, behaviorPack,"pack_icon.png");
                    createFile(behaviorPack, "manifest.json", beManifest);


                    // Joins the raw, unescaped text with "_", e.g. "Rubies_1, 2, 3_Shiny blocks".
                    createFile(addonFolder, "data_header.txt", newName + "_" + versions + "_" + desc);

                    // The same icon is written three times: once in each pack and once at the
                    // addon folder's top level.
                    createImageFile(addonImage, addonFolder, "pack_icon.png");

                    finish();
                }
            }
        });
    }

    // Escapes user text for use inside a JSON string literal
    private static String escapeJson(String text) {
        // Backslashes must be doubled first. Doing it after the quote step would turn the \" that
        // step adds into \\", so a"b would end as a\\"b instead of a\"b.
        return text.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public File createFolder(String folderName) {
        File baseFolder;
        File folder;

        if (Build.VERSION.SDK_INT >= 19) {
            baseFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BlockMaker");
            folder = new File(baseFolder, folderName);
        } else {
            baseFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BlockMaker");
            folder = new File(baseFolder, folderName);
        }
        if (!folder.exists()) {
            // mkdirs also creates BlockMaker itself when absent. On failure only a toast appears,
            // and the folder is still returned to the caller.
            if (!folder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
            }
        }

        return folder;
    }


    public File createFolder(String folderName, File path) {


        // Resolved relative to path, so "Resource Pack" under the addon folder gives
        // BlockMaker/<addon>/Resource Pack.
        File folder = new File(path, folderName);

        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
            }
        }
        return folder;
    }

    /**
     * Writes text to the file fileName in path. Any existing file is replaced, and write errors
     * only show a toast.
     */
    public void createFile(File path, String fileName, String text) {

        if (!path.exists()) {
            // Missing folders are made here again before writing. A folder that createFolder could
            // not make gets one more attempt.
            if (!path.mkdirs())
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
        }

        FileWriter writer = null;
        try {
            File file = new File(path, fileName);
            writer = new FileWriter(file);
            writer.append(text);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Cannot make file", Toast.LENGTH_SHORT).show();
        }


    }

    public void createImageFile(Bitmap image, File folder, String fileName) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 40 has no effect. The whole image is encoded into
        // memory before any file is opened.
        image.compress(Bitmap.CompressFormat.PNG, 40, bos);

        File f = new File(folder, fileName);
        try {
            // createNewFile just returns false for an existing file. FileOutputStream then
            // truncates it, so a repeated save overwrites the old icon.
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bos.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Cannot make file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 2, the picker started above, is handled. A
        // cancelled pick leaves the current icon as it was.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri selectedImageURI = null;
            if (data != null) {
                selectedImageURI = data.getData();
            }

            Bitmap img = null;
            try {
                img = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageURI);
             } catch (IOException e) {
                e.printStackTrace();
            }

            if (img != null){
                // Scaled to exactly 300 by 300, so non-square images are stretched. If decoding
                // fails, addonImage keeps its previous value.
                addonImage = Bitmap.createScaledBitmap(img, 300, 300, false);

            }

            addonIcon = findViewById(R.id.addon_icon);
            // Shows addonImage, which is the previous pick or nothing when this pick could not be
            // decoded.
            addonIcon.setImageBitmap(addonImage);
        }
    }
}
