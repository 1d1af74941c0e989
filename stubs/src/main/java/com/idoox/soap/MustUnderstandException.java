/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package com.idoox.soap;

import java.util.Arrays;

import javax.xml.namespace.QName;

/**
 * A mustUnderstand header that no handler understands.
 */
public class MustUnderstandException extends RuntimeException {

    public MustUnderstandException(QName[] headers) {
        super("Headers not understood: " + Arrays.asList(headers));
    }
}
