/*
 * Reply model with a distinct id and campaign fields.
 */
package com.renratro.android.home.rest.model;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

/**
 *         UniqueIdResponse DTO class
 */
public class UniqueIdResponse
{
    public String distinct_id;
    /**
     * When Gson honors Expose annotations, the utm fields are read from JSON but never written
     * back.
     */
    @Expose(serialize = false)
    public String utm_source;
    @Expose(serialize = false)
    public String utm_variant;
    @Expose(serialize = false)
    public String utm_campaign;
    @Expose(serialize = false)
    public String utm_content;
    
    /**
     * Because the field is transient, Gson neither reads nor writes this map.
     */
    public transient HashMap<String, String> responseProperties;
}
