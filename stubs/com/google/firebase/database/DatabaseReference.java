// Stand-in for the Firebase realtime database location (DatabaseReference): reads and writes the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String path) {
        return FirebaseDatabase.getInstance().getReference(this.path + "/" + path);
    }

    /**
     * Firebase's task completes only once the server confirms the write, and a refusal comes as a
     * DatabaseException; here the task is already complete and a refusal is a plain Exception.
     */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        if (!database.allowed(path)) return denied();
        database.write(path, value);
        database.changed(path);
        return Tasks.forResult(null);
    }

    // All or nothing: one refused path fails the whole update.
    public Task<Void> updateChildren(Map<String, Object> values) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        for (String key : values.keySet()) {
            if (!database.allowed(path + "/" + key)) return denied();
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            database.write(path + "/" + e.getKey(), e.getValue());
        }
        database.changed(path);
        return Tasks.forResult(null);
    }

    private static Task<Void> denied() {
        return Tasks.forException(new Exception("Permission denied"));
    }
}
