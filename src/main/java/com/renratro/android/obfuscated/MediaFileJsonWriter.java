/*
 * Writes a list of media files to the stream as a UTF-8 JSON array of objects holding only fileId
 * and fileSize. When cancellation checking is on, it checks for a cancelled scan before each
 * entry.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class MediaFileJsonWriter extends MediaFileWriter
{
	public MediaFileJsonWriter(String md5HashAttribute, boolean checkCancellation)
	{
		super(md5HashAttribute, checkCancellation);
	}

	@Override
	public void write(List<MediaFile> mediaFiles, OutputStream outputStream) throws IOException
	{
		// The JsonWriter is flushed at the end but never closed, so the caller's stream stays
		// open.
		JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
		jsonWriter.beginArray();

		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();

		for(MediaFile entry : mediaFiles)
		{
			// When cancellable is set, each entry first asks ScanLogger whether the scan has been
			// cancelled.
			if (cancellable) {
				ScanLogger.getInstance().throwIfCancelled("Cancel while writing put request to server");
			}
			// Each entry becomes one object with exactly these two properties, whatever other
			// fields MediaFile has.
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("fileId", entry.fileId);
			jsonObject.addProperty("fileSize", entry.fileSize);

			gson.toJson(jsonObject, jsonWriter);
		}

		jsonWriter.endArray();
		// Flushing pushes the characters buffered in the writers through to outputStream.
		jsonWriter.flush();
	}
}
