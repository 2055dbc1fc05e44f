/*
 * Lets Glide load images straight from Firebase Storage references, giving each request a fetcher
 * that opens the referenced file as a stream. Glide calls loadData, reads the stream, then calls
 * cleanup. cancel may come in between and stops the download task if it is still running.
 */
package com.jalrazo.gerrix.spika;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StreamDownloadTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class FirebaseImageLoaderFactory implements StreamModelLoader<StorageReference> {
    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference model, int width, int height)
    {
        return new FirebaseStreamFetcher(model);
    }

    private class FirebaseStreamFetcher implements DataFetcher<InputStream>
    {
        private StreamDownloadTask firebaseTask;
        private StorageReference model;
        private InputStream inputStream;

        FirebaseStreamFetcher(StorageReference model) {
            this.model = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws InterruptedException, ExecutionException
        {
            firebaseTask = model.getStream();
            // Tasks.await blocks until the download stream is ready and rethrows a failed task as
            // ExecutionException, so this must run on Glide's background thread, not the main
            // thread.
            inputStream = Tasks.await(firebaseTask).getStream();
            return inputStream;
        }

        @Override
        public void cleanup() {
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        @Override
        public String getId() {
            // The storage path serves as the cache key, so two references to the same path share
            // one cached image.
            return model.getPath();
        }

        @Override
        public void cancel() {
            if (firebaseTask != null && !firebaseTask.isComplete()) {
                firebaseTask.cancel();
            }
        }

    }
}
