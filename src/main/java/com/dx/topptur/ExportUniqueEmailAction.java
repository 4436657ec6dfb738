/*
 * Exports the distinct, non-empty e-mail addresses of persons who took part in shows of the
 * current partner, one address per line with no header. UniqueEmailSetupDialog supplies optional
 * participation and birth date bounds, and each bound left null drops its condition. The setup
 * dialog and save dialog run first; the query and file writing then run inside a RunnableDialog
 * task, and exceptions raised there go to GuiUtil.showError.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Eksport av liste over unike e-postadresser
 */
public class ExportUniqueEmailAction extends GenericAction
{
    /**
     * Created on first use and reused so later exports open in the same folder.
     */
    private JFileChooser fileChooser;

	public ExportUniqueEmailAction() {
		super("Eksporter unike epost-adresser");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
        final UniqueEmailSetupDialog setupDialog = new UniqueEmailSetupDialog();
        // Nothing happens unless display returns true.
        if (setupDialog.display())
        {
            if (fileChooser == null)
            {
                fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new FileFilter()
                {
                    public boolean accept(File f)
                    {
                        // The suffix test lower-cases the name, so "list.CSV" is shown as well.
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
                    }

                    public String getDescription()
                    {
                        return "CSV-filer (.csv)";
                    }
                });
            }
            if (fileChooser.showSaveDialog(GuiUtil.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                if (!file.getName().toLowerCase().endsWith(".csv")) {
                    file = new File(file.getPath() + ".csv");
                }
                // A final copy of the file is needed because the anonymous task below reads it.
                final File theFile = file;
                new RunnableDialog(GuiUtil.getMainFrame(), "Henter epostadresser", "Henter epostadresser", new RunnableTask() {
                    @Override
                    public void run() {
                        Date participatedFrom = setupDialog.getParticipatedFrom();
                        Date participatedTo = setupDialog.getParticipatedTo();
                        Date bornFrom = setupDialog.getBornFrom();
                        Date bornTo = setupDialog.getBornTo();
                        // Joins ixshow through aktivitet and aktivitet_person to person, fixed to
                        // this partner's id, and appends up to four optional clauses with values
                        // formatted by TextUtil.dbFormat. All bounds are inclusive. For example,
                        // with only participatedFrom set, a single " and ixshow.dato >= '...'"
                        // clause is added and the other three placeholders become empty.
                        String sql = String.format("select distinct person.epost from ixshow " +
                            "join aktivitet on ixshow.frs_id = aktivitet.frs_id " +
                            "join aktivitet_person on aktivitet.id = aktivitet_person.aktivitet_id " +
                            "join person on aktivitet_person.person_id = person.id " +
                            "where ixshow.p_id = %d and person.epost is not null and person.epost != '' %s %s %s %s",
                            Connection.getInstance().getPartner().getPartnerID(),
                            participatedFrom != null ? String.format(" and ixshow.dato >= '%s'", TextUtil.dbFormat(participatedFrom)) : "",
                            participatedTo != null ? String.format(" and ixshow.dato <= '%s'", TextUtil.dbFormat(participatedTo)) : "",
                            bornFrom != null ? String.format(" and person.fodselsdato >= '%s'", TextUtil.dbFormat(bornFrom)) : "",
                            bornTo != null ? String.format(" and person.fodselsdato <= '%s'", TextUtil.dbFormat(bornTo)) : ""
                        );
                        System.out.println(sql);
                        try
                        {
                            System.out.println(sql);
                            List<DefaultDataObject> result = DataObject.load(DefaultDataObject.class, sql);
                            // The total count is taken once so the progress text can read "Lagrer
                            // 3 av 10", with a one-based position.
                            int hits = result.size();
                            PrintStream output = new PrintStream(new FileOutputStream(theFile));
                            for (int i = 0; i < result.size(); i++)
                            {
                                DefaultDataObject participant = result.get(i);
                                // Writes the raw epost value on its own line, with no quoting and
                                // no header row.
                                output.println(participant.getValue("epost"));
                                setMessage(String.format("Lagrer %d av %d", i + 1, hits));
                            }
                            output.close();
                        }
                        catch (Exception e)
                        {
                            GuiUtil.showError(e);
                        }
                    }
                }, true);
            }
        }
	}
}
