/*
 * Builds the signed-in user's home screen. onCreateView inflates the layout, initView binds views
 * and helpers, and initData attaches realtime database listeners for the user record, a tutorial
 * link, a notice line and an ecommerce link, plus one-time reads for slider thumbnails and a popup
 * notice. Each persistent listener is stored in the listeners map so onDestroyView can detach it.
 * User fields are copied into static fields, and the balance is revealed by a tap that reverts
 * after four seconds. clickView then wires the cards to other activities, the change dialog and
 * logout.
 */
package com.ixdarex.bdapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.activity.AddMoneyActivity;
import com.ixdarex.bdapp.activity.BillPay;
import com.ixdarex.bdapp.activity.DirectBanking;
import com.ixdarex.bdapp.activity.DriveActivity;
import com.ixdarex.bdapp.activity.GRechargeActivity;
import com.ixdarex.bdapp.activity.MainActivity;
import com.ixdarex.bdapp.activity.MobileBanking;
import com.ixdarex.bdapp.activity.ProfileActivity;
import com.ixdarex.bdapp.activity.RegularDriveActivity;
import com.ixdarex.bdapp.activity.SendMoneyActivity;
import com.ixdarex.bdapp.activity.TopupActivity;
import com.ixdarex.bdapp.adapters.MBankingAdapter;
import com.ixdarex.bdapp.auth.LoginActivity;
import com.ixdarex.bdapp.extra.CampaignModel;
import com.ixdarex.bdapp.extra.DB;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.models.MBankingModal;
import com.ixdarex.bdapp.models.UserModel;
import com.ixdarex.bdapp.samples.Change;
import com.ixdarex.bdapp.samples.Loading;
import com.ixdarex.bdapp.samples.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetTextI18n")
public class DashboardFragment extends Fragment {
    /**
     * Last balance from the user record, written by the user listener and read by the tap handler;
     * being static, it keeps its value across fragment instances until the next update overwrites
     * it.
     */
    public static int balance;
    /**
     * Copied from the user record on every change of that record; static, like balance.
     */
    public static String name, phone, email;
    /**
     * Link read from tutorial/id_/link; stays null until that listener first delivers data.
     */
    public String playListID;
    /**
     * Link read from ecommerce/id_/link; stays null until that listener first delivers data.
     */
    public String ecommerce;
    public RelativeLayout topUpCard, changePasswordLay, changePinLay, logoutLay, profileLay, regularCard, driveCard, sendMoneyCard, addMoneyCard, globalLay, billPayCard, directBanking, transactionCard, savingsCard;
    public RecyclerView services;
    public TextView tapBalance, nameTv, numberTv, marqueeText;
    public ImageView profileImg;
    public ImageSlider imageSlider;
    public Handler handler;
    /**
     * The pending revert is kept so that a new tap can cancel it before scheduling another.
     */
    public Runnable revertTextRunnable;
    public MBankingAdapter adapter;
    public MainActivity activity;
    public FirebaseAuth mAuth;
    /**
     * Slide models for the image slider, cleared and rebuilt from the thumbnails node.
     */
    public ArrayList arrayList;
    public Loading loading;
    public Change changeALL;
    /**
     * Backing list of the services grid, handed both to the adapter and to DB.mobileBanking.
     */
    public ArrayList list;
    public SharedPreferencesManager preferencesManager;
    /**
     * Static so it outlives a recreated fragment within the same process; logout sets it back to
     * false.
     */
    public static boolean dialogShownInCurrentSession = false;
    /**
     * Each persistent listener added in initData, keyed by the query it listens on, so
     * onDestroyView can remove every one of them.
     */
    public Map<Query, ValueEventListener> listeners = new HashMap<>();

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initView(view);
        clickView();
        return view;
    }

    /**
     * Views are bound and helpers created before initData, setRecyclerView and setMarquee run,
     * since all three use them.
     */
    public final void initView(View view) {

        marqueeText = view.findViewById(R.id.marqueeText);
        nameTv = view.findViewById(R.id.nameTv);
        numberTv = view.findViewById(R.id.numberTv);
        profileImg = view.findViewById(R.id.profileImg);

        imageSlider = view.findViewById(R.id.image_slider);

        tapBalance = view.findViewById(R.id.tapBalance);
        topUpCard = view.findViewById(R.id.topUpLay);
        driveCard = view.findViewById(R.id.driveLay);
        regularCard = view.findViewById(R.id.regularLay);
        sendMoneyCard = view.findViewById(R.id.sendMoneyLay);
        addMoneyCard = view.findViewById(R.id.addMoneyLay);
        globalLay = view.findViewById(R.id.gRechargeLay);
        directBanking = view.findViewById(R.id.directBanking);
        billPayCard = view.findViewById(R.id.billPayLay);
        transactionCard = view.findViewById(R.id.transactionLay);
        savingsCard = view.findViewById(R.id.savingsLay);
        services = view.findViewById(R.id.payment_services);
        profileLay = view.findViewById(R.id.profileLay);
        changePasswordLay = view.findViewById(R.id.passwordLay);
        changePinLay = view.findViewById(R.id.pinLay);
        logoutLay = view.findViewById(R.id.logoutLay);

        arrayList = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        // These helpers use requireActivity, which throws if the fragment is not attached; during
        // onCreateView it is.
        preferencesManager = new SharedPreferencesManager(requireActivity());
        loading = new Loading(requireActivity());
        changeALL = new Change(requireActivity());
        initData();
        setRecyclerView();
        setMarquee();
    }

    private void initData() {
        // The loading dialog is dismissed one second after the first valid user record arrives, or
        // at once if that read is cancelled.
        if (isAdded()) {
            loading.show();
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assert user != null;
        final String uid = user.getUid();
        if (uid != null) {
            // Reads the node users/<uid> for the signed-in account.
            DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid());
            // addValueEventListener returns the listener passed in, so the map holds the exact
            // instance that removeEventListener needs later.
            listeners.put(userRef, userRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        UserModel userModel = snapshot.getValue(UserModel.class);
                        if (userModel != null) {
                            // Posts a dismiss one second later; each further update of the record
                            // posts another.
                            new Handler().postDelayed(() -> {
                                loading.dismiss();
                            }, 1000);
                            balance = userModel.getBalance();
                            nameTv.setText(userModel.getName());
                            numberTv.setText(userModel.getPhone());
                            name = userModel.getName();
                            phone = userModel.getPhone();
                            email = userModel.getEmail();
                            // Glide is bound to the activity through requireActivity, so the check
                            // skips the image load when the callback arrives after the fragment
                            // has detached.
                            if (isAdded() && getActivity() != null) {
                                Glide.with(requireActivity())
                                        .load(userModel.getPhoto())
                                        .placeholder(R.drawable.profile)
                                        .into(profileImg);
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    loading.dismiss();
                    Toast.makeText(requireActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }));

            Query playListQuery = FirebaseDatabase.getInstance().getReference("tutorial").child("id_");
            listeners.put(playListQuery, playListQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        if (getActivity() != null && isAdded()) {
                            playListID = snapshot.child("link").getValue(String.class);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.e("TAG", error.getDetails());
                }
            }));
            Query query = FirebaseDatabase.getInstance().getReference("notice");
            listeners.put(query, query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        if (getActivity() != null && isAdded()) {
                            // A present notice node sets the scrolling text; a missing node hides
                            // the marquee view instead.
                            marqueeText.setText(snapshot.child("note").getValue(String.class));
                        }
                    } else {
                        marqueeText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.e("TAG", error.getDetails());
                }
            }));
            Query ecommerceQuery = FirebaseDatabase.getInstance().getReference("ecommerce").child("id_");
            listeners.put(ecommerceQuery, ecommerceQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        if (getActivity() != null && isAdded()) {
                            ecommerce = snapshot.child("link").getValue(String.class);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.e("TAG", error.getDetails());
                }
            }));
            // Read once, so it is not added to the map: a single-value listener is removed after
            // its first callback.
            FirebaseDatabase.getInstance().getReference().child("thumbnails").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Cleared before refilling so repeated loads don't stack duplicate slides.
                    arrayList.clear();
                    if (snapshot.exists()) {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            CampaignModel model = ds.getValue(CampaignModel.class);
                            assert model != null;
                            // Each child becomes a slide with its URL, no title and fit scaling.
                            arrayList.add(new SlideModel(model.getUrl(), null, ScaleTypes.FIT));
                        }
                        // The slider only receives a list when the node exists; an absent node
                        // leaves the slider unchanged.
                        imageSlider.setImageList(arrayList, ScaleTypes.FIT);
                        imageSlider.startSliding(8000);
                        imageSlider.startSliding(4000);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.d("TAG", error.getDetails());
                }
            });
            // Check dialog display conditions and ensure it's shown only once per session
            if (preferencesManager.getDialog() && !dialogShownInCurrentSession) {
                // The popup needs the stored preference to be true and the static flag to be
                // false. After it shows, both are flipped, so neither a new fragment in this
                // process nor a later launch shows it again. Logout clears the preferences and
                // resets the flag.
                Query pNotice = FirebaseDatabase.getInstance().getReference("pNotice");
                pNotice.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            if (getActivity() != null && isAdded()) {
                                Notice notice = new Notice(requireActivity());
                                notice.show();
                                notice.setNotice(snapshot.child("name").getValue(String.class), snapshot.child("msg").getValue(String.class));
                                dialogShownInCurrentSession = true; // Set flag to true after showing
                                preferencesManager.setDialog(false); // Update preference to indicate not to show next time
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.e("TAG", error.getDetails());
                    }
                });
            }

            handler = new Handler();
            tapBalance.setOnClickListener(view -> {
                // For example, with balance 250 a tap shows "250 BDT". A second tap three seconds
                // later cancels the pending revert and schedules a new one, so the text returns to
                // "Main Balance" four seconds after the last tap.
                tapBalance.setText(balance + " BDT");
                handler.removeCallbacks(revertTextRunnable);
                revertTextRunnable = new Runnable() {
                    @Override
                    public void run() {
                        tapBalance.setText("Main Balance");
                    }
                };
                handler.postDelayed(revertTextRunnable, 4000);
            });
        }
    }

    /**
     * Builds the services grid in three columns; tapping an item opens MobileBanking with the
     * item's name as the service_name extra.
     */
    private void setRecyclerView() {
        list = new ArrayList<>();
        adapter = new MBankingAdapter(getContext(), list, new MBankingAdapter.OnBankItemClick() {
            @Override
            public void OnItemClick(MBankingModal modal, RelativeLayout mBankLay) {
                startActivity(new Intent(getContext(), MobileBanking.class)
                        .putExtra("service_name", modal.getmName()));
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);

        services.setLayoutManager(layoutManager);
        services.setItemViewCacheSize(20);
        services.setAdapter(adapter);
        // Loading the list contents is delegated to DB.mobileBanking, which receives the same
        // list, adapter and loading dialog.
        DB.mobileBanking(getContext(), list, loading, adapter);
    }

    /**
     * A TextView only scrolls as a marquee when it is single-line, ellipsized with MARQUEE and
     * selected. A repeat limit of -1 makes it loop forever, and selection is set one second later.
     */
    public final void setMarquee() {
        marqueeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marqueeText.setSingleLine(true);
        marqueeText.setMarqueeRepeatLimit(-1);
        marqueeText.setFocusable(true);
        marqueeText.setFocusableInTouchMode(true);
        marqueeText.setHorizontallyScrolling(true);
        marqueeText.postDelayed(() -> marqueeText.setSelected(true), 1000);
    }

    private void clickView() {
        changePasswordLay.setOnClickListener(v -> {
            changeALL.show();
            changeALL.setPasswordLay(true);
        });

        changePinLay.setOnClickListener(v -> {
            changeALL.show();
            changeALL.setPinLay(true);
        });

        // Resets the session flag, clears stored preferences and signs out first. After 1.3
        // seconds it opens LoginActivity and finishes the host activity, so Back cannot return to
        // the dashboard.
        logoutLay.setOnClickListener(view -> {
            loading.show();
            loading.setLoadingText("Logout...");
            dialogShownInCurrentSession = false;
            preferencesManager.clearPreferences();
            mAuth.signOut();
            new Handler().postDelayed(() -> {
                loading.dismiss();
                startActivity(new Intent(requireContext(), LoginActivity.class));
                requireActivity().finish();
            }, 1300);
        });

        topUpCard.setOnClickListener(view -> startActivity(new Intent(requireActivity(), TopupActivity.class)));
        driveCard.setOnClickListener(v -> startActivity(new Intent(requireActivity(), DriveActivity.class)));
        profileLay.setOnClickListener(v -> startActivity(new Intent(requireActivity(), ProfileActivity.class)));
        regularCard.setOnClickListener(view -> startActivity(new Intent(requireActivity(), RegularDriveActivity.class)));
        sendMoneyCard.setOnClickListener(view -> startActivity(new Intent(requireActivity(), SendMoneyActivity.class)));
        addMoneyCard.setOnClickListener(view -> startActivity(new Intent(requireActivity(), AddMoneyActivity.class)));
        globalLay.setOnClickListener(view -> startActivity(new Intent(requireContext(), GRechargeActivity.class)));
        directBanking.setOnClickListener(view -> startActivity(new Intent(requireActivity(), DirectBanking.class)));
        billPayCard.setOnClickListener(view -> startActivity(new Intent(requireActivity(), BillPay.class)));
        // The transaction and savings cards only show a toast and open nothing.
        transactionCard.setOnClickListener(view -> Toast.makeText(activity, "Coming Soon...", Toast.LENGTH_SHORT).show());
        savingsCard.setOnClickListener(view -> Toast.makeText(activity, "Coming Soon...", Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onDestroyView() {
        // Detaches every stored persistent listener, so no further callbacks touch views that have
        // been destroyed.
        super.onDestroyView();
        for (Map.Entry<Query, ValueEventListener> listener : listeners.entrySet())
            listener.getKey().removeEventListener(listener.getValue());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
