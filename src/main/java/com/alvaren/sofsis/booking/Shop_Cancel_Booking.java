/*
 * An activity that shows two tabs, "Cancel" and "Pending", each backed by a fragment inside a
 * ViewPager. onCreate installs the toolbar as the action bar, fills the pager's adapter and then
 * links the tab strip to the pager. Because the tabs take their titles from the adapter,
 * setupViewPager has to run before setupWithViewPager.
 */
package com.alvaren.sofsis.booking;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class Shop_Cancel_Booking extends AppCompatActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__cancel__booking);

        toolbar = (Toolbar)findViewById(R.id.toolbar_shop_cancel);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager_shop_cancel);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs_shop_cancel);
        tabLayout.setupWithViewPager(viewPager);

    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ShopCancelBookingsFragment(),"Cancel");
        adapter.addFragment(new ShopPendingCancelFragment(),"Pending");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps the fragments and their titles in two parallel lists. addFragment appends to both
     * lists, so index i in each one describes the same page.
     */
    class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Fragment shown at the given page
        @Override
        public Fragment getItem(int position) {
            // The position must be below getCount(), otherwise the list throws
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        // Number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Tab title of the given page
        @Override
        public CharSequence getPageTitle(int position) {
            // The title is looked up by the same index as getItem, so the tab labels follow the
            // order in which addFragment was called.
            return titles.get(position);
        }
    }
}
