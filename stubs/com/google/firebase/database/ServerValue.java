// Stand-in for the Firebase realtime database's server values (ServerValue): an increment that the
// database adds to the number stored at the written path when it applies the write.
package com.google.firebase.database;

public class ServerValue {

    static final class Increment {
        final long delta;

        Increment(long delta) {
            this.delta = delta;
        }
    }

    public static Object increment(long delta) {
        return new Increment(delta);
    }
}
