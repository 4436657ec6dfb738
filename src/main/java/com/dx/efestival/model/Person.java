package com.dx.efestival.model;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.sms.SMSHandler;
import com.dx.net.RemoteHttpProxy;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * A row of person (crew, volunteers, artist members, participants); the photo is a vedlegg row
 * pointed to by bilde_id.
 */
public class Person extends DataObject implements Comparable<Person> {

	/**
	 * The constant names are stored as they are in the status column.
	 */
	public enum Status {aktiv, arkiv, registrert, sperret}

	protected long id;
	private long partnerID;
	private String firstName;
	private String lastName;
	private String addr1;
	private String addr2;
	private String postalCode;
	private String post;
	private String telephone;
	private String mobilePhone;
	private String email;
	private Date birth;
	private String note;
	private String userNote;
	private String title;
	private long imageID;
	private Status status = Status.aktiv;
	private long categoryID;
	private long organizationID;
	private long organizationAliasID;
	private long accessLevelID;
	private Date created;
	private boolean imported;
	private transient boolean justCreated;
	private transient Image image;
	private transient boolean imageLoaded;
	private String prefix;

	public Person() {
		this("");
	}

	/**
	 * The prefix is put before every column name in loadData, e.g. "pers_" reads "pers_fornavn".
	 */
	public Person(String prefix) {
		this.prefix = prefix;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong(prefix + "id");
		partnerID = result.getLong(prefix + "partner_id");
		firstName = result.getString(prefix + "fornavn");
		lastName = result.getString(prefix + "etternavn");
		addr1 = result.getString(prefix + "adresse1");
		addr2 = result.getString(prefix + "adresse2");
		postalCode = result.getString(prefix + "postnr");
		post = result.getString(prefix + "poststed");
		telephone = result.getString(prefix + "telefon");
		mobilePhone = result.getString(prefix + "mobil");
		email = result.getString(prefix + "epost");
		birth = result.getDate(prefix + "fodselsdato");
		note = result.getString(prefix + "note");
		userNote = result.getString(prefix + "bruker_note");
		title = result.getString(prefix + "tittel");
		// JDBC getLong gives 0 for SQL NULL, so 0 means "no image" here, as for the other id
		// columns below.
		imageID = result.getLong(prefix + "bilde_id");
		String strStatus = result.getString(prefix + "status");
		// A null status reads as aktiv. Text that matches no constant makes valueOf throw
		// IllegalArgumentException.
		status = strStatus != null ? Status.valueOf(strStatus) : Status.aktiv;
		categoryID = result.getLong(prefix + "kategori_id");
		organizationID = result.getLong(prefix + "organisasjon_id");
		organizationAliasID = result.getLong(prefix + "organisasjon_alias_id");
		accessLevelID = result.getLong(prefix + "tilgang_akkreditering_id");
		created = result.getTimestamp(prefix + "created");
		// Not part of the prefixed column lists (PersonFunction.SQL), so only read when selected.
		imported = hasColumn(result, prefix + "importert") && result.getBoolean(prefix + "importert");
		// Drops any cached photo so the next getImage reads the one for this row.
		image = null;
		imageLoaded = false;
	}

	/**
	 * Column labels are matched ignoring case, counting from 1 as JDBC does. The metadata is
	 * scanned on every call.
	 */
	private static boolean hasColumn(ResultSet result, String column) throws SQLException {
		ResultSetMetaData meta = result.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			if (column.equalsIgnoreCase(meta.getColumnLabel(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts a row for the current partner. With arguments (first name, partner id), as the
	 * import jobs use, the row gets that name and partner.
	 */
	@Override
	public void create(Object... args) throws DatabaseException {
		// Two or more arguments must be a String name and any Number partner id. With fewer, the
		// current partner is used and firstName keeps its value.
		if (args != null && args.length >= 2) {
			firstName = (String) args[0];
			partnerID = ((Number) args[1]).longValue();
		} else {
			partnerID = Connection.getInstance().getPartner().getPartnerID();
		}
		created = new Date();
		// Status is inserted as it stands, aktiv unless set before create.
		id = Database.execute("insert into person (partner_id, fornavn, status, created) values (?, ?, ?, ?)",
				partnerID, firstName, status.toString(), new java.sql.Timestamp(created.getTime()));
		justCreated = true;
	}

	@Override
	public void save() throws DatabaseException {
		// partner_id, bilde_id, created and password are not written here. bilde_id is set only by
		// setImage.
		Database.execute("update person set fornavn = ?, etternavn = ?, adresse1 = ?, adresse2 = ?, postnr = ?, poststed = ?, " +
				"telefon = ?, mobil = ?, epost = ?, fodselsdato = ?, note = ?, bruker_note = ?, tittel = ?, status = ?, " +
				"kategori_id = ?, organisasjon_id = ?, organisasjon_alias_id = ?, tilgang_akkreditering_id = ?, importert = ? where id = ?",
				firstName, lastName, addr1, addr2, postalCode, post, telephone, mobilePhone, email,
				birth != null ? new java.sql.Date(birth.getTime()) : null, note, userNote, title, status.toString(),
				nullIfZero(categoryID), nullIfZero(organizationID), nullIfZero(organizationAliasID), nullIfZero(accessLevelID),
				imported, id);
	}

	/**
	 * Zero and negative ids become NULL. For example, 0 gives null and 17 gives 17.
	 */
	private static Long nullIfZero(long value) {
		return value > 0 ? value : null;
	}

	@Override
	public void delete() throws DatabaseException {
		// Rows that refer to the person go first, then the person. The photo row goes last, after
		// the row that points to it.
		Database.execute("delete from person_funksjon where person_id = ?", id);
		Database.execute("delete from person_prosjekt where person_id = ?", id);
		Database.execute("delete from person where id = ?", id);
		if (imageID > 0) {
			Database.execute("delete from vedlegg where id = ?", imageID);
		}
	}

	/**
	 * Archived people stay in the database with their history but leave the active lists.
	 */
	public void archive() throws DatabaseException {
		status = Status.arkiv;
		// Writes only the status column; other unsaved edits stay unsaved.
		Database.execute("update person set status = ? where id = ?", status.toString(), id);
	}

	/**
	 * Makes a new password, stores its md5 and sends it by SMS to the person's mobile.
	 */
	public void resendPassword() throws Exception {
		// A missing or blank mobile number fails before any password is changed.
		if (mobilePhone == null || mobilePhone.trim().length() == 0) {
			throw new Exception("Mangler mobilnummer");
		}
		String pwd = TextUtil.generatePassword();
		// The md5 is stored before the SMS is sent, so a failed send still leaves the new password
		// stored. getBytes uses the platform charset.
		Database.execute("update person set password = ? where id = ?", TextUtil.md5(pwd.getBytes()), id);
		RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(partnerID, mobilePhone,
				String.format("Ditt nye passord er %s", pwd), "Passord", true, id, null,
				SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
	}

	@Override
	public boolean isChanged(DataObject object) {
		Person that = (Person) object;
		// imageID and imported are compared, but created is not, although update copies it.
		return isChanged(new Object[]{firstName, lastName, addr1, addr2, postalCode, post, telephone, mobilePhone, email,
				birth, note, userNote, title, status, categoryID, organizationID, organizationAliasID, accessLevelID, imageID, imported},
				new Object[]{that.firstName, that.lastName, that.addr1, that.addr2, that.postalCode, that.post, that.telephone,
				that.mobilePhone, that.email, that.birth, that.note, that.userNote, that.title, that.status, that.categoryID,
				that.organizationID, that.organizationAliasID, that.accessLevelID, that.imageID, that.imported});
	}

	@Override
	public void update(DataObject object) {
		Person that = (Person) object;
		firstName = that.firstName;
		lastName = that.lastName;
		addr1 = that.addr1;
		addr2 = that.addr2;
		postalCode = that.postalCode;
		post = that.post;
		telephone = that.telephone;
		mobilePhone = that.mobilePhone;
		email = that.email;
		birth = that.birth;
		note = that.note;
		userNote = that.userNote;
		title = that.title;
		status = that.status;
		categoryID = that.categoryID;
		organizationID = that.organizationID;
		organizationAliasID = that.organizationAliasID;
		accessLevelID = that.accessLevelID;
		created = that.created;
		imported = that.imported;
		// The cached photo is dropped only when the image id differs, so an unchanged photo is not
		// read again.
		if (imageID != that.imageID) {
			imageID = that.imageID;
			image = null;
			imageLoaded = false;
		}
	}

	public long getId() {
		return id;
	}

	public long getPartnerID() {
		return partnerID;
	}

	/**
	 * Empty or null parts are skipped, with a space only between two present parts. For example,
	 * ("Ola", null) gives "Ola", and both missing gives "".
	 */
	public String getName() {
		StringBuilder buf = new StringBuilder();
		if (firstName != null && firstName.length() > 0) {
			buf.append(firstName);
		}
		if (lastName != null && lastName.length() > 0) {
			if (buf.length() > 0) {
				buf.append(' ');
			}
			buf.append(lastName);
		}
		return buf.toString();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddr1() {
		return addr1;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getBirth() {
		return birth;
	}

	public void setBirth(Date birth) {
		this.birth = birth;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getCreated() {
		return created;
	}

	public long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(long categoryID) {
		this.categoryID = categoryID;
	}

	public long getOrganizationID() {
		return organizationID;
	}

	public void setOrganizationID(long organizationID) {
		this.organizationID = organizationID;
	}

	public long getOrganizationAliasID() {
		return organizationAliasID;
	}

	public void setOrganizationAliasID(long organizationAliasID) {
		this.organizationAliasID = organizationAliasID;
	}

	public long getAccessLevelID() {
		return accessLevelID;
	}

	public void setAccessLevelID(long accessLevelID) {
		this.accessLevelID = accessLevelID;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getStatusDescription() {
		switch (status) {
			case arkiv:
				return "arkivert";
			case registrert:
				return "nyregistrert";
			case sperret:
				return "sperret";
			default:
				return "aktiv";
		}
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	/**
	 * True once the row exists in the database.
	 */
	public boolean isCreated() {
		// The id is 0 until create stores the generated key.
		return id > 0;
	}

	/**
	 * True for a person made by create in this session, so lists can keep showing it while it
	 * is being filled in.
	 */
	public boolean isJustCreated() {
		return justCreated;
	}

	public boolean hasImage() {
		return imageID > 0;
	}

	/**
	 * The photo, read from vedlegg on first use; null when there is none or it can't be read.
	 */
	public Image getImage() {
		if (!imageLoaded) {
			// Set before reading, so a failed or missing photo is cached as null and not tried
			// again until the id changes or a row is reloaded.
			imageLoaded = true;
			image = null;
			if (imageID > 0) {
				ResultSet result = null;
				try {
					result = Database.query("select data from vedlegg where id = ?", imageID);
					if (result.next()) {
						InputStream in = result.getBinaryStream("data");
						if (in != null) {
							image = ImageIO.read(in);
						}
					}
				} catch (Exception e) {
					image = null;
				} finally {
					// Runs also when the query or decoding fails.
					Database.release(result);
				}
			}
		}
		return image;
	}

	/**
	 * Stores the photo as a JPEG in vedlegg at once and links it through bilde_id.
	 */
	public void setImage(BufferedImage newImage) throws DatabaseException {
		byte[] data;
		try {
			// JPEG has no alpha channel, so the image is first drawn onto an opaque RGB copy of
			// the same size.
			BufferedImage rgb = new BufferedImage(newImage.getWidth(), newImage.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(newImage, 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(rgb, "jpg", out);
			data = out.toByteArray();
		} catch (IOException e) {
			throw new DatabaseException(e);
		}
		// An existing vedlegg row is overwritten in place. Otherwise a new row is inserted, e.g.
		// "person-42.jpg" for id 42, and linked.
		if (imageID > 0) {
			Database.execute("update vedlegg set data = ?, lengde = ? where id = ?", data, data.length, imageID);
		} else {
			imageID = Database.execute("insert into vedlegg (filnavn, mime, data, lengde, partner_id) values (?, ?, ?, ?, ?)",
					String.format("person-%d.jpg", id), "image/jpeg", data, data.length, partnerID);
			Database.execute("update person set bilde_id = ? where id = ?", imageID, id);
		}
		// The cache keeps the image passed in, not the JPEG-compressed version.
		image = newImage;
		imageLoaded = true;
	}

	/**
	 * Orders by last name, then first name, ignoring case, with nulls first. Two people with the
	 * same name compare as 0 even though equals tells them apart by id.
	 */
	public int compareTo(Person that) {
		int result = compare(lastName, that.lastName);
		return result != 0 ? result : compare(firstName, that.firstName);
	}

	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareToIgnoreCase(b);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof lets a subclass instance equal a Person with the same id.
		if (!(o instanceof Person)) return false;

		Person that = (Person) o;

		return id == that.id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return getName();
	}
}
