package com.dx.db;

/**
 * Builds the SecurityHandler from the dbsecurity package (a zip). That package and the scheme it
 * carries are not part of this code base, so the handler refuses to give a password.
 */
public class DBSecurityHandlerFactory
{
	private byte[] zipBytes;

	public DBSecurityHandlerFactory(byte[] zipBytes)
	{
		this.zipBytes = zipBytes;
	}

	public SecurityHandler getHandler()
	{
		return new SecurityHandler()
		{
			// Every call throws, whatever the seed; the zip bytes are kept but never read in this
			// class.
			public String getPassword(String seed)
			{
				throw new UnsupportedOperationException("The dbsecurity password handler is not available");
			}
		};
	}
}
