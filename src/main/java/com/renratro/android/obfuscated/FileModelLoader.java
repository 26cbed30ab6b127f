/*
 * Glide model loading for local File models. A FileLoaderFactory, or either of its two subclasses,
 * hands its FileOpener to each FileModelLoader it builds. The loader keys each load by the File
 * and creates a FileDataFetcher. That fetcher opens the file with the opener when Glide calls
 * loadData and closes it in cleanup. The opener decides whether the data is an InputStream or a
 * read-only ParcelFileDescriptor.
 */
package com.renratro.android.obfuscated;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple {@link DataLoader} for loading local files.
 *
 * @param <Data> The type of data returned by the opener (i.e. {@link InputStream} or {@link ParcelFileDescriptor}).
 */
public class FileModelLoader<Data> implements ModelLoader<File, Data> {
    /**
     * Opener handed to every fetcher this loader creates; neither built-in opener holds any
     * fields, so one instance serves all loads.
     */
    public final FileOpener<Data> factory;

    /**
     * Opens a File as Data, closes that Data again, and reports Data's class so Glide can pick
     * decoders that accept it.
     */
    public interface FileOpener<Data> {
        Data open(File file) throws FileNotFoundException;

        void close(Data data) throws IOException;

        Class<Data> getDataClass();
    }

    public static class FileDescriptorFactory extends FileLoaderFactory<ParcelFileDescriptor> {
        public FileDescriptorFactory() {
            super(new FileOpener<ParcelFileDescriptor>() {
                @Override
                public ParcelFileDescriptor open(File data)
                        throws FileNotFoundException {
                    // Opened read-only; a missing file throws FileNotFoundException, which the
                    // fetcher reports as a load failure.
                    return ParcelFileDescriptor.open(data,
                            ParcelFileDescriptor.MODE_READ_ONLY);
                }

                @Override
                public void close(ParcelFileDescriptor data) throws IOException {
                    data.close();
                }

                @Override
                public Class<ParcelFileDescriptor> getDataClass() {
                    return ParcelFileDescriptor.class;
                }
            });
        }
    }

    public static class FileStreamFactory extends FileLoaderFactory<InputStream> {
        public FileStreamFactory() {
            super(new FileOpener<InputStream>() {
                @Override
                public InputStream open(File data) throws FileNotFoundException {
                    // FileInputStream throws FileNotFoundException when the file is missing or
                    // cannot be opened for reading.
                    return new FileInputStream(data);
                }

                @Override
                public void close(InputStream data) throws IOException {
                    data.close();
                }

                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }
            });
        }
    }

    /**
     * Factory for loaders that open local files with the given {@link FileOpener}.
     */
    public static class FileLoaderFactory<Data> implements ModelLoaderFactory<File, Data> {
        public final FileOpener<Data> factory;

        public FileLoaderFactory(FileOpener<Data> factory) {
            this.factory = factory;
        }

        @NonNull
        @Override
        public final ModelLoader<File, Data> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Each call gives a new loader sharing this factory's opener; multiFactory is not
            // needed because files are opened directly.
            return new FileModelLoader<>(factory);
        }
    }

    public FileModelLoader(FileOpener<Data> factory) {
        this.factory = factory;
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(
            @NonNull File model, int width, int height, @NonNull Options options) {
        // ObjectKey relies on File.equals, which compares paths, so two Files with the same path
        // share a cache key whatever their contents.
        return new ModelLoader.LoadData<>(
                new ObjectKey(model), new FileDataFetcher<>(model, factory));
    }

    @Override
    public boolean handles(@NonNull File model) {
        // Every File is accepted; a bad path only shows up later as a failure in loadData.
        return true;
    }

    /**
     * Opens a local file with the given {@link FileOpener}.
     */
    public static final class FileDataFetcher<Data> implements DataFetcher<Data> {
        public final File file;
        public final FileOpener<Data> opener;
        /**
         * Set by loadData and read by cleanup; it stays null when opening failed, so cleanup then
         * has nothing to close.
         */
        public Data data;

        public FileDataFetcher(File file, FileOpener<Data> opener) {
            this.file = file;
            this.opener = opener;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super Data> callback) {
            try {
                // A FileNotFoundException from open is passed to onLoadFailed; other exceptions
                // are not caught here.
                data = opener.open(file);
                callback.onDataReady(data);
            } catch (FileNotFoundException e) {
                // The stack trace is written only when the "FileLoader" tag is loggable at DEBUG
                // level.
                if (Log.isLoggable("FileLoader", Log.DEBUG)) {
                    Log.d("FileLoader", "Failed to open file", e);
                }
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // Errors while closing are dropped because cleanup has no way to report them.
            if (data != null) {
                try {
                    opener.close(data);
                } catch (IOException e) {
                    // Ignored.
                }
            }
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @NonNull
        @Override
        public Class<Data> getDataClass() {
            return opener.getDataClass();
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from the device rather than from a remote source or
            // its own cache, which its disk cache strategies take into account.
            return DataSource.LOCAL;
        }
    }
}
