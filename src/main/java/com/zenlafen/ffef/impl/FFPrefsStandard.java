package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFPrefs;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The FFPrefsStandard class implements the FFPrefs interface
 * using the standard java.util.prefs.Preferences user node for
 * the FFPrefs package. Every write is synced to the backing store.
 * 
 * @see java.util.prefs.Preferences
 */
public class FFPrefsStandard implements FFPrefs {
		
	/**
	 * Static, so every instance shares one node. The node path comes from the package of FFPrefs,
	 * not this implementation's package.
	 */
	private static Preferences prefs = Preferences.userNodeForPackage(FFPrefs.class);
	
    @Override
	public long getLong(String key, long def) {	
		return prefs.getLong(key, def);
	}

    @Override
	public void putLong(String key, long value) {
		prefs.putLong(key, value);
		// The sync forces each write to the backing store right away. On failure the value may be
		// set in memory but not stored, and the caller gets an unchecked exception.
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

    @Override
	public String getString(String key, String def) {	
		return prefs.get(key, def);
	}

    @Override
	public void putString(String key, String value) {
    	prefs.put(key, value);
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
