package com.dx.db;

/** Gives the database password for a seed. */
public interface SecurityHandler
{
	public String getPassword(String seed);
}
