/*
 * Hosts a ViewPager of web pages under a tab strip, one page per title in tabs(). onViewCreated
 * turns each string resource id into a FragmentMTWeb page titled with that string and binds the
 * pager to the SmartTabLayout.
 */
package com.garrimex.meitian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.android.common.utils.LogUtils;
import com.garrimex.meitian.R;
import com.garrimex.meitian.base.BaseMTFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class FragmentMTNews extends BaseMTFragment {

    public FragmentMTNews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmet_news_mt, container, false);
        return view;
    }

    /**
     * Delegates to tab10(); the ids returned set the number and order of tabs.
     */
    public int[] tabs(){
        int[] tabs;
        tabs = tab10();
        return tabs;
    }
    /**
     * Four string resource ids, giving four tabs.
     */
    public static int[] tab10() {
        return new int[] {
                R.string.tab_0,
                R.string.tab_1,
                R.string.tab_2,
                R.string.tab_3
        };
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        final ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        final SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);

        FragmentPagerItems pages = new FragmentPagerItems(getContext());
        for(int title:tabs()){
            LogUtils.e(title);
            // Every page uses the same FragmentMTWeb class with no arguments; only the title
            // differs.
            pages.add(FragmentPagerItem.of(getString(title), FragmentMTWeb.class));
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);
        pager.setAdapter(adapter);
        // Called after setAdapter because the tab strip builds its tabs from the pager's adapter.
        viewPagerTab.setViewPager(pager);
    }
}
