/*
 * Shows the price categories of the selected show as a grid of name and price entries. It
 * registers with the show selection funnel and the internal model, and each show selection, or
 * category add, remove or change for the current show, rebuilds the whole grid through select.
 * Each entry displays mnemonic, text, an optional minimum and the price followed by ",-".
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.CategoryListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.gui.LineBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CategoryOverview extends JPanel implements ShowSelectionListener,
    CategoryListener
{
  private JPanel content;
  private NumberFormat numberFormat = NumberFormat.getNumberInstance();
  private Show show;

  public CategoryOverview()
  {
    // With three rows given, GridLayout ignores the column value and derives the number of columns
    // from the component count.
    content = new JPanel(new GridLayout(3, 5));
    ShowSelectionFunnel.getInstance().addShowSelectionListener(this);

    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    content.setBorder(new EmptyBorder(2, 6, 2, 4));
    // Add dummy labels for now:
    content.add(new JLabel(" "));
    content.add(new JLabel(" "));
    content.add(new JLabel(" "));
    add(content);

    InternalModel.getInstance().addCategoryListener(this);
  }

  public void select(Show show)
  {
    this.show = show;
    // The grid is emptied first, so a null show or a show without categories leaves it blank.
    content.removeAll();

    if (show != null)
    {
      List<Category> categories = InternalModel.getInstance().getCategories(
          show, false);
      if (categories != null)
      {
        // Add CategoryLabels:
        for (int i = 0; i < categories.size(); i++)
        {
          CategoryEntry label = new CategoryEntry(categories.get(i));
          Border labelBorder = new LineBorder(false, false, true, false,
              new Insets(0, 3, 0, 20));
          label.setBorder(labelBorder);
          content.add(label);
        }
        
        // Add blank labels to fill out the three columns:
        if (categories.size() % 3 > 0)
        {
          // Padding makes the count a multiple of three so every grid cell is filled: seven
          // categories give 7 % 3 = 1, so two blank labels are added for nine cells, three columns
          // of three rows.
          int leftOvers = 3 - categories.size() % 3;
          for (int i = 0; i < leftOvers; i++)
          {
            JLabel label = new JLabel(" ");
            label.setBorder(new LineBorder(false, false, true, false,
                new Insets(0, 3, 0, 20)));
            content.add(label);
          }
        }
      }
    }

    revalidate();
    repaint();
  }

  /**
   * Antialiasing is switched on for this panel and its children and off again afterward, so the
   * hint does not stay set on the Graphics passed in.
   */
  public void paint(Graphics g)
  {
    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    super.paint(g);
    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  public void showSelected(Object source, Show show)
  {
    select(show);
  }

  private class CategoryEntry extends JPanel
  {
    private JLabel nameLabel = new JLabel();
    private JLabel priceLabel = new JLabel();

    public CategoryEntry(Category category)
    {
      setLayout(new BorderLayout());
      priceLabel.setHorizontalAlignment(JLabel.RIGHT);
      // A fixed preferred width of 60 gives every price label the same width, keeping prices lined
      // up across entries.
      priceLabel.setPreferredSize(new Dimension(60, -1));

      add(nameLabel, BorderLayout.CENTER);
      add(priceLabel, BorderLayout.EAST);

      // The minimum is shown in parentheses only when positive, e.g. "V - Voksen (2)", while a
      // zero minimum gives just "V - Voksen".
      if (category.getMinimum() > 0)
      {
        nameLabel
            .setText(category.getMnemonic() + " - " + category.getTekst()
                + " (" + category.getMinimum() + ")");
      }
      else
      {
        nameLabel.setText(category.getMnemonic() + " - " + category.getTekst());
      }

      priceLabel.setText(numberFormat.format(category.getPrice()) + ",-");
    }
  }

  public void categoryAdded(Show show, Category category)
  {
    // Events for other shows are ignored; a matching event rebuilds the full grid rather than
    // patching one entry.
    if (this.show != null && this.show.equals(show))
    {
      // This could probably be optimized:
      select(this.show);
    }
  }

  public void categoryRemoved(Show show, Category category)
  {
    if (this.show != null && this.show.equals(show))
    {
      select(this.show);
    }
  }

  public void categoryChanged(Show show, Category category)
  {
    if (this.show != null && this.show.equals(show))
    {
      select(this.show);
    }
  }
}
