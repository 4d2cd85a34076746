/*
 * Shows the logged-in shop's name, phone and address, and acts as a hub to four other shop
 * screens. onCreate reads the three values from the private "Shop_Login_Details" preferences, so
 * the screen that saves them there must run first; a missing key falls back to an empty string and
 * its label shows blank. Each of the four buttons plays the shared fade animation and then starts
 * its own activity, leaving this one on the back stack.
 */
package com.alvaren.sofsis.booking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

public class Shop_Profile extends AppCompatActivity {

    /**
     * Copies of the stored preference values, filled once in onCreate; they are not reread when
     * the user comes back from an edit screen, because onCreate is the only lifecycle method here.
     */
    String shopName,shopPhone,shopAddress;
    /**
     * One animation object is shared by all four buttons; it fades a view from full opacity to
     * 80%.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.8f);
    TextView shopNameView,shopPhoneView,shopAddressView;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__profile);


        // The activity's theme must supply an action bar, because getSupportActionBar() returns
        // null without one and these calls would then throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences prefs = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);

        shopName= prefs.getString("SName","");
        shopPhone= prefs.getString("SPhone","");
        shopAddress= prefs.getString("SAddress","");

        shopNameView=(TextView)findViewById(R.id.shop_profile_sname);
        shopPhoneView=(TextView)findViewById(R.id.shop_profile_sphone);
        shopAddressView=(TextView)findViewById(R.id.shop_profile_saddress);

        shopNameView.setText(shopName);
        shopPhoneView.setText(shopPhone);
        shopAddressView.setText(shopAddress);

        final  Button addDetails = (Button)findViewById(R.id.btn_add_details);
        final Button editDetails = (Button)findViewById(R.id.btn_edit_details);
        final Button viewDetails = (Button)findViewById(R.id.btn_view_shop_details);
        final Button changePass = (Button)findViewById(R.id.btn_shop_change_password);


        // The four listeners differ only in their target class, and none calls finish(), so Back
        // returns to this profile.
        addDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Shop_Enter_Details.class);
                startActivity(i);
            }
        });

        editDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Shop_Edit_Details.class);
                startActivity(i);
            }
        });

        viewDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Shop_View_Shop_Details.class);
                startActivity(i);
            }
        });

        changePass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);
                Intent i = new Intent(getApplicationContext(), Shop_Change_Password.class);
                startActivity(i);
            }
        });

    }

}
