/*
 * Swaps between a section overview and a single-section seat view inside one CardLayout panel, and
 * toggles between them on Ctrl+Z. The most recently constructed panel is kept in a static field
 * for getInstance. The current field mirrors the visible card and is updated alongside each
 * layout.show call, because flip and isZoomed read it. Ctrl+Z takes a section from the shopping
 * basket's selected rows or from the sale seats of the show selected in the show list, loads its
 * model into the section view and flips.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SectionOverview;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.seats.gui.ShowList;
import com.dx.ebillett.seats.gui.ThickBorder;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.KeyEventHandler;

import java.awt.CardLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SectionPanel extends JPanel implements FocusListener, KeyEventHandler {
  private static final String SECTIONS = "SECTIONS";

  private static final String OVERVIEW = "OVERVIEW";
  
 private SectionGUI sectionGUI;
 
 private SectionOverview overview;

 private JComponent current;
 
 private CardLayout layout;
 
 /**
  * Assigned in the constructor, so getInstance returns the last panel built, or null before any.
  */
 private static SectionPanel instance;
 
 private ShowList showList;
 
 private ShoppingBasketGUI shoppingBasketGUI;

 public SectionPanel(ShowList showList, ShoppingBasketGUI shoppingBasketGUI, SectionGUI sectionGUI, SectionOverview overview) {
 	this.showList = showList;
 	this.shoppingBasketGUI = shoppingBasketGUI;
  instance = this;
  this.sectionGUI = sectionGUI;
  this.overview = overview;
  layout = new CardLayout();
  setBorder(new ThickBorder());
  setOpaque(true);
  setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
  setLayout(layout);
  add(sectionGUI,SECTIONS);
  add(overview,OVERVIEW);
  // Starts on the overview, so current is set from construction on.
  showOverview();
 }
 
 /**
  * A null show changes nothing; a hall version with exactly one section goes straight to the
  * section view, any other count to the overview.
  */
 public void showSelected(Show show) {
    if (null != show) {
      SectionInternalModel model = SectionInternalModel.getInstance();
      SalVersjon versjon = model.getSalVersjon(show);
      List<Section> sections = model.getSections(versjon);
      if (null == sections || sections.size() != 1) {
      	showOverview();
      }
      else {
      	showSection();
      }
    }
 }
 
 public static SectionPanel getInstance() {
 	return instance;
 }
 
 /**
  * Decides by current, so flipping from the section view returns to the overview.
  */
 public void flip() {
 	if (current == overview) {
// 		switch to section view
 		layout.show(this, SECTIONS);
 		current = sectionGUI;
 	}
 	else {
 		layout.show(this,OVERVIEW);
 		current = overview;
 	}
 }
 
 public void setSection(Section section) {
 	// The model is looked up through the overview's model and handed to the section view without
 	// switching cards.
 	SectionModel sectionModel = overview.getModel().getModel(section);
 	sectionGUI.select(sectionModel);
 }
 
 public boolean isZoomed() {
  return current == sectionGUI;
 }
 
 public void showOverview() {
  	layout.show(this,OVERVIEW);
  	current = overview;
 }
 
 public void showSection() {
 	  layout.show(this,SECTIONS);
 	  current = sectionGUI;
 	  // Moves keyboard focus into the section view once its card is shown.
 	  sectionGUI.requestFocusInWindow();
 }

 public void focusGained(FocusEvent e) {
  // Darkened while focused; focusLost restores the theme colour.
  setBackground(GuiUtil.darker(Theme.getInstance().getColor("TABLE_BACKGROUND")));
  repaint();
 }

 public void focusLost(FocusEvent e) {
  setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
  repaint();
 }

 public boolean keyPressed(KeyEvent event) {
  // Flip between overview and section view
	if (event.getKeyCode() == KeyEvent.VK_Z && event.isControlDown()) {
  	// Handle ordered tickets first
  	int[] selectedIndexes = shoppingBasketGUI.getSelectedRows();
  	// Basket rows win when the first selected row holds seats and all selected rows share one show
  	// and one section.
  	if (null != selectedIndexes && selectedIndexes.length > 0 && selectedIndexes[0] >= 0 &&
  			ShoppingBasket.getInstance().hasSeats(selectedIndexes[0])) {
  		int selectedIndex = shoppingBasketGUI.getSelectedRow();
  		if (selectedIndex >= 0) {
  			if (ShoppingBasket.getInstance().isSameShow(selectedIndexes) &&
  					ShoppingBasket.getInstance().isSameSection(selectedIndexes)) {
   					Section section = shoppingBasketGUI.getSection(selectedIndexes);
   	 				setSection(section);
   	 				flip();
   	 				return true;
  			}
  		}
  	}
  	
  	// Otherwise use the sale seats of the selected show
		Show show = showList.getSelectedShow();
  	if (null != show) {
    	// Fallback: the basket's sale seats for the selected show decide the section.
    	List<Seat> seats = ShoppingBasket.getInstance().getAllSaleSeats(show);
    	if (null != seats && seats.size() > 0) {
     	 	Section section = SectionInternalModel.getInstance().getSection(seats);
     	 	if (null != section) {
   	 				setSection(section);
   	 				flip();
   	 				return true;
     	 	}
    	}
  	}
  }
  
  // Any other key, or Ctrl+Z with no section found, is left unhandled.
  return false;
 }

 public boolean keyReleased(KeyEvent event) {
  return false;
 }
 
 public boolean keyTyped(KeyEvent event) {
  return false;
 }
}
