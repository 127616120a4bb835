/*
 * Shows a full-screen preference screen stored in the handnote preferences file, and makes its
 * image-type list show the stored format.
 */
package com.dratetro.azt.handnote;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.obravik.sign.R;

public class HandNoteSettings extends PreferenceActivity {
    
   
    Intent data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
                      WindowManager.LayoutParams.FLAG_FULLSCREEN); 
      // This is set before addPreferencesFromResource so the inflated preferences read and write
      // this named file, the one HandNoteActivity reads imagetype and imagequality from.
      getPreferenceManager().setSharedPreferencesName("net.flyingwind.handnote_preferences");
      addPreferencesFromResource(R.xml.azt_handnotepreference);
      data = getIntent();
      initSettings();
    }

    private void initSettings() {
    	SharedPreferences settings = getSharedPreferences("net.flyingwind.handnote_preferences", 0);
    	ListPreference lp = (ListPreference) findPreference("imagetype");
    	// PNG is the fallback, the same default HandNoteActivity uses when picking a compression
    	// format.
    	lp.setValue(settings.getString("imagetype", "PNG"));
      }
    
}
