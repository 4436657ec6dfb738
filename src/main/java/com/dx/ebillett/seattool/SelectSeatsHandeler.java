/*
 * Handles mouse input in the seat editor: a press on empty space outside the current selection
 * starts a rubber-band rectangle, a press on seats changes the selection, and a drag either grows
 * the rectangle or moves the selected seats. drawRect caches the bounding box of the selected
 * seats and is recomputed after each selection change or move. isWithinSelection tests presses
 * against drawRect, so a press inside it keeps the selection and leads to a move instead of a new
 * rubber band. lastPosition holds the previous mouse point, so each drag moves seats by the change
 * since the last event.
 */
package com.dx.ebillett.seattool;

import com.dx.common.Lasso;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

public class SelectSeatsHandeler extends SeatGuiHandlerAdapter
{
    /**
     * Mouse point of the previous press or applied move; drag offsets are measured from here.
     */
    private Point lastPosition = new Point();
    private Rectangle drawRect = new Rectangle(); //draw rect - rectangle for selection
    /**
     * Rubber-band rectangle in editor coordinates; it is non-null only between a press on empty
     * space and the next release, and paint draws it only then.
     */
    private Rectangle selection = null;
    private boolean selecting = false;
    private Lasso lasso = new Lasso(0,0);

    public void mousePressed(MouseEvent e) 
    {
        if(!editor.hasFocus())
            editor.requestFocusInWindow();
        
        SectionModel model = editor.getModel();
        SeatSelectionModel selectionModel = editor.getSelectionModel();
        Seat leadSeat = model.getSeatAt(e.getX(), e.getY());
        // A zero-size rectangle anchors the rubber band at the press point, and the old selection
        // is cleared first.
        if(leadSeat==null && !isWithinSelection(e.getX(), e.getY())) //start selection
        {
            selectionModel.resetSelection();
            selection = new Rectangle(e.getX(), e.getY(), 0, 0);
            selecting = true;
        }
        else
        {
            // Ctrl+Shift selects every seat in the clicked seat's group, Ctrl toggles the one
            // seat, and a plain click selects the seat only when nothing is selected, so a plain
            // press on a seat inside an existing selection keeps the whole set for dragging.
            if(e.isShiftDown() && e.isControlDown()) //select group
            {
                SeatGroup group = SectionInternalModel.getInstance().getGroup(leadSeat);
                if(group!=null)
                {
                    List<Seat> seats = SectionInternalModel.getInstance().getSeats(group);
                    // A group with no seat list falls back to selecting just the clicked seat.
                    if(seats==null || seats.size()==0) //error
                        selectionModel.setSeat(leadSeat);
                    else
                        selectionModel.setSeats(seats);
                }
            }
            else if(e.isControlDown() && leadSeat!=null)
            {
                if(selectionModel.isSeatSelected(leadSeat))
                    selectionModel.removeSeat(leadSeat);
                else
                    selectionModel.addSeat(leadSeat);
            }
            else if(!selectionModel.hasSelection())
                selectionModel.setSeat(leadSeat);
        }
        // Bounds and drag origin are refreshed on every press, so the following drag starts from
        // this point.
        calculateDrawRectangle();
        lastPosition.setLocation(e.getX(), e.getY());
    }
    
    public void paint(Graphics g)
    {
        if(selection!=null)
        {
            g.setColor(Color.black);
            g.drawRect(selection.x, selection.y, selection.width, selection.height);
        }
    }
    
  
    /**
     * tl and tt start at -1 to mean unset, and the width and height add one seat size. Example:
     * seats at (10,20) and (40,5) with seats 30 wide and 20 high give bounds (10,5,60,35). An
     * empty selection gives a zero rectangle, which isWithinSelection never matches.
     */
    private void calculateDrawRectangle()
    {
         List<Seat> selectedSeats = editor.getSelectionModel().getSelectedSeats();
         SectionModel model = editor.getModel();
         int tl =-1, 
             tt =-1,
             tr =0, 
             tb =0;
         for (int i = 0; i < selectedSeats.size(); i++) {
            Seat seat = selectedSeats.get(i);
            
            int x = seat.getX();
            if(tl==-1 || x<tl) tl = x;
            if(x > tr) tr = x;
            
            int y = seat.getY();
            if(tt==-1 || y<tt) tt = y;
            if(y > tb) tb = y;
        }
        if(selectedSeats.isEmpty())
            drawRect.setBounds(0, 0, 0, 0);
        else
            drawRect.setBounds(tl, tt, tr-tl+model.getSeatWidth(), tb-tt+model.getSeatHeight());
        
        List<Seat> seats = model.getSeats();
    }

    public void mouseReleased(MouseEvent e) 
    {
        // Releasing ends a rubber band; otherwise a release that lands on no seat clears the
        // selection.
        if(selection!=null) //end selection
        {
            selection = null;
        }
        else
        {
            SectionModel model = editor.getModel();
            SeatSelectionModel selectionModel = editor.getSelectionModel();
            Seat leadSeat = model.getSeatAt(e.getX(), e.getY());
            if(leadSeat==null)
            {
                //no seat to move, clear selection
                selectionModel.resetSelection();
            }
        }
        
        selecting = false;
        
        repaint();
    }


    public void mouseDragged(MouseEvent e) 
    {
        SeatSelectionModel selectionModel = editor.getSelectionModel();
        if(selection!=null)
        {
            updateDragSelection(e);
            // The selection is rebuilt from scratch on each drag event from the seats inside the
            // current rectangle.
            selectionModel.setSeats(editor.getModel().getSeatsWithin(selection));
            calculateDrawRectangle();
            repaint();
        }
        else if(selectionModel.hasSelection())
        {
            boolean reCalcRect = true;

            // With Alt, an axis that has grid snapping stays at its last position until the
            // pointer has moved at least one grid width on it. Example: grid width 10 and last x
            // 100 give no move at x 107 and a move of 12 at x 112. Both axes use the grid width.
            // When both axes are held, nothing moves and the bounds are not recomputed.
            if(e.isAltDown())
            {
                int x = e.getX();
                int y = e.getY();
                boolean useX = true, useY = true;
                if(editor.isSnapX() && Math.max(e.getX(), lastPosition.x)-Math.min(e.getX(), lastPosition.x)<editor.getGridPanel().getGridWidth())
                {
                    useX = false;
                    x = lastPosition.x;
                }
                if(editor.isSnapY() && Math.max(e.getY(), lastPosition.y)-Math.min(e.getY(), lastPosition.y)<editor.getGridPanel().getGridWidth())
                {
                    useY = false;
                    y = lastPosition.y;
                }
                reCalcRect = useX || useY;
                updateDraggedSeats(x,y);
            }
            else
                updateDraggedSeats(e.getX(), e.getY());

            Seat leadSeat = selectionModel.getSelectedSeats().get(0);
            if(reCalcRect)
            {
                calculateDrawRectangle();
            }
            repaint();
        }
    }
    
    private boolean isSnapToGrid()
    {
        return editor.isSnapX() || editor.isSnapY();
    }
    
    
    /**
     * Moves all selected seats by the change since the last point and then advances lastPosition,
     * so the next event measures only its own change.
     */
    private void updateDraggedSeats(int x, int y)
    {
        int offsetX = x-lastPosition.x;
        int offsetY = y-lastPosition.y;
        
        List<Seat> list = editor.getSelectionModel().getSelectedSeats();
        editor.getModel().adjust(list, offsetX, offsetY);
        lastPosition.setLocation(x, y);
    }

    /**
     * Keeps the rectangle at non-negative width and height. Example: x 50 and width 20 with the
     * pointer at 30 give x 30 and width 40.
     */
    private void updateDragSelection(MouseEvent e)
    {
        int nx, nw;
        if(e.getX() < selection.x)
        {
            nx = e.getX();
            nw = selection.x-e.getX()+selection.width; 
        }
        else
        {
            nx = selection.x;
            nw = e.getX()-nx;
        }

        int ny, nh;
        if(e.getY() < selection.y)
        {
            ny = e.getY();
            nh = selection.y-e.getY()+selection.height; 
        }
        else
        {
            ny = selection.y;
            nh = e.getY()-ny;
        }

        selection.setBounds(nx,ny,nw,nh);
    }
    
    /**
     * The comparisons are strict, so points on the border count as outside.
     */
    private boolean isWithinSelection(int x, int y)
    {
        return x>drawRect.x && x<(drawRect.x+drawRect.width) &&
               y>drawRect.y && y<(drawRect.y+drawRect.height);
    }
    
    
   
}
