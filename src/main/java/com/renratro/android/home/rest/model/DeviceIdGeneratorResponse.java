/*
 * Response model carrying the single device id the server generated.
 */
package com.renratro.android.home.rest.model;

public class DeviceIdGeneratorResponse
{
    public String deviceId;
}
