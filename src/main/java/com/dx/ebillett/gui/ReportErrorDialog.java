/*
 * Error dialog built on JOptionPane. It has an OK button and, while connected, a report button.
 * Report asks for contact details and a description through ErrorReportInputDialog, and if the
 * user confirms, ReportTask runs inside a RunnableDialog owned by the parent dialog or the main
 * frame. ReportTask builds an HTML mail with the time, partner, user, contact data, version, the
 * user's text and the stack trace. It then saves the contact data on the current user and sends
 * the mail through a remote MailSender proxy. The showError methods implement
 * ReportErrorDialogInterface by building and showing a new dialog each time.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogInterface;
import com.dx.common.TextUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.User;
import com.dx.ebillett.version.Version;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.mail.Address;
import com.dx.mail.Mail;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ReportErrorDialog extends JOptionPane implements ActionListener, ReportErrorDialogInterface {
  private JButton btnOK = new JButton("OK");
  private JButton btnReport = new JButton("Rapporter");
  private JDialog dialog;
  private JDialog parentDialog;
  private JFrame parentFrame;
  private Throwable t;
  private ReportTask task = new ReportTask();
  private ErrorReportInputDialog inputDialog;

  /**
   * Leaves every field unset; on such an instance, showError builds a separate, fully set up
   * dialog.
   */
  public ReportErrorDialog() {}

  public ReportErrorDialog(Throwable t, String title, String message) {
    this(null, t, title, message);
  }

  /**
   * Runs JOptionPane's usual dialog setup in order: options, initial value, orientation,
   * createDialog, then selectInitialValue.
   */
  public ReportErrorDialog(JDialog dialog, Throwable t, String tittel, String message) {
    super(message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null);
    this.parentDialog = dialog;
    this.t = t;
    // Reporting is offered only while connected, because ReportTask reads the partner and access
    // token from Connection.
    if (Connection.getInstance().isConnected()) {
      setOptions(new Object[] {btnOK, btnReport});
    } else {
      setOptions(new Object[] {btnOK});
    }

    Component parentComponent;
    if (dialog != null) {
      parentComponent = dialog;
    } else {
      // Without a parent dialog, the main frame becomes the owner, and it is kept so the report
      // task can also be owned by it.
      parentFrame = GuiUtil.getMainFrame();
      parentComponent = parentFrame;
    }
    setInitialValue(btnOK);
    // Takes its orientation from the parent, or from JOptionPane's root frame when no parent
    // exists.
    setComponentOrientation((parentComponent == null ? getRootFrame() : parentComponent)
        .getComponentOrientation());
    setMessageType(JOptionPane.ERROR_MESSAGE);

    this.dialog = createDialog(parentComponent, tittel);

    selectInitialValue();

    btnOK.addActionListener(this);
    btnReport.addActionListener(this);

  }

  public void display() {
    dialog.setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource()==btnReport) {
      // Created on the first report and reused afterwards; ReportTask reads its fields from this
      // same instance.
      if (inputDialog==null) inputDialog = new ErrorReportInputDialog(dialog);
      if (inputDialog.display()) {
        if (parentDialog != null) {
          new RunnableDialog(parentDialog, "Rapporterer", "Rapporterer feilsituasjon til Examplesoft", task, true);
        }
        else {
          new RunnableDialog(parentFrame, "Rapporterer", "Rapporterer feilsituasjon til Examplesoft", task, true);
        }
      }
    }
    // Both buttons end here, so the dialog closes even when the report input is cancelled.
    dialog.dispose();
  }

  public void showError(Throwable t, String title, String message) {
    new ReportErrorDialog(t, title, message).display();
  }

  public void showError(JDialog dialog, Throwable t, String tittel, String message) {
    new ReportErrorDialog(dialog, t, tittel, message).display();
  }

  private class ReportTask extends RunnableTask {
    public void run() {
      String name = inputDialog.getName();
      String email = inputDialog.getEmail();
      String tlf = inputDialog.getTlf();
      String text = inputDialog.getDescription();
      // The stack trace is printed into a byte buffer, which is turned into a String with the
      // platform default charset.
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(outputStream);
      StringBuffer buf = new StringBuffer("<table>");
      buf.append(String.format("<tr><td>Tidspunkt</td><td>%s</td></tr>", TextUtil.format(new Date())));
      buf.append(String.format("<tr><td>Partner</td><td>%s (%d)</td></tr>", Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getPartnerID()));
      buf.append(String.format("<tr><td>Bruker</td><td>%s (%d)</td></tr>", Connection.getInstance().getAccessToken().getUsername(), Connection.getInstance().getAccessToken().getUserID()));
      buf.append(String.format("<tr><td>Navn</td><td>%s</td></tr>", name));
      buf.append(String.format("<tr><td>Epost</td><td>%s</td></tr>", email));
      buf.append(String.format("<tr><td>Telefon</td><td>%s</td></tr>", tlf));
      buf.append(String.format("<tr><td>Versjon</td><td>%s</td></tr>", Version.getInstance().getVersionString()));
      buf.append("</table><br>");
      buf.append("<b>Melding fra bruker:</b><pre>").append(text).append("</pre>");
      // Without a throwable, the stack trace block in the mail stays empty.
      if (t!=null) t.printStackTrace(ps);
      ps.close();
      buf.append("<pre>").append(new String(outputStream.toByteArray())).append("</pre>");

      Mail mail = new Mail("errors@reports.example", String.format("Feillrapport fra %s (%s)", Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getAccessToken().getUsername()), buf.toString());
      // Sender and reply-to are both the name and email the user typed in.
      mail.setFrom(new Address(email, name));
      mail.setReplyTo(new Address(email, name));

      // The user record is saved before the mail is sent. A failure in either step goes to
      // GuiUtil.showError, and if saving fails, no mail is sent.
      try {
        User user = Connection.getInstance().getAccessToken().getUser();
        user.setName(name);
        user.setMailadr(email);
        user.setMobile(tlf);
        user.save();

        RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
      } catch (Exception e1) {
        GuiUtil.showError(e1);
      }
    }
  }
}
