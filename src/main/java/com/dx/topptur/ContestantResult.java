package com.dx.topptur;

/**
 * Holds a contestant's points and number of years.
 */
public class ContestantResult {
  
  /**
   * The points value is stored as given, with no range check.
   */
  private float points;
  
  private int years;

  public ContestantResult(float points, int years) {
    this.points = points;
    this.years = years;
  }

  public float getPoints() {
    return points;
  }

  public int getYears() {
    return years;
  }
}
