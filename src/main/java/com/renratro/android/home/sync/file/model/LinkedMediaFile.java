/*
 * Describes a file linked to a media file, with its download URL and headers.
 */
package com.renratro.android.home.sync.file.model;

import com.renratro.android.obfuscated.HttpHeader;
import com.google.gson.annotations.Expose;

import java.util.List;

public class LinkedMediaFile {
    @Expose(serialize = false)
    public String fileType;
    @Expose(serialize = false)
    public long fileSize;
    @Expose(serialize = false)
    public String downloadUrl;
    @Expose(serialize = false)
    public List<HttpHeader> downloadHeaders;
}
