/*
 * A panel that downloads a PDF from a URL, shows one page at a time in a PDFBox page panel, and
 * offers toolbar actions to save, print, mail, open externally and page through it. load sets the
 * shared name, url, document, page and currentPage, builds the preview on first use, and enables
 * the actions, which all start disabled. Save, mail and external open each fetch the bytes from
 * url again rather than reusing the parsed document. Print and navigation work on document.
 * Long-running work is wrapped in a RunnableDialog parented to the main frame.
 */
package com.dx.gui;

import com.dx.common.ContentType;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.mail.Address;
import com.dx.mail.Attachment;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;
import com.dx.tools.PageableProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import org.apache.pdfbox.pdfviewer.PDFPagePanel;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PdfViewer extends JPanel {
	private PDFPagePanel previewPanel;

	protected DXToolbar toolbar = new DXToolbar();

	private JLabel lblPage = new JLabel("0/0");

	private SaveAction saveAction;

	private PrintAction printAction;

	private SendMailAction sendMailAction;

	private PrevAction prevAction;

	private NextAction nextAction;

	/**
	 * Zero-based index of the page shown. The label displays it plus one.
	 */
	private int currentPage = 0;

	/**
	 * Replaced on each load, and the previous document is closed first.
	 */
	private PDDocument document;

	private String url;

	private String name;

	private PDPage page;

	private AdobeAction adobeAction;

	/**
	 * Used as the display name on the sender and reply-to addresses of outgoing mail.
	 */
	private String from;

	/**
	 * When non-null, the mail action is created, the mail dialog is opened with this address, and
	 * the address is added as Bcc on sent mail.
	 */
	private String email;

	public PdfViewer() {
		this(null, null);
	}

	public PdfViewer(String from, String email) {
		super(new BorderLayout());

		this.from = from;
		this.email = email;

		lblPage.setPreferredSize(new Dimension(40, 20));
		lblPage.setHorizontalAlignment(SwingConstants.CENTER);

		saveAction = new SaveAction();
		toolbar.add(saveAction);

		printAction = new PrintAction();
		toolbar.add(printAction);

		// Without an email address the mail action is never created, so load checks sendMailAction
		// for null before enabling it.
		if (email != null) {
			sendMailAction = new SendMailAction();
			toolbar.add(sendMailAction);

		}

		adobeAction = new AdobeAction();
		toolbar.add(adobeAction);

		toolbar.addSeparator();

		prevAction = new PrevAction();
		toolbar.add(prevAction);
		toolbar.add(lblPage);

		nextAction = new NextAction();
		toolbar.add(nextAction);

		add(toolbar, BorderLayout.NORTH);
	}

	private class NextAction extends GenericAction {
		public NextAction() {
			super("Neste side", "Neste side", ImageLoader.loadImageIcon(
					"icons/16x16/3", "31.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			currentPage++;

			// No bounds check here: updateNavigateEnabled disables this action on the last page,
			// so the increment stays within the page count.
			page = (PDPage) document.getPrintable(currentPage);
			previewPanel.setPage(page);
			previewPanel.repaint();
			updateNavigateEnabled();
		}
	}

	private class PrevAction extends GenericAction {
		public PrevAction() {
			super("Forrige side", "Forrige side", ImageLoader.loadImageIcon(
					"icons/16x16/3", "32.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			currentPage--;

			page = (PDPage) document.getPrintable(currentPage);
			previewPanel.setPage(page);
			previewPanel.repaint();
			updateNavigateEnabled();
		}
	}

	private class PrintAction extends GenericAction {
		/**
		 * One printer job per action, so printer choices made in the dialog carry over to later
		 * prints.
		 */
		private final PrinterJob printerJob = PrinterJob.getPrinterJob();

		public PrintAction() {
			super("Skriv ut", "Skriv ut", ImageLoader.loadImageIcon("dx",
					"print.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			if (printerJob.printDialog()) {
				// MyPageable supplies an A4 page format for each page, so orientation follows the
				// page rotation.
				printerJob.setPageable(new MyPageable(document));
				try {
					printerJob.print();
				} catch (PrinterException e1) {
					GuiUtil.showError(e1);
				}
			}
		}
	}

	private class SaveAction extends GenericAction {
		private JFileChooser fileChooser;

		public SaveAction() {
			super("Lagre", "Lagre", ImageLoader.loadImageIcon("dx", "save.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			// Created lazily and then reused, so the chooser keeps its last directory between
			// saves.
			if (fileChooser == null) {
				fileChooser = new JFileChooser();
				fileChooser.setFileFilter(new FileFilter() {
					// Directories must pass the filter so the user can navigate into them.
					public boolean accept(File pathname) {
						return pathname.isDirectory() || (pathname.isFile()
								&& pathname.getName().endsWith(".pdf"));
					}

					public String getDescription() {
						return "PDF-filer";
					}
				});
			}

			// Suggests the report name with a .pdf suffix as the file name.
			fileChooser.setSelectedFile(new File(String.format("%s.pdf", name)));
			if (fileChooser.showSaveDialog(PdfViewer.this) == JFileChooser.APPROVE_OPTION) {
				final File file = fileChooser.getSelectedFile();

				new RunnableDialog(GuiUtil.getMainFrame(PdfViewer.this),
						"Lagrer rapport", "Lagrer rapport", new RunnableTask() {
							@Override
							public void run() {
								try {
									InputStream inputStream = IOUtil
											.openConnection(new URL(url))
											.getInputStream();

									FileOutputStream output = new FileOutputStream(
											file);
									IOUtil.copy(inputStream, output);

									inputStream.close();
									output.close();

								} catch (IOException e1) {
									GuiUtil.showError(e1);
								}
							}
						}, true);
			}
		}
	}

	private class SendMailAction extends GenericAction implements
			MailClientListener {
		private MailClientDialog mailDialog;

		public SendMailAction() {
			super("Send på epost", "Send på epost", ImageLoader.loadImageIcon(
					"dx", "mail.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			// Opens the mail dialog with the PDF attached as name.pdf, streamed from url.
			new RunnableDialog(GuiUtil.getMainFrame(PdfViewer.this),
					"Klargjør epost", "Klargjør epost", new RunnableTask() {

						public void run() {
							try {
								mailDialog = new MailClientDialog(
										SendMailAction.this, email);
								mailDialog.getMailClient().addAttachment(
										new Attachment(String.format(
												"%s.pdf", name),
												ContentType
														.getContentType("pdf"),
												IOUtil.openConnection(
														new URL(url))
														.getInputStream()));
								mailDialog.display();
							} catch (IOException e) {
								GuiUtil.showError(e);
							}
						}
					}, true);
		}

		/**
		 * Called back by the mail client. It copies the client's fields into a Mail, puts the
		 * viewer's sender name on the from and reply-to addresses, and sends the mail through the
		 * remote proxy. The dialog is disposed only when sending succeeds, so after an error it
		 * stays open for another try.
		 */
		public void sendMail(final MailClient source) {
			new RunnableDialog(GuiUtil.getMainFrame(PdfViewer.this),
					"Sender epost", "Sender epost", new RunnableTask() {
						public void run() {
							Mail mail = new Mail();
							mail.configure(source);

							Address from = mail.getFrom();
							from.setName(PdfViewer.this.from);
							mail.setFrom(from);

							Address replyTo = mail.getReplyTo();
							replyTo.setName(PdfViewer.this.from);

							mail.setBcc(email);

							try {
								RemoteHttpProxy.getInstance(MailSender.class)
										.sendMail(mail);

								mailDialog.dispose();
							} catch (Exception e) {
								GuiUtil.showError(e);
							}
						}
					}, true);
		}

		public void cancel(MailClient source) {
			mailDialog.dispose();
		}
	}

	public void load(String name, final String url) {
		this.name = name;
		this.url = url;

		new RunnableDialog(GuiUtil.getMainFrame(PdfViewer.this), "Åpner rapport", "Åpner rapport", new RunnableTask() {
			public void run() {
				try {
					// Built only on the first load together with its scroll pane, so later loads
					// reuse it and just swap the page.
					if (previewPanel == null) {
						previewPanel = new PDFPagePanel() {
							public Dimension getPreferredSize() {
								// PDFPagePanel.setPage gives the page's size only as the size
								Dimension preferredSize = getSize();

								// For a page rotated 90 degrees whose size is still portrait,
								// width and height are swapped, so 595×842 becomes 842×595.
								if (page != null
										&& page.getRotation() != null
										&& page.getRotation().intValue() == 90
										&& preferredSize.width < preferredSize.height) {
									double width = preferredSize.getWidth();
									double height = preferredSize.getHeight();
									preferredSize.setSize(height, width);
								}

								return preferredSize;
							}
						};

						JPanel pnlContent = new ScrollablePanel();

						// Use border panel to center preview panel
						JPanel pnlBorder = new JPanel(new BorderLayout());
						pnlBorder.add(previewPanel);

						pnlBorder.setBorder(new PageBorder());

						pnlContent.add(pnlBorder);

						PdfViewer.this.add(new JScrollPane(pnlContent),
								BorderLayout.CENTER);
					}

					InputStream inputStream = IOUtil.openConnection(new URL(url)).getInputStream();

					if (document != null) {
						document.close();
					}

					document = PDDocument.load(inputStream);

					// Every load restarts at the first page.
					page = (PDPage) document.getPrintable(0);
					previewPanel.setPage(page);
					currentPage = 0;

					saveAction.setEnabled(true);
					printAction.setEnabled(true);
					if (sendMailAction != null) {
						sendMailAction.setEnabled(true);
					}
					adobeAction.setEnabled(true);
					// Called last because it reads document to set the page label and arrow
					// states.
					updateNavigateEnabled();

					// Force a refresh of the preview
					previewPanel.revalidate();
					previewPanel.repaint();
				} catch (IOException e1) {
					GuiUtil.showError(e1);
				}
			}
		}, true);
	}

	/**
	 * With three pages and currentPage 2, the previous arrow is enabled, the next arrow is
	 * disabled and the label reads "3/3".
	 */
	private void updateNavigateEnabled() {
		prevAction.setEnabled(currentPage > 0);
		nextAction.setEnabled(currentPage < document.getNumberOfPages() - 1);

		lblPage.setText(String.format("%d/%d", currentPage + 1, document
				.getNumberOfPages()));
	}

	public static void main(String[] args) throws Exception {
		final PdfViewer viewer = new PdfViewer();
		JFrame frame = GuiUtil.createFrame(viewer, 640, 480);
		// The main frame must be set before load, because RunnableDialog is parented to it.
		GuiUtil.setMainFrame(frame);

		viewer.load("Billett",
				"https://tickets.example/ticket.php?trans_id=1000&p_id=1");
	}

	private class ScrollablePanel extends JPanel implements Scrollable {
		public ScrollablePanel() {
			super(new FlowLayout(FlowLayout.CENTER));
		}

		public Dimension getPreferredScrollableViewportSize() {
			// The viewport size follows the bordered preview panel, which is the only child.
			return getComponent(0).getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			return 20;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			return 100;
		}

		public boolean getScrollableTracksViewportWidth() {
			// Match the viewport width
			return true;
		}

		public boolean getScrollableTracksViewportHeight() {
			return false;
		}
	}

	private class MyPageable extends PageableProxy {
		private MyPageable(Pageable pageable) {
			super(pageable);
		}

		@Override
		public PageFormat getPageFormat(int pageIndex) {
			// Only rotation is taken from the PDF page. The paper is always A4, with width and
			// height in points (1/72 inch).
			PDPage page = (PDPage) document.getDocumentCatalog().getAllPages()
					.get(pageIndex);

			page.findMediaBox();

			PageFormat format = new PageFormat();
			Paper paper = new Paper();

			double width = 595.2755905511812; // A4
			double height = 841.8897637795277; // A4

			int rotation = page.findRotation();

			if (rotation == 90) {
				format.setOrientation(PageFormat.LANDSCAPE);
			} else if (rotation == 270) {
				format.setOrientation(PageFormat.REVERSE_LANDSCAPE);
			} else {
				format.setOrientation(PageFormat.PORTRAIT);
			}

			// With zero margin the imageable area covers the whole sheet.
			double margin = 0;

			double imageableWidth = width - 2 * margin;
			double imageableHeight = height - 2 * margin;

			// Paper dimensions are swapped for 90-degree pages, and for 270-degree pages unless
			// the exchange-pagesize setting is true.
			if (rotation == 90
					|| (rotation == 270 && !Settings.getInstance().getValueAsBoolean("exchange-pagesize", false))) {
				paper.setImageableArea(margin, margin, imageableHeight,
						imageableWidth);
				paper.setSize(height, width);
			} else {
				paper.setImageableArea(margin, margin, imageableWidth,
						imageableHeight);
				paper.setSize(width, height);
			}

			format.setPaper(paper);
			return format;
		}
	}

	private class AdobeAction extends GenericAction {
		private AdobeAction() {
			super("PDF-leser", "Åpne i pdf-leser", ImageLoader.loadImageIcon(
					"dx", "adobe.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			new RunnableDialog(GuiUtil.getMainFrame(), "Åpner pdf", "Åpner pdf", new RunnableTask() {
				public void run() {
					try {
						// A temp file named by the current time in milliseconds and deleted on JVM
						// exit holds the download, which is then handed to Util.openFile.
						File file = File.createTempFile(String.format("%d",
								System.currentTimeMillis()), ".pdf");
						file.deleteOnExit();

						InputStream inputStream = IOUtil.openConnection(
								new URL(url)).getInputStream();

						FileOutputStream output = new FileOutputStream(file);
						IOUtil.copy(inputStream, output);

						inputStream.close();
						output.close();

						Util.openFile(file.getPath());
					} catch (IOException e1) {
						GuiUtil.showError(e1);
					}
				}
			}, true);
		}
	}
}
