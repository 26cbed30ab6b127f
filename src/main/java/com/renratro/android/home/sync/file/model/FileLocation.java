/*
 * Holds the address parts and coordinates of where a media file was taken, as a Gson model
 * attached to MediaFile. toString prints every field on one line for logging.
 */
package com.renratro.android.home.sync.file.model;

import com.google.gson.annotations.Expose;

public class FileLocation {

    @Expose
    public String subThroughfare; // street number , name

    @Expose
    public String throughfare; // Street, Address, route, Intersection, Highway, Train station,

    @Expose
    public String locality; // city, town, village

    @Expose
    public String subAdminArea; // county

    @Expose
    public String adminArea; // state, province

    @Expose
    public String postalCode; // zip code

    @Expose
    public String country; // country name

    @Expose
    public String formattedAddress;

    /**
     * lat and lon are primitives, so a location with no coordinates reads as 0.0 rather than null.
     */
    @Expose
    public double lat;

    @Expose
    public double lon;

    /**
     * Null parts print as "null"; postalCode comes after country in the output, unlike the field
     * order.
     */
    @Override
    public String toString() {
        return new StringBuffer().append("subThroughfare: ").append(subThroughfare).append(
                " throughfare: ").append(throughfare).append(" locality: ").append(locality).append(
                " subAdminArea: ").append(subAdminArea).append(" adminArea: ").append(adminArea)
                .append(" country: ").append(country).append(" postalCode: ").append(postalCode)
                .append(" formattedAddress: ").append(formattedAddress).append(" lat: ")
                .append(lat).append(" lon: ").append(lon).toString();
    }

}
