/*
 * Contract for objects that report an authorization level and a description.
 */
package com.dx.ebillett.connection;

public interface SecureObject
{
   public int getAuthorizationLevel();
   public String getDescription();
}
