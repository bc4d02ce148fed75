/*
 * Edits the locally stored name, email and password, optionally with a new picture, and saves the
 * changes both locally and to the user's database record. Picking an image needs five runtime
 * permissions; once they are granted the picker runs, and the chosen file is previewed and kept in
 * my_image. On save, after the three fields pass validation, an existing picked file is uploaded
 * to storage first and its download URL goes to saveProfile. Otherwise saveProfile keeps the
 * stored image URL. saveProfile updates ldata, writes it back to shared preferences, sets four
 * database fields and closes the screen.
 */
package com.galsalin.cash.rewards.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.dto.User;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.FontConfig;
import com.galsalin.cash.rewards.other.ImageCaching;
import com.galsalin.cash.rewards.other.MySharedPref;
import com.galsalin.cash.rewards.other.Validations;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class MyProfile extends AppCompatActivity implements ImagePickerCallback {

    private TextView tool_title;
    private EditText et1,et2,et4;
    private Button bt1;
    private ImagePicker imagePicker;
    /**
     * Stays null until an image with a usable path is picked; SignUpNow uses this to decide
     * whether to upload.
     */
    private File my_image=null;
    private JSONObject ldata;
    private ImageView imv1,imv2;
    private ProgressDialog pd;
    /**
     * The same five permissions are requested together and checked together in
     * checkIfAlreadyhavePermission.
     */
    String[] permissions = new String[] {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        initUI();
    }

    public void NaviTintNow(View v){
        finish();
    }

    private void initUI(){
        tool_title=findViewById(R.id.tool_title);
        et4=findViewById(R.id.et4);
        et1=findViewById(R.id.et1);
        et2=findViewById(R.id.et2);
        imv1=findViewById(R.id.imv1);
        imv2=findViewById(R.id.imv2);
        bt1=findViewById(R.id.bt1);

        tool_title.setText(getString(R.string.profile_up));

        FontConfig.setBodyFontBold(MyProfile.this, tool_title);

        FontConfig.setBodyFont(MyProfile.this,et4);
        FontConfig.setBodyFont(MyProfile.this,et1);
        FontConfig.setBodyFont(MyProfile.this,et2);

        FontConfig.setBodyFontBold(MyProfile.this,bt1);
        initPD();
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored and leaves the earlier choice in place.
        if (resultCode != RESULT_OK) return;

        if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            if (imagePicker == null) {
                imagePicker = new ImagePicker(MyProfile.this);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(data);
        }
    }

    public void ChngImgNow(View v){
        // With every permission granted, the picker opens at once; otherwise permissions are
        // requested and onRequestPermissionsResult opens it.
        if(checkIfAlreadyhavePermission()){
            imagePicker = new ImagePicker(MyProfile.this);
            imagePicker.setRequestId(1234);
            imagePicker.shouldGenerateMetadata(true);
            imagePicker.shouldGenerateThumbnails(true);
            imagePicker.setImagePickerCallback(this);
            imagePicker.pickImage();
        }else{
            requestImagePermissions();
        }
    }

    private void requestImagePermissions() {
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * Returns true only when all five permissions are granted; a single missing one returns false.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result4 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED&&result1 == PackageManager.PERMISSION_GRANTED&&result2 == PackageManager.PERMISSION_GRANTED&&result3 == PackageManager.PERMISSION_GRANTED&&result4 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This re-checks all permissions instead of reading grantResults. If any is denied,
        // nothing opens and the next tap asks again.
        if(!checkIfAlreadyhavePermission()) return;
        imagePicker = new ImagePicker(MyProfile.this);
        imagePicker.setRequestId(1234);
        imagePicker.shouldGenerateMetadata(true);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(this);
        imagePicker.pickImage();
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first chosen image is used, and the list is expected to hold at least one
        // entry.
        ChosenImage image=images.get(0);
        image.getDisplayName();
        image.getMimeType();
        image.getHumanReadableSize(false);
        String originalPath = image.getOriginalPath();

        // A null path leaves my_image and the preview unchanged.
        if(originalPath!=null){
            my_image=new File(originalPath);
            imv2.setImageURI(Uri.fromFile(my_image));
        }
    }

    @Override
    public void onError(String message) {

    }

    private void loadData(){
        try{
            // Any missing key throws at that line, and the catch leaves the later fields unset; if
            // user_email is absent, the password and image are never loaded.
            ldata=new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
            et1.setText(ldata.getString(Const.user_name));
            et2.setText(ldata.getString(Const.user_email));
            et4.setText(ldata.getString(Const.user_password));
            ImageCaching.loadImage(imv2,MyProfile.this,ldata.getString(Const.user_image));
        }catch (Exception e){e.printStackTrace();}
    }

    private void initPD(){
        pd=new ProgressDialog(MyProfile.this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.loading));
    }

    public void SignUpNow(View v){
        // The && chain stops at the first field that fails validation.
        if(Validations.valEdit(MyProfile.this,et1,getString(R.string.username))&&
                Validations.valEdit(MyProfile.this,et2,getString(R.string.email))&&
                Validations.valEdit(MyProfile.this,et4,getString(R.string.password))){
            if(my_image!=null){
                // The dialog is shown only when an image was picked; saveProfile dismisses it on
                // every path.
                pd.show();
                if(my_image.exists()){
                    uploadImage();
                }else{
                    saveProfile("");
                }
            }else saveProfile("");
        }
    }

    private void uploadImage(){
        StorageReference mStorageRef = FirebaseStorage.getInstance().getReferenceFromUrl(getString(R.string.firebase_storage_url));
        Uri file = Uri.fromFile(my_image);
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/png")
                .build();
        // The storage path is images/ plus the file's last path segment, so two files with the
        // same name map to the same object.
        UploadTask uploadTask = mStorageRef.child("images/"+file.getLastPathSegment()).putFile(file, metadata);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // A failed upload still saves the text fields and keeps the old image URL.
                saveProfile("");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                saveProfile(downloadUrl.toString());
            }
        });
    }

    /**
     * An empty img_path means keep the image URL already stored in ldata.
     */
    private void saveProfile(String img_path){
        try{
            User u=new User();
            DatabaseReference mDatabase= FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
            u.setUser_id(ldata.getString(Const.user_id));
            u.setUser_name(et1.getText().toString());
            u.setEmail(et2.getText().toString());
            // Mobile number and user type are copied unchanged from ldata; this screen does not
            // edit them.
            u.setMobile_number(ldata.getString(Const.user_mob));
            u.setPassword(et4.getText().toString());
            if(img_path.length()>0) u.setImage(img_path);
            else u.setImage(ldata.getString(Const.user_image));
            u.setUserType(ldata.getString(Const.user_type));

            ldata.put(Const.user_id,u.getUser_id());
            ldata.put(Const.user_name,u.getUser_name());
            ldata.put(Const.user_email,u.getEmail());
            ldata.put(Const.user_image,u.getImage());
            ldata.put(Const.user_password,u.getPassword());
            ldata.put(Const.user_type,u.getUserType());


            // Writing the updated JSON back means later reads of Const.ldata, including this
            // screen's loadData, see the new values.
            new MySharedPref().saveData(getApplicationContext(),Const.ldata,""+ldata);

            // only what the screen edits: the points and tasks done stay as they are
            mDatabase.child(u.getUser_id()).child("user_name").setValue(u.getUser_name());
            mDatabase.child(u.getUser_id()).child("email").setValue(u.getEmail());
            mDatabase.child(u.getUser_id()).child("password").setValue(u.getPassword());
            mDatabase.child(u.getUser_id()).child("image").setValue(u.getImage());
            pd.dismiss();
               Toast.makeText(getApplicationContext(),getString(R.string.pro_up),5).show();
              finish();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Closes the screen without saving; unsaved edits are dropped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
