/*
 * Hosts a tabbed ViewPager2 whose pages come from DrivePagerAdapter, built with a true flag. Each
 * tab shows only the icon the adapter returns for its position, and the back button closes the
 * screen.
 */
package com.ixdarex.bdapp.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.adapters.DrivePagerAdapter;

public class RegularDriveActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public DrivePagerAdapter adapter;
    public ImageView backBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regular_drive);

        init_views();
    }

    private void init_views() {
        tabLayout = findViewById(R.id.offer_tab_lay);
        viewPager = findViewById(R.id.offer_view_pager);
        backBtn = findViewById(R.id.backBtn);

        backBtn.setOnClickListener(view -> finish());

        set_tabs();
    }

    private void set_tabs(){

        // Clearing the tint lets each tab icon keep its own drawable colors.
        tabLayout.setTabIconTint(null);

        adapter = new DrivePagerAdapter(this, true);
        viewPager.setAdapter(adapter);
        // attach() links tabs to pages and requires the pager to already have an adapter, so
        // setAdapter must come first.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            tab.setIcon(adapter.getTabIcon(position));
        }).attach();

    }
}
