/*
 * A Ctrl+PageDown action that moves a show's seats in the shopping basket to the next section of
 * the hall and makes that section current in the section view. The show comes from the show list
 * when that list has focus, and otherwise from the basket. With Alt also held, moveAll is false
 * and the move is refused when the show list has focus. setShowList and setSectionGUI must be
 * called before the first action, since actionPerformed uses both.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.ShowList;

import java.awt.event.ActionEvent;

public class MoveNextSectionAction extends GenericAction
{
	private ShowList showList;
	private SectionGUI2 sectionGUI;
	
	public MoveNextSectionAction()
	{
		super("Flytt neste seksjon", "Flytt seter til neste seksjon", null, "control PAGE_DOWN");
		registerKeystroke("alt control PAGE_DOWN");
	}
	
	public void setShowList(ShowList showList)
	{
		this.showList = showList;
	}
	
	public void setSectionGUI(SectionGUI2 sectionGUI)
	{
		this.sectionGUI = sectionGUI;
	}

	public void actionPerformed(ActionEvent e)
	{
		boolean focusOnShowList = false;
		final Show show;
		if (showList.hasFocus())
		{
			show = showList.getSelectedShow();
			focusOnShowList = true;
		}
		else
		{
			show = ShoppingBasket.getInstance().getSelectedShow();
		}
		// moving a single seat (alt held) is not possible from the show list
		if (show != null && ((e.getModifiers() & ActionEvent.ALT_MASK) == 0 || !focusOnShowList))
		{
			// The target is derived from the section currently shown, and the view is then set to
			// it so it follows the moved seats.
			Section moveToSection = SalModel.getInstance().getNextSection(sectionGUI.getCurrentSection());
			// Without Alt this is true; with Alt it is false.
			boolean moveAll = (e.getModifiers() & ActionEvent.ALT_MASK) == 0;
			ShoppingBasket.getInstance().moveToSection(moveToSection, show, moveAll);
			sectionGUI.setCurrentSection(moveToSection);
		}
	}
}
