/*
 * Shows and edits one Artist in a Swing form: name, address, email, nationality, note, member
 * count, a status radio group and a fee tied to the open project. select fills the fields from the
 * artist. When a project is open, it also reads the fee from artist_prosjekt on a worker thread
 * and posts it back on the event thread, but only if the same artist is still shown. Every field
 * is wrapped in a Change tracker whose events are passed on to the registered listeners, and
 * isChanged and clearChanges walk that tracker list. saveValues copies the fields into the artist
 * and writes the fee. If the member count went up, it offers a dialog that creates placeholder
 * persons and links them to bookings and activities. The constructor registers with the project
 * manager and the cache, and cleanup removes both registrations.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.BookingManager;
import com.dx.efestival.booking.RoomAlotment;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ArtistPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.Person;
import com.dx.gui.ButtonGroupChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.NumberTextField;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Acts as a detail page, the listener for its own field trackers, a cache listener that watches
 * project membership and a project listener that reloads the fee.
 */
public class ArtistDetailPage implements DetailPage<Artist>, ChangeListener, EfestivalCacheListener, ProjectListener {
  /**
   * Kept in its own field so the asynchronous fee load can reset only the fee's baseline, leaving
   * the user's pending edits in other fields marked as changed.
   */
  private final TxtChange feeChange;
  private JPanel main;
  private JRadioButton rdProspective;
  private JRadioButton rdBooked;
  private JRadioButton rdPublished;
  private JTextField txtName;
  private JTextField txtAdr1;
  private JTextField txtAdr2;
  private JTextField txtPostal;
  private JTextField txtPost;
  private JTextField txtEmail;
  private JTextField txtNationality;
  private JTextArea txtNote;
  private VerifyNumberTextField nfMembers;
  private NumberTextField nbrFee;
  /**
   * The artist on display, or null when the form is blank; loadFee compares it by identity to drop
   * stale results.
   */
  private Artist artist;
  /**
   * Receivers of change(); each gets this page, not the individual tracker.
   */
  private ArrayList< ChangeListener > listeners;
  /**
   * All field trackers; the page counts as changed if any one of them is.
   */
  private ArrayList< Change > changes;
  /**
   * Kept separately so saveValues can read the member count as it was when the artist was
   * selected.
   */
  private TxtChange memberChange;

  public ArtistDetailPage() {
    // Must run before anything else here, because it creates every component that the lines below
    // reference.
    $$$setupUI$$$();
    listeners = new ArrayList< ChangeListener >();
    changes = new ArrayList< Change >();

    // groupButtons hands back the group so the three status buttons can be tracked as a single
    // change.
    ButtonGroup group = GuiUtil.groupButtons( rdProspective, rdBooked, rdPublished );
    // Lets the fee field accept decimal values.
    nbrFee.setType( NumberTextField.FLOAT_NUMBER );
    changes.add( new TxtChange( txtName, this ) );
    changes.add( new TxtChange( txtAdr1, this ) );
    changes.add( new TxtChange( txtAdr2, this ) );
    changes.add( new TxtChange( txtPostal, this ) );
    changes.add( new TxtChange( txtPost, this ) );
    changes.add( new TxtChange( txtEmail, this ) );
    changes.add( new TxtChange( txtNationality, this ) );
    changes.add( new ButtonGroupChange( group, this ) );
    changes.add( new TxtChange( txtNote, this ) );
    feeChange = new TxtChange( nbrFee, this );
    changes.add( feeChange );
    // Starts enabled only while a project is open; select later narrows this to whether the chosen
    // artist belongs to that project.
    nbrFee.setEnabled( ProjectSelectionManager.getInstance().isProjectOpen() );
    // Both registrations hold a reference to this page until cleanup removes them.
    ProjectSelectionManager.getInstance().addProjectListener( this );
    EfestivalCache.getInstance().addCacheListener( this );
    memberChange = new TxtChange( nfMembers, this );
    changes.add( memberChange );
  }

  public boolean validateValues() throws DatabaseException {
    return true;
  }

  public String getName() {
    return "Detaljer";
  }

  public JComponent getComponent() {
    return main;
  }

  @Override
  public void select( final Artist artist ) {
    this.artist = artist;
    // Cleared first so the previous artist's fee is not shown while the new one loads, or when no
    // fee row exists.
    nbrFee.setValue( null );
    if( artist != null ) {
      nbrFee.setEnabled( EfestivalCache.getInstance().isInProject( artist ) );
      doSelect( artist );
      if( ProjectSelectionManager.getInstance().isProjectOpen() ) {
			  // The order is read on the calling thread, so the worker loads the fee for the
			  // project that was open at selection time.
			  final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
			  // Keeps the database query off the event thread; the result is applied later through
			  // invokeLater.
			  new Thread( new Runnable() {
			    public void run() {
			      loadFee( artist, ordre );
			    }
			  } ).start();
			}
    } else {
      txtName.setText( "" );
      rdProspective.setSelected( false );
      rdBooked.setSelected( false );
      rdPublished.setSelected( false );
      txtAdr1.setText( "" );
      txtAdr2.setText( "" );
      txtPostal.setText( "" );
      txtPost.setText( "" );
      txtEmail.setText( "" );
      txtNationality.setText( "" );
      txtNote.setText( "" );
      // A blank form shows one member, not zero.
      nfMembers.setValue( 1 );
      nbrFee.setEnabled( false );
    }
    // Runs after the fields are filled so the loaded values become the baseline and isChanged
    // stays false until the user edits something.
    clearChanges();
  }

	/**
	 * Looks up the artist's row for the given project. It changes the field only when a row exists
	 * and its fee column is set, so a missing row leaves the field as it was. Database errors go
	 * to the shared handler instead of the caller.
	 */
	private void loadFee( final Artist artist, Ordre ordre ) {
		try {
      List< DefaultDataObject > data = DataObject.load(
          DefaultDataObject.class, 
          "select * from artist_prosjekt where artist_id = ? and prosjekt_id = ?", artist.getId(), ordre.getOrdreID() );
      if( data != null && data.size() > 0 ) {
        final DefaultDataObject artistProject = data.get(0);
        if( artistProject.isSet( "honorar" ) ) {
          SwingUtilities.invokeLater( new Runnable() {
            public void run() {
              // Drops a late result, for example when artist A is selected and then B before A's
              // query returns, so A's fee never appears on B.
              if( ArtistDetailPage.this.artist != artist ) {
                return;
              }
              nbrFee.setValue( (Number)artistProject.getValue( "honorar" ) );
              // Resets only the fee's baseline, so the loaded fee is not counted as an edit and
              // other pending edits stay marked.
              feeChange.clearChanges();
            }
          } );
        }
      }
    } catch (DatabaseException e) {
      ExceptionHandler.handle( e );
    }
	}

  /**
   * Fills every field except the fee. Selecting one radio button clears the others in the group,
   * so no explicit reset is needed.
   */
  private void doSelect( Artist artist ) {
    txtName.setText( artist.getName() );
    txtAdr1.setText( artist.getAdr1() );
    txtAdr2.setText( artist.getAdr2() );
    txtPostal.setText( artist.getPostalCode() );
    txtPost.setText( artist.getPost() );
    txtEmail.setText( artist.getEmail() );
    txtNationality.setText( artist.getNationality() );
    txtNote.setText( artist.getNote() );
    nfMembers.setValue( artist.getMembers() );
    Artist.Status status = artist.getStatus();
    switch( status ) {
    case prospective:
      rdProspective.setSelected( true );
      break;
    case booked:
      rdBooked.setSelected( true );
      break;
    case published:
      rdPublished.setSelected( true );
      break;
    }
  }

  /**
   * Copies the fields into the artist first, then stores the fee for the open project; a blank fee
   * is written as null. If no artist_prosjekt row matches, the update changes nothing.
   */
  public void saveValues() throws DatabaseException {
    doSaveValues();
    if( ProjectSelectionManager.getInstance().isProjectOpen() ) {
      Number fee = nbrFee.getValue();
      Database.execute( "update artist_prosjekt set honorar = ? where prosjekt_id = ? and artist_id = ?", fee,
          ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), artist.getId() );
    }
    // Members are added only when the member field differs from its baseline.
    if( memberChange.isChanged() ) {
      // The baseline is held as text, for example "3", and is parsed back into an int.
      int origMembers = Integer.valueOf( (String)memberChange.getOrigValue() );
      // A blank field counts as zero members, the same rule doSaveValues uses.
      int newMembers = nfMembers.getValue() == null ? 0 : nfMembers.getValue().intValue();
      // Only an increase creates persons. A lower count is saved as is, and no persons are
      // removed.
      if( newMembers > origMembers ) {
        NewAnonymousMembersDialog dialog = new NewAnonymousMembersDialog( artist );
        // If the dialog is declined, the field and the artist go back to the original count and no
        // persons are created.
        if( dialog.display() ) {
          ArrayList< Person > newMembersList = new ArrayList< Person >();
          // Numbering continues from the old count; going from 3 to 5 creates the names prefix 4
          // and prefix 5.
          for( int i = origMembers; i < newMembers; i++ ) {
            Person person = new Person();
            person.create();
            person.setFirstName( String.format( "%s %d", dialog.getNamePrefix(), i + 1 ) );

            // The default accreditation category is queried again for each new person. The first
            // result is used, and if there is none the category stays unset.
            java.util.List< AcreditationGroup > categories =
                DataObject.load( AcreditationGroup.class,
                    "select * from akkrediterings_gruppe where partner_id = ? and standard_kategori = 1",
                    Connection.getInstance().getPartner().getPartnerID() );
            if( categories.size() > 0 ) {
              person.setCategoryID( categories.get( 0 ).getId() );
            }

            person.save();

            // Links the saved person to the artist so that person counts as one of its members.
            Database.execute( "insert into artist_person (artist_id, person_id) values (?,?)",
                artist.getId(), person.getId() );
            newMembersList.add( person );

            // Reloads after every person so watchers of these tables see each new row.
            DatabaseWatcher.getInstance().reload( ArtistPerson.class );
            DatabaseWatcher.getInstance().reload( Person.class );
            DatabaseWatcher.getInstance().reload( ArtistMember.class );
          }

          // Each option the dialog confirms applies to the whole batch of new persons.
          if( dialog.shouldAddRoomBooking() ) {
            RoomAlotment alotment = dialog.getAlotment();
            BookingManager.doBooking( alotment, dialog.getBooking(), newMembersList );
          }
          if( dialog.shouldAddFood() ) {
            List< FoodActivity > foodActivities = dialog.getFoodActivities();
            // Copied into a List<Activity> because a List<FoodActivity> is not a List<Activity> in
            // Java generics.
            addToActivities( newMembersList, new ArrayList<Activity>( foodActivities ) );
          }
          if( dialog.shouldAddActivities() ) {
            addToActivities( newMembersList, new ArrayList<Activity>( dialog.getActivities() ) );
          }
          if( dialog.shouldAddTransport() ) {
            addToActivities( newMembersList, new ArrayList<Activity>( dialog.getTransportActivities() ) );
          }
        } else {
          // Declining restores the old count in both the field and the artist, which doSaveValues
          // had already set to the new count.
          nfMembers.setValue( origMembers );
          artist.setMembers( origMembers );
        }
      }
    }
  }

  /**
   * Writes one aktivitet_person row for each activity and person pair, so 2 activities and 3
   * persons give 6 inserts. Each row gets function id 0 and the activity's start and end times. A
   * failing insert stops the loops and propagates, and rows already written are left in place.
   */
  private void addToActivities( ArrayList<Person> newMembersList, List< Activity > activities ) throws DatabaseException {
    for( int i = 0; i < activities.size(); i++ ) {
      Activity activity = activities.get( i );

      for( int j = 0; j < newMembersList.size(); j++ ) {
        Person person = newMembersList.get( j );

        Database.execute( "insert into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)",
            person.getId(), activity.getId(), activity.getTidFra(), activity.getTidTil() );
      }
    }
  }

  /**
   * Copies the form into the artist without touching the database or the fee.
   */
  private void doSaveValues() {
    artist.setName( txtName.getText() );
    artist.setAdr1( txtAdr1.getText() );
    artist.setAdr2( txtAdr2.getText() );
    artist.setPostalCode( txtPostal.getText() );
    artist.setPost( txtPost.getText() );
    artist.setEmail( txtEmail.getText() );
    artist.setNationality( txtNationality.getText() );
    artist.setNote( txtNote.getText() );
    artist.setMembers( nfMembers.getValue() == null ? 0 : nfMembers.getValue().intValue() );
    if( rdPublished.isSelected() ) {
      artist.setStatus( Artist.Status.published );
    } else if( rdProspective.isSelected() ) {
      artist.setStatus( Artist.Status.prospective );
    } else {
      artist.setStatus( Artist.Status.booked );
    }
  }

  public String getAdditionalInformation() {
    return null;
  }

  public void setEfestivalWindow( EfestivalWindow window ) {
  }

  /**
   * Returns true at the first tracker that reports a change.
   */
  public boolean isChanged() {
    for( int i = 0; i < changes.size(); i++ ) {
      Change change = changes.get( i );
      if( change.isChanged() ) return true;
    }
    return false;
  }

  /**
   * Makes the current values of every tracked field the new baseline.
   */
  public void clearChanges() {
    for( int i = 0; i < changes.size(); i++ ) {
      Change change = changes.get( i );
      change.clearChanges();
    }
  }

  public void addChangeListener( ChangeListener listener ) {
    listeners.add( listener );
  }

  public void removeChangeListener( ChangeListener listener ) {
    listeners.remove( listener );
  }

  /**
   * Must be called when the page is discarded, or the singletons keep notifying it.
   */
  public void cleanup() {
    EfestivalCache.getInstance().removeCacheListener( this );
    ProjectSelectionManager.getInstance().removeProjectListener( this );
  }

  /**
   * Merges the updated object into the artist on display and redisplays it; this assumes an artist
   * is currently selected.
   */
  public void changed( Artist object ) {
    artist.update( object );
    doSelect( object );
  }

  /**
   * Forwards any field edit as a change of the whole page to every registered listener.
   */
  public void change( Change change ) {
    for( int i = 0; i < listeners.size(); i++ ) {
      ChangeListener changeListener = listeners.get( i );
      changeListener.change( this );
    }
  }

  /**
   * The save description is the name as typed, not the stored name.
   */
  public String getSaveDescription() {
    return txtName.getText();
  }

  /**
   * Reacts only when the parent is the Ordre class object itself and the child is an Artist. It
   * then rechecks project membership for the artist on display, which may differ from the child.
   */
  public void added( Object parent, Object child ) {
    if( parent != null && parent.equals( Ordre.class ) && child instanceof Artist
        && artist != null ) {
      nbrFee.setEnabled( EfestivalCache.getInstance().isInProject( artist ) );
    }
  }

  public void changed( Object parent, Object child ) {}

  /**
   * Mirrors added(), so removing an artist from the project can disable the fee field.
   */
  public void removed( Object parent, Object child ) {
    if( parent != null && parent.equals( Ordre.class ) 
        && child instanceof Artist && artist != null ) {
      nbrFee.setEnabled( EfestivalCache.getInstance().isInProject( artist ) );
    }
  }

	/**
	 * Runs the fee query on the calling thread, and the result is still applied on the event
	 * thread. A null order leaves the field and its enabled state unchanged.
	 */
	public void projectChanged( Ordre ordre ) {
		if( artist != null && ordre != null ) {
			loadFee( artist, ordre );
		}
	}

 /**
   * Builds the form components and their layout.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    main = new JPanel();
    // Three columns, for details, status and note, separated by 4dlu gaps; only the note column
    // grows with the window.
    main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:140px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow"));
    final JPanel pnlDetails = new JPanel();
    // Odd rows hold labels and fields and even rows are 4dlu gaps, which is why the fields are
    // placed at rows 1, 3, 5 and so on.
    pnlDetails.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:150px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    main.add(pnlDetails, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JLabel lblName = new JLabel();
    lblName.setText("Navn");
    pnlDetails.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    txtName = new JTextField();
    // Spans columns 3 to 7, the full width from the narrow field column to the wide right column.
    pnlDetails.add(txtName, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblAddress = new JLabel();
    lblAddress.setText("Adresse");
    pnlDetails.add(lblAddress, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    txtAdr1 = new JTextField();
    pnlDetails.add(txtAdr1, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    txtAdr2 = new JTextField();
    pnlDetails.add(txtAdr2, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblPostal = new JLabel();
    lblPostal.setText("Postnummer");
    pnlDetails.add(lblPostal, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblPost = new JLabel();
    lblPost.setText("Poststed");
    pnlDetails.add(lblPost, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    txtPostal = new JTextField();
    pnlDetails.add(txtPostal, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    txtPost = new JTextField();
    pnlDetails.add(txtPost, new CellConstraints(7, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblEmail = new JLabel();
    lblEmail.setText("Epost");
    pnlDetails.add(lblEmail, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    txtEmail = new JTextField();
    pnlDetails.add(txtEmail, new CellConstraints(3, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblNationality = new JLabel();
    lblNationality.setText("Nasjonalitet");
    pnlDetails.add(lblNationality, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    txtNationality = new JTextField();
    pnlDetails.add(txtNationality, new CellConstraints(3, 11, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblMembers = new JLabel();
    lblMembers.setText("Medlemmer");
    pnlDetails.add(lblMembers, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    nfMembers = new VerifyNumberTextField();
    pnlDetails.add(nfMembers, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblFee = new JLabel();
    lblFee.setText("Honorar");
    pnlDetails.add(lblFee, new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    nbrFee = new NumberTextField();
    pnlDetails.add(nbrFee, new CellConstraints(3, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel pnlStatus = new JPanel();
    pnlStatus.setLayout(new FormLayout("fill:120px:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    main.add(pnlStatus, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    pnlStatus.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Status", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    rdProspective = new JRadioButton();
    rdProspective.setText("Prospektiv");
    pnlStatus.add(rdProspective, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    rdBooked = new JRadioButton();
    rdBooked.setText("Booket");
    pnlStatus.add(rdBooked, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    rdPublished = new JRadioButton();
    rdPublished.setText("Publisert");
    pnlStatus.add(rdPublished, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JPanel pnlNote = new JPanel();
    pnlNote.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
    main.add(pnlNote, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    pnlNote.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JScrollPane spNote = new JScrollPane();
    pnlNote.add(spNote, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    txtNote = new JTextArea();
    spNote.setViewportView(txtNote);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the same panel as getComponent.
    return main;
  }
}
