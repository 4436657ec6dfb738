package com.dx.csv;

import com.dx.common.GuiUtil;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.MoreTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;

public class DataImport extends JDialog implements ActionListener, TableModelListener
{
	public static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	private Frame owner;
	private ImportHandler handler;
	private ImportTemplate template;
	private JPanel main;
	private VerifyNumberTextField txtStartLine;
	private JButton btnOK;
	private JButton btnCancel;
	private JPanel pnlTable;
	private JTextField txtSeparator;
	private MoreTextField txtFile;
	private JPanel pnlPreview;
	private JComboBox cmbEncoding;
    private boolean cancelled = true;
    private JFileChooser fileChooser;
	private ImportPreviewTable preview;
	private String[] encodings = {"ISO-8859-1", "UTF-8"};
	private DocumentChangeAdapter documentChange;

	/**
	 * Constructor. Create a new Import window and return immediately. The owner of the window
	 * is used to center the window on. When the user presses OK the handler is called for each
	 * line in the file using the ImportTemplate. If the handler returns false the import stops.
	 * @param owner owner of the window
	 * @param handler handler to call on each row
	 * @param template template to use
	 * @throws HeadlessException
	 */
	public DataImport(Frame owner, ImportHandler handler, final ImportTemplate template) throws HeadlessException {
		super(owner, "Importer data", true);
		$$$setupUI$$$();
		
		documentChange = new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e) {
				updateEnabled();
				File f = new File(txtFile.getText());
				if (!f.exists() || f.isDirectory()) {
					// Not a valid file.
					return;
				}

				if (txtStartLine.getValue() == null && e.getDocument() == txtStartLine.getDocument()) return;
				if (txtSeparator.getText().length() == 0) return;

				Number startLine = txtStartLine.getValue();
				template.setStartOnLine(startLine == null ? 1 : startLine.intValue());
				template.setDelimiter(txtSeparator.getText());
				preview.setFile(txtFile.getText());
			}
		};

		this.owner = owner;
		this.handler = handler;
		this.template = template;
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(main, BorderLayout.CENTER);
		pnlTable.add(new StripedScrollPane(new ImportTemplateTable(template)));
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		main.setBorder(new EmptyBorder(3, 3, 3, 3));
		txtFile.addActionListener(this);
		txtStartLine.setValue(template.getStartOnLine());
		txtSeparator.setText(template.getDelimiter());
		btnOK.setEnabled(false);
		template.addTableModelListener(this);
		preview = new ImportPreviewTable(template);
		pnlPreview.add(new StripedScrollPane(preview));
		txtFile.getDocument().addDocumentListener(documentChange);
		txtSeparator.getDocument().addDocumentListener(documentChange);
		txtStartLine.getDocument().addDocumentListener(documentChange);
		cmbEncoding.setModel(new DXDefaultComboModel(Arrays.asList(encodings)));
		cmbEncoding.setSelectedItem(encodings[0]);
		preview.setEncoding(encodings[0]);
		cmbEncoding.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePreview();
			}
		});
	}

	private void updatePreview() {
		Number startLine = txtStartLine.getValue();
		template.setStartOnLine(startLine == null ? 1 : startLine.intValue());
		template.setDelimiter(txtSeparator.getText());
		preview.setEncoding((String) cmbEncoding.getSelectedItem());
		preview.update();
	}

	private void updateEnabled() {
		File f = new File(txtFile.getText());
		btnOK.setEnabled(f.exists() && template.isValid() && txtSeparator.getText().trim().length() > 0);
	}

	/**
	 * Display the window modal. Returns true if the user pressed OK else false on user cancel.
	 * @return true if user pressed OK else false
	 */
	public boolean display() {
		setSize(800, 480);
		GuiUtil.centerOn(this, owner);
		setVisible(true);
		// When modal this should return when disposed.

		// Return false on cancel.
		return !cancelled;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			cancelled = false;
			// Copy delimiter back to template.
			template.setDelimiter(txtSeparator.getText());
			// Default to start on line 1.
			int startLine = 1;
			if (txtStartLine.getValue() != null) {
				startLine = txtStartLine.getValue().intValue();
			}
			template.setStartOnLine(startLine);
			new RunnableDialog(this, "Importerer", "Importerer data...(1)", new RunnableTask() {
				public void run() {
					// Default to start on line 1.
					int startLine = 1;
					Number value = txtStartLine.getValue();
					if (value != null) {
						startLine = value.intValue();
					}
					int lineHandeled = 1;
					int onLine = 1;
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(
										new FileInputStream(new File(txtFile.getText())),
										(String)cmbEncoding.getSelectedItem()
								)
						);

						for (String line = reader.readLine(); line != null; line = reader.readLine()) {
							if (onLine++ < startLine) {
								// Not this one.
								continue;
							}

							// Parse the line.
							if (!handler.lineParsed(line, template.parse(line, txtSeparator.getText()))) {
								reader.close();
								return;
							}

							setMessage(String.format("Importerer data...(%s)", lineHandeled++));
						}
						reader.close();
						DataImport.this.dispose();
					} catch (IOException e1) {
						GuiUtil.showError(DataImport.this, e1);
					} catch (ImportException e1) {
						GuiUtil.showError(DataImport.this, e1);
					}
				}
			}, true);
		} else if (e.getSource() == btnCancel) {
			dispose();
		} else {
			if (fileChooser == null) {
				fileChooser = new JFileChooser();
				fileChooser.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(File f) {
						return f.isDirectory() || f.getName().endsWith(".csv");
					}

					@Override
					public String getDescription() {
						return ".csv";
					}
				});
			}
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				txtFile.setText(file.getPath());
			}
		}
	}

	/**
	 * Return the file.
	 * @return file
	 */
	public File getFile() {
		return new File(txtFile.getText());
	}

	public static void main(String[] args) throws Exception {
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		ImportTemplate template;
		if (new File("importtemplate.xml").exists()) {
			template = new ImportTemplate(new FileInputStream("importtemplate.xml"));
		} else {
			template = new ImportTemplate(DataImport.class);
		}
		JFrame f = GuiUtil.createFrame(new JPanel(), 400, 200);
		DataImport dataImport = new DataImport(f, new ImportHandler() {
			public boolean lineParsed(String line, Map<String,String> result) {
				System.out.printf("Name is %s %s, addresse is %s, mobil is %s\n", result.get("FORNAVN"), result.get("ETTERNAVN"), result.get("ADDRESSE1"), result.get("MOBIL"));
				return true;
			}
		}, template);
		if (dataImport.display()) {
			byte[] xml = template.toXml().getBytes();
			FileOutputStream stream = new FileOutputStream(new File("importtemplate.xml"));
			stream.write(xml);
			stream.close();
		}
	}

	public void tableChanged(TableModelEvent e) {
		updateEnabled();
		updatePreview();
	}

	/** Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 */
	private void $$$setupUI$$$() {
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:87px:noGrow,left:6dlu:noGrow,fill:111px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:280px:noGrow,left:5dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:5dlu:noGrow,center:200px:grow,top:4dlu:noGrow,top:max(d;4px):noGrow"));
		final JLabel lblStartLine;
		lblStartLine = new JLabel();
		lblStartLine.setText("Start p\u00E5 linje");
		main.add(lblStartLine, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtStartLine = new VerifyNumberTextField();
		main.add(txtStartLine, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		pnlTable = new JPanel();
		pnlTable.setLayout(new BorderLayout(0, 0));
		main.add(pnlTable, new CellConstraints(1, 5, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		final Container emptyPanel;
		emptyPanel = new JPanel();
		emptyPanel.setLayout(new FormLayout("", ""));
		main.add(emptyPanel, new CellConstraints(1, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblSeparator;
		lblSeparator = new JLabel();
		lblSeparator.setText("Skilletegn");
		main.add(lblSeparator, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtSeparator = new JTextField();
		txtSeparator.setText(",");
		main.add(txtSeparator, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		pnlPreview = new JPanel();
		pnlPreview.setLayout(new BorderLayout(0, 0));
		main.add(pnlPreview, new CellConstraints(7, 5, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		final Container buttonPanel;
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "top:p:noGrow"));
		main.add(buttonPanel, new CellConstraints(9, 7, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		btnOK = new JButton();
		btnOK.setText("OK");
		buttonPanel.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		buttonPanel.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblFile;
		lblFile = new JLabel();
		lblFile.setText("Fil");
		main.add(lblFile, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtFile = new MoreTextField();
		main.add(txtFile, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblEncoding;
		lblEncoding = new JLabel();
		lblEncoding.setText("Tekstkoding");
		main.add(lblEncoding, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbEncoding = new JComboBox();
		main.add(cmbEncoding, new CellConstraints(9, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/** Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 */
	public JComponent $$$getRootComponent$$$() {
		return main;
	}
}
