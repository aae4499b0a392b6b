/*
 * Launch activity for the bus app: it adds only the name of the XML file the base class reads, and
 * its other two overrides just call their superclass versions.
 */
package com.fennenia.bus;

import android.os.Bundle;

public class MainActivity extends AppActivity {
	private static final String kXmlName = "AndroidBus1.xml";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void doTipsImageClicked() {
    	super.doTipsImageClicked();
    }
    
    @Override
    protected String doGetXmlName() {
		return kXmlName;
	}
	
}
