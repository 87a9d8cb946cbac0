// Stand-in for AWS Kinesis' KinesisRecorder (service SDK not run here): keeps records on disk; submitting sends nothing.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Base64;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Records are appended to "kinesis_recorder/records" under the given directory, one JSON line each:
 * {"stream": name, "data": base64 of the bytes}. No Kinesis stream is reachable from here, so
 * submitAllRecords drops the saved records as if they had been delivered.
 */
public class KinesisRecorder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File recordsFile;

    public KinesisRecorder(File directory, Regions region, CognitoCachingCredentialsProvider credentialsProvider) {
        File recorderDirectory = new File(directory, "kinesis_recorder");
        recorderDirectory.mkdirs();
        this.recordsFile = new File(recorderDirectory, "records");
    }

    public synchronized void saveRecord(byte[] data, String streamName) {
        if (streamName == null || streamName.isEmpty()) {
            throw new IllegalArgumentException("Stream name can't be null or empty");
        }
        JSONObject record = new JSONObject();
        try {
            record.put("stream", streamName);
            record.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (JSONException e) {
            throw new AmazonClientException("Could not build the record", e);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(recordsFile, true), UTF_8)) {
            writer.write(record.toString());
            writer.write('\n');
        } catch (IOException e) {
            throw new AmazonClientException("Could not save the record", e);
        }
    }

    public synchronized void submitAllRecords() {
        if (recordsFile.exists() && !recordsFile.delete()) {
            throw new AmazonClientException("Could not clear " + recordsFile);
        }
    }
}
