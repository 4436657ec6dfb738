/*
 * Receives each batch of items that a Pump collected together.
 */
package com.dx.common;

import java.util.List;

public interface PumpListener<T>
{
	public void handle(List<T> data);

}
