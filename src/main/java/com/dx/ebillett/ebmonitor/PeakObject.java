/*
 * One row of a peak query: the count comes from antall, and the periode text holds an hour in its
 * first two characters and a date from index 3 on, parsed by TextUtil. getPeriode formats the hour
 * as a one-hour range.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PeakObject extends DataObject
{
  private int hour;
  private Date date;
  private int number;

  protected void loadData(ResultSet result) throws SQLException
  {
    number = result.getInt("antall");
    String strPeriode = result.getString("periode");
    // The character at index 2 is skipped, so for a periode starting "14" the hour is 14 and the
    // date is parsed from index 3 onward.
    hour = Integer.valueOf(strPeriode.substring(0, 2));
    date = TextUtil.parseDate(strPeriode.substring(3));
  }

  public int getHour()
  {
    return hour;
  }

  public Date getDate()
  {
    return date;
  }

  public int getNumber()
  {
    return number;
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

  public String getPeriode()
  {
    // For example, hour 9 gives "09-10" and hour 23 gives "23-24".
    return String.format("%02d-%02d", hour, hour + 1);
  }

}
