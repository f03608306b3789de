/*
 * Persists a String-to-Object map as one Java-serialized file, named after the store, in a "mytv"
 * folder under the app data directory. The constructor loads an existing file or writes a new
 * empty one. Each put, remove and removeAll rewrites the whole file, while reads come from memory.
 * Values must be Serializable for a save to succeed.
 */
package com.calrenor.gold.genhosting.apps;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MyPreference {
    /**
     * In-memory copy that reads use; it matches the file only after a successful save.
     */
    private Map<String, Object> values = new HashMap<String, Object>();
    private ObjectOutputStream oos;
    private ObjectInputStream ois;
    private String path, name;

    public MyPreference(Context context, String name) {
        this.name = name;
        path = context.getApplicationInfo().dataDir + "/mytv";
        File dir = new File(path);
        if (!dir.exists()) dir.mkdir();
        if (new File(path + "/" + name + ".z").exists())
            load();
        else save();
    }

    /**
     * An unreadable file or a missing class replaces the map with an empty one, losing the stored
     * values from memory.
     */
    public void load() {
        try {
            ois = new ObjectInputStream(new FileInputStream(new File(path + "/" + name + ".z")));
            values = (Map<String, Object>) ois.readObject();
            ois.close();
        } catch (IOException | ClassNotFoundException e) {
            values = new HashMap<String, Object>();
        } finally {
            try {
                if (ois != null) ois.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Removing first and then putting has the same effect as a plain put. Each call writes the
     * full file once.
     */
    public void put(String key, Object value) {
        if (values == null) values = new HashMap<String, Object>();
        if (values.containsKey(key)) values.remove(key);
        values.put(key, value);
        save();
    }

    /**
     * FileOutputStream truncates the file on open, so a failed write, such as a non-serializable
     * value, can leave a partial file that a later load reads as empty. Errors are only printed,
     * and the in-memory map keeps its values.
     */
    public void save() {
        try {
            oos = new ObjectOutputStream(new FileOutputStream(new File(path + "/" + name + ".z")));
            oos.writeObject(values);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) oos.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean containsKey(String key) {
        if (values == null) return false;
        return values.containsKey(key);
    }

    public Object get(String key) {
        if (values == null) return null;
        return values.get(key);
    }


    public void remove(String key) {
        if (values == null) return;
        values.remove(key);
        save();
    }

    /**
     * Clears memory and writes an empty map to the file.
     */
    public void removeAll() {
        values.clear();
        save();
    }
}
