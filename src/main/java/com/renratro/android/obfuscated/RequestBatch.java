/*
 * Wraps a list of GraphRequest objects as a java.util.List by delegating every element operation
 * to the requests field, and adds batch settings: a callback Handler, a timeout, a name and
 * started callbacks. Each instance takes a batch id from a shared counter. execute runs the batch
 * through GraphRequest.executeBatchAndWait and toHttpRequest through
 * GraphRequest.executeBatchAsync, each via an overridable method.
 */
package com.renratro.android.obfuscated;

import android.os.Handler;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestBatch extends AbstractList<GraphRequest> {
   /**
    * Shared across all instances; incrementAndGet gives each new batch a distinct id within the
    * process, starting at "1".
    */
   public static AtomicInteger idCounter = new AtomicInteger();
   public List<GraphRequest> requests;
   public Handler callbackHandler;
   public String name;
   public int timeout;
   public final String batchId;
   public List<BatchStartedCallback> callbacks;

   public RequestBatch() {
      this.timeout = 0;
      this.batchId = Integer.valueOf(idCounter.incrementAndGet()).toString();
      this.callbacks = new ArrayList();
      this.requests = new ArrayList();
   }

   public RequestBatch(Collection<GraphRequest> requests) {
      this.timeout = 0;
      this.batchId = Integer.valueOf(idCounter.incrementAndGet()).toString();
      this.callbacks = new ArrayList();
      this.requests = new ArrayList(requests);
   }

   /**
    * Copies the requests, callback Handler, timeout and callbacks of the source batch into new
    * lists, but not its name or batch id.
    */
   public RequestBatch(RequestBatch requests) {
      this.timeout = 0;
      this.batchId = Integer.valueOf(idCounter.incrementAndGet()).toString();
      this.callbacks = new ArrayList();
      this.requests = new ArrayList(requests);
      this.callbackHandler = requests.callbackHandler;
      this.timeout = requests.timeout;
      this.callbacks = new ArrayList(requests.callbacks);
   }

   public RequestBatch(GraphRequest... requests) {
      this.timeout = 0;
      this.batchId = Integer.valueOf(idCounter.incrementAndGet()).toString();
      this.callbacks = new ArrayList();
      // Arrays.asList returns a fixed-size view of the varargs array: add, remove and clear then
      // throw UnsupportedOperationException, while set writes through to that array.
      this.requests = Arrays.asList(requests);
   }

   public void addCallback(BatchStartedCallback callback) {
      // Duplicate callbacks, judged by equals, are ignored, so each is registered once.
      if (!this.callbacks.contains(callback)) {
         this.callbacks.add(callback);
      }

   }

   @Override
   public final int size() {
      return this.requests.size();
   }

   @Override
   public final GraphRequest set(int index, GraphRequest element) {
      return (GraphRequest)this.requests.set(index, element);
   }

   @Override
   public final void add(int index, GraphRequest element) {
      this.requests.add(index, element);
   }

   @Override
   public final GraphRequest remove(int index) {
      return (GraphRequest)this.requests.remove(index);
   }

   @Override
   public final void clear() {
      this.requests.clear();
   }

   @Override
   public final GraphRequest get(int index) {
      return (GraphRequest)this.requests.get(index);
   }

   @Override
   public final boolean add(GraphRequest element) {
      return this.requests.add(element);
   }

   public final String getName() {
      return this.name;
   }

   public final Handler getCallbackHandler() {
      return this.callbackHandler;
   }

   /**
    * Returns the live list, not a copy, so changes by the caller affect this batch.
    */
   public final List<BatchStartedCallback> getCallbacks() {
      return this.callbacks;
   }

   public final String getBatchId() {
      return this.batchId;
   }

   public final List<GraphRequest> getRequests() {
      return this.requests;
   }

   public int getTimeout() {
      return this.timeout;
   }

   /**
    * Final entry point that defers to createHttpRequest, letting a subclass change how the async
    * task is made.
    */
   public final GraphRequestAsyncTask toHttpRequest() {
      return this.createHttpRequest();
   }

   public GraphRequestAsyncTask createHttpRequest() {
      return GraphRequest.executeBatchAsync(this);
   }

   public final void setCallbackHandler(Handler handler) {
      this.callbackHandler = handler;
   }

   public final List<GraphResponse> execute() {
      return this.executeSync();
   }

   public List<GraphResponse> executeSync() {
      return GraphRequest.executeBatchAndWait(this);
   }

   /**
    * Extends the started callback with progress reports giving current and max as long values.
    */
   public interface BatchProgressCallback extends RequestBatch.BatchStartedCallback {
      void onBatchProgress(RequestBatch batch, long current, long max);
   }

   public interface BatchStartedCallback {
      void onBatchStarted(RequestBatch batch);
   }
}
