/*
 * Wraps the app's default SharedPreferences in one shared instance with typed getters and setters,
 * so every caller reads and writes the same preference file under plain string keys. Lists and int
 * arrays are stored as one string, joined and split on a fixed separator string, so a list getter
 * only reads back what its matching putter wrote under the same key. Each put goes through an
 * editor with apply(), which updates memory at once and writes to disk in the background.
 */
package com.oh1.mappaper.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class TinyDB {

    private SharedPreferences preferences;
    /**
     * Created on the first getInstance call and reused afterwards, so later calls ignore their
     * context argument.
     */
    private static TinyDB instance;

    private TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static TinyDB getInstance(Context context)
    {
        if(instance == null)
            instance = new TinyDB(context);

        return instance;
    }

    public int getInt(String key, int defaultValue){
        return preferences.getInt(key,defaultValue);
    }
    public long getLong(String key, long defaultValue){
        return preferences.getLong(key,defaultValue);
    }
    /**
     * Unlike the other getters this takes no default; a missing key yields 0.
     */
    public float getFloat(String key){
        return preferences.getFloat(key, 0);
    }
    public String getString(String key, String defaultValue){
        return preferences.getString(key,defaultValue);
    }
    public ArrayList<String> getListString(String key, ArrayList<String> defaultValue){
        // An absent key reads as the empty string, which TextUtils.split turns into an empty
        // array, giving an empty list.
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "‚‗‚")));
    }
    public ArrayList<Integer> getListInt(String key, ArrayList<Integer> defaultValue){
        String[] myList = TextUtils.split(preferences.getString(key, ""), "‚‗‚");
        ArrayList<Integer> newList = new ArrayList<>();
        // Each element is parsed with Integer.valueOf, so a stored element that is not a decimal
        // integer throws NumberFormatException.
        for(String item : myList) newList.add(Integer.valueOf(item));
        return newList;
    }
    public  int[] getArrayInt(String key, int [] defaultValue){
        String[] myList = TextUtils.split(preferences.getString(key, ""), "‚‗‚");
        // Sized from the split result: two stored elements give a length-2 array filled in stored
        // order, an absent key a zero-length array.
        int[] newList = new int[myList.length];
        if(myList.length>0){
            int key1=0;
            for(String item : myList) {
                newList[key1] =Integer.valueOf(item);
                key1++;
            }
        }

        return newList;
    }
    public boolean getBoolean(String key, boolean defaultValue){
        return preferences.getBoolean(key,defaultValue);
    }
    public void putListInt(String key, ArrayList<Integer> list){
        String[] myList = new String[list.size()];
        int i=0;
        // Integer.toString takes an int, so each element is unboxed and a null element throws
        // NullPointerException.
        for(Integer item : list) myList[i++] = Integer.toString(item);
        preferences.edit().putString(key,TextUtils.join("‚‗‚",myList)).apply();
    }
    public void putInt(String key, int value){
        preferences.edit().putInt(key,value).apply();
    }
    public void putLong(String key, long value){
        preferences.edit().putLong(key,value).apply();
    }
    public void putFloat(String key, float value){
        preferences.edit().putFloat(key,value).apply();
    }
    public void putString(String key, String value){
        preferences.edit().putString(key,value).apply();
    }
    public void putListString(String key, ArrayList<String> stringList){
        // A null list writes nothing, leaving any earlier value for the key in place.
        if(stringList !=null){
            String[] myStringList =stringList.toArray(new String[stringList.size()]);
            preferences.edit().putString(key,TextUtils.join("‚‗‚",myStringList)).apply();
        }
    }
    public void putBoolean(String key, boolean value){
        preferences.edit().putBoolean(key,value).apply();
    }
    //Remove a key-value from preference file
    public void remove(String key){
        preferences.edit().remove(key).apply();
    }
}
