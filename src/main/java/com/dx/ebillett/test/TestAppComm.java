/*
 * A menu action asks ApplicationCommunication for the list of application names and prints each
 * one, then their count, to standard output. An IOException from the query is shown through
 * GuiUtil.showError, and nothing is printed.
 */
package com.dx.ebillett.test;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.ApplicationCommunication;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("serial")
public class TestAppComm extends GenericAction {

	public TestAppComm() {
		super("Test komm", "Test komm");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			List<String> apps = ApplicationCommunication.getApplicationCommunication().queryApplications();
			System.out.println("Applications:");
			for (int i=0; i<apps.size(); i++){
				String app = apps.get(i);
				System.out.println(app);
			}
			System.out.println(String.format("%d in number", apps.size()));
		} catch (IOException e1) {
			GuiUtil.showError(e1);
		}
	}
	
}
