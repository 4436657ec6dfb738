/*
 * Builds a quantity from typed digits: update appends a digit character to the decimal value and
 * delete drops the last one, so typing 1 then 2 gives 12 and delete returns 1.
 */
package com.dx.ebillett.seats;

public class AntallEditor
{
  private int antall = 0;
  private int row;

  public AntallEditor(int row)
  {
    this.row = row;
  }

  public int getAntall()
  {
    return antall;
  }

  public void update(char c)
  {
    String s = String.valueOf(antall) + c;
    antall = Integer.valueOf(s);
  }

  public void delete()
  {
    if (antall > 9)
    {
      String s = String.valueOf(antall);
      s = s.substring(0, s.length() - 1);
      antall = Integer.valueOf(s);
    }
    else if (antall > 0)
    {
      antall = 0;
    }
  }
}
