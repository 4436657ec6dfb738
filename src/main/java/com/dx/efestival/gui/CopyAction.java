/*
 * Runs the copy of a selected show or ordinary activity to a new date and time, chosen in a
 * dialog. The tree calls setSelected first: it stores the node and its data object, and enables
 * the action only for a Show or a non-transport Activity. actionPerformed opens CopyShowDialog or
 * CopyActivityDialog. On OK it starts a background thread that works out a millisecond offset and
 * saves copies of the activities, their functions and, if chosen, their personnel, moved by that
 * offset. Automatic database reloading is paused during the copy and resumed in a finally block,
 * after the touched classes are reloaded.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.CalendarActivity;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * En handling som lar brukeren kopiere markert arrangement eller aktivitet til en annen dato.
 */
public class CopyAction extends GenericAction {
	/**
	 * Data object of the node last passed to setSelected; actionPerformed picks its branch by this
	 * object's type.
	 */
	private DataObject object;
	private ActivityTreeModel activityModel;
	/**
	 * Kept so the activity branch can read the parent node's user object as the activity's
	 * original show.
	 */
	private DefaultMutableTreeNode node;

	public CopyAction(ActivityTreeModel activityModel) {
		super("Kopier arrangemen/aktivitet", "Kopier arrangement/aktivitet", ImageLoader.loadImageIcon("dx", "copy.png"));
		this.activityModel = activityModel;
		// Starts disabled until setSelected receives a copyable node.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		if (object instanceof Show) {
			final Show show = (Show)object;
			CopyShowDialog dialog = new CopyShowDialog(show);
			if (dialog.display()) {
				final String title = dialog.getShowTitle();
				final Date date = dialog.getDate();
				final Date time = dialog.getTime();
				final Ordre project = dialog.getProject();
				final boolean copyResources = dialog.getCopyResources();
				final boolean copyTransport = dialog.getCopyTransport();

				// Kjoere kopieringa i egen traad
				new Thread(new Runnable() {
					public void run() {
						// Offset in milliseconds between the new and old show start, summed from a
						// date part and a time part; if the dates differ by two days and the times
						// by two hours, diff is 172,800,000 + 7,200,000 = 180,000,000 ms. Every
						// copied activity, function and personnel row is moved by this same value.
						long diff = date.getTime() - show.getDato().getTime();
						diff += time.getTime() - Util.ensureTime(show.getTidspunkt()).getTime();

						LoadingPage.getInstance().showLoading("Kopierer arrangement");

						try {
							// Paused so the watcher does not reload while rows are still being
							// inserted; the finally block always resumes it, even after a
							// DatabaseException.
							DatabaseWatcher.getInstance().stopReloading();
							Show copy = show.copy(date, time);
							copy.setTittel(title);
							// The copy is attached to the project chosen in the dialog, which may
							// differ from the source show's project.
							copy.setOrdreID(project.getOrdreID());
							copy.setOrdreNummer(project.getOrdreNummer());
							copy.save();

							// Kopiering av aktiviteter
							List<Activity> activities = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ? and (type is null or type = 'vanlig')", show.getShowID());
							for (int i = 0; i < activities.size(); i++) {
								Activity activity = activities.get(i);
								Activity activityCopy = activity.copy(copy, diff, copyResources);

								// The partner ID binds DEFAULT_SQL's own parameter and the
								// activity ID binds the appended placeholder, so the argument
								// order must match the placeholder order.
								List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and afu.aktivitet_id = ?", new Long(Connection.getInstance().getPartner().getPartnerID()), activity.getId());
								for (int j = 0; j < activityFunctions.size(); j++) {
									ActivityFunction activityFunction = activityFunctions.get(j);
									// Each function is copied onto the new activity copy with the
									// same offset, so it keeps its position relative to the
									// activity.
									activityFunction.copy(diff, activityCopy);
								}

								if (copyResources) {
									copyPersonell(diff, activityCopy, activity);
								}
							}

							// Kopiering av transportaktiviteter
							if (copyTransport) {
								List<TransportActivity> transportActivities = DataObject.load(TransportActivity.class, "select * from aktivitet where frs_id = ? and type = 'transport'", show.getShowID());
								for (int i = 0; i < transportActivities.size(); i++) {
									TransportActivity activity = transportActivities.get(i);
									activity.copy(copy, diff, copyResources);
									if (copyResources) {

									}
								}
							}

							// Only the classes whose rows were just written are reloaded;
							// ActivityPerson is reloaded only when personnel were copied.
							LoadingPage.getInstance().setText("Oppfrisker");
							DatabaseWatcher.getInstance().reload(Show.class);
							DatabaseWatcher.getInstance().reload(Activity.class);
							if (copyResources) {
								DatabaseWatcher.getInstance().reload(ActivityPerson.class);
							}
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						} finally {
							DatabaseWatcher.getInstance().continueReloading();
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			}
		}
		else if (object instanceof Activity) {
			final Activity activity = (Activity)object;

			// The parent's user object is passed to the dialog as the original show only if it is
			// a Show; otherwise the dialog gets null and computes no offset relative to a show.
			Object userObject = ((DefaultMutableTreeNode)node.getParent()).getUserObject();
			CopyActivityDialog dialog = new CopyActivityDialog((userObject instanceof Show) ? (Show)userObject : null, activity);
			if (dialog.display()) {
				final String title = dialog.getActivityName();
				final Date date = dialog.getDate();
				final Date time = dialog.getTime();
				final Show show = dialog.getShow();
				final boolean copyResources = dialog.getCopyResources();

				// Kjoere kopieringa i egen traad
				new Thread(new Runnable() {
					public void run() {
						// Here the old start comes from the activity's own start time (date and
						// time parts of getTidFra), not from a show, so diff moves the activity to
						// the exact date and time chosen.
						long diff = date.getTime() - Util.ensureDate(activity.getTidFra()).getTime();
						diff += time.getTime() - Util.ensureTime(activity.getTidFra()).getTime();

						LoadingPage.getInstance().showLoading("Kopierer arrangement");

						try {
							DatabaseWatcher.getInstance().stopReloading();
							// The activity copy goes into the show chosen in the dialog, which can
							// belong to a different project.
							Activity newActivity = activity.copy(show, diff, copyResources);
							newActivity.setNavn(title);
							newActivity.save();

							// Kopiering av ActivityFunctions
							List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and afu.aktivitet_id = ?", new Long(Connection.getInstance().getPartner().getPartnerID()), activity.getId());
							for (int j = 0; j < activityFunctions.size(); j++) {
								ActivityFunction activityFunction = activityFunctions.get(j);
								activityFunction.copy(diff, newActivity);
							}

							if (copyResources) {
								copyPersonell(diff, newActivity, activity);
							}

							LoadingPage.getInstance().setText("Oppfrisker");
							DatabaseWatcher.getInstance().reload(Activity.class);
							if (copyResources) {
								DatabaseWatcher.getInstance().reload(ActivityPerson.class);
							}
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						} finally {
							DatabaseWatcher.getInstance().continueReloading();
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Copies each person assignment of the source activity onto the new activity with the given
	 * offset, then checks each person for activities that overlap the new one. Everyone with at
	 * least one overlap is listed once in a warning dialog. No dialog appears when there are no
	 * overlaps.
	 */
	private void copyPersonell(long diff, Activity newActivity, Activity activity) throws DatabaseException {
		List<ActivityPerson> activityPersonList = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL + " and akt.id = ?", new Long(Connection.getInstance().getPartner().getPartnerID()), activity.getId());
		ArrayList<Person> busyPeople = new ArrayList<Person>();
		for (int i = 0; i < activityPersonList.size(); i++) {
			ActivityPerson activityPerson = activityPersonList.get(i);
			activityPerson.copy(newActivity, diff);

			Person person = activityPerson.getPerson();
			List<CalendarActivity> overlapping = ActivityAddSupport.getOverlappingActivities(person, newActivity);
			// The contains check keeps a person who has several assignments from being listed more
			// than once.
			if (overlapping != null && overlapping.size() > 0 && !busyPeople.contains(person)) {
				busyPeople.add(person);
			}
		}
		if (busyPeople.size() > 0) {
			// The message is wrapped in HTML so the JOptionPane shows the names as a bulleted
			// list.
			StringBuffer buf = new StringBuffer("<html><body>F\u00f8lgende personer er dobbeltbooket etter kopiering:<ul>");
			for (int i = 0; i < busyPeople.size(); i++) {
				Person person = busyPeople.get(i);
				buf.append(String.format("<li>%s</li>", person.getName()));
			}
			buf.append("</ul></body></html>");
			JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), buf.toString(), "Dobbelbooking", JOptionPane.WARNING_MESSAGE);
		}
	}


	/**
	 * Must be called before actionPerformed, because it sets the node and object fields that
	 * actionPerformed reads. A null node, or a node with no user object, disables the action. A
	 * TransportActivity is excluded even though it is an Activity.
	 */
	public void setSelected(DefaultMutableTreeNode node) {
		this.node = node;
		if (node != null) {
			object = (DataObject)node.getUserObject();
			setEnabled(object != null && (object instanceof Show || (object instanceof Activity && !(object instanceof TransportActivity))));
		} else {
			setEnabled(false);
		}
	}
}
