/*
 * Stores a file attached to an artist across two tables: a vedlegg row holding the filename, MIME
 * type and binary content, and an artist_vedlegg row linking it to the artist with a display name,
 * comment, insert time and security settings. Instances are filled either from a query row through
 * loadData or from a filename through the constructor. create inserts both rows and sets the id
 * that saveContent, readContent, save and delete all key on. Content is written and read
 * separately from the metadata, always as a whole byte array.
 */
package com.dx.efestival.artist;

import com.dx.common.IOUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.security.SecuritySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
* Represents a file attached to an artist
*/
public class ArtistAttachment extends DataObject {

   private long id;
   private long artistID;
   private String name;
   private String filename;
   private String description;
   private Date timestamp;
   private String mimeType;
   private SecuritySettings securitySettings = new SecuritySettings();

   public ArtistAttachment() {
   }

   /**
    * The display name is the filename without its last extension, with dots and underscores turned
    * into spaces. For example, "my_band.photo.jpg" has its last dot at 13, giving "my_band.photo",
    * then "my band photo". A name whose only dot is at 0, such as ".profile", keeps the whole name
    * and becomes " profile".
    */
   public ArtistAttachment(Artist artist, String filename) {
      this.filename = filename;
      this.artistID = artist.getId();
      this.mimeType = IOUtil.getMimeType(filename);
      int index = filename.lastIndexOf(".");
      if (index > 0)
         this.name = filename.substring(0, index);
      else
         this.name = filename;
      this.name = name.replace('.', ' ');
      this.name = name.replace('_', ' ');
   }
   
   protected void loadData(ResultSet result) throws SQLException {
      this.id = result.getLong("id");
      this.name = result.getString("navn");
      this.filename = result.getString("filnavn");
      this.description = result.getString("kommentar");
      this.timestamp = result.getTimestamp("lagt_inn");
      this.mimeType = result.getString("mime");
      this.artistID = result.getLong("artist_id");
      // The stored value is copied into the settings object created with this instance, rather
      // than replacing that object.
      securitySettings.setSecuritySettings(result.getLong("security_settings"));
   }

   /**
    * Only name, filename, description, MIME type and security settings count as changes; id,
    * artist and timestamp are ignored.
    */
   public boolean isChanged(DataObject object) {
      ArtistAttachment a = (ArtistAttachment)object;
      return isChanged(new Object[] {name, filename, description, mimeType, securitySettings}, new Object[] {a.name, a.filename, a.description, a.mimeType, a.securitySettings});
   }

   public SecuritySettings getSecuritySettings() {
      return securitySettings;
   }

   public void setSecuritySettings(SecuritySettings securitySettings) {
      this.securitySettings = securitySettings;
   }

   public void update(DataObject object) {
      ArtistAttachment a = (ArtistAttachment)object;
      this.name = a.name;
      this.filename = a.filename;
      this.description = a.description;
      this.mimeType = a.mimeType;
      // Copies the settings value rather than the object, so the two attachments never share one
      // settings instance.
      securitySettings.setSecuritySettings(a.securitySettings.getSecuritySettings());
   }

   public void create(Object... params) throws DatabaseException {
      id = Database.execute("insert into vedlegg (filnavn, mime) values (?,?)", filename, mimeType);
      // The insert time comes from the database's now() and the comment starts empty; the
      // in-memory timestamp and description stay as they were.
      Database.execute("insert into artist_vedlegg (artist_id, vedlegg_id, lagt_inn, navn, kommentar) values (?,?,now(),?, '')", artistID, id, name);
   }

   public void delete() throws DatabaseException {
      Database.execute("delete from vedlegg where id = ?", id);
      Database.execute("delete from artist_vedlegg where artist_id = ? and vedlegg_id = ?", artistID, id);
   }

   public void save() throws DatabaseException {
      Database.execute("update vedlegg set filnavn = ?, mime = ? where id = ?", filename, mimeType, id);
      // The link row is matched on both attachment id and artist id, so artistID must still match
      // the stored row.
      Database.execute("update artist_vedlegg set navn = ?, kommentar = ?, security_settings = ? where vedlegg_id = ? and artist_id = ?", name, description, securitySettings.getSecuritySettings(), id, artistID);
   }

   public Date getTimestamp() {
      return timestamp;
   }

   public void saveContent(byte[] byteContent) throws DatabaseException {
      Database.execute("update vedlegg set data = ? where id = ?", byteContent, id);
   }

   /**
    * Buffers the whole stream in memory and then writes it with a single update.
    */
   public void saveContent(InputStream inputStream) throws IOException, DatabaseException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      IOUtil.copy(inputStream, out);
      saveContent(out.toByteArray());
   }

   /**
    * Any exception, including one from the query, the row read or the copy, is caught and turned
    * into a null return, so callers must check for null. The result set is released before that
    * happens.
    */
   public byte[] readContent() throws IOException, DatabaseException {
      try {
         ResultSet result = null;
         try {
            result = Database.query("select data from vedlegg where id = ?", id);
            result.next();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.copy(result.getBinaryStream("data"), out);
            return out.toByteArray();
         } finally {
            Database.release(result);
         }
      } catch (Exception e) {
         return null;
      }
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getFilename() {
      return filename;
   }

   public void setFilename(String filename) {
      this.filename = filename;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getMimeType() {
      return mimeType;
   }

   public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
   }

   /**
    * Equality uses only the id, so two attachments not yet created (both id 0) count as equal.
    */
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ArtistAttachment)) return false;

      final ArtistAttachment attachment = (ArtistAttachment) o;

      if (id != attachment.id) return false;

      return true;
   }

   public int hashCode() {
      // Folds the 64-bit id into an int by XORing its high 32 bits into its low 32 bits.
      return (int) (id ^ (id >>> 32));
   }
}
