/*
 * Shows the total of the most recently completed transaction as large bold text, with an HTML
 * tooltip that lists each show and its categories with their counts. The constructor registers the
 * label with the transaction manager and the connection, so their events drive every change of
 * text. Completion rebuilds the text and tooltip, while a rollback or a disconnect empties the
 * text and removes the tooltip.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.Transaction;
import com.dx.ebillett.models.TransactionListener;
import com.dx.ebillett.models.TransactionManager;

import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

public class LastTransactionLabel extends JLabel 
    implements TransactionListener, ConnectionListener {
    
    
    /**
     * Uses the default locale's number format, capped at two fraction digits in the constructor,
     * so a total such as 149.999 is shown rounded to two decimals.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    
    public LastTransactionLabel() {
        super();
        setFont(getFont().deriveFont(Font.BOLD, 22f));

        numberFormat.setMaximumFractionDigits(2);
        
        
        TransactionManager.getInstance().addTransactionListener(this);
        Connection.getInstance().addConnectionListener(this);
    }
    
    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // Fixing the width at 220 keeps the label from resizing as totals change; the height still
        // comes from the font and text.
        preferredSize.width = 220;
        return preferredSize;
    }
     

    public void transactionReset() {
        // not used
    }

    /**
     * Assumes the manager already holds a last transaction when completion is signalled.
     */
    public void transactionCompleted() {
        TransactionManager transactionManager = TransactionManager.getInstance();
        setText("Siste: " + numberFormat.format(transactionManager.getLastTransaction().getTotalPrice()) + ",-"); 

        Transaction transaction = transactionManager.getLastTransaction();
        Collection<Show> shows = transaction.getShows();
        StringBuffer buf = new StringBuffer("<html>");
        
        for (Iterator<Show> iterator = shows.iterator(); iterator.hasNext();) {
            Show show = iterator.next();
            
            List<Category> categories = transaction.getCategories(show);
            // Each category of a show becomes its own line, repeating the show title.
            for (int i = 0; i < categories.size(); i++) {
                buf.append(show.getTittel()).append(" (");
                
                Category category = categories.get(i);
                // The count comes from the manager's getAntall for the category, not from the
                // transaction object.
                buf.append(TransactionManager.getInstance().getAntall(category)).append(" ").append(category.getTekst()).append(")");
                
                // A break follows every line except the very last. For example, show A with two
                // categories and show B with one give three lines and two breaks.
                if (i < categories.size() - 1 || iterator.hasNext())
                    buf.append("<br>");
            }
        }
        
        // The total is repeated in a right-aligned block below the lines.
        buf.append("<div align=\"right\">").append("Totalt: ").append(numberFormat.format(transaction.getTotalPrice())).append(",-");
        
        buf.append("</div></html>");
        setToolTipText(buf.toString());
        
    }

    public void lastTransactionRolledBack() {
        clear();
    }
    
    private void clear() {
        setText("");
        setToolTipText(null);
    }

    public void connect() throws Exception {
        // not used
    }

    public void disconnect() {
        clear();
    }

    public String getDescription() {
        // not used
        return null;
    }



}
