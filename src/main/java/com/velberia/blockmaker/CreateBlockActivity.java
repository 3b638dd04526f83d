/*
 * Collects a block's name, texture, sound and numeric properties from a form and writes them into
 * the addon folder named by the "AddonName" intent extra, split into a Resource Pack and a
 * Behavior Pack. An image picked through a content chooser is scaled to 32x32 and kept in
 * blockImage. The done button validates the form, then adds the block to blocks.json, en_US.lang
 * and terrain_texture.json, creating each one when it is missing. It also writes the texture PNG
 * and a per-block behavior JSON, records the block in item_data.txt and closes the screen. The
 * text files are extended by cutting a fixed number of trailing characters, so this relies on the
 * exact layout the class itself writes.
 */
package com.velberia.blockmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CreateBlockActivity extends AppCompatActivity {

    /**
     * Form fields whose text the done handler parses; brightness is also filled in by
     * brightnessSlider.
     */
    EditText blockNameView, destroyTime, dissolvibility, flammability,explosionResistance,friction,lightAbsorption, brightness;
    Button insertBlockTexture;
    SeekBar brightnessSlider;
    ImageView blockTexture;
    /**
     * Root that holds one subfolder per addon, so an addon's files live under
     * mainDirectory/<AddonName>.
     */
    File mainDirectory;
    Spinner blockSoundSpinner;
    /**
     * Null until an image is picked in onActivityResult. While it is null, done writes nothing.
     */
    Bitmap blockImage;

    /**
     * Starts loading in onCreate. The done handler shows it only if loading has finished by then,
     * and otherwise just logs.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_block);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        blockNameView = findViewById(R.id.block_name);
        destroyTime = findViewById(R.id.destroy_time);
        dissolvibility = findViewById(R.id.dissolvibility);
        flammability = findViewById(R.id.flammability);
        explosionResistance = findViewById(R.id.explosion_resistance);
        friction = findViewById(R.id.friction);
        lightAbsorption = findViewById(R.id.light_absorption);
        blockTexture = findViewById(R.id.block_texture);
        insertBlockTexture = findViewById(R.id.insert_block_texture);
        blockSoundSpinner = findViewById(R.id.block_sound_spinner);
        brightnessSlider = findViewById(R.id.brightness_bar);
        brightness = findViewById(R.id.brightness);

        // DIRECTORY_DOCUMENTS exists only from API 19, so older devices keep addons under
        // Downloads. MainActivity makes the same choice for its BlockMaker folder, so both screens
        // read and write the same place.
        if(Build.VERSION.SDK_INT >= 19){
            mainDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BlockMaker");
        } else {
            mainDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BlockMaker");
        }

        AdView mAdView = findViewById(R.id.banner_ad_create_block);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // One listener serves both the button and the texture preview, so tapping either one opens
        // the image chooser.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                pickPhoto.setType("image/*");
                // If no installed app can handle the image request, the tap does nothing.
                if(pickPhoto.resolveActivity(getPackageManager()) != null){
                    // Request code 26 is the value onActivityResult checks before it takes the
                    // picked image.
                    startActivityForResult(pickPhoto, 26);
                }
            }
        };

        brightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows progress as a hundredth, e.g. 37 -> "0.37". That text is parsed as the
                // light emission value.
                brightness.setText(String.valueOf(((double)progress)/100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        insertBlockTexture.setOnClickListener(clickListener);
        blockTexture.setOnClickListener(clickListener);

        FloatingActionButton fab = findViewById(R.id.done_block);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Names the addon's folder under mainDirectory. Its lowercased, underscored form
                // becomes the identifier prefix.
                String addonName = getIntent().getStringExtra("AddonName");
                String blockName = blockNameView.getText().toString();
                // Nothing is written, and the form stays open, until a texture, a name and a number
                // in every number field are given.
                if (blockImage == null || blockName.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Pick a texture and a name", Toast.LENGTH_SHORT).show();
                    return;
                }
                double destroyValue, resistanceValue, emissionValue;
                int flameOdds, burnOdds, absorptionValue;
                // Destroy time, resistance and brightness accept decimals such as 1.5.
                // Flammability, dissolvibility and light absorption must be whole numbers, so
                // typing 2.5 there fails Integer.parseInt and aborts the save.
                try {
                    destroyValue = Double.parseDouble(destroyTime.getText().toString());
                    resistanceValue = Double.parseDouble(explosionResistance.getText().toString());
                    emissionValue = Double.parseDouble(brightness.getText().toString());
                    flameOdds = Integer.parseInt(flammability.getText().toString());
                    burnOdds = Integer.parseInt(dissolvibility.getText().toString());
                    absorptionValue = Integer.parseInt(lightAbsorption.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Fill in every value", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Spaces become underscores after lowercasing: block "Red Stone" in addon "My
                // Pack" gives the identifier my_pack:red_stone and the short id red_stone. Other
                // characters are kept as typed.
                String blockId = blockName.toLowerCase().replaceAll(" ", "_");
                String blockTag = addonName.toLowerCase().replaceAll(" ", "_");

                File currentAddonDir = new File(mainDirectory, addonName);
                File resourcePackDir = new File(currentAddonDir, "Resource Pack");
                File behaviorPackDir = new File(currentAddonDir, "Behavior Pack");

                // New blocks.json content: one entry keyed by the full identifier, naming the
                // texture by the short id and the sound by the spinner's lowercased label.
                String jsonInput = "{\n" +
                        "  \"format_version\": [ 1, 0, 0 ],\n" +
                        "\"" + blockTag + ":" + blockId + "\": {\n" +
                        "                                \"textures\": " + "\"" + blockId + "\", \n" +
                        "                                 \"sound\": " + "\"" + blockSoundSpinner.getSelectedItem().toString().toLowerCase() + "\"\n" +
                        "                                }\n" +
                        "}";

                File blocksFile = new File(resourcePackDir, "blocks.json");
                if(!blocksFile.exists()){
                    createFile(resourcePackDir, "blocks.json", jsonInput);
                } else {
                    // readTextFile ends every line with '\n', so a file written here reads back
                    // ending in "}\n". Cutting two characters drops only the outer closing brace,
                    // and ",\n", the new entry and a fresh "}" then close the object again. The
                    // cut assumes the file still ends exactly as written here.
                    jsonInput = readTextFile(blocksFile);
                    jsonInput = jsonInput.substring(0, jsonInput.length() - 2) + ",\n";
                    jsonInput += "\"" + blockTag + ":" + blockId + "\": {\n" +
                            "                                \"textures\": " + "\"" + blockId + "\", \n" +
                            "                                 \"sound\": " + "\"" + blockSoundSpinner.getSelectedItem().toString().toLowerCase() + "\"\n" +
                            "                                }\n" +
                            "}";

                    createFile(resourcePackDir, "blocks.json", jsonInput);
                }

                // createFolder makes texts, and any missing parents, when absent. The lang line
                // maps tile.<identifier>.name to the name as typed.
                File textsDir = createFolder("texts", resourcePackDir);
                jsonInput = "tile." + blockTag + ":" + blockId + ".name=" + blockName;
                File languageFile = new File(textsDir, "en_US.lang");
                if(!languageFile.exists()) {
                    createFile(textsDir, "en_US.lang", jsonInput);
                } else {
                    // The text read back already ends with '\n', so the extra "\n" leaves a blank
                    // line before each added entry.
                    jsonInput = readTextFile(languageFile) + "\n";
                    jsonInput += "tile." + blockTag + ":" + blockId + ".name=" + blockName;
                    createFile(textsDir, "en_US.lang", jsonInput);
                }

                File textureDir = createFolder("textures", resourcePackDir);
                // Maps the short id to textures/blocks/<id>, the same path the PNG is written to
                // below.
                jsonInput = "{\n" +
                        "\t\"resource_pack_name\": \"vanilla\",\n" +
                        "\t\"texture_name\": \"atlas.terrain\",\n" +
                        "\t\"padding\": 8,\n" +
                        "\t\"num_mip_levels\": 4,\n" +
                        "\t\"texture_data\": {\n" +
                        "\"" +blockId+ "\": {\n" +
                        "\t\t\t\"textures\": \"" + "textures/blocks/" + blockId + "\"\n" +
                        "\t\t}\n" +
                        "\t\n" +
                        "\t}\n" +
                        "}";

                File textureDataFile = new File(textureDir, "terrain_texture.json");
                if(!textureDataFile.exists()) {
                    createFile(textureDir, "terrain_texture.json", jsonInput);
                } else {
                    // Read back, a file written here ends "\t\t}\n\t\n\t}\n}\n". Its last seven
                    // characters, "\t\n\t}\n}\n", close texture_data and the root, so cutting them
                    // leaves the last entry's "\t\t}\n". A comma, the new entry and both closing
                    // braces are then appended.
                    jsonInput = readTextFile(textureDataFile);
                    jsonInput = jsonInput.substring(0, jsonInput.length() - 7) + ",";
                    jsonInput += "\"" + blockId + "\": {\n" +
                            "\t\t\t\"textures\": " + "\"" + "textures/blocks/" + blockId + "\"\n" +
                            "\t\t}\n" +
                            "\t\n" +
                            "\t}\n" +
                            "}";

                    createFile(textureDir, "terrain_texture.json", jsonInput);
                }

                File blockTextureDir = createFolder("blocks", textureDir);
                // The PNG name uses the short id, so a later block with the same id overwrites
                // this image.
                createImageFile(blockImage, blockTextureDir, blockId + ".png");

                File blocksDir = createFolder("blocks", behaviorPackDir);
                // The parsed numbers are inserted with Java's default formatting, so a destroy
                // time typed as 3 is written as 3.0 and a brightness of 0.37 stays 0.37. map_color
                // is always #8B0000.
                jsonInput = "{\n" +
                        "    \"format_version\": \"1.10.0\",\n" +
                        "    \"minecraft:block\": {\n" +
                        "        \"description\": {\n" +
                        "           "+ "\t\"identifier\": " + "\"" + blockTag + ":" + blockId + "\",\n" +
                        "            \"is_experimental\": false,\n" +
                        "            \"register_to_creative_menu\": true\n" +
                        "        },\n" +
                        "        \"components\": {\n" +
                        "            \"minecraft:destroy_time\": {\n" +
                        "                \"value\": " + destroyValue + "\n" +
                        "            },\n" +
                        "            \"minecraft:explosion_resistance\": {\n" +
                        "                \"value\": " + resistanceValue + "\n" +
                        "            },\n" +
                        "            \"minecraft:flammable\": {\n" +
                        "                \"flame_odds\": " + flameOdds + ",\n" +
                        "                \"burn_odds\": " + burnOdds + "\n" +
                        "            },\n" +
                        "            \"minecraft:map_color\": {\n" +
                        "                \"color\": \"#8B0000\"\n" +
                        "            },\n" +
                        "            \"minecraft:block_light_absorption\": {\n" +
                        "                \"value\": "+ absorptionValue+"\n" +
                        "            },\n" +
                        "            \"minecraft:block_light_emission\": {\n" +
                        "                \"emission\": "+emissionValue+"\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "}";
                // The file name is the short id, so saving a block whose id already exists
                // replaces its behavior file.
                createFile(blocksDir, blockId+".json", jsonInput);

                // Entries are "<name>-<id>". When a block is added, the trailing '\n' from
                // readTextFile puts it on its own line. A copy of the texture is also saved beside
                // the list as <id>.png in both branches.
                File itemDataFile = new File(currentAddonDir, "item_data.txt");
                if(!itemDataFile.exists()) {
                    createFile(currentAddonDir, "item_data.txt", blockName + "-" + blockId);
                    createImageFile(blockImage, currentAddonDir, blockId+".png");
                }else{
                    jsonInput = readTextFile(itemDataFile);
                    jsonInput += blockName + "-" + blockId;

                    createFile(currentAddonDir, "item_data.txt", jsonInput);
                    createImageFile(blockImage, currentAddonDir, blockId+".png");
                }

                // finish runs whether or not the ad is shown.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                finish();
            }
        });

    }

    /**
     * Returns the file's lines, each followed by '\n', so a file holding "a\nb" reads as "a\nb\n";
     * the append steps in the done handler depend on that trailing '\n'. A file that cannot be
     * opened yields "", and a read error returns whatever was read before it.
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

    /**
     * Resolves folderName under an AddonMaker folder in Documents (API 19+) or Downloads, not
     * under mainDirectory's BlockMaker. It tries to create the folder when absent, shows a toast
     * if that fails, and returns the path either way.
     */
    public File createFolder(String folderName){

        File newFolder = null;

        if(Build.VERSION.SDK_INT >= 19){
            File defaultDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AddonMaker");

            newFolder = new File(defaultDir, folderName);
        } else {
            File defaultDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AddonMaker");
            newFolder = new File(defaultDir, folderName);
        }

        if(!newFolder.exists()) {
            boolean result = newFolder.mkdirs();
            if (!result)
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
        }

        return newFolder;
    }

    /**
     * Like the overload above, but under parentFolder. mkdirs also creates missing parents, e.g.
     * textures/blocks when textures is absent. The returned path comes back even when creation
     * failed, so any error shows up at the later write.
     */
    public File createFolder(String folderName, File parentFolder){
        File newFolder;
        newFolder = new File(parentFolder, folderName);

        if(!newFolder.exists()){

            boolean result = newFolder.mkdirs();
            if(!result)
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
        }

        return newFolder;
    }

    /**
     * Writes content to parentFolder/fileName and replaces any earlier contents, since FileWriter
     * opens without append mode; append here only writes the string. Returns the File, or null
     * after an IOException with a toast. The done handler ignores the result.
     */
    public File createFile(File parentFolder, String fileName, String content){
        File result = null;

        if(!parentFolder.exists()) {
            boolean fileResult = parentFolder.mkdirs();
            if (!fileResult)
                Toast.makeText(getApplicationContext(), "Cannot create addon", Toast.LENGTH_SHORT).show();
        }

        try {

            result = new File(parentFolder, fileName);
            FileWriter fileWriter = new FileWriter(result);
            fileWriter.append(content);
            fileWriter.flush();
            fileWriter.close();

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(),"Cannot make file", Toast.LENGTH_SHORT).show();
            result = null;
        }

        return result;
    }

    /**
     * Encodes the whole bitmap into memory, then writes the bytes to parentFolder/imageName. PNG
     * is lossless, so the quality argument 40 has no effect. image must be non-null; the done
     * handler checks blockImage before calling.
     */
    public void createImageFile(Bitmap image, File parentFolder, String imageName){
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.PNG, 40, ostream);

        File newImage = new File(parentFolder, imageName);

        try {
            // A write error shows a toast, as createFile does.
            newImage.createNewFile();
            // FileOutputStream truncates an existing file, so saving the same id again replaces
            // its image even when createNewFile returned false.
            FileOutputStream fileOutputStream = new FileOutputStream(newImage);
            fileOutputStream.write(ostream.toByteArray());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Cannot make file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 26){
            if(resultCode == RESULT_OK){
                Uri selectedImage = data.getData();
                Bitmap image = null;
                try {
                    // An IOException leaves image null, which falls through to the toast below.
                    image = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(image != null) {
                    // Scaled to exactly 32x32 without filtering, ignoring aspect ratio. A 64x32
                    // picture is squeezed to 32x32, and a 512x512 one is sampled to hard pixel
                    // edges rather than blurred.
                    blockImage = Bitmap.createScaledBitmap(image, 32, 32, false);

                    blockTexture.setImageBitmap(blockImage);
                } else {
                    Toast.makeText(this, "Invalid texture for image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
