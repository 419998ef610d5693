package com.ixretia.wasp.management.console.web.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The operations of an endpoint, one row each, sorted by name. An operation's id, which names it
 * in its invoke permission, is its name.
 */
public class OperationACLWrapper {

    private final List operations = new ArrayList();

    /**
     * @param operationMap operation name to its permissions
     */
    public OperationACLWrapper(Map operationMap) {
        // Copying the keys into a TreeSet orders the rows by name in natural String order. The
        // map's values are never read here.
        for (Object name : new TreeSet(operationMap.keySet())) {
            // Every key must be a String; any other key fails this cast.
            operations.add(new Operation((String) name));
        }
    }

    public List getOperations() {
        return operations;
    }

    /** One row of the list. */
    public static class Operation {
        private final String operationName;

        Operation(String operationName) {
            this.operationName = operationName;
        }

        public String getOperationName() {
            return operationName;
        }

        public String getOperationId() {
            return operationName;
        }
    }
}
