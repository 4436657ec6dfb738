package com.dx.ebillett.seattool;

import com.dx.common.GuiUtil;
import com.dx.gui.DocumentChangeAdapter;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

public class TextGraphicsDialog extends JDialog implements ActionListener
{
    private JComboBox cmbFontNames;
    private JPanel mainPanel;
    private JComboBox cmbFontStyle;
    private JComboBox cmbFontSize;
    private JTextField txtText;
    private JPanel pnlPreview;
    private JButton btnOK;
    private JButton btnCancel;
    private Font textFont ;
    private TextPreview preview;
    private GraphicsPanel graphicsPanel;
    private Rectangle stringBounds;

    public TextGraphicsDialog(GraphicsPanel panel) throws HeadlessException 
    {
        super(GuiUtil.getMainFrame(), "Legg til tekst", true);
        $$$setupUI$$$();
        preview = new TextPreview();
        this.graphicsPanel = panel;
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(mainPanel, BorderLayout.CENTER);
        
        cmbFontNames.setModel(new DefaultComboBoxModel<>(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        cmbFontStyle.setModel(new DefaultComboBoxModel<>(new Object[]{Font.PLAIN, Font.BOLD, Font.ITALIC}));
        cmbFontStyle.setRenderer(new Renderer());

        cmbFontSize.setModel(new DefaultComboBoxModel<>(new Object[]{6,8,10,12,14,16,18,20,22,24,26,28,30,32}));
        
        cmbFontNames.setSelectedIndex(0);
        cmbFontStyle.setSelectedIndex(0);
        cmbFontSize.setSelectedIndex(3);
        
        cmbFontNames.addActionListener(this);
        cmbFontSize.addActionListener(this);
        cmbFontStyle.addActionListener(this);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        
        pnlPreview.setLayout(new BorderLayout());
        pnlPreview.add(preview, BorderLayout.CENTER);
        
        txtText.getDocument().addDocumentListener(new DocumentChangeAdapter()
        {
            public void documentChanged(DocumentEvent e) {
                preview.repaint();
            }
        });
        
        addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                txtText.requestFocusInWindow();
            }
        });
        
        updateFont();
    }

    public void actionPerformed(ActionEvent e) 
    {
        if(e.getSource()==btnCancel)
        {
            dispose();
        }
        else if(e.getSource()==btnOK)
        {
            Properties props = new Properties();
            props.setProperty("font-name", (String)cmbFontNames.getSelectedItem());
            props.setProperty("font-size", String.valueOf(cmbFontSize.getSelectedItem()));
            props.setProperty("font-style", String.valueOf(cmbFontStyle.getSelectedItem()));
            props.setProperty("text", txtText.getText());
            TextDrawHandler drawHandler = new TextDrawHandler();
            drawHandler.initialize(0, 0, stringBounds.width+20, stringBounds.height, graphicsPanel.getForeground(), graphicsPanel.getBackground(), props);
            graphicsPanel.add(new ImageEntry(drawHandler));
            dispose();
        }
        else
        {
           updateFont();
           preview.repaint();
        }
    }
  
    public void display()
    {
        setSize(267,221);
        GuiUtil.center(this);
        setVisible(true);
    }
    
    private void updateFont()
    {
        String fontName = (String)cmbFontNames.getSelectedItem();
        int fontStyle = (Integer)cmbFontStyle.getSelectedItem();
        int fontSize = (Integer)cmbFontSize.getSelectedItem();
        textFont = new Font(fontName, fontStyle, fontSize);
    }
    
    private class Renderer extends DefaultListCellRenderer
    {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            int style = ((Integer)value).intValue();
            switch(style)
            {
                case Font.PLAIN:
                    setText("Normal"); break;
                case Font.BOLD:
                    setText("Feit"); break;
                case Font.ITALIC:
                    setText("Kursiv"); break;
            }
            return this;
        }
        
    }
    
    private class TextPreview extends JComponent
    {
        @Override
        public void paint(Graphics g) 
        {
            g.setFont(textFont);
            Rectangle bounds = g.getClipBounds();
            
            String str = txtText.getText();
            FontMetrics metrics = g.getFontMetrics();
            stringBounds = metrics.getStringBounds(str,g).getBounds();
            g.drawString(str, 5, (bounds.height/2)-(stringBounds.height/2));
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new FormLayout("fill:80px:noGrow,left:4dlu:noGrow,fill:81px:noGrow,left:4dlu:noGrow,fill:80px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:89px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        cmbFontNames = new JComboBox();
        mainPanel.add(cmbFontNames, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbFontStyle = new JComboBox();
        mainPanel.add(cmbFontStyle, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbFontSize = new JComboBox();
        mainPanel.add(cmbFontSize, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtText = new JTextField();
        mainPanel.add(txtText, new CellConstraints(1, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlPreview = new JPanel();
        pnlPreview.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        pnlPreview.setBackground(new Color(-1));
        mainPanel.add(pnlPreview, new CellConstraints(1, 5, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        mainPanel.add(btnOK, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        mainPanel.add(btnCancel, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
