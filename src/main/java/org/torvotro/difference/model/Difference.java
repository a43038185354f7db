/*
 * A difference spot with X and Y coordinates read from JSON keys X and Y, plus a found flag and an
 * index.
 */
package org.torvotro.difference.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Difference implements Serializable {

    @SerializedName("X")
    public double x;

    @SerializedName("Y")
    public double y;

    public boolean found;

    public int index;

    public Difference(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
