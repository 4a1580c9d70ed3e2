// Stand-in for a Firebase file storage location (StorageReference): putFile copies the picked file's bytes
// to <app files dir>/storage/<path>; getDownloadUrl gives a file:// Uri of that copy.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(this.path.isEmpty() ? path : this.path + "/" + path);
    }

    public Task<Void> putFile(Uri uri) {
        try {
            File file = file();
            file.getParentFile().mkdirs();
            try (InputStream in = app().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // Completes at once with null, unlike Firebase, whose putFile returns an UploadTask
            // that finishes later with a snapshot.
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        try {
            File file = file();
            if (!file.exists()) throw new FileNotFoundException("Object does not exist at location: " + path);
            return Tasks.forResult(Uri.fromFile(file));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private File file() throws ReflectiveOperationException {
        return new File(new File(app().getFilesDir(), "storage"), path);
    }

    // The running application, found the way the framework itself keeps it.
    private static Context app() throws ReflectiveOperationException {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
