/*
 * Supplies a ViewPager2 with three add-money pages, one per entry in tabName, which also provides
 * the tab titles. The pager asks getItemCount for the page count and createFragment for each page,
 * and a tab setup can read titles through getTabTitle using the same positions.
 */
package com.ixdarex.bdapp.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixdarex.bdapp.fragments.method.AutoAddMoney;
import com.ixdarex.bdapp.fragments.method.BankingBFragment;
import com.ixdarex.bdapp.fragments.method.MobileBankingFragment;

public class AddMoneyPagerAdapter extends FragmentStateAdapter {

    public String[] tabName = {"Auto Add Money", "Mobile banking Add Money", "Bank Add Money"};

    public AddMoneyPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        // Position 0, and any other position not matched by a case, falls to the default
        // AutoAddMoney page.
        switch (position) {
            case 1: {
                return new MobileBankingFragment();
            }

            case 2: {
                return new BankingBFragment();
            }

            default: {
                return new AutoAddMoney();
            }
        }

    }

    @Override
    public int getItemCount() {
        return tabName.length;
    }

    public String getTabTitle(int position) {
        return tabName[position];
    }

}
