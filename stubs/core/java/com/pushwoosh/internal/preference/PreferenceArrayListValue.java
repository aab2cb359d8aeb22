// Stand-in for the maker's core library: a list kept as JSON in preferences.
package com.pushwoosh.internal.preference;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class PreferenceArrayListValue<T> {
    private final SharedPreferences prefs;
    private final String key;
    private final int maxSize;
    private final Type type;

    public PreferenceArrayListValue(SharedPreferences prefs, String key, int maxSize, Class<T> itemClass) {
        this.prefs = prefs;
        this.key = key;
        this.maxSize = maxSize;
        this.type = TypeToken.getParameterized(ArrayList.class, itemClass).getType();
    }

    // Keeps the first maxSize items, in order.
    public void replaceAll(Collection<T> items) {
        String json = new Gson().toJson(items.stream().limit(maxSize).toList(), type);
        prefs.edit().putString(key, json).commit();
    }

    public ArrayList<T> get() {
        return new Gson().fromJson(prefs.getString(key, "[]"), type);
    }
}
