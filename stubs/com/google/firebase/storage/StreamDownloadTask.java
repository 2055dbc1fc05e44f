/*
 * Stand-in for Firebase Storage's stream download: a Task that opens the object's file as it is
 * made, so it is complete from the start and fails where the object is missing.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class StreamDownloadTask extends Task<StreamDownloadTask.TaskSnapshot> {

    public class TaskSnapshot {
        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }

    private final Task<TaskSnapshot> task;

    StreamDownloadTask(File file) {
        Task<TaskSnapshot> opened;
        try {
            opened = Tasks.forResult(new TaskSnapshot(new FileInputStream(file)));
        } catch (IOException e) {
            // Firebase fails instead with a StorageException whose code marks the object not
            // found.
            opened = Tasks.forException(new IOException("Object does not exist at location " + file, e));
        }
        task = opened;
    }

    // The download is done once the task exists, so there is nothing left to cancel.
    public boolean cancel() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(@NonNull Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        // Hands back the inner task, unlike Firebase's StorageTask, which returns itself for
        // chaining.
        return task.addOnSuccessListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(activity, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(@NonNull OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        return task.addOnFailureListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        return task.addOnFailureListener(activity, listener);
    }
}
