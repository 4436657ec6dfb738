/*
 * Serializable holder for one call's argument values and parameter types, which RemoteHttpProxy
 * writes to the server as a single object.
 */
package com.dx.net;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Arguments implements Serializable {

    private ArrayList arguments = new ArrayList();

    private Class[] signature;

    public Arguments(Object[] arguments, Class[] signature) {
        this.signature = signature;
        // A null array, as for a method with no parameters, leaves the list empty, so getArguments
        // returns a zero-length array.
        if (arguments != null) {
            this.arguments.addAll(Arrays.asList(arguments));
        }
    }

    public Class[] getSignature() {
        return signature;
    }

    public Object[] getArguments() {
        return arguments.toArray(new Object[arguments.size()]);
    }
}
