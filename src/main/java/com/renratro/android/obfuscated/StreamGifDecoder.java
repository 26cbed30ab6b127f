/*
 * Decodes animated GIFs from an InputStream for Glide. It reads the whole stream into memory,
 * wraps the bytes in a ByteBuffer and hands them to the ByteBuffer GIF decoder it was given.
 * handles reports true only for GIF headers, and only when animation is not disabled.
 */
package com.renratro.android.obfuscated;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Decodes {@link GifDrawable}s from {@link InputStream}s.
 */
public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable>
{
	public final List<ImageHeaderParser> parsers;
	public final ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder;
	public final ArrayPool arrayPool;

	public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder, ArrayPool byteArrayPool)
	{
		this.parsers = parsers;
		this.byteBufferDecoder = byteBufferDecoder;
		this.arrayPool = byteArrayPool;
	}

	@Override
	public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException
	{
		// The option is checked first, so with animation disabled the stream is never read for its
		// header.
		return !options.get(GifOptions.DISABLE_ANIMATION) && ImageHeaderParserUtils.getType(parsers, source, arrayPool) == ImageHeaderParser.ImageType.GIF;
	}

	@Override
	public Resource<GifDrawable> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException
	{
		// A read failure returns null from decode instead of propagating the exception.
		byte[] data = toByteArray(source);
		if (data == null)
		{
			return null;
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		return byteBufferDecoder.decode(byteBuffer, width, height, options);
	}

	public static byte[] toByteArray(InputStream is)
	{
		// Reads in 16384-byte chunks. A 40000-byte stream takes reads of 16384, 16384 and 7232
		// bytes before read returns -1.
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(16384);
		try
		{
			int nRead;
			byte[] data = new byte[16384];

			while ((nRead = is.read(data)) != -1)
			{
				byteBuffer.write(data, 0, nRead);
			}

			byteBuffer.flush();
		}
		catch (IOException e)
		{
			if (Log.isLoggable("StreamGifDecoder", Log.WARN))
			{
				Log.w("StreamGifDecoder", "Error reading data from stream", e);
			}
			// Any partial data read before the error is discarded.
			return null;
		}
		return byteBuffer.toByteArray();
	}
}
