/*
 * Shows the signed-in user's profile from the Realtime Database and lets them replace their photo.
 * initData attaches live listeners to the user's node and to the privacy policy link, and keeps
 * both listener objects so onDestroy can remove them. A picked image is previewed with Glide,
 * uploaded to Firebase Storage, and its download URL is stored in the user's photo field. The user
 * listener then picks up that change and redisplays it. When no uid is stored, nothing is loaded
 * and no listener is attached.
 */
package com.ixdarex.bdapp.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.models.UserModel;
import com.ixdarex.bdapp.samples.Change;
import com.ixdarex.bdapp.samples.Loading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity {
    public SharedPreferencesManager sharedPreferencesManager;
    public TextView nameTv,emailTv,numberTv,balanceTv;
    public ImageView profileTv,backBtn;
    public CardView uploadImg,changeNameView,privacyPolicyView;
    public Uri image_uri;
    public Loading loading;
    public StorageReference storageReference;
    public DatabaseReference reference;

    //for edit
    public Change changeALL;
    /**
     * Read from privacy_policy/id_/link. It stays null until that listener delivers, and taps on
     * the privacy view do nothing while it is null.
     */
    public String privacyPolicy;
    public DatabaseReference userRef;
    public Query query;
    /**
     * Kept so onDestroy can detach each listener from its reference.
     */
    public ValueEventListener userListener, privacyPolicyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        initView();
        clickView();
    }
    private void initView() {
        nameTv = findViewById(R.id.nameTv);
        emailTv = findViewById(R.id.emailTv);
        numberTv = findViewById(R.id.numberTv);
        balanceTv = findViewById(R.id.balanceTv);
        profileTv = findViewById(R.id.profileTv);
        uploadImg = findViewById(R.id.uploadImg);
        backBtn = findViewById(R.id.backBtn);
        changeNameView = findViewById(R.id.changeNameView);
        privacyPolicyView = findViewById(R.id.privacyPolicy);

        loading = new Loading(this);
        changeALL = new Change(this);
        sharedPreferencesManager = new SharedPreferencesManager(this);
        storageReference = FirebaseStorage.getInstance().getReference();
        reference = FirebaseDatabase.getInstance().getReference().child("users");
        initData();
    }
    private void clickView() {
        privacyPolicyView.setOnClickListener(v ->{
            if (privacyPolicy != null) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicy));
                startActivity(webIntent);
            }

        });
        // Shows the Change dialog and then switches it to its name layout.
        changeNameView.setOnClickListener(v -> {
            changeALL.show();
            changeALL.setNameLay(true);
        });
        // Asks for storage read and camera permissions through Dexter. onPermissionsChecked opens
        // the picker once the check finishes and does not read the report. A rationale request
        // just continues the permission flow.
        uploadImg.setOnClickListener( v-> Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                chooseFromGallery();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check());
        backBtn.setOnClickListener(v-> finish());

    }

    private void chooseFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        pickGalleryLauncher.launch(galleryIntent);
    }

    /**
     * Created as a field initializer, so registration happens before the activity starts, as the
     * Activity Result API requires. A RESULT_OK carrying an image URI is previewed with Glide and
     * uploaded. A cancelled pick or missing data does nothing.
     */
    public final ActivityResultLauncher<Intent> pickGalleryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.getData() != null) {
                        image_uri = data.getData();
                        Glide.with(this).load(image_uri).into(profileTv);
                        uploadImageToFirebase(image_uri);
                    }
                }
            });

    /**
     * Handles request code 101 with the same preview and upload. chooseFromGallery launches
     * through pickGalleryLauncher, not with this request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int Gallery_intent = 101;
        if (requestCode == Gallery_intent && resultCode == RESULT_OK && data != null && data.getData() != null) {
            image_uri = data.getData();
            Glide.with(this).load(image_uri).into(profileTv);
            uploadImageToFirebase(image_uri);
        }
    }

    /**
     * Shows the loading dialog first. It is dismissed when there is no uid, when the user node is
     * missing, when the read is cancelled, or one second after a UserModel is delivered.
     */
    public final void initData(){
        loading.show();
        loading.setLoadingText("Please Wait...");
        String uid = sharedPreferencesManager.getUID();
        if (uid != null) {
            userRef = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
            // addValueEventListener fires now and again on every later change to the node. A photo
            // URL saved by saveImageUrlToDatabase therefore refreshes the name, phone, balance and
            // image here too.
            userListener = userRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()){
                        UserModel userModel = snapshot.getValue(UserModel.class);
                        if (userModel != null){
                            new Handler().postDelayed(() -> loading.dismiss(),1000);
                            nameTv.setText(userModel.getName());
                            numberTv.setText(userModel.getPhone());
                            // The balance gets a " TK" suffix, so 380 is shown as "380 TK".
                            balanceTv.setText(userModel.getBalance()+" TK");
                            emailTv.setText(userModel.getEmail());

                            // The placeholder drawable is shown while the photo URL loads.
                            Glide.with(ProfileActivity.this)
                                    .load(userModel.getPhoto())
                                    .placeholder(R.drawable.profile)
                                    .into(profileTv);
                        }
                    } else loading.dismiss();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    loading.dismiss();
                    Toast.makeText(ProfileActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // The privacy link listener is attached only in the same branch as the user listener,
            // so it too needs a stored uid.
            query = FirebaseDatabase.getInstance().getReference("privacy_policy").child("id_");
            privacyPolicyListener = query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()){
                        privacyPolicy = snapshot.child("link").getValue(String.class);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.e("TAG", error.getDetails());

                }
            });
        } else loading.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // query is assigned in the same branch as userRef, so checking userRef covers both. With
        // no stored uid, neither listener exists.
        if (userRef != null) {
            userRef.removeEventListener(userListener);
            query.removeEventListener(privacyPolicyListener);
        }
    }

    /**
     * Uploads to profile_images/<uid>, so each new photo replaces the same storage object for that
     * user. Only a successful upload goes on to fetch the download URL and save it.
     */
    public final void uploadImageToFirebase(Uri imageUri) {
        loading.show();
        loading.setLoadingText("Uploading...");
        if (imageUri != null) {
            StorageReference fileReference = storageReference.child(
                    "profile_images/" + sharedPreferencesManager.getUID());

            fileReference.putFile(imageUri)
                    .addOnSuccessListener(taskSnapshot -> {
                        // The dialog closes once the file is stored, before the download URL is
                        // fetched and saved. The save step reports its own result with a toast.
                        loading.dismiss();
                        fileReference.getDownloadUrl().addOnSuccessListener(uri -> {
                            String imageUrl = uri.toString();
                            saveImageUrlToDatabase(imageUrl);

                        });
                    })
                    .addOnFailureListener(e -> {
                        loading.dismiss();
                        Log.e("Firebase", "Image upload failed: " + e.getMessage());
                        Toast.makeText(ProfileActivity.this, "Image upload failed...", Toast.LENGTH_SHORT).show();
                    });
        }
    }

    /**
     * Writes only the photo child through updateChildren, leaving the user's other fields
     * untouched. It does nothing when no uid is stored.
     */
    public final void saveImageUrlToDatabase(String imageUrl) {
        Map<String, Object> updatemap = new HashMap<>();
        updatemap.put("photo", imageUrl);

        // Update the user's data in Realtime Database
        if (sharedPreferencesManager.getUID() != null) {
            reference.child(sharedPreferencesManager.getUID()).updateChildren(updatemap)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(ProfileActivity.this, "Image uploaded successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("Firebase", task.getException().getMessage());
                                Toast.makeText(ProfileActivity.this, "Failed to save image URL", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

}
