/*
 * Supplies a Swing combo box with the serial ports that gnu.io reports when the model is built. It
 * keeps only names beginning with COM or /dev/cu.usbserial-. The list is read once in the
 * constructor. setSelectedItem just stores the object it receives, which need not be one of the
 * listed names.
 */
package com.dx.common;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class SerialPortModel extends AbstractListModel implements ComboBoxModel
{
	private Object				selectedItem;

	private ArrayList<String>	ports	= new ArrayList<String>();

	public SerialPortModel()
	{
		Enumeration<CommPortIdentifier> e = CommPortIdentifier.getPortIdentifiers();

		while (e.hasMoreElements())
		{
			CommPortIdentifier identifier = e.nextElement();

			String name = identifier.getName();

			// Both conditions must hold: the port type is serial and the name matches one of the
			// two prefixes.
			if (identifier.getPortType() == CommPortIdentifier.PORT_SERIAL &&
					(name.startsWith("COM") || name.startsWith("/dev/cu.usbserial-")))
				ports.add(name);
		}
	}

	public int getSize()
	{
		return ports.size();
	}

	public Object getElementAt(int index)
	{
		return ports.get(index);
	}

	public void setSelectedItem(Object anItem)
	{
		selectedItem = anItem;
	}

	public Object getSelectedItem()
	{
		return selectedItem;
	}
	
	/**
	 * Prints every serial port name without the name filter that the constructor applies.
	 */
	public static void main(String [] args)
	{
		Enumeration<CommPortIdentifier> e = CommPortIdentifier.getPortIdentifiers();

		while (e.hasMoreElements())
		{
			CommPortIdentifier identifier = e.nextElement();

			if (identifier.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				System.out.println(identifier.getName());
			}
		}
	}
}
