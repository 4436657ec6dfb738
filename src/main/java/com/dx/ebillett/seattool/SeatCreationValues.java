package com.dx.ebillett.seattool;

import com.dx.ebillett.seattool.SelectNumberingDialog.Numbering;

/**
 * How new seats drawn in the seat editor are numbered and grouped.
 */
public class SeatCreationValues {
	private static SeatCreationValues instance;

	private boolean autoNumber;
	private int autoNumberStart = 1;
	private Numbering numbering = Numbering.LEFT_RIGHT;
	private boolean autoCreateGroup;
	private String groupName = "Rad";

	private SeatCreationValues() {
	}

	public static synchronized SeatCreationValues getInstance() {
		if (instance == null) {
			instance = new SeatCreationValues();
		}
		return instance;
	}

	public boolean isAutoNumber() {
		return autoNumber;
	}

	public void setAutoNumber(boolean autoNumber) {
		this.autoNumber = autoNumber;
	}

	public int getAutoNumberStart() {
		return autoNumberStart;
	}

	public void setAutoNumberStart(int autoNumberStart) {
		this.autoNumberStart = autoNumberStart;
	}

	public Numbering getNumbering() {
		return numbering;
	}

	/**
	 * A cancelled numbering dialog gives null, which keeps the previous numbering.
	 */
	public void setAutoNumbering(Numbering numbering) {
		if (numbering != null) {
			this.numbering = numbering;
		}
	}

	public boolean isAutoCreateGroup() {
		return autoCreateGroup;
	}

	public void setAutoCreateGroup(boolean autoCreateGroup) {
		this.autoCreateGroup = autoCreateGroup;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
