/*
 * Wizard that registers itself for connection events and, on connect, checks the server and
 * database to find which setup steps the partner still needs. When rooms or categories are missing
 * it builds the matching pages and opens the dialog on a new thread. At the end, only pages that
 * report changes get a finish task that saves them, and disconnect drops the pages.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.wizard.FinishTask;
import com.dx.ebillett.gui.wizard.Wizard;
import com.dx.ebillett.gui.wizard.WizardDialog;
import com.dx.ebillett.gui.wizard.WizardPage;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.net.RemoteHttpProxy;

import java.util.ArrayList;
import java.util.List;

public class NewInstallationWizard implements Wizard, ConnectionListener
{
	/**
	 * Filled by connect and emptied by disconnect; getPages returns this list itself rather than a
	 * copy.
	 */
	private ArrayList<WizardPage> pages = new ArrayList<WizardPage>();
	
	public NewInstallationWizard() {
		Connection.getInstance().addConnectionListener(this);
	}
	
	/**
	 * Adapts one page to a finish task: execute saves the page, and the task takes the page's
	 * name.
	 */
	public class NIWFinishTask implements FinishTask
	{
		private NIWAbstractPage page;

		public NIWFinishTask(NIWAbstractPage page) {
			this.page = page;
		}

		public void execute() throws Exception {
			page.save();
		}

		public String getName() {
			return page.getName();
		}
		
	}

	public void cancelled(WizardDialog source)
	{
	}

	public void finished(WizardDialog source)
	{
	}

	/**
	 * Only NIWAbstractPage instances can save, so the welcome page never gets a task, and
	 * unchanged pages are skipped; for example welcome, logo with no file chosen and edited rooms
	 * give one task, for rooms.
	 */
	public List<FinishTask> getFinishTasks()
	{
		final ArrayList<FinishTask> tasks = new ArrayList<FinishTask>();
		for (int i = 0; i < pages.size(); i++) {
			final WizardPage page = pages.get(i);
			if (page instanceof NIWAbstractPage) {
				final NIWAbstractPage abstractPage = (NIWAbstractPage)page;
				if (abstractPage.isChanged()) {
					tasks.add(new NIWFinishTask(abstractPage));
				}
			}
		}
		return tasks;
	}

	public List<WizardPage> getPages()
	{
		return pages;
	}

	public void nextPage(WizardDialog source, WizardPage page)
	{
	}

	public void previousPage(WizardDialog source, WizardPage page)
	{
	}

	public String getName()
	{
		return "Ny innstallasjonsveiviser";
	}

	public String getDescription()
	{
		return null;
	}

	public String getDescription1()
	{
		return "Velkommen til eBillett";
	}

	public String getDescription2()
	{
		return "Denne veiviseren vil guide gjennom noen grunnoppsett";
	}

	public void connect() throws Exception {
		final boolean hasLogo = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class).
			hasLogo(Connection.getInstance().getPartner().getPartnerID());
		// Both zero and one existing user offer the user page.
		final boolean couldUseMoreUsers = countUsers() <= 1;
		// Each flag is true when its step is needed, so the welcome text and the page list below
		// use the same four flags.
		final boolean rooms = Database.isEmpty("select count(*) from Sal where p_id = ?", 
				Connection.getInstance().getPartner().getPartnerID());
		final boolean categories = Database.isEmpty("select count(*) from ixstd_prices where p_id = ?", 
				Connection.getInstance().getPartner().getPartnerID());
		// A missing logo or too few users alone do not start the wizard; for example, with rooms
		// present, categories missing and no logo, the pages are welcome, logo, categories and,
		// with at most one user, users.
		if (rooms || categories) {
			pages.add(new NIWWelcomePage(rooms, categories, hasLogo, couldUseMoreUsers));

			if (!hasLogo) {
				pages.add(new NIWChangeLogoPage());
			}
			
			if (rooms) {
				pages.add(new NIWSetupRoomPage());
			}
			
			if (categories) { 
				pages.add(new NIWSetupCategoriesPage());
			}
			
			if (couldUseMoreUsers) {
				pages.add(new NIWSetupUserPage());
			}
			
			// The dialog is opened on its own thread so that connect does not wait on display.
			new Thread(new Runnable() {
				public void run() {
					new WizardDialog(NewInstallationWizard.this).display();
				}
			}).start();
		}
	}

	private int countUsers() throws Exception
	{
		return Database.count("select count(*) from ixusers where p_id = ?", 
				Connection.getInstance().getPartner().getPartnerID());
	}

	/**
	 * Clearing the pages means a later connect builds a fresh list instead of appending to the old
	 * one.
	 */
	public void disconnect() {
		pages.clear();
	}

}
