/*
 * Shows a customer's booking history as three swipeable tabs under a toolbar with an up button.
 * onCreate fills the ViewPager through setupViewPager and only then links the TabLayout to it, so
 * the tab strip takes its labels from the page titles the adapter already holds.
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

public class Customer_History extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__history);


        //           Adding Toolbar to the activity.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // showing the back button in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is attached here, before the TabLayout is linked, so the tabs are built from
        // its titles when setupWithViewPager runs.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    //   Tabs are added here.

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of the addFragment calls sets the tab order from left to right, and each
        // string becomes that tab's label.
        tabAdapter.addFragment(new TransactionsFragment(), "Transaction");
        tabAdapter.addFragment(new CancelBookingsFragment(), "Cancel");
        tabAdapter.addFragment(new RefundBookingsFragment(), "Pending");
        viewPager.setAdapter(tabAdapter);
    }


    //  Adapter holding the tab fragments and their titles.

    class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions 0 to getCount()-1, so this get stays in range
            // while both lists stay in step.
            return fragments.get(position);
        }

        public void addFragment(Fragment frag, String title) {
            fragments.add(frag);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
