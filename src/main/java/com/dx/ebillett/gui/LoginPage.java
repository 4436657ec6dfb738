package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.MemoryLoadedImageURLFactory;
import com.dx.common.SmoothLabel;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.ProxySetup;
import com.dx.ebillett.version.Version;
import com.dx.gui.BigToggleFocusButton;
import com.dx.gui.LineBorder;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LoginPage extends JPanel implements ConnectionListener, ComponentListener {
    private JPasswordField txtPassword;
    private JTextField     txtUsername;
    private JPanel mainPanel;
    private JPanel loginButtonPanel;
    private JLabel lblUser;
    private JLabel lblPassword;
    private JPanel pnlTop;
    private JPanel pnlPassword;
    private JPanel pnlUser;
    private JPanel pnlInfoHeading;
    private JPanel centerPanel;
    private JLabel lblVersion;
    private JLabel lblIcon;
    private static final Insets BORDER_INSETS = new Insets(0, 0, 0, 0);
    private JPanel layeredPanel;

    public LoginPage() {
        $$$setupUI$$$();
        mainPanel.setBorder(new EmptyBorder(BORDER_INSETS));
        lblVersion.setText(String.format("V:%s, dato: %s", Version.getInstance().getVersionString(), Version.getInstance().getFormattedDate()));
        lblIcon.setIcon(ImageLoader.loadImageIcon("dx", "dx.png"));
        pnlTop.setBorder(new EmptyBorder(4, 0, 0, 4));

        Connection.getInstance().addConnectionListener(this);
        addComponentListener(this);

        LoginAction loginAction = GenericAction.loadAction(LoginAction.class);
        AbstractButton btnLogin = new BigToggleFocusButton(loginAction);

        ExitAction exitAction = GenericAction.loadAction(ExitAction.class);
        AbstractButton btnExit = new BigToggleFocusButton(exitAction);

        GuiUtil.opaqueChildren(mainPanel, false);
        mainPanel.setOpaque(false);

        txtUsername.setOpaque(true);
        txtUsername.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtUsername.selectAll();
            }
        });

        // Request focus on the username field once pending UI events are processed
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                txtUsername.requestFocusInWindow();
            }
        });

        BigToggleFocusButton btnProxy = new BigToggleFocusButton(new ProxySetupAction());

        GuiUtil.opaqueChildren(mainPanel, false);
        mainPanel.setOpaque(true);

        pnlUser.setBorder(new EmptyBorder(4, 2, 2, 4));
        pnlPassword.setBorder(new EmptyBorder(4, 2, 2, 4));
        pnlInfoHeading.setBorder(new EmptyBorder(0, 0, 0, 0));
        pnlInfoHeading.setBackground(Color.red);

        MemoryLoadedImageURLFactory.getInstance();
        loginButtonPanel.setBackground(Util.parseColor("E8E8E8"));

        centerPanel.setOpaque(true);
        centerPanel.setBorder(new LineBorder(Color.black, true, true, true, true, new Insets(30, 10, 20, 10)));
        centerPanel.setBackground(Color.white);

        lblUser.setOpaque(false);
        lblPassword.setOpaque(false);

        txtPassword.setOpaque(true);
        txtPassword.setBackground(Color.white);

        lblUser.setFont(lblUser.getFont().deriveFont(Font.BOLD));
        lblPassword.setFont(lblPassword.getFont().deriveFont(Font.BOLD));

        txtUsername.setBorder(new javax.swing.border.LineBorder(Color.black, 1));
        txtPassword.setBorder(new javax.swing.border.LineBorder(Color.black, 1));

        txtPassword.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtPassword.selectAll();
            }
        });

        loginButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
        loginButtonPanel.setBorder(new EmptyBorder(20, 0, 0, 0));
        loginButtonPanel.add(btnLogin);
        loginButtonPanel.add(btnExit);
        loginButtonPanel.add(btnProxy);
        loginAction.setTxtUsername(txtUsername);
        loginAction.setTxtPassword(txtPassword);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }


    @Override
    public void connect() throws Exception {
    }

    @Override
    public void disconnect() {
        txtPassword.setText("");
    }

    @Override
    public String getDescription() {
        return "Login page";
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {
        txtPassword.requestFocus();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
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
        mainPanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.setBackground(new Color(-5647540));
        final Spacer topSpacer = new Spacer();
        mainPanel.add(topSpacer, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        centerPanel = new JPanel();
        centerPanel.setLayout(new FormLayout("fill:492px:grow", "center:p:grow,top:1dlu:noGrow,center:24px:noGrow,top:1dlu:noGrow,center:max(d;4px):noGrow,top:1dlu:noGrow,center:max(d;18px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(centerPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 3, 3, null, null, null));
        pnlInfoHeading = new JPanel();
        pnlInfoHeading.setLayout(new FormLayout("", "center:d:grow"));
        centerPanel.add(pnlInfoHeading, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlUser = new JPanel();
        pnlUser.setLayout(new FormLayout("fill:130px:noGrow,left:4dlu:noGrow,right:100px:noGrow,left:4dlu:noGrow,fill:100px:noGrow", "center:d:noGrow"));
        centerPanel.add(pnlUser, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblUser = new JLabel();
        lblUser.setText("Brukernavn");
        pnlUser.add(lblUser, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtUsername = new JTextField();
        pnlUser.add(txtUsername, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlUserLeft = new JPanel();
        pnlUserLeft.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        pnlUser.add(pnlUserLeft, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlPassword = new JPanel();
        pnlPassword.setLayout(new FormLayout("fill:130px:noGrow,left:4dlu:noGrow,right:100px:noGrow,left:4dlu:noGrow,fill:100px:noGrow", "center:d:noGrow"));
        centerPanel.add(pnlPassword, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPassword = new JLabel();
        lblPassword.setText("Passord");
        pnlPassword.add(lblPassword, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPassword = new JPasswordField();
        pnlPassword.add(txtPassword, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlPasswordLeft = new JPanel();
        pnlPasswordLeft.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        pnlPassword.add(pnlPasswordLeft, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        loginButtonPanel = new JPanel();
        loginButtonPanel.setLayout(new FormLayout("", ""));
        centerPanel.add(loginButtonPanel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final Spacer bottomSpacer = new Spacer();
        mainPanel.add(bottomSpacer, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        pnlTop = new JPanel();
        pnlTop.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:grow"));
        mainPanel.add(pnlTop, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        lblIcon = new JLabel();
        lblIcon.setText("");
        pnlTop.add(lblIcon, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final SmoothLabel lblDevelopedBy = new SmoothLabel();
        Font lblDevelopedByFont = this.$$$getFont$$$(null, -1, 12, lblDevelopedBy.getFont());
        if (lblDevelopedByFont != null) lblDevelopedBy.setFont(lblDevelopedByFont);
        lblDevelopedBy.setForeground(new Color(-1));
        lblDevelopedBy.setText("Utviklet av");
        pnlTop.add(lblDevelopedBy, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblVersion = new JLabel();
        Font lblVersionFont = this.$$$getFont$$$(null, -1, 14, lblVersion.getFont());
        if (lblVersionFont != null) lblVersion.setFont(lblVersionFont);
        lblVersion.setForeground(new Color(-1));
        lblVersion.setText("Label");
        mainPanel.add(lblVersion, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_SOUTHEAST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }

    private class ProxySetupAction extends GenericAction {
        public ProxySetupAction() {
            super("", "Sett opp proxy-server", ImageLoader.loadImageIcon("dx", "edit.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            new ProxySetup().display();
        }
    }
}
