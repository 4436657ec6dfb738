/*
 * Holds the persons being dragged onto a booking, and subclasses decide in handle what a drop does
 * with the target panel and object. The single-person constructor wraps that person in a new,
 * growable ArrayList.
 */
package com.dx.efestival.booking;

import com.dx.efestival.model.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public abstract class RoomBookingDND {

    protected List<Person> persons;

    public RoomBookingDND( List<Person> persons ) {
        this.persons = persons;
    }

    public RoomBookingDND( Person person ) {
        persons = new ArrayList<Person>( Arrays.asList( person ) );
    }

    public List<Person> getPersons() {
        return persons;
    }

    abstract public void handle( JComponent panel, Object obj );

}
