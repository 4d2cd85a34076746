/*
 * Lets a customer start a shop search in one of two ways and passes the choice to
 * Customer_Near_Shops through intent extras. On creation it asks for the fine-location permission
 * and checks that a location can be obtained, prompting for location settings otherwise. The
 * Continue button sends the chosen type and distance with an empty shop name. The Search button
 * sends the typed name with an empty type and distance, and Customer_Near_Shops uses which fields
 * are empty to choose between the distance search and the name search. Placeholder spinner
 * selections and an empty name are rejected with a Snackbar.
 */
package com.alvaren.sofsis.booking;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class Customer_Shop_Distance extends AppCompatActivity {

    LocationService locationHelper;
    Spinner userTypeSpinner, distanceSpinner;
    EditText shopNameInput;
    Button searchButton, continueButton;
    String selectedType, selectedDistance, shopNameQuery;
    String locationPermission = android.Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Shared by both buttons: each click starts a change in the button's opacity from full to 0.8
     * as touch feedback.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__shop__distance);

        // Getting User's Current Location
        int locationPermissionCheck;
        try {
            locationPermissionCheck = ActivityCompat.checkSelfPermission(this, locationPermission);
            if (locationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The request does not block, so the location check below can run before the user
                // has answered.
                ActivityCompat.requestPermissions(this, new String[]{locationPermission}, 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        locationHelper = new LocationService(this);
        // The settings prompt is raised here, before the user picks a search, because the distance
        // search on the next screen sends a request only when it has a location fix.
        if (locationHelper.canGetLocation()) {
            locationHelper.getLatitude();
            locationHelper.getLongitude();
        } else {
            locationHelper.showSettingsAlert();
        }

        distanceSpinner = (Spinner) findViewById(R.id.spinnerDistance);
        userTypeSpinner = (Spinner) findViewById(R.id.spinnerUserType);
        shopNameInput = (EditText) findViewById(R.id.ShopNameSearch);
        searchButton = (Button) findViewById(R.id.btn_search);
        continueButton = (Button) findViewById(R.id.btn_continue);

        // When user clicks on Continue Button
        continueButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                selectedType = userTypeSpinner.getSelectedItem().toString();
                selectedDistance = distanceSpinner.getSelectedItem().toString();
                // A selection equal to one of these placeholder texts counts as no choice, and the
                // intent is not sent.
                if ("Select Type".equals(selectedType)) {
                    Snackbar.make(findViewById(android.R.id.content), "Select Type", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                } else if ("Select Distance in K.M".equals(selectedDistance)) {
                    Snackbar.make(findViewById(android.R.id.content), "Select Distance", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                } else {
                    //Go to Near Shops Activity, fetching all shops available at a given distance
                    Intent i = new Intent(Customer_Shop_Distance.this, Customer_Near_Shops.class);
                    i.putExtra("Type", selectedType);
                    i.putExtra("Shop_Distance", selectedDistance);
                    // An empty shop name together with a non-empty type makes Customer_Near_Shops
                    // run the distance search.
                    i.putExtra("SearchShopName", "");
                    startActivity(i);
                }
            }
        });

        // When user clicks on Search Button
        searchButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);

                shopNameQuery = shopNameInput.getText().toString();
                // Only an empty field is rejected; a name made of spaces passes and is sent as
                // typed.
                if ("".equals(shopNameQuery)) {
                    Snackbar.make(findViewById(android.R.id.content), "Enter Shop Name", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                } else {
                    //Go to Near Shops Activity, searching shops by name
                    Intent i = new Intent(Customer_Shop_Distance.this, Customer_Near_Shops.class);
                    i.putExtra("Category", "");
                    // Empty Type and Shop_Distance make Customer_Near_Shops run the name search.
                    i.putExtra("Type", "");
                    i.putExtra("Shop_Distance", "");
                    i.putExtra("SearchShopName", shopNameQuery);
                    startActivity(i);
                }
            }
        });
    }
}
