/*
 * Screen for editing three world-clock slots, each with a shown switch, a spinner of every
 * TimeZone ID, a city name field and two labels previewing that zone's day and time. onCreate
 * loads the slots from the "USER_OPTION" preferences, fills the widgets and then attaches spinner
 * listeners that keep zoneIds, cityNames and the labels in step. The arrays zoneShown, zoneIds and
 * cityNames are the state shared by those listeners and onBackPressed. onBackPressed copies the
 * switch and edit-text values into the arrays and writes all nine keys back before finishing. The
 * action bar Up button uses the same save path.
 */
package com.zenvifen.clockview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.viktor.rmb.R;

import java.util.Date;
import java.util.TimeZone;

public class SetTimeZoneActivity extends Activity
{
	/**
	 * One widget per slot; the suffixes 1 to 3 in these names match indexes 0 to 2 of the arrays
	 * below.
	 */
	Spinner zoneSpinner1, zoneSpinner2, zoneSpinner3;
	TextView zoneLabel1, zoneLabel2, zoneLabel3;
	TextView zoneSubLabel1, zoneSubLabel2, zoneSubLabel3;
	EditText cityNameEdit1, cityNameEdit2, cityNameEdit3;
	/**
	 * All three adapters wrap the same availableZoneIds array, so a spinner position is also an
	 * index into that array.
	 */
	ArrayAdapter  zoneAdapter1, zoneAdapter2, zoneAdapter3;
	/**
	 * Filled in onCreate; the spinner listeners index it with the selected position.
	 */
	String[] availableZoneIds;
	
	private Switch zoneSwitch1, zoneSwitch2, zoneSwitch3;
	
	/**
	 * These defaults match the fallbacks used in onCreate when a key is missing: first slot shown,
	 * the other two hidden.
	 */
	private boolean[] zoneShown = new boolean[] {true, false, false};
	
	// Default settings
	String[] zoneIds = new String[] {"America/Los_Angeles", "Asia/Seoul",
			                         "Europe/London"};
	/**
	 * Paired by index with zoneIds; onCreate overwrites them from preferences, and a spinner
	 * listener overwrites an entry when its zone actually changes.
	 */
	private String[] cityNames = new String[] {"LA", "Seoul", "London"};
	
	/**
	 * Set in onCreate from getLanguageIndex and passed to every time and day string built below.
	 */
	int languageIndex = 0;
	/**
	 * Builds the time and day strings that the spinner listeners put into the slot labels.
	 */
	ClockFormatter displayHelper = new ClockFormatter();
	
	/**
	 * Maps the app's locale language to an index: "ja" gives 1, "ko" gives 2 and every other
	 * language gives 0.
	 */
	public int getLanguageIndex() 
	{
        int langIndex = 0;
        String language = this.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        
        if (language.equals("ja"))
        {
            langIndex = 1;
        }
        else if(language.equals("ko"))
        {
            langIndex = 2;
        }
        
        return langIndex;
    }
		
	/**
	 * When on, sets four flags: keep the screen on, dismiss a non-secure keyguard, show over the
	 * lock screen and turn the screen on. When off, only FLAG_KEEP_SCREEN_ON is cleared.
	 */
	public void setScreenOn(boolean bOn)
	{
		if (bOn)
			getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Saves before closing. The switches and edited names are copied into the arrays, then each
	 * slot n from 0 to 2 is written under <TZSHOWn>, <TZIDn> and <TZCNn>.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		if (zoneSwitch1.isChecked())
			zoneShown[0] = true;
		else
			zoneShown[0] = false;
		if (zoneSwitch2.isChecked())
			zoneShown[1] = true;
		else
			zoneShown[1] = false;
		if (zoneSwitch3.isChecked())
			zoneShown[2] = true;
		else
			zoneShown[2] = false;
		
		// The edit fields are read last, so a name the user typed replaces the one a spinner
		// listener derived.
		cityNames[0] = cityNameEdit1.getText().toString();
		cityNames[1] = cityNameEdit2.getText().toString();
		cityNames[2] = cityNameEdit3.getText().toString();
		
		SharedPreferences prefs = this.getApplicationContext()
		                              .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	editor.putBoolean("<TZSHOW0>", zoneShown[0]);
    	editor.putBoolean("<TZSHOW1>", zoneShown[1]);
    	editor.putBoolean("<TZSHOW2>", zoneShown[2]);
    	
    	// Zone IDs are not read from the spinners here; they hold whatever the last onItemSelected
    	// call stored.
    	editor.putString("<TZID0>", zoneIds[0]);
    	editor.putString("<TZID1>", zoneIds[1]);
    	editor.putString("<TZID2>", zoneIds[2]); 
    	
    	editor.putString("<TZCN0>", cityNames[0]);
    	editor.putString("<TZCN1>", cityNames[1]);
    	editor.putString("<TZCN2>", cityNames[2]);    			      			    			    	
    	// commit writes synchronously, so the values are stored before finish runs.
    	editor.commit();
    	
    	finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// getActionBar returns null when the window has no action bar, so the Up arrow and title
		// are set only when one exists.
		ActionBar ab = getActionBar();
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle(2131296298);
		}
		
		setContentView(R.layout.activity_set_time_zone);
		        	        
		// Computed once; every spinner listener reuses it.
		languageIndex = getLanguageIndex();
		
		// These views exist only after setContentView, so all lookups must follow it.
		zoneSwitch1 = (Switch) findViewById(R.id.zoneSw1);
    	zoneSwitch2 = (Switch) findViewById(R.id.zoneSw2);
    	zoneSwitch3 = (Switch) findViewById(R.id.zoneSw3);
    	
		zoneSpinner1 = (Spinner) findViewById(R.id.zoneSpin1);
		zoneSpinner2 = (Spinner) findViewById(R.id.zoneSpin2);
		zoneSpinner3 = (Spinner) findViewById(R.id.zoneSpin3);
		zoneLabel1 = (TextView) findViewById(R.id.zoneLabel1);
		zoneLabel2 = (TextView) findViewById(R.id.zoneLabel2);
		zoneLabel3 = (TextView) findViewById(R.id.zoneLabel3);		
		zoneSubLabel1 = (TextView) findViewById(R.id.zoneSubLabel1);
		zoneSubLabel2 = (TextView) findViewById(R.id.zoneSubLabel2);
		zoneSubLabel3 = (TextView) findViewById(R.id.zoneSubLabel3);
		cityNameEdit1 = (EditText) findViewById(R.id.cityEdit1);
		cityNameEdit2 = (EditText) findViewById(R.id.cityEdit2);
		cityNameEdit3 = (EditText) findViewById(R.id.cityEdit3);
		
		// These fallbacks must stay in step with the field initialisers and with the keys written
		// in onBackPressed.
		SharedPreferences prefs = this.getApplicationContext()
		                              .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
		
		zoneShown[0] = prefs.getBoolean("<TZSHOW0>", true);
		zoneShown[1] = prefs.getBoolean("<TZSHOW1>", false);
		zoneShown[2] = prefs.getBoolean("<TZSHOW2>", false);
		
		zoneIds[0] = prefs.getString("<TZID0>", "America/Los_Angeles");
		zoneIds[1] = prefs.getString("<TZID1>", "Asia/Seoul");
		zoneIds[2] = prefs.getString("<TZID2>", "Europe/London"); 
		
		cityNames[0] = prefs.getString("<TZCN0>", "LA");
		cityNames[1] = prefs.getString("<TZCN1>", "Seoul");
		cityNames[2] = prefs.getString("<TZCN2>", "London");
		
		if (zoneShown[0])
			zoneSwitch1.setChecked(true);
		else
			zoneSwitch1.setChecked(false);
		
		if (zoneShown[1])
			zoneSwitch2.setChecked(true);
		else
			zoneSwitch2.setChecked(false);		

		if (zoneShown[2])
			zoneSwitch3.setChecked(true);
		else
			zoneSwitch3.setChecked(false);	
		
		// Each spinner lists every ID from the device's time zone database.
		availableZoneIds = TimeZone.getAvailableIDs();
		zoneAdapter1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, availableZoneIds);
        zoneSpinner1.setAdapter(zoneAdapter1);
        
        // Linear search for the saved ID. If it is not found, position stays 0, and the first
        // listener call then renames the city because the IDs differ.
        int position = 0;
        for (int i = 0; i < availableZoneIds.length; i++)
        {
        	if (zoneIds[0].equals(availableZoneIds[i]))
        	{
        		position = i;
        	}
        }
        
        // The listener is attached after this call, but the spinner still reports its selection
        // once it lays out. That first call fills the labels for the saved zone.
        zoneSpinner1.setSelection(position);
        
        cityNameEdit1.setText(cityNames[0]);
        // Moves the cursor to the end of the name.
        cityNameEdit1.setSelection(cityNameEdit1.getText().length());

        zoneSpinner1.setOnItemSelectedListener(new OnItemSelectedListener()
        {
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
        	{
        		// The city name is the text after the last '/' with underscores turned to spaces,
        		// so "America/Los_Angeles" becomes "Los Angeles". An ID without '/' is used whole,
        		// because lastIndexOf returns -1 and substring then starts at 0. The first selection
        		// after onCreate is the saved zone, so the saved city name stays.
        		if (!availableZoneIds[pos].equals(zoneIds[0]))
        			cityNames[0] = availableZoneIds[pos].substring(availableZoneIds[pos].lastIndexOf("/") + 1).replace("_", " ");
        		// Stored after the comparison above, so that comparison sees the previous ID.
        		zoneIds[0] = availableZoneIds[pos];
        		
        		// DST is checked for the current instant, so the flag and the short name, such as
        		// PST or PDT, follow today's date.
        		TimeZone  timezone1 = TimeZone.getTimeZone(zoneIds[0]);
    			boolean bDST1 = timezone1.inDaylightTime(new Date());
    			String timeString1 = displayHelper.getTimeDisplay(zoneIds[0],
                        bDST1, languageIndex);
    			String dayString1 = displayHelper.getDayString(zoneIds[0],
    				                         languageIndex);
        		
    			// Label reads city / day / time. The sub label is the short zone name with the
    			// time in parentheses, for example "PDT (" + time + ")".
    			zoneLabel1.setText(cityNames[0] + " / " + dayString1 + " / " + timeString1);            		
    			zoneSubLabel1.setText(timezone1.getDisplayName(bDST1, TimeZone.SHORT) + " (" + timeString1 + ")");
    			
    			// Writing the derived name back into the field means onBackPressed saves it unless
    			// the user edits it again.
    			cityNameEdit1.setText(cityNames[0]);
    	        cityNameEdit1.setSelection(cityNameEdit1.getText().length());
        	}

        	// Keeps the last stored ID; nothing to update.
        	public void onNothingSelected(AdapterView<?> parent) 
        	{        		
        	}
        });

        zoneAdapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, availableZoneIds);
        zoneSpinner2.setAdapter(zoneAdapter2);

        // Reset so that if slot two's ID is not found it falls back to 0 rather than to slot one's
        // match.
        position = 0;
        for (int i = 0; i < availableZoneIds.length; i++)
        {
        	if (zoneIds[1].equals(availableZoneIds[i]))
        	{
        		position = i;
        	}
        }
        
        zoneSpinner2.setSelection(position);               
        
        cityNameEdit2.setText(cityNames[1]);
        cityNameEdit2.setSelection(cityNameEdit2.getText().length());

        zoneSpinner2.setOnItemSelectedListener(new OnItemSelectedListener() 
        {
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
        	{
        		// Same rule as slot one: only a real change of zone renames the city.
        		if (!availableZoneIds[pos].equals(zoneIds[1]))
        			cityNames[1] = availableZoneIds[pos].substring(availableZoneIds[pos].lastIndexOf("/") + 1).replace("_", " ");
        		zoneIds[1] = availableZoneIds[pos];
        		
        		TimeZone  timezone2 = TimeZone.getTimeZone(zoneIds[1]);
    			boolean bDST2 = timezone2.inDaylightTime(new Date());
    			String timeString2 = displayHelper.getTimeDisplay(zoneIds[1],
                        bDST2, languageIndex);
    			String dayString2 = displayHelper.getDayString(zoneIds[1],
			                             languageIndex);
	    		
    			zoneLabel2.setText(cityNames[1] + " / " + dayString2 + " / " + timeString2);            		
    			zoneSubLabel2.setText(timezone2.getDisplayName(bDST2, TimeZone.SHORT) + " (" + timeString2 + ")");
    			
    			cityNameEdit2.setText(cityNames[1]);
    	        cityNameEdit2.setSelection(cityNameEdit2.getText().length());
        	}

        	public void onNothingSelected(AdapterView<?> parent) 
        	{}
        });



        zoneAdapter3 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, availableZoneIds);
        zoneSpinner3.setAdapter(zoneAdapter3);

        // Reset again for slot three, for the same reason as slot two.
        position = 0;
        for (int i = 0; i < availableZoneIds.length; i++)
        {
        	if (zoneIds[2].equals(availableZoneIds[i]))
        	{
        		position = i;
        	}
        }
        
        zoneSpinner3.setSelection(position);
        
        cityNameEdit3.setText(cityNames[2]);
        cityNameEdit3.setSelection(cityNameEdit3.getText().length());        

        zoneSpinner3.setOnItemSelectedListener(new OnItemSelectedListener()
        {
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
        	{
        		// Same rename rule as the other slots, applied to index 2.
        		if (!availableZoneIds[pos].equals(zoneIds[2]))
        			cityNames[2] = availableZoneIds[pos].substring(availableZoneIds[pos].lastIndexOf("/") + 1).replace("_", " ");
        		zoneIds[2] = availableZoneIds[pos];
        		
        		TimeZone  timezone3 = TimeZone.getTimeZone(zoneIds[2]);
    			boolean bDST3 = timezone3.inDaylightTime(new Date());
    			String timeString3 = displayHelper.getTimeDisplay(zoneIds[2],
                        bDST3, languageIndex);
    			String dayString3 = displayHelper.getDayString(zoneIds[2],
			                             languageIndex);
        		
    			zoneLabel3.setText(cityNames[2] + " / " + dayString3 + " / " + timeString3);            		
    			zoneSubLabel3.setText(timezone3.getDisplayName(bDST3, TimeZone.SHORT) + " (" + timeString3 + ")");
    			
    			cityNameEdit3.setText(cityNames[2]);
    	        cityNameEdit3.setSelection(cityNameEdit3.getText().length());
        	}

        	public void onNothingSelected(AdapterView<?> parent) 
        	{        		
        	}
        });
	}
	
	@Override
    protected void onDestroy() 
	{		
		ViewCleaner.releaseView(getWindow().getDecorView());
		
		super.onDestroy();
	}
	
	/**
	 * The action bar Up arrow (android.R.id.home) calls onBackPressed, so it saves exactly as the
	 * back key does; other items get the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		
		switch(item.getItemId()) 
		{
		    case android.R.id.home:
		    	handled = true;
		        onBackPressed();
		        break;
		    default:
		    	handled = super.onOptionsItemSelected(item);
	    }
		
	    return handled;
	}
	
	/**
	 * Screen flags are cleared here and set again in onResume, so they apply only while this
	 * screen is in the foreground.
	 */
	@Override
	protected void onPause() 
	{
		setScreenOn(false);
		
		super.onPause(); 
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		setScreenOn(true);
	}		
}
