/*
 * Displays a Card and lets the user edit it with the mouse: it draws the card's background and
 * elements, filled from an optional person and extra object, and supports selecting, dragging,
 * corner resizing, lasso creation, and a right-click menu to rotate, reorder, delete or edit
 * elements. Card sizes are divided by 25.4 into inches and multiplied by the current resolution to
 * get pixels; mouse positions are divided by the resolution to get back to card units.
 * mousePressed records the selection, grabbed corner and start point, mouseDragged uses them to
 * move or resize, and mouseReleased turns a thrown lasso into a new element through the current
 * editor. print switches the resolution to 300 and sets the printing flag so paint drops the
 * screen margin. Registered listeners are told of selection, moves and resizes.
 */
package com.dx.efestival.accreditation;

import com.dx.common.Corner;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Lasso;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.model.Person;
import com.dx.gui.KeyboardManager;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.InsertAction;
import com.dx.gui.proxies.Proxies;
import com.dx.gui.proxies.SaveAction;
import com.dx.gui.proxies.SaveProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.dom4j.DocumentException;

public class CardEditorComponent extends JComponent implements SaveProxy, MouseListener,
		MouseMotionListener, Printable {

	/**
	 * Resolution set by print(), so elements and background are rendered at 300 pixels per inch.
	 */
	public static final double PRINT_RESOLUTION = 300.0;

	/**
	 * Default resolution, kept when no card supplies its own.
	 */
	public static final double SCREEN_RESOLUTION = 72.0;

	/**
	 * Card width in inches; for example a card width of 85.6 gives 85.6 / 25.4 ≈ 3.37 in, or about
	 * 242 pixels at 72.
	 */
	private double width;

	private double height;

	/**
	 * Pixels per inch for converting between card units and component coordinates; taken from the
	 * card and replaced by PRINT_RESOLUTION when printing.
	 */
	private double resolution = SCREEN_RESOLUTION;

	private static final double INCH = 25.4;

	/**
	 * Selected element; set by mousePressed or by findCorner with select true, and read by drag
	 * handling and by every popup action.
	 */
	private CardElement selected = null;

	/**
	 * Last mouse position; each drag delta is measured from it and it is then advanced, so deltas
	 * are incremental and do not add up twice.
	 */
	private Point point = new Point();

	/**
	 * Rubber band started by pressing on empty space; non-null only between that press and the
	 * release.
	 */
	private Lasso lasso;

	private ArrayList<Action> actions = new ArrayList<Action>();

	/**
	 * Corner grabbed on press, or null when a drag should move the element instead of resizing it.
	 */
	private Corner resizeCorner;

	private boolean showLines;

	private boolean dragging = false;

	private Person person;

	private Object extra;

	private boolean editable;

	private Card card;

	/**
	 * Whether the background is drawn while printing; print() takes it from the card and sets it
	 * back to true afterwards.
	 */
	private boolean printBackground = true;

	/**
	 * Background scaled for the current resolution, used on screen; printing fetches a fresh one
	 * instead.
	 */
	private BufferedImage background;

	private boolean printing = false;

	private ArrayList<AccreditationEditorListener> listeners = new ArrayList<AccreditationEditorListener>();

	/**
	 * Chooses the editor for the properties action; configured from the editor list given to the
	 * constructor.
	 */
	private CardElementEditorFactory factory = new CardElementEditorFactory();

	/**
	 * Editor that builds new elements from a thrown lasso; when null, lasso drags create nothing.
	 */
	private CardElementEditor editor;

	public CardEditorComponent() {
		this(null, null);
	}

	public CardEditorComponent(List<CardElementEditor> editors) {
		this(null, editors);
	}

	/**
	 * Only stores the card: size, resolution, popup actions and focusability keep their defaults
	 * until the setters are used.
	 */
	public CardEditorComponent(Card card) {
		this.card = card;
	}

	public CardEditorComponent(Card card, List<CardElementEditor> editors) {
		// Without a card the size stays zero and the resolution stays at the screen default.
		if (card != null) {
			this.card = card;
			width = card.getWidth() / INCH;
			height = card.getHeight() / INCH;
			resolution = card.getResolution();
		}
		if (editors != null) {
			factory.configure(editors);
			if (editors.size() > 0) {
				editor = editors.get(0);
			}
		}
		Proxies.applyCapabilities(this, this);

		// The order in which actions are added is the order of entries in the right-click menu.
		actions.add(new RotateLeftAction());
		actions.add(new RotateRightAction());

		actions.add(new MoveBackAction());
		actions.add(new MoveFrontAction());
		actions.add(new DeleteAction());
		actions.add(new EditRuleAction());
		actions.add(new EditPropertiesAction());

		setFocusable(true);
	}

	public void setPrinting(boolean printing) {
		this.printing = printing;
	}

	public void addEditorListener(AccreditationEditorListener listener) {
		listeners.add(listener);
	}

	public void removeEditorListener(AccreditationEditorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Recomputes the inch size, resolution and scaled background from the card; the preferred size
	 * is width times resolution, e.g. 3.37 in × 72 ≈ 242 px. With null the size is zeroed but the
	 * preferred size is left as it was.
	 */
	public void setCard(Card card) {
		this.card = card;
		if (card != null) {
			width = card.getWidth() / INCH;
			height = card.getHeight() / INCH;
			resolution = card.getResolution();
			background = card.getBackground(resolution);

			setPreferredSize(new Dimension((int) (width * resolution), (int) (height * resolution)));
		} else {
			width = 0.0;
			height = 0.0;
			background = null;
		}
		repaint();
	}

	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	public void setPerson(Person person, Object extra) {
		this.person = person;
		this.extra = extra;
		revalidate();
		repaint();
	}

	public void setExtra(Object extra) {
		this.extra = extra;
		repaint();
	}

	/**
	 * Editing works by registering this component as its own mouse listener; removing it makes the
	 * view read-only, and paint then shrinks the card to fit its parent.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (editable) {
			addMouseListener(this);
			addMouseMotionListener(this);
		} else {
			removeMouseListener(this);
			removeMouseMotionListener(this);
		}
	}

	/**
	 * The values are divided by 25.4 exactly as card sizes are, so they must be in the same unit
	 * as Card.getWidth().
	 */
	public void setSize(double width, double height) {
		this.width = width / INCH;
		this.height = height / INCH;
		repaint();
	}

	@Override
	public boolean willSave() {
		return true;
	}

	/**
	 * An IOException while saving is passed on as a DatabaseException, which the save action shows.
	 */
	@Override
	public void save() throws DatabaseException {
		try {
			card.saveFile();
		} catch (IOException e) {
			throw new DatabaseException(e);
		}
	}

	@Override
	public String getSaveDescription() {
		return null;
	}

	/**
	 * Fills a white card area offset by a 10-pixel margin, draws the background, then each element
	 * in list order so later ones are on top, then the lasso outline; without a card, or without a
	 * person outside edit mode, it only fills the component background.
	 */
	@Override
	public void paint(Graphics g) {
		Container parent = getParent();
		// In view mode an oversized card is scaled uniformly by the smaller ratio so its shape is
		// kept: 400×250 px in a 200×200 parent gives ratios 0.5 and 0.8, so scale 0.5.
		if (!editable && parent != null) {
			Rectangle rectangle = parent.getBounds();
			double width = this.width * resolution;
			double height = this.height * resolution;
			double parentWidth = rectangle.getWidth();
			double parentHeight = rectangle.getHeight();
			if (width > parentWidth || height > parentHeight) {
				double scaleX = parentWidth / width;
				double scaleY = parentHeight / height;
				double scale = scaleX < scaleY ? scaleX : scaleY;
				((Graphics2D) g).scale(scale, scale);
			}
		}
		if (card != null && (person != null || editable)) {
			g.setColor(Color.white);
			g.fillRect(10, 10, (int) (this.width * resolution),
					(int) (this.height * resolution));
			// The background is skipped only while printing a card whose printBackground flag is
			// off.
			if (this.background != null && (!printing || printBackground)) {
				// While printing the resolution is 300, so the cached screen image would be the
				// wrong size; a new one is fetched and drawn at the origin instead of inside the
				// margin.
				if (printing) {
					BufferedImage background = card.getBackground(resolution);
					g.drawImage(background, 0, 0, this);
				} else {
					g.drawImage(this.background, 10, 10, this);
				}
			}
			g.setColor(Color.black);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			for (int i = 0; i < card.size(); i++) {
				CardElement entry = card.get(i);

				// Outline colour is none or red depending on showLines, and black overrides either
				// for the selected element.
				if (!showLines) {
					entry.setRectColor(null);
				} else {
					entry.setRectColor(Color.red);
				}
				if (selected != null && selected.equals(entry)) {
					entry.setRectColor(Color.black);
				}
				// the 10 pixel screen margin, in inches
				double printingOffset = 0.1388888888888889;
				// Each element is shifted only for its own paint call and shifted back after it,
				// so its stored position is the same after printing.
				if (printing) {
					entry.translate(-printingOffset, -printingOffset);
				}
				entry.paint(person, extra, g, resolution, dragging, entry == selected);
				if (printing) {
					entry.translate(printingOffset, printingOffset);
				}
			}
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
			if (lasso != null) {
				g.setColor(Color.black);
				Rectangle rectangle = lasso.getLasso();
				g.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
			}
		} else {
			g.setColor(getBackground());
			Rectangle bounds = getBounds();
			g.fillRect(0, 0, bounds.width, bounds.height);
		}
	}

	/**
	 * Public counterparts of the rotate menu actions; without a selection they do nothing.
	 */
	public void rotateLeft() {
		if (selected != null) {
			selected.rotateLeft();
			repaint();
		}
	}

	public void rotateRight() {
		if (selected != null) {
			selected.rotateRight();
			repaint();
		}
	}

	/**
	 * Because mousePressed runs before the click, the selection already reflects the element under
	 * the cursor when the menu's actions run.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			JPopupMenu popupMenu = new JPopupMenu();
			for (int i = 0; i < actions.size(); i++) {
				Action action = actions.get(i);
				popupMenu.add(action);
			}
			popupMenu.show(this, e.getX(), e.getY());
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Hit test is top-down, so the element drawn last wins where elements overlap.
		CardElement entry = findEntryAt(e);
		if (entry != null) {
			selected = entry;
			fireSelected(selected);
			repaint();
		} else {
			// Pressing empty space clears the selection, informs listeners with null and starts a
			// lasso; it repaints only if something was deselected.
			boolean repaint = selected != null;
			selected = null;
			fireSelected(null);
			lasso = new Lasso(e.getX(), e.getY());
			if (repaint) {
				repaint();
			}
		}
		// Checked after the body hit test so a corner handle, which reaches 3 pixels outside an
		// element, can select that element even when the press missed its body.
		resizeCorner = findCorner(e, true);
		point.setLocation(e.getX(), e.getY());
		Proxies.getInstance().update();
	}

	private void fireSelected(CardElement selected) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).elementSelected(selected);
		}
	}

	/**
	 * For any rotation other than 0 or 180 the width and height are swapped around the same
	 * centre: an element at (1,1) in, 2×1 in, at 72 ppi has centre (144,108) and bounds x 108, y
	 * 36, 72 wide, 144 high.
	 */
	public Rectangle getBounds(CardElement entry) {
		int theWidth = (int) (entry.width * resolution);
		int theHeight = (int) (entry.height * resolution);
		if (entry.getRotation() != 0.0f && entry.getRotation() != 180.0f) {
			int centerX = (int) ((entry.x + entry.width / 2.0) * resolution);
			int centerY = (int) ((entry.y + entry.height / 2.0) * resolution);
			int theX = (int) (centerX - entry.height * resolution / 2.0);
			int theY = (int) (centerY - entry.width * resolution / 2.0);
			return new Rectangle(theX, theY, theHeight, theWidth);
		} else {
			return new Rectangle((int) (entry.x * resolution), (int) (entry.y * resolution),
					theWidth, theHeight);
		}
	}

	/**
	 * Scans from the last element to the first to match paint order; all four edges count as
	 * inside.
	 */
	private CardElement findEntryAt(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		for (int i = card.size() - 1; i >= 0; i--) {
			CardElement theEntry = card.get(i);
			Rectangle bounds = getBounds(theEntry);
			if (x >= bounds.x && x <= bounds.x + bounds.width && y >= bounds.y
					&& y <= bounds.y + bounds.height) {
				return theEntry;
			}
		}
		return null;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		dragging = false;
		// The lasso is converted from pixels to inches before the editor builds the element, e.g.
		// 144 px at 72 ppi is 2 in; a null result adds nothing.
		if (editor != null && lasso != null && lasso.isThrown()) {
			Rectangle rectangle = lasso.getLasso();
			CardElement element = editor.create(rectangle.x / resolution, rectangle.y
					/ resolution, rectangle.width / resolution, rectangle.height / resolution);
			if (element != null) {
				card.add(element);
			}
		}
		// The lasso is cleared on every release, thrown or not.
		lasso = null;
		repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		dragging = true;
		if (selected != null) {
			// Pixel delta since the last event is turned into inches. Grabbing a left or top
			// corner subtracts the delta from the size and adds it to the position, so the
			// opposite edge stays put: dragging upper-left 10 px left at 72 ppi grows the width by
			// 10/72 in and moves x back by the same amount.
			if (resizeCorner != null) {
				int diffX = e.getX() - point.x;
				int diffY = e.getY() - point.y;

				switch (resizeCorner) {
				case LOWER_RIGHT:
					selected.updateSize(diffX / resolution, diffY / resolution);
					repaint();
					break;
				case LOWER_LEFT:
					selected.updateSize(diffX * -1 / resolution, diffY / resolution);
					selected.updateLocation(diffX / resolution, 0);
					repaint();
					break;
				case UPPER_RIGHT:
					selected.updateSize(diffX / resolution, diffY * -1 / resolution);
					selected.updateLocation(0, diffY / resolution);
					break;
				case UPPER_LEFT:
					selected.updateSize(diffX * -1 / resolution, diffY * -1 / resolution);
					selected.updateLocation(diffX / resolution, diffY / resolution);
					break;
				}
				point.setLocation(e.getX(), e.getY());
				fireResized(selected);
			} else {
				// Moving shifts the element's position by the delta in inches and advances the
				// reference point before the next event.
				int diffX = e.getX() - point.x;
				int diffY = e.getY() - point.y;
				point.setLocation(e.getX(), e.getY());
				selected.x += (float) diffX / resolution;
				selected.y += (float) diffY / resolution;
				fireMoved(selected);
			}
			repaint();
		} else if (lasso != null) {
			lasso.update(e.getX(), e.getY());
			repaint();
		}
	}

	private void fireMoved(CardElement selected) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).elementMoved(selected);
		}
	}

	private void fireResized(CardElement selected) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).elementResized(selected);
		}
	}

	/**
	 * Changes the cursor to show the resize direction over a handle; select is false, so hovering
	 * never changes the selection.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		if (card != null) {
			Corner corner = findCorner(e, false);
			if (corner != null) {
				switch (corner) {
				case LOWER_RIGHT:
					setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
					break;
				case LOWER_LEFT:
					setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
					break;
				case UPPER_RIGHT:
					setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
					break;
				case UPPER_LEFT:
					setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
					break;
				}
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Tests each element's four handles, 6 pixels square and starting 3 pixels before each corner
	 * of its bounds, from the topmost element down, stopping at the first hit in the order
	 * upper-left, upper-right, lower-left, lower-right; with select true the owning element
	 * becomes the selection.
	 */
	private Corner findCorner(MouseEvent e, boolean select) {
		Corner corner = null;
		CardElement toSelect = null;

		for (int i = card.size() - 1; i >= 0; i--) {
			CardElement entry = card.get(i);
			Rectangle bounds = getBounds(entry);

			if (Util.isWithin(bounds.x - 3, bounds.y - 3, 6, 6, e.getX(), e.getY())) {
				corner = Corner.UPPER_LEFT;
				toSelect = entry;
				break;
			} else if (Util.isWithin(bounds.x + bounds.width - 3, bounds.y - 3, 6, 6, e.getX(),
					e.getY())) {
				corner = Corner.UPPER_RIGHT;
				toSelect = entry;
				break;
			} else if (Util.isWithin(bounds.x - 3, bounds.y + bounds.height - 3, 6, 6, e.getX(),
					e.getY())) {
				corner = Corner.LOWER_LEFT;
				toSelect = entry;
				break;
			} else if (Util.isWithin(bounds.x + bounds.width - 3, bounds.y + bounds.height - 3, 6,
					6, e.getX(), e.getY())) {
				corner = Corner.LOWER_RIGHT;
				toSelect = entry;
				break;
			}
		}
		if (select && corner != null) {
			selected = toSelect;
		}
		return corner;
	}

	/**
	 * For 0 and 180 the corner is returned unchanged; 90 and every other rotation each use their
	 * own fixed mapping of screen corner to the element's corner.
	 */
	private Corner translateCorner(Corner corner, CardElement entry) {
		if (entry.getRotation() != 0.0f && entry.getRotation() != 180.0f) {
			if (entry.getRotation() == 90.0f) {
				switch (corner) {
				case LOWER_RIGHT:
					return Corner.UPPER_RIGHT;
				case LOWER_LEFT:
					return Corner.LOWER_RIGHT;
				case UPPER_LEFT:
					return Corner.LOWER_LEFT;
				default:
					return Corner.UPPER_LEFT;
				}
			} else {
				switch (corner) {
				case LOWER_RIGHT:
					return Corner.LOWER_LEFT;
				case LOWER_LEFT:
					return Corner.UPPER_LEFT;
				case UPPER_LEFT:
					return Corner.UPPER_RIGHT;
				default:
					return Corner.LOWER_RIGHT;
				}
			}
		} else {
			return corner;
		}
	}

	public boolean isFocusable() {
		return true;
	}

	/**
	 * Only page 0 exists. The scale 0.24 equals 72 / 300, so drawing at 300 pixels per inch lands
	 * in the 72-unit page space; double buffering is off while painting into the printer graphics
	 * and the original transform is restored afterwards.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		if (pageIndex == 0) {
			RepaintManager currentManager = RepaintManager.currentManager(this);
			currentManager.setDoubleBufferingEnabled(false);
			printBackground = card.isPrintBackground();
			resolution = PRINT_RESOLUTION;
			double scale = 0.24;
			Graphics2D gfx = (Graphics2D) graphics;
			AffineTransform transform = gfx.getTransform();
			gfx.scale(scale, scale);
			// Edge-less cards start at the paper origin instead of the imageable area.
			if (!card.isEdgeLess()) {
				gfx.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			}
			card.reset();
			Paper paper = pageFormat.getPaper();
			Logger.log(
					Logger.LogType.DEBUG,
					String.format("pageFormat: %fx%f\n", paper.getWidth(), paper.getHeight()));
			Logger.log(Logger.LogType.DEBUG, String.format("paper: %fx%f - %fx%f\n",
					paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth(),
					paper.getImageableHeight()));
			// The printing flag is set only around the inner print(graphics), which draws through
			// paint().
			printing = true;
			print(graphics);
			printing = false;
			printBackground = true;
			currentManager.setDoubleBufferingEnabled(true);
			gfx.setTransform(transform);
			return PAGE_EXISTS;
		} else {
			return NO_SUCH_PAGE;
		}
	}

	/**
	 * Stores the image on the card and caches a copy scaled to the current resolution; null only
	 * clears the card's background.
	 */
	public void setBackgroundImage(BufferedImage background) {
		if (background != null) {
			card.setBackground(background);
			this.background = card.getBackground(resolution);
		} else {
			card.setBackground(null);
		}
	}

	public void setShowLines(boolean showLines) {
		this.showLines = showLines;
		repaint();
	}

	public void setEditor(CardElementEditor editor) {
		this.editor = editor;
	}

	/**
	 * Launcher that loads a card with its default file, shows it with element outlines in a 640 by
	 * 460 frame and makes that frame the main frame.
	 */
	public static void main(String[] args) throws DocumentException, IOException {
		Card card = new Card();
		card.loadFile();
		CardEditorComponent accreditationEditor = new CardEditorComponent(card, null);
		KeyboardManager.setInstance(new DXKeyboardManager());
		GenericAction.loadAction(InsertAction.class);
		GenericAction.loadAction(SaveAction.class);
		accreditationEditor.setShowLines(true);
		JFrame frame = GuiUtil.createFrame(accreditationEditor, 640, 460);
		GuiUtil.setMainFrame(frame);
	}

	public void clearElements() {
		if (card != null) {
			card.clear();
			repaint();
		}
	}

	/**
	 * Popup actions are inner classes that act on the component's selected and card fields and
	 * ignore the click when nothing is selected.
	 */
	private class RotateRightAction extends GenericAction {
		public RotateRightAction() {
			super("Roter høyre", "Roter til høyre", ImageLoader.loadImageIcon("icons",
					"arrow_rotate_clockwise.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (selected != null) {
				selected.rotateRight();
				repaint();
			}
		}
	}

	private class RotateLeftAction extends GenericAction {
		public RotateLeftAction() {
			super("Roter venstre", "Roter til venstre", ImageLoader.loadImageIcon("icons",
					"arrow_rotate_anticlockwise.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (selected != null) {
				selected.rotateLeft();
				repaint();
			}
		}
	}

	/**
	 * The rule dialog is created once on first use and reused afterwards.
	 */
	private class EditRuleAction extends GenericAction {
		private RuleEditorDialog ruleEditor;

		public EditRuleAction() {
			super("Endre regler", "Endre regler");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (ruleEditor == null) {
				ruleEditor = new RuleEditorDialog();
			}
			if (selected != null) {
				ruleEditor.display(selected.getRuleSet());
			}
		}
	}

	/**
	 * Modal dialog: the table edits a copy of the rule set, so OK stores the edited copy on the
	 * selection and Cancel puts the original object back.
	 */
	private class RuleEditorDialog extends JDialog implements ActionListener {
		private CardRuleTable table = new CardRuleTable();

		private JButton btnOK;

		private CardRuleSet ruleSet;

		public RuleEditorDialog() throws HeadlessException {
			super(GuiUtil.getMainFrame(), "Endre regler", true);
			Container content = getContentPane();
			content.setLayout(new BorderLayout());
			content.add(new StripedScrollPane(table));
			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			btnOK = new JButton("OK");
			pnlButtons.add(btnOK);
			JButton btnCancel = new JButton("Avbryt");
			pnlButtons.add(btnCancel);
			btnOK.addActionListener(this);
			btnCancel.addActionListener(this);
			content.add(pnlButtons, BorderLayout.SOUTH);
		}

		public void display(CardRuleSet ruleSet) {
			this.ruleSet = ruleSet;
			setSize(600, 400);
			GuiUtil.center(this);
			table.setRuleSet(new CardRuleSet(ruleSet));
			setVisible(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == btnOK) {
				selected.setRuleSet(table.getRuleSet());
			} else {
				selected.setRuleSet(ruleSet);
			}
			dispose();
		}
	}

	/**
	 * Moving an element to the start of the card's list paints it first, so others cover it and
	 * hit tests reach it last.
	 */
	private class MoveBackAction extends GenericAction {
		public MoveBackAction() {
			super("Flytt bakerst", "Flytt bakerst");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (selected != null) {
				card.remove(selected);
				card.addFirst(selected);
				repaint();
			}
		}
	}

	private class MoveFrontAction extends GenericAction {
		public MoveFrontAction() {
			super("Flytt fremst", "Flytt fremst");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (selected != null) {
				card.remove(selected);
				card.addLast(selected);
				repaint();
			}
		}
	}

	/**
	 * The selection is cleared as well so later drags and actions do not act on the removed
	 * element.
	 */
	private class DeleteAction extends GenericAction {
		public DeleteAction() {
			super("Slett", "Slett", ImageLoader.loadImageIcon("dx", "delete.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (selected != null) {
				card.remove(selected);
				selected = null;
				repaint();
			}
		}
	}

	/**
	 * The factory picks the editor for the selected element, and that editor then edits it.
	 */
	private class EditPropertiesAction extends GenericAction {
		public EditPropertiesAction() {
			super("Egenskaper", "Rediger egenskaper");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (selected != null) {
				CardElementEditor editor = factory.getEditor(selected);
				editor.edit(selected);
			}
		}
	}
}
