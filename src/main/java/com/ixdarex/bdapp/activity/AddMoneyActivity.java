/*
 * Shows the add-money screen: a back button that closes the activity, and a tab strip linked to a
 * swipeable pager. One AddMoneyPagerAdapter supplies both the pages and the tab titles. onCreate
 * inflates the layout before init_views looks up the views, and set_tabs runs last, once the pager
 * and tab strip exist.
 */
package com.ixdarex.bdapp.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.adapters.AddMoneyPagerAdapter;

public class AddMoneyActivity extends AppCompatActivity {

    public ImageView backBtn;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public AddMoneyPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        init_views();
    }

    private void init_views(){
        tabLayout = findViewById(R.id.add_money_tab_lay);
        viewPager = findViewById(R.id.add_money_view_pager);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(view -> finish());

        set_tabs();
    }

    private void set_tabs(){

        adapter = new AddMoneyPagerAdapter(this);

        // TabLayoutMediator.attach() needs the pager to have an adapter already. When attached, it
        // creates one tab per adapter page and labels each tab through the callback below.
        viewPager.setAdapter(adapter);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                tab.setText(adapter.getTabTitle(position)));

        tabLayoutMediator.attach();
    }

}
