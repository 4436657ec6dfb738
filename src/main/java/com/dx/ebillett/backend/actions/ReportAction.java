package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.Report;

import java.awt.event.ActionEvent;

/**
 * Menu or button action that shows one report; the show comes from the container, which may be
 * null for reports that need none. Enabled while the logged-in user is authorized for the report.
 */
public class ReportAction extends GenericAction implements ConnectionListener {
	private Report report;
	private ShowContainer container;

	public ReportAction(Report report, ShowContainer container) {
		super(report.getName(), report.getDescription());
		this.report = report;
		this.container = container;
		// Reflects the login at construction; connect and disconnect keep it current afterwards.
		setEnabled(Connection.isAuthorized(report));
		Connection.getInstance().addConnectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		Show show = container == null ? null : container.getSelectedShow();
		// Reports that need no show run with a null show.
		if (report.needsSelectShow() && show == null) {
			MainFrame.showWarning("Velg en forestilling for rapporten \"" + report.getName() + "\"", report.getName());
			return;
		}
		try {
			report.view(show);
		} catch (Exception e1) {
			MainFrame.showError("Kunne ikke vise rapporten: " + e1.getMessage(), report.getName(), e1);
		}
	}

	public void connect() throws Exception {
		setEnabled(Connection.isAuthorized(report));
	}

	public void disconnect() {
		// Disabled while logged out, whatever the authorization.
		setEnabled(false);
	}

	/**
	 * Read from the report on each call; also serves as the ConnectionListener description.
	 */
	public String getDescription() {
		return report.getDescription();
	}
}
