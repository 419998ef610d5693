// Stand-in for the managed server's PStore alias entry: an alias and its entry type.
package org.idoox.security.pstore;

public class AliasEntry {
    private final String alias;
    private final int entryType;

    public AliasEntry(String alias, int entryType) {
        this.alias = alias;
        this.entryType = entryType;
    }

    public String getAlias() {
        return alias;
    }

    /** 1 = key entry, 2 = trusted certificate. */
    public int getEntryType() {
        return entryType;
    }
}
