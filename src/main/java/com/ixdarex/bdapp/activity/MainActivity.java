/*
 * Hosts the three bottom-navigation fragments and requests media, storage and notification
 * permissions at launch. For a signed-in user, it publishes this device's messaging token under
 * users/<uid> and saves it locally. While the activity is alive, it listens to the admin token
 * node and caches its "token" child as "adToken". GRechargeActivity reads that value to notify the
 * admin.
 */
package com.ixdarex.bdapp.activity;

import android.os.Bundle;
import android.os.StrictMode;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Constants;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.fragments.HistoryFragment;
import com.ixdarex.bdapp.fragments.SupportFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    public BottomNavigationView bottomNavigation;
    public FirebaseAuth mAuth;
    public FirebaseDatabase database;
    public DatabaseReference reference;
    public SharedPreferencesManager preferencesManager;
    public ValueEventListener adminTokenListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        reference= database.getReference("users");
        preferencesManager = new SharedPreferencesManager(this);

        bottomNavigation = findViewById(R.id.bottomNavigationView);

        // The result of the check does not change what the activity does next. When a rationale
        // would be shown, the request simply continues to the system dialog.
        Dexter.withContext(this)
                .withPermissions(
                        android.Manifest.permission.READ_MEDIA_IMAGES,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.POST_NOTIFICATIONS
                ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        if (multiplePermissionsReport.areAllPermissionsGranted()){
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List list, PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }
                }).check();

        initClick();

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful())
                return;

            String UID = mAuth.getUid();
            String token = task.getResult();

            Map<String, Object> tkMap = new HashMap<>();
            tkMap.put("token", token);

            // Without a signed-in user, the token is neither written to the database nor saved
            // locally, so any earlier saved value is kept.
            if (UID != null) {
                reference.child(UID).updateChildren(tkMap);
                preferencesManager.saveToken("token", token);
            }

        });


        // The listener is kept in a field so that onDestroy can remove this exact instance from
        // the same path.
        adminTokenListener = FirebaseDatabase.getInstance().getReference().child(Constants.FIREBASE_TOKEN_DB).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the node is missing, nothing is saved and the previously cached admin token
                // stays.
                if (snapshot.exists()){
                    String token = snapshot.child("token").getValue(String.class);
                    preferencesManager.saveAdminToken("adToken", token);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Allow main thread operations
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll lifts every StrictMode thread check for this thread, not only the main-thread
        // network rule.
        StrictMode.setThreadPolicy(policy);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the registered listener object can be removed, and it must be removed at the same
        // path it was added to. Otherwise updates keep arriving after the activity is gone.
        database.getReference().child(Constants.FIREBASE_TOKEN_DB).removeEventListener(adminTokenListener);
    }

    public final void initClick() {
        // The home item is selected before any listener is attached, so only the explicit add
        // below places the first DashboardFragment.
        bottomNavigation.setSelectedItemId(R.id.home);
        replaceFragment(new DashboardFragment(), true);

        bottomNavigation.setOnNavigationItemSelectedListener(item -> {

            int itemID = item.getItemId();

            // Each tap builds a new fragment instance, so the state of the previous fragment is
            // not reused.
            if (itemID == R.id.history) {
                replaceFragment(new HistoryFragment(), false);
            } else if (itemID == R.id.home) {
                replaceFragment(new DashboardFragment(), false);
            } else if (itemID == R.id.profile) {
                replaceFragment(new SupportFragment(), false);
            }
            // Returning true lets the tapped item show as selected.
            return true;
        });
    }

    public final void replaceFragment(Fragment fragment, boolean isAppInitialized) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The first placement uses add because the container is still empty. Later switches use
        // replace so that only one fragment stays in the container.
        if (isAppInitialized) {
            fragmentTransaction.add(R.id.fragment_container, fragment);
        } else {
            fragmentTransaction.replace(R.id.fragment_container, fragment);
        }
        // This commits even after the activity state has been saved, at the cost that the change
        // can be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
