/*
 * Full-screen role picker. Choosing shop or customer stores the choice as "Type" in the "App_Type"
 * preferences, opens the matching registration screen and closes this one. The two help buttons
 * open the shop or customer help screens and leave this screen open underneath.
 */
package com.alvaren.sofsis.booking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import com.github.clans.fab.FloatingActionButton;

public class SelectUser extends AppCompatActivity{
	
	Button shopButton,customerButton;
    /**
     * Fades a pressed role button from full to 80% opacity as visual feedback for the tap.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f,0.8f);
	
	@Override
	    protected void onCreate(Bundle savedInstanceState) 
		{
		 super.onCreate(savedInstanceState);
		 // The title bar must be removed before setContentView, because Android rejects window
		 // features requested after the content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     setContentView(R.layout.activity_select_user);
	     final SharedPreferences preferences=getSharedPreferences("App_Type",Context.MODE_PRIVATE);
	     // One editor serves both role buttons. Each button puts its own value and commits it
	     // synchronously before the registration screen starts.
	     final Editor editor=preferences.edit();
	     
	     FloatingActionButton shopHelpButton= (FloatingActionButton)findViewById(R.id.shop_help);
	     shopHelpButton.setOnClickListener(new OnClickListener() 
	     {
			@Override
			public void onClick(View v) 
			{
				Intent helpIntent=new Intent(getApplicationContext(),Shop_Help.class);
				startActivity(helpIntent);
			}
		});
	     FloatingActionButton customerHelpButton= (FloatingActionButton)findViewById(R.id.customer_help);
	     customerHelpButton.setOnClickListener(new OnClickListener() 
	     {
			@Override
			public void onClick(View v) 
			{
				Intent helpIntent=new Intent(getApplicationContext(),Customer_Help.class);
				startActivity(helpIntent);
			}
		});
	     this.shopButton = (Button)this.findViewById(R.id.btn_user_shop);
	     this.customerButton = (Button)this.findViewById(R.id.btn_user_customer);
	
	     
	     
	     this.shopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				editor.putString("Type", "Shop");
				editor.commit();
				v.startAnimation(fadeAnimation);
				Intent shopRegisterIntent=new Intent(SelectUser.this,ShopRegistration.class);
				startActivity(shopRegisterIntent);
				// Finishing removes the picker from the back stack, so Back from registration does
				// not return here. The customer button does the same.
				finish();
			}
		});
	     this.customerButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					editor.putString("Type", "Customer");
					editor.commit();
					
					v.startAnimation(fadeAnimation);
					Intent customerRegisterIntent=new Intent(SelectUser.this,CustomerRegistration.class);
					startActivity(customerRegisterIntent);
					finish();
					
				}
			});
	    }
	}
