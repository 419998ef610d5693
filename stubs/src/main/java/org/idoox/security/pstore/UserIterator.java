// Stand-in for the managed server's PStore identity iterator.
package org.idoox.security.pstore;

import java.util.Iterator;

public class UserIterator {
    private final Iterator<String> ids;

    public UserIterator(Iterable<String> ids) {
        this.ids = ids.iterator();
    }

    public boolean hasNext() {
        return ids.hasNext();
    }

    public User next() {
        return new User(ids.next());
    }

    public static class User {
        private final String userId;

        User(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
