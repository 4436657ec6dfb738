/*
 * Empty marker interface that declares no methods, constants or behaviour.
 */
package com.dx.ebillett.security;

public interface SecureItem {
}
