/*
 * Holds integer codes for report types. The one code shown, AVSTEMNING, is 1.
 */
package com.dx.ebillett.reports;

public class ReportTypes {
	public static final int AVSTEMNING = 1;
}
