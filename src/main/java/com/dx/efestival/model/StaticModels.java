/*
 * Holds shared combo-box models for suppliers, accreditation groups and access levels, each loaded
 * for the current partner. The supplier model and both group models are built on first request and
 * reused after that. disconnect releases them from DatabaseWatcher and nulls them, so the first
 * request after a reconnect loads fresh data. The access level model is built anew on every call
 * and is never cached.
 */
package com.dx.efestival.model;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.gui.DXDataObjectComboModel;

import javax.swing.SwingUtilities;

public class StaticModels implements ConnectionListener {
	private static DXDataObjectComboModel supplierModel;
	private static DXDataObjectComboModel categoryFilterModel;
	private static DXDataObjectComboModel catecoryModel;
	private static DXDataObjectComboModel accessLevelModel;
	/**
	 * Created eagerly, so the listener is registered when the class loads, before any model is
	 * requested.
	 */
	private static StaticModels instance = new StaticModels();
	
	public StaticModels () {
		Connection.getInstance().addConnectionListener(this);
	}
	
	public static DXDataObjectComboModel getSupplierModel() {
		if (supplierModel == null) {
			supplierModel = new DXDataObjectComboModel();
			supplierModel.load(Supplier.class, "select * from leverandor where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
		}
		
		return supplierModel;
	}
	
	public static DXDataObjectComboModel getAccessLevelModel() {
		DXDataObjectComboModel accessLevelModel = new DXDataObjectComboModel();
		accessLevelModel.load(AccessLevel.class, "select * from tilgang where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
		return accessLevelModel;
	}
	
	public static DXDataObjectComboModel getCategoryFilterModel() {
		if (categoryFilterModel == null) {
			categoryFilterModel = new DXDataObjectComboModel();
			
			// Rows load on a background thread, so the empty model is returned at once and fills
			// in later. Only after loading succeeds are the two filter entries inserted at
			// positions 0 and 1, on the Swing event thread, ahead of the groups. On a
			// DatabaseException the error is shown and neither entry is added.
			new Thread(new Runnable() {
				public void run() {
					try {
						categoryFilterModel.loadSynched(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false)", Connection.getInstance().getPartner().getPartnerID());
						SwingUtilities.invokeLater(new Runnable() {
							public void run () {
								categoryFilterModel.insert(0, "Vis alle funksjoner");
								categoryFilterModel.insert(1, "Vis valgte funksjoner");
							}
						});
					}
					catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
		
		return categoryFilterModel;
	}
	
	public static DXDataObjectComboModel getCategoryModel() {
		if (catecoryModel == null) {
			catecoryModel = new DXDataObjectComboModel();
			catecoryModel.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false)", Connection.getInstance().getPartner().getPartnerID());
		}
		
		return catecoryModel;
	}
	
	@Override
	public void connect() throws Exception {
	}

	@Override
	public void disconnect() {
		if (catecoryModel != null) {
			DatabaseWatcher.getInstance().release(catecoryModel);
			catecoryModel = null;
		}
		
		if (categoryFilterModel != null) {
			DatabaseWatcher.getInstance().release(categoryFilterModel);
			categoryFilterModel = null;
		}
		
		if (supplierModel != null) {
			DatabaseWatcher.getInstance().release(supplierModel);
			supplierModel = null;
		}

	}
	
	public String getDescription () {
		return null;
	}

}
