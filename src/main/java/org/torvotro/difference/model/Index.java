/*
 * Top-level JSON index holding the array of packs under key Main.
 */
package org.torvotro.difference.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Index implements Serializable {

    @SerializedName("Main")
    public Pack[] main;

}
