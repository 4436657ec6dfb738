package com.dx.ebillett.seattool;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A piece of hall graphics (text or shape) placed in a section; a row of sete_grafikk, which keeps
 * the serialized DrawHandler in column handler.
 */
public class ImageEntry extends DataObject {
	private long id = -1;
	private long sectionID;
	private int x, y, width, height;
	private DrawHandler handler;
	private transient Image image;

	public ImageEntry() {
	}

	public ImageEntry(DrawHandler handler) {
		this.handler = handler;
		Rectangle bounds = handler.getBounds();
		x = bounds.x;
		y = bounds.y;
		width = bounds.width;
		height = bounds.height;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		sectionID = result.getLong("section_id");
		x = result.getInt("x");
		y = result.getInt("y");
		width = result.getInt("width");
		height = result.getInt("height");
		byte[] bytes = result.getBytes("handler");
		handler = null;
		image = null;
		if (bytes != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
				handler = (DrawHandler) in.readObject();
				in.close();
			} catch (IOException e) {
				throw new SQLException("Kan ikke lese grafikk " + id, e);
			} catch (ClassNotFoundException e) {
				throw new SQLException("Kan ikke lese grafikk " + id, e);
			}
		}
	}

	private byte[] getHandlerBytes() throws DatabaseException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(handler);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new DatabaseException(e);
		}
	}

	@Override
	public void create(Object... arguments) throws DatabaseException {
		if (arguments.length > 0) {
			sectionID = ((Number) arguments[0]).longValue();
		}
		id = Database.execute("insert into sete_grafikk (section_id, x, y, width, height, handler) values (?, ?, ?, ?, ?, ?)",
				sectionID, x, y, width, height, getHandlerBytes());
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update sete_grafikk set x = ?, y = ?, width = ?, height = ?, handler = ? where id = ?",
				x, y, width, height, getHandlerBytes(), id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from sete_grafikk where id = ?", id);
	}

	@Override
	public boolean isChanged(DataObject object) {
		ImageEntry entry = (ImageEntry) object;
		return isChanged(new Object[] { x, y, width, height }, new Object[] { entry.x, entry.y, entry.width, entry.height });
	}

	@Override
	public void update(DataObject object) {
		ImageEntry entry = (ImageEntry) object;
		x = entry.x;
		y = entry.y;
		width = entry.width;
		height = entry.height;
		handler = entry.handler;
		image = null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass() || id < 0)
			return false;
		return id == ((ImageEntry) o).id;
	}

	@Override
	public int hashCode() {
		return id < 0 ? super.hashCode() : (int) (id ^ (id >>> 32));
	}

	public long getId() {
		return id;
	}

	public long getSectionID() {
		return sectionID;
	}

	public void setSectionID(long sectionID) {
		this.sectionID = sectionID;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public DrawHandler getHandler() {
		return handler;
	}

	public Image getImage() {
		if (image == null && handler != null) {
			image = handler.getImage();
		}
		return image;
	}

	/**
	 * Draws the graphics with its top left corner at (x, y).
	 */
	public void drawImage(Graphics2D g, int x, int y) {
		if (handler != null) {
			handler.drawImage(g, x, y);
		}
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
