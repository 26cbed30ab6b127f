/*
 * Lets Glide load images from in-memory byte arrays. The two factories build a loader around a
 * converter that turns the array into either an InputStream or a ByteBuffer. buildLoadData keys
 * each load on the array and wraps it in a ByteFetcher, which converts the bytes and delivers them
 * synchronously. The converter decides both the data produced and the class reported to Glide.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A {@link ModelLoader} for byte arrays.
 *
 * @param <Data> The type of data that will be returned via the {@link DataFetcher}.
 */
public class ByteArrayLoader<Data> implements ModelLoader<byte[], Data>
{
	/**
	 * Supplies the two things a fetcher needs, the class reported to Glide and the conversion from
	 * raw bytes; the two must agree.
	 */
	public interface ByteConverter<Data>
	{
		Class<Data> getDataClass();

		Data convert(byte[] data);
	}

	public static class StreamFactory implements ModelLoaderFactory<byte[], InputStream>
	{
		@Override
		@NonNull
		public ModelLoader<byte[], InputStream> build(@NonNull final MultiModelLoaderFactory multiFactory)
		{
			return new ByteArrayLoader<>(new ByteConverter<InputStream>()
			{
				@Override
				public InputStream convert(byte[] data)
				{
					// Each load gets a new stream over the same array, so repeated loads start
					// reading at the beginning.
					return new ByteArrayInputStream(data);
				}

				@Override
				public Class<InputStream> getDataClass()
				{
					return InputStream.class;
				}
			});
		}
	}

	public static class BufferFactory implements ModelLoaderFactory<byte[], ByteBuffer>
	{
		@Override
		@NonNull
		public ModelLoader<byte[], ByteBuffer> build(@NonNull MultiModelLoaderFactory multiFactory)
		{
			return new ByteArrayLoader<>(new ByteConverter<ByteBuffer>()
			{
				@Override
				public ByteBuffer convert(byte[] data)
				{
					// ByteBuffer.wrap does not copy, so later changes to the array show through
					// the buffer.
					return  ByteBuffer.wrap(data);
				}

				@Override
				public Class<ByteBuffer> getDataClass()
				{
					return ByteBuffer.class;
				}
			});
		}
	}

	public static class ByteFetcher<Data> implements DataFetcher<Data>
	{
		public final byte[] data;
		public final ByteConverter<Data> converter;

		public ByteFetcher(byte[] data, ByteConverter<Data> converter)
		{
			this.data = data;
			this.converter = converter;
		}

		@Override
		public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Data> callback)
		{
			// Delivers the result at once inside loadData. No I/O is involved, which is why
			// cleanup and cancel have nothing to do.
			callback.onDataReady(converter.convert(data));
		}

		@Override
		public void cleanup()
		{
			// Do nothing.
		}

		@Override
		public void cancel()
		{
			// Do nothing.
		}

		@NonNull
		@Override
		public Class<Data> getDataClass()
		{
			return converter.getDataClass();
		}

		@NonNull
		@Override
		public DataSource getDataSource()
		{
			// Reported as LOCAL because the bytes are already in memory.
			return DataSource.LOCAL;
		}
	}

	public final ByteConverter<Data> converter;

	public ByteArrayLoader(ByteConverter<Data> converter)
	{
		this.converter = converter;
	}

	@Override
	public LoadData<Data> buildLoadData(@NonNull byte[] model, int width, int height, @NonNull Options options)
	{
		// ObjectKey relies on the model's equals and hashCode, which for Java arrays compare
		// identity. Two arrays with equal contents therefore get different cache keys.
		return new LoadData<>(new ObjectKey(model), new ByteFetcher<>(model, converter));
	}

	@Override
	public boolean handles(@NonNull byte[] model)
	{
		// Accepts every byte array, including empty ones; whether the bytes decode is left to
		// later stages.
		return true;
	}
}
