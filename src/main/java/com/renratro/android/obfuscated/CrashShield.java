/*
 * Disables the SDK features that show up in a crash and reports them to the server later.
 * analyzeCrash works only after enable has set the static enabled flag. It maps each stack frame's
 * class to a feature, switches those features off and, when automatic event logging is on, saves
 * them as a report file. sendInstrumentReports posts the saved files and deletes each one only
 * after the server confirms it.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.RestrictTo;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.Utility;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.InstrumentUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CrashShield {
    /**
     * Set only by enable and never reset, so once it is on, analyzeCrash stays active for the rest
     * of the process.
     */
    public static boolean enabled;

    public static void enable() {
        enabled = true;
        // Reports saved earlier are sent only when automatic event logging is on, the same
        // condition analyzeCrash uses when it saves them.
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            sendInstrumentReports();
        }
    }

    /**
     * Check previous saved reports, if there is any, send back to the server
     */
    public static void sendInstrumentReports() {
        // When data processing is restricted nothing is sent and the report files stay on disk for
        // a later call.
        if (Utility.isDataProcessingRestricted()) {
            return;
        }
        File[] reportFiles = InstrumentUtility.listExceptionAnalysisReportFiles();
        List<GraphRequest> requests = new ArrayList<>();
        for (File reportFile : reportFiles) {
            final InstrumentData instrumentData = InstrumentData.Builder.load(reportFile);
            // Invalid reports are skipped but not deleted here.
            if (instrumentData.isValid()) {
                JSONObject params = new JSONObject();
                try {
                    params.put("crash_shield", instrumentData.toString());

                    // Builds one POST per report to "<app id>/instruments" with the report text in
                    // the crash_shield parameter.
                    requests.add(GraphRequest.newPostRequest(null,
                            String.format("%s/instruments",
                                    FacebookSdk.getApplicationId()),
                            params,
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    try {
                                        // A reply without a "success" key throws JSONException,
                                        // which is swallowed, so that report stays on disk and is
                                        // sent again next time.
                                        if (response.getError() == null &&
                                                response.getJSONObject().getBoolean("success")) {
                                            instrumentData.clear();
                                        }
                                    } catch (JSONException _ex) {
                                    }
                                }
                            }));
                } catch (JSONException _ex) {
                    continue;
                }
            }
        }
        // When no request was built, for example with no saved files or only invalid ones, no
        // batch is started.
        if (requests.isEmpty()) {
            return;
        } else {
            GraphRequest.executeBatchAsync(requests);
            return;
        }
    }

    /**
     * Disables the features found in the exception stack trace and saves a
     * report of them to be sent to the server
     *
     * @param e Exception thrown
     */
    public static void analyzeCrash(Throwable e) {
        if (!enabled) {
            return;
        }
        Set<String> features = new HashSet<>();
        StackTraceElement[] stackTraces = e.getStackTrace();
        // Every frame is checked, and a feature is disabled right away even if the report is never
        // saved.
        for (StackTraceElement stackTrace : stackTraces) {
            FeatureManager.Feature feature =
                    FeatureManager.getFeature(stackTrace.getClassName());
            if (feature != FeatureManager.Feature.Unknown) {
                FeatureManager.disableFeature(feature);
                // The set removes duplicates, so three frames from one feature give a single
                // entry.
                features.add(feature.toString());
            }
        }
        if (FacebookSdk.getAutoLogAppEventsEnabled() &&
                !features.isEmpty()) {
            InstrumentData.Builder.build(
                    new JSONArray(features)).save();
        }

    }

}
