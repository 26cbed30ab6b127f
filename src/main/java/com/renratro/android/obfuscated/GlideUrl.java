/*
 * Serves as a Glide cache key for a URL plus its headers, built from either a URL or a string. The
 * raw string form drives equality, the hash code and the disk cache key, while getUrl returns a
 * URL built from a percent-encoded form for the actual request. Each derived form (key bytes,
 * encoded string, URL object and hash) is computed on first use and then kept in a field. Exactly
 * one of urlValue and stringUrl is non-null, depending on the constructor used.
 */
package com.renratro.android.obfuscated;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.util.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

public class GlideUrl implements Key {
   @Nullable
   public final URL urlValue;
   @Nullable
   public final String stringUrl;
   public final Headers headers;
   @Nullable
   public String safeStringUrl;
   @Nullable
   public URL cachedUrl;
   @Nullable
   public volatile byte[] cacheKeyBytes;
   /**
    * 0 means not yet computed, so a URL whose combined hash really is 0 is recomputed on every
    * call.
    */
   public int hashCodeCache;

   public GlideUrl(URL url) {
      this(url, Headers.DEFAULT);
   }

   public GlideUrl(String url) {
      this(url, Headers.DEFAULT);
   }

   public GlideUrl(URL url, Headers headers) {
      this.urlValue = Preconditions.checkNotNull(url);
      this.stringUrl = null;
      this.headers = Preconditions.checkNotNull(headers);
   }

   public GlideUrl(String url, Headers headers) {
      this.urlValue = null;
      this.stringUrl = Preconditions.checkNotNull(url);
      this.headers = Preconditions.checkNotNull(headers);
   }

   public String getUrlString() {
      String url = this.stringUrl;
      if (url == null) {
         Preconditions.checkNotNull(this.urlValue);
         url = this.urlValue.toString();
      }
      return url;
   }

   public final byte[] getCacheKeyBytes() {
      if (this.cacheKeyBytes == null) {
         // Built from the raw string, so the disk cache key does not depend on the encoding that
         // getSafeUrl applies.
         this.cacheKeyBytes = this.getUrlString().getBytes(Key.CHARSET);
      }

      return this.cacheKeyBytes;
   }

   public Map<String, String> getHeaders() {
      return this.headers.getHeaders();
   }

   public final String getSafeUrl() {
      if (TextUtils.isEmpty(this.safeStringUrl)) {
         String unsafeStringUrl = this.stringUrl;
         if (TextUtils.isEmpty(unsafeStringUrl)) {
            Preconditions.checkNotNull(this.urlValue);
            unsafeStringUrl = this.urlValue.toString();
         }

         // Uri.encode leaves the listed characters alone, including '%', so escapes already
         // present are not encoded twice. For example, a space becomes %20 while "a%20b" stays as
         // it is.
         this.safeStringUrl = Uri.encode(unsafeStringUrl, "@#&=*+-_.,:!?()/~'%;$");
      }

      return this.safeStringUrl;
   }

   public URL getUrl() throws MalformedURLException {
      return this.toUrlObject();
   }

   public final URL toUrlObject() throws MalformedURLException {
      if (this.cachedUrl == null) {
         // If the constructor throws MalformedURLException, nothing is cached and the next call
         // tries again.
         this.cachedUrl = new URL(this.getSafeUrl());
      }

      return this.cachedUrl;
   }

   @Override
   public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
      messageDigest.update(this.getCacheKeyBytes());
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof GlideUrl)) {
         return false;
      } else {
         GlideUrl other = (GlideUrl)o;
         // Compares raw strings, so a URL-built instance and a string-built instance are equal
         // when their text and headers match.
         return this.getUrlString().equals(other.getUrlString()) && this.headers.equals(other.headers);
      }
   }

   @Override
   public int hashCode() {
      if (this.hashCodeCache == 0) {
         this.hashCodeCache = this.getUrlString().hashCode();
         // For example, a URL string hash h and a headers hash k give h*31+k.
         this.hashCodeCache = this.hashCodeCache * 31 + this.headers.hashCode();
      }

      return this.hashCodeCache;
   }

   @Override
   public String toString() {
      return this.getUrlString();
   }
}
