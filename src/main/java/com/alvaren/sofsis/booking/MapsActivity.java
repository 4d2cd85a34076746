/*
 * Lets the user pick one map point as a shop location and saves it as latitude and longitude
 * strings in the "Shop_Location" preferences. A point can come from the device's last known
 * location, from a tap, long press or marker drag on the map, or from a geocoder search. Each of
 * these paths overwrites the shared latitudeText and longitudeText. The save button stores those
 * two strings, and the back button closes the screen. Map listeners are attached only in
 * onMapReady, after the map reference is stored, so taps and drags are handled only once the map
 * exists.
 */
package com.alvaren.sofsis.booking;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapsActivity extends FragmentActivity implements View.OnClickListener,
	GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,GoogleMap.OnMapClickListener,
	GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener,OnMapReadyCallback{
	
	private GoogleMap googleMap;
	private GoogleApiClient apiClient;
    Button searchButton,mapTypeButton;
    EditText searchField;
    private ImageButton backButton,saveButton;

    /**
     * Numeric position read by showCurrentLocation; only the last-location path and the drag-end
     * path set it.
     */
    private double longitude, latitude;
    /**
     * Chosen position as text. Empty means nothing has been picked yet, and the save button
     * refuses that case. All five selection paths overwrite both strings together.
     */
    String latitudeText="",longitudeText="";

	/**
	 * Either fine or coarse permission is enough. With neither permission, or with no last known
	 * fix (null), position and text stay unchanged. The doubles are set before showCurrentLocation
	 * because that method reads them.
	 */
	private void useCurrentLocation()
    {
		 if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				 ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION )  == PackageManager.PERMISSION_GRANTED) 
		   {
			   Location location = LocationServices.FusedLocationApi
						.getLastLocation(apiClient);
		     if (location != null) 
		      {
			    longitude=  location.getLongitude();
		        latitude =  location.getLatitude();
		        showCurrentLocation();
		        latitudeText=String.valueOf(latitude);
		        longitudeText=String.valueOf(longitude);

		       }
		    }
		   
		  }
    
    /**
     * Adds a draggable marker titled "Current Location" at the stored doubles without clearing the
     * map. It then centres on the marker at zoom 17 and shows a toast such as "12.5, 77.25".
     */
    private void showCurrentLocation()
    {
    	String msg=latitude+", "+longitude;
    	
    	LatLng current_position= new LatLng(latitude,longitude);
    	
    	googleMap.addMarker(new MarkerOptions().position(current_position).draggable(true).title("Current Location") );  
    	googleMap.moveCamera(CameraUpdateFactory.newLatLng(current_position));
    	googleMap.animateCamera(CameraUpdateFactory.zoomTo(17));
    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

	@Override
	public void onConnected(Bundle connectionHint) 
	{
	    // The marker needs the map, which may not be ready yet when the client connects.
	    if (googleMap != null) useCurrentLocation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}
	
	@Override
	protected void onStart()
	{
		// The client is connected only between onStart and onStop, so onConnected can fire again
		// each time the screen returns to the foreground.
		apiClient.connect();
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		apiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onMapReady(GoogleMap map) 
	{
		googleMap = map;
		googleMap.setMapType(1);
		// Showing the device-location layer needs a location permission already granted at this
		// point.
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(20));
		
		// Fixed starting point with a draggable, untitled marker. It is not written to
		// latitudeText or longitudeText, so saving without a further choice is refused.
		LatLng current_position= new LatLng(28.6139, 77.2090);
		googleMap.addMarker(new MarkerOptions()
		.position(current_position)
		.draggable(true));

		googleMap.moveCamera(CameraUpdateFactory.newLatLng(current_position));
		googleMap.setOnMarkerDragListener(this);
		googleMap.setOnMapLongClickListener(this);
		googleMap.setOnMapClickListener(this);
		
	}

	@Override
	public void onMapClick(LatLng point)
	{
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(point);
		markerOptions.title(point.latitude + " : " + point.longitude);
		latitudeText = String.valueOf(point.latitude);
		longitudeText = String.valueOf(point.longitude);
		// Clearing removes every marker, including draggable ones, so the tapped point keeps the
		// only marker, and that marker cannot be dragged.
		googleMap.clear();
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
		googleMap.addMarker(markerOptions);
	}

	@Override
	public void onMapLongClick(LatLng point)
	{
		// Unlike a tap, a long press leaves a draggable, untitled marker, so dragging it
		// afterwards reaches onMarkerDragEnd.
		googleMap.clear();
		latitudeText = String.valueOf(point.latitude);
		longitudeText = String.valueOf(point.longitude);
		googleMap.addMarker(new MarkerOptions()
		.position(point)
		.draggable(true));
		
	}

	@Override
	public void onMarkerDragStart(Marker marker)
	{
		
	}

	@Override
	public void onMarkerDrag(Marker marker)
	{
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker)
	{
		// The drop position replaces both numbers and text. showCurrentLocation then adds a second
		// marker there without removing the dragged one.
		latitude = marker.getPosition().latitude;
    	longitude= marker.getPosition().longitude;
		latitudeText = String.valueOf(latitude);
		longitudeText = String.valueOf(longitude);
    	showCurrentLocation();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		
		// Every time this screen is created, the saved shop location is wiped. A location exists
		// in these preferences only after the save button is pressed during this visit.
		SharedPreferences preferences=getApplicationContext().getSharedPreferences("Shop_Location",Context.MODE_PRIVATE);
		Editor editorPref=preferences.edit();
		editorPref.clear();
		editorPref.commit();

		searchButton = (Button) findViewById(R.id.button1);
        searchField  = (EditText) findViewById(R.id.searchView1);
		com.google.android.gms.maps.SupportMapFragment mapFragment = (com.google.android.gms.maps.SupportMapFragment)
				getSupportFragmentManager().findFragmentById(R.id.map);
				// onMapReady runs later and asynchronously, and googleMap stays null until then.
				mapFragment.getMapAsync(this);
		apiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
		saveButton=(ImageButton)findViewById(R.id.buttonSave);
		backButton=(ImageButton)findViewById(R.id.buttonBack);
		mapTypeButton=(Button)findViewById(R.id.BtnMapType);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		mapTypeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CharSequence options[] = new CharSequence[] { "Normal" ,"Satellite", "Terrain",
	                        "Hybrid"};

	                AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
	                builder.setTitle("Select Map Type");
	                // Map type constants are one above the list index
	                builder.setSingleChoiceItems(options, googleMap.getMapType()-1, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        // which is the chosen row: 0 Normal gives 1, 1 Satellite gives 2, 2
	                        // Terrain gives 3, and 3 Hybrid gives 4. Any other index falls back to
	                        // 1.
	                        switch (which) {
	                        case 1:
	                          googleMap.setMapType(2);
	                            break;
	                        case 2:
	                            googleMap.setMapType(3);
	                            break;
	                        case 3:
	                            googleMap.setMapType(4);
	                            break;
	                        case 0:
	                            googleMap.setMapType(1);
	                            break;
	                        default:
	                            googleMap.setMapType(1);
	                            break;
	                        }
	                        dialog.dismiss();
	                    }
	                });
	                
	                AlertDialog dialog = builder.create();  
	                dialog.setCanceledOnTouchOutside(true);
	                dialog.show();
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String location = searchField.getText().toString();
				Geocoder geocoder = new Geocoder(getBaseContext());
				List<Address> addressList; 
				
				// Any exception in this block is swallowed and leaves the map and the selection
				// unchanged. Examples are a geocoder failure or get(0) on an empty result list in
				// showAddressResults.
				try {
					// Returns up to three matches.
					addressList = geocoder.getFromLocationName(location, 3);
					if (addressList != null && !addressList.equals("")) {
						showAddressResults(addressList);
		            }
				}
				catch (Exception e) {
					
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		// Both strings must be non-empty, which needs at least one selection path to have run.
		if(v==saveButton)
		{    if(latitudeText.equals("")||longitudeText.equals(""))
              {  
				Toast.makeText(getApplicationContext(),"Select your Shop Location and Try again." ,Toast.LENGTH_SHORT).show();
			  }
			else
			{  
				// The coordinates are stored as text under "Latitude" and "Longitude". commit
				// writes them synchronously before the confirmation toast appears.
				SharedPreferences preferences=getSharedPreferences("Shop_Location",Context.MODE_PRIVATE);
				Editor editorPref=preferences.edit();
				editorPref.putString("Latitude", latitudeText);
				editorPref.putString("Longitude", longitudeText);
				editorPref.commit();
				Toast.makeText(getApplicationContext(),"Location Saved. Press Back button to continue Registration." ,Toast.LENGTH_SHORT).show();
			}
		}
		if(v==backButton)
		{
			this.finish();
		}
	}
	
	/**
	 * Uses only the first of up to three matches, so its marker replaces all others and the camera
	 * centres at zoom 15. The title joins the first address line and the country, so "12 High
	 * Street" and "France" give "12 High Street, France".
	 */
	protected void showAddressResults(List<Address> address)
	{  
		Address location = address.get(0);
		
		location.getLongitude();
		location.getLatitude();
		
		LatLng latLng = new LatLng(location.getLatitude(),
		location.getLongitude());
		latitudeText = String.valueOf(latLng.latitude);
		longitudeText = String.valueOf(latLng.longitude);
		// An address with no lines (max index -1) gets an empty description.
		String desc = location.getMaxAddressLineIndex() >= 0 ? location.getAddressLine(0) : "";
		String addressText = String.format("%s, %s", desc,
		location.getCountryName());
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.title(addressText);
		googleMap.clear();
		googleMap.addMarker(markerOptions);
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

	}

	
}
