/*
 * Feeds a FragmentPagerAdapter from a fragment list held by reference, and a null list yields zero
 * pages.
 */
package com.example.bluetoothdoorapp.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * fragment的适配器。
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mList;
    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> list){
        super(fm);
        mList = list;
    }
    @Override
    public Fragment getItem(int i) {
        // The index must lie within the list; a null list returns null.
        return mList==null?null:mList.get(i);
    }

    @Override
    public int getCount() {
        return mList==null?0:mList.size();
    }
}
