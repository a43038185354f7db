/*
 * Holds the player's progress and counters and persists them as pretty-printed JSON in the app's
 * files directory through Gson. load keeps the first instance it builds in a static field and
 * returns that same object on later calls, so callers share one PlayerInfo, and save writes it
 * back. A level is either a fully solved id or an in-progress id mapped to the set of difference
 * indices found so far.
 */
package org.torvotro.difference.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.torvotro.difference.util.StorageManager;

/**
 * Stores persistent information about the user
 */
public class PlayerInfo implements Serializable {

    private static final String FILE = "playerinfo.json";
    /**
     * Process-wide cache set by the first load and never cleared in this class, so later loads
     * skip the file.
     */
    private static transient PlayerInfo sInfo;

    /**
     * The ids we already solved (fully)
     */
    public HashSet<String> solvedLevels = new HashSet<String>();

    /**
     * The id and set of differences we've already discovered in each level we
     * have pending
     */
    public HashMap<String, Set<Integer>> partiallySolvedLevels = new HashMap<String, Set<Integer>>();

    public String lastKnownLevelId;

    /**
     * Coin balance; a new player starts with 60.
     */
    public int money;
    public int cheated;
    public int voluntaryAds;
    public int hintAds;

    private static File getPersistentFile(Context c) {
        return new File(c.getFilesDir(), FILE);
    }

    private PlayerInfo() {
    }

    /**
     * Adds every difference of a solved level and only the found ones of a level in progress; a
     * level with neither entry adds nothing. For example, a solved 5-difference level plus a level
     * with 2 found gives 7.
     */
    public int countFoundInPack(Pack p) {
        int ret = 0;
        for (Level l : p.levels) {
            if (hasSolved(l.id)) {
                ret += l.diff.size();
            } else if (isSolving(l.id)) {
                ret += getPartialDifferences(l.id).size();
            }
        }
        return ret;
    }

    public Set<Integer> getPartialDifferences(String id) {
        // Rejected explicitly because a HashMap would otherwise store null as a key.
        if (id == null) {
            throw new NullPointerException("id cannot be null");
        }
        Set<Integer> ret = partiallySolvedLevels.get(id);
        // The first call for an id stores an empty set, so isSolving returns true for that id from
        // then on, even before anything is found.
        if (ret == null) {
            ret = new HashSet<Integer>();
            partiallySolvedLevels.put(id, ret);
        }
        return ret;
    }

    public boolean hasSolved(String id) {
        return solvedLevels.contains(id);
    }

    public boolean isSolving(String id) {
        return partiallySolvedLevels.containsKey(id);
    }

    public void save(Context c) {
        // Pretty printing only changes the file layout; load reads the file back with a plain
        // Gson.
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        String json = g.toJson(this);
        StorageManager.writeFile(getPersistentFile(c), json);
    }

    public static PlayerInfo load(Context c) {
        if (sInfo != null) {
            return sInfo;
        }
        String json = StorageManager.readFile(getPersistentFile(c));
        PlayerInfo info = new Gson()
                .fromJson(json, PlayerInfo.class);
        // When Gson yields null, as it does for null input, a new player with 60 coins is created;
        // it is cached here but reaches the file only on the next save.
        if (info == null) {
            info = new PlayerInfo();
            info.money = 60;
        }
        sInfo = info;
        return info;
    }
}
