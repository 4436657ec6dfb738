/*
 * Runs a RunnableTask on a worker thread while showing a small dialog with a status label, an
 * hourglass animation and an optional cancel button. Every constructor builds the UI, creates the
 * animator on the label and calls init. init wires the task to the dialog, starts the worker and
 * shows the dialog on the event thread. The worker disposes the dialog when the task ends, which
 * fires windowClosed and so task.closed(); cancel only sets the task's cancelled flag, so the task
 * must check that flag to stop early.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class RunnableDialog extends JDialog implements ActionListener {
	
	static {
		GuiUtil.disableEscape(RunnableDialog.class);
	}		

	private JLabel lblStatus;
	private HourGlassAnimator animator;
	private Dimension lastDimension;
	private JButton btnCancel;
	private RunnableTask task;
	/**
	 * Set by the worker before dispose(); read on the event thread to skip showing a dialog whose
	 * task has already ended.
	 */
	private volatile boolean finished;
	
	public RunnableDialog(Frame owner, String title, String message, RunnableTask runnable, boolean modal ) {
		this(owner, title, message, runnable, modal, false);
	}
	
	public RunnableDialog(Frame owner, String title, String message, RunnableTask runnable, boolean modal, boolean cancelable ) {
		super(owner);
		$$$setupUI$$$();
		animator = new HourGlassAnimator(lblStatus);
		lastDimension = null;
		init(modal, runnable, message, title, cancelable);
	}
	
	public RunnableDialog(Dialog owner, String title, String message, RunnableTask runnable, boolean modal ) {
		this(owner, title, message, runnable, modal, false);
	}
	
	public RunnableDialog(Dialog owner, String title, String message, RunnableTask runnable, boolean modal, boolean cancelable ) {
		super(owner);
		$$$setupUI$$$();
		animator = new HourGlassAnimator(lblStatus);
		lastDimension = null;
		init( modal, runnable, message, title, cancelable );
	}
	
	public RunnableDialog(String title, String message, RunnableTask runnable, boolean modal) {
		super(GuiUtil.getMainFrame());
		$$$setupUI$$$();
		animator = new HourGlassAnimator(lblStatus);
		lastDimension = null;
		init(modal, runnable, message, title, false);
	}
	
	@Override
	public void pack() {
		
		Dimension dimension = main.getPreferredSize();
		
		// Only grows: the window is resized when the panel's preferred size exceeds the last one
		// in either direction, e.g. last 200x40 and new 180x50 give a 186x80 window, while a
		// smaller message keeps the current size.
		if (lastDimension == null
				|| lastDimension.width < dimension.width
				|| lastDimension.height < dimension.height ) {
			lastDimension = dimension;
			setSize( dimension.width + 6, dimension.height + 30 );
			invalidate();
			validate();
		}
		
	}
	
	private void init(boolean modal, final RunnableTask task, String message, String title, boolean cancelable ) {
		
		this.task = task;
		
		addWindowListener( new WindowAdapter() {
			public void windowClosed( java.awt.event.WindowEvent e ) {
				// dispose() in the worker's finally block fires this, so the task is told after it
				// finishes or fails.
				task.closed();
			}
		});
		
		setModal(modal);
		// Gives the task a handle on this dialog before the worker starts.
		task.setDialog(this);
		lblStatus.setText(message);
		lblStatus.setBorder(new EmptyBorder(10,10, 10, 10));
		lblStatus.setOpaque(true);
		
		btnCancel.setVisible(cancelable);
		btnCancel.addActionListener(this);
		
		setContentPane(main);
		setTitle(title);
		pack();
		GuiUtil.centerOn(this, getOwner());
		setResizable(false);
		// The window's close button does nothing, so the dialog closes only when the worker
		// disposes it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		
		
		new Thread(new Runnable(){
			public void run() {
				try {
					animator.startAnimation();
					// Any Throwable from the task is shown as an error dialog; finally stops the
					// animation and disposes the dialog whether or not the task succeeded.
					task.run();
				} catch (Throwable e) {
					GuiUtil.showError(RunnableDialog.this, e.getMessage(), "Feil har oppst\u00e5tt", e);
				} finally {
					animator.stopAninimation();
					finished = true;
					dispose();
				}
			}
		}, title ).start();
		// The dialog is shown on the event thread, where the worker's dispose() runs too, so a task
		// that has already ended leaves it unshown rather than open for good.
		Runnable show = new Runnable() {
			public void run() {
				if( !finished ) {
					setVisible(true);
				}
			}
		};
		// On the event thread the show runs directly, and for a modal dialog setVisible blocks
		// there until dispose, so the constructor returns only after the task has ended.
		if( SwingUtilities.isEventDispatchThread() ) {
			show.run();
		} else {
			try {
				// From another thread this waits until the event thread has handled the show; a
				// failure there is rethrown unchecked.
				SwingUtilities.invokeAndWait( show );
			} catch( Exception e ) {
				throw new RuntimeException( e );
			}
		}
		
		// Forces an immediate paint of the label rather than waiting for a queued repaint.
		lblStatus.paintImmediately( 0, 0, lblStatus.getWidth(), lblStatus.getHeight() );
		
		
		
	}

	public RunnableDialog(String title, String message, RunnableTask runnable) {
			this(title, message, runnable, false);
		}
	
	public void setMessage( String message ) {
		lblStatus.setText(message);
		// Resizes through the grow-only pack, so a longer message widens the dialog but a shorter
		// one does not shrink it.
		pack();
	}

	public static void main(String[] args) {

		// Demo: a non-modal dialog around a task that sleeps for four seconds.
		new RunnableDialog(
				"Processing some stuff",
				"This might take a while",
				new RunnableTask() {
					public void run() {
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				});
		
	}


	public void actionPerformed( ActionEvent e ) {
		task.setCancelled(true);
	}
	
	/**
	 * Builds the status label and the cancel button inside the main panel.
	 */
	private void $$$setupUI$$$() {
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow,left:5dlu:noGrow,fill:4dlu:noGrow", "center:d:noGrow"));
		lblStatus = new JLabel();
		lblStatus.setText("Label");
		CellConstraints cc = new CellConstraints();
		main.add(lblStatus, cc.xy(1, 1));
		final JPanel pnlCancel = new JPanel();
		pnlCancel.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow"));
		main.add(pnlCancel, cc.xy(3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		pnlCancel.add(btnCancel, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
	}

	/**
	 * Root panel filled by $$$setupUI$$$; every constructor calls that method before init uses
	 * main as the content pane.
	 */
	private JPanel main;

	public JComponent $$$getRootComponent$$$() {
		return main;
	}
	
	
	
}
