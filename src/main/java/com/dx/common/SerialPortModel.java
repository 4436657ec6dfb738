/*
 * Lists serial ports for a Swing combo box. The constructor scans the ports reported by the gnu.io
 * library once, the list-model methods read from that snapshot, and the selection is held
 * separately from the list.
 */
package com.dx.common;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class SerialPortModel extends AbstractListModel implements ComboBoxModel {

    private Object selectedItem;
    private ArrayList<String> ports = new ArrayList<String>();

    public SerialPortModel() {
        Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
        while (portIdentifiers.hasMoreElements()) {
            CommPortIdentifier identifier = (CommPortIdentifier) portIdentifiers.nextElement();
            String name = identifier.getName();
            // Keeps only serial ports whose names start with COM or /dev/cu.usbserial-, in the
            // order reported; ports that appear after construction are not added.
            if (identifier.getPortType() == CommPortIdentifier.PORT_SERIAL && (name.startsWith("COM") || name.startsWith("/dev/cu.usbserial-"))) {
                ports.add(name);
            }
        }
    }

    @Override
    public int getSize() {
        return ports.size();
    }

    @Override
    public Object getElementAt(int index) {
        return ports.get(index);
    }

    @Override
    public void setSelectedItem(Object anItem) {
        // Accepts any object, even one not in the list, and fires no change event to list
        // listeners.
        selectedItem = anItem;
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    public static void main(String[] args) {
        // Prints every serial port name, without the name filter the constructor applies.
        Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
        while (portIdentifiers.hasMoreElements()) {
            CommPortIdentifier identifier = (CommPortIdentifier) portIdentifiers.nextElement();
            if (identifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                System.out.println(identifier.getName());
            }
        }
    }
}
