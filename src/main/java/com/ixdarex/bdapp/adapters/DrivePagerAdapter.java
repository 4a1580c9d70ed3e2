/*
 * Feeds a ViewPager2 with six tab fragments chosen by position. Each fragment is created with the
 * constructor's isRegular flag in its arguments. tabIcons sets both the page count and the icon
 * returned for each tab, so its order must match the switch in createFragment.
 */
package com.ixdarex.bdapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.fragments.drive.Airtel;
import com.ixdarex.bdapp.fragments.drive.BL;
import com.ixdarex.bdapp.fragments.drive.GP;
import com.ixdarex.bdapp.fragments.drive.Robi;
import com.ixdarex.bdapp.fragments.drive.Skitto;
import com.ixdarex.bdapp.fragments.drive.Teletalk;

public class DrivePagerAdapter extends FragmentStateAdapter {

    public Context context;
    public boolean isRegular;

    public DrivePagerAdapter(@NonNull FragmentActivity fragmentActivity, boolean isRegular) {
        super(fragmentActivity);
        this.context = fragmentActivity;
        this.isRegular = isRegular;
    }

    /**
     * The index order of this array lines up with createFragment's cases 0 through 5.
     */
    public int[] tabIcons = {
            R.drawable.grameenphone,
            R.drawable.skitto,
            R.drawable.airtel,
            R.drawable.robi,
            R.drawable.banglalink,
            R.drawable.teletalk
    };

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;

        switch (position) {
            case 1: {
                fragment = new Skitto();
                break;
            }

            case 2: {
                fragment = new Airtel();
                break;
            }

            case 3: {
                fragment = new Robi();
                break;
            }

            case 4: {
                fragment = new BL();
                break;
            }

            case 5: {
                fragment = new Teletalk();
                break;
            }

            // Position 0, and any other position not matched by a case, produces a GP page.
            default: {
                fragment = new GP();
                break;
            }

        }

        // A new Bundle for each fragment carries the isRegular value under the key "isRegular",
        // which the fragment can read back from getArguments, including after the framework
        // recreates it.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRegular", isRegular);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getItemCount() {
        return tabIcons.length;
    }

    public Drawable getTabIcon(int position) {
        return context.getResources().getDrawable(tabIcons[position]);
    }

}
