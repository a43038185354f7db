/*
 * A level read from JSON, with its id under Id and its difference spots under Diff.
 */
package org.torvotro.difference.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Level implements Serializable {

    @SerializedName("Id")
    public String id;

    @SerializedName("Diff")
    public List<Difference> diff = new ArrayList<Difference>();

}
