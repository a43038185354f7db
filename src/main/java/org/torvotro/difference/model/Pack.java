package org.torvotro.difference.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable so a whole pack can travel to GameActivity as an intent extra.
 */
public class Pack implements Serializable {

    @SerializedName("Name")
    public String name;

    @SerializedName("Levels")
    public List<Level> levels = new ArrayList<Level>();

    /**
     * Set when too few differences of the previous pack have been found
     */
    public transient boolean locked;

    /**
     * Sum of the differences over all levels; 0 for a pack without levels.
     */
    public int totalDiffs() {
        int ret = 0;
        for (Level l : levels) {
            ret += l.diff.size();
        }
        return ret;
    }
}
