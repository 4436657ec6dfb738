/*
 * One row of a count-and-sum query: column 1 goes to count and column 2 to number. Equality is
 * identity, and the object never reports itself as changed.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Entry extends DataObject
{
  int count;
  int number;

  protected void loadData(ResultSet result) throws SQLException
  {
    count = result.getInt(1);
    // A sum over no rows is SQL NULL, which JDBC getInt returns as 0.
    number = result.getInt(2);
  }

  public boolean isChanged(DataObject object)
  {
    return false;
  }

  public void update(DataObject object)
  {
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj == this;
  }
}
