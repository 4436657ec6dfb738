/*
 * Holds the single order (arrangement) currently opened by the user and tells registered listeners
 * when it changes. setOrdre stores the order's id in Settings under "hovedarrid", refreshes the
 * main window title, then notifies listeners on a new thread while a loading page is shown. On
 * connect, the stored id is used to reload that order for the current partner, and disconnect
 * clears it. Changes reported by the data layer are copied into the held order.
 */
package com.dx.efestival;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder orden for arrangement
 *
 */
public class ProjectSelectionManager implements ConnectionListener,DataObjectContainer {

	/**
	 * Created lazily by getInstance, which also registers it as a connection listener.
	 */
	private static ProjectSelectionManager instance=null;

	private Ordre ordre;
	private ArrayList<ProjectListener> listeners=new ArrayList<ProjectListener>();

	private ProjectSelectionManager() {
		Connection.getInstance().addConnectionListener(this);
	}

	public static ProjectSelectionManager getInstance() {
		if (instance==null) {
			instance=new ProjectSelectionManager();
		}
		return instance;
	}

	public Ordre getOrdre() {
		return ordre;
	}
	public void setOrdre(Ordre ordre) {
		this.ordre = ordre;
		// A null order leaves the previously stored id in Settings, so the next connect reopens
		// that order.
		if (this.ordre!=null) Settings.getInstance().setValue("hovedarrid", String.valueOf(ordre.getOrdreID()));
		((MainFrame)GuiUtil.getMainFrame()).updateTitle();
		// Listeners run on this new thread, not the caller's, and the loading page is disposed
		// even if a listener throws.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Endrer ordre");
					fireOrdreChanged();
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	private void fireOrdreChanged() {
		for (int i=0;i<listeners.size();i++) {
			listeners.get(i).projectChanged(this.ordre);
		}
	}

	/**
	 * Legger til en lytter
	 */
	public void addProjectListener(ProjectListener am) {
		listeners.add(am);
	}
	/**
	 * Fjerner en lytter
	 */
	public void removeProjectListener(ProjectListener am) {
		listeners.remove(am);
	}
	@Override
	public void connect() throws Exception {
		int hovedArrId=Settings.getInstance().getValueAsInteger("hovedarrid", -1);
		if (hovedArrId>=0) {
			// Restricts the lookup to the logged-in partner, and only the first matching row is
			// taken.
			List<Ordre> ordrer = DataObject.load(Ordre.class,this,"select * from ordre where p_id = ? and id = ?",Connection.getInstance().getPartner().getPartnerID(),hovedArrId);
			if (ordrer!=null && ordrer.size()>0) {
				this.ordre=ordrer.get(0);
				// Here listeners run on the connecting thread, with no title update or loading
				// page.
				fireOrdreChanged();
			}
		}
	}
	@Override
	public void disconnect() {
		this.ordre=null;
	}

	@Override
	public String getDescription() {
		return "Hovedarrangement";
	}

	
	/**
	 * Sjekker om et arrangement er åpnet eller ikke
	 * @return sann ordren er ikke noll
	 */
	public boolean isProjectOpen() {
		return this.ordre!=null;
	}

	@Override
	public void objectsRemoved(List<DataObject> objs) {
		
	}

	@Override
	public void objectsAdded(List<DataObject> objs) {
		
	}

	@Override
	public void objectsChanged(List<DataObject> objs) {
		if (ordre !=null) {
			// Only the first changed object is passed to the held order's update.
			ordre.update(objs.get(0));
		}
	}
}
