/*
 * Inflates a fixed layout and does nothing else: no state, no data loading and no listeners.
 */
package com.ixdarex.bdapp.fragments.method;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixdarex.bdapp.R;

/**
 * Not built yet: a page saying "Coming Soon...".
 */
public class AutoAddMoney extends Fragment {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_add_money, container, false);
    }
}
