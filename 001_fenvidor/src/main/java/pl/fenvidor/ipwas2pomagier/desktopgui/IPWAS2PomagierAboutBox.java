/*
 * Builds the modal about dialog: the window title and row labels come from the dialog's own
 * resource map, while the application title, description, version, vendor and homepage come from
 * the application's map. The close button runs the framework action closeAboutBox, which disposes
 * the dialog.
 */
package pl.fenvidor.ipwas2pomagier.desktopgui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

import pl.fenvidor.ipwas2pomagier.IPWAS2PomagierApp;

/**
 * Okno "O programie": tytuł, wersja, producent, strona i opis z zasobów aplikacji.
 */
public class IPWAS2PomagierAboutBox extends JDialog {

    public IPWAS2PomagierAboutBox(JFrame parent) {
        super(parent);
        ApplicationContext ctx = Application.getInstance(IPWAS2PomagierApp.class).getContext();
        ResourceMap appMap = ctx.getResourceMap();
        ResourceMap resourceMap = ctx.getResourceMap(IPWAS2PomagierAboutBox.class);

        // The name lets callers find this dialog among the open windows.
        setName("aboutBox");
        setTitle(resourceMap.getString("title"));
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel appTitleLabel = new JLabel(appMap.getString("Application.title"));
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(Font.BOLD, appTitleLabel.getFont().getSize() + 4));
        // Zero rows lets the grid grow as needed; two columns pair each label with its value, 12
        // px apart across and 4 px apart down.
        JPanel info = new JPanel(new GridLayout(0, 2, 12, 4));
        // Each key adds one row, e.g. "version" shows versionLabel.text beside
        // Application.version.
        for (String key : new String[] {"version", "vendor", "homepage"}) {
            info.add(new JLabel(resourceMap.getString(key + "Label.text")));
            info.add(new JLabel(appMap.getString("Application." + key)));
        }
        JPanel top = new JPanel(new BorderLayout(0, 8));
        top.add(appTitleLabel, BorderLayout.NORTH);
        top.add(new JLabel(appMap.getString("Application.description")), BorderLayout.CENTER);
        top.add(info, BorderLayout.SOUTH);

        // Looked up by the method name in the action map bound to this instance, so clicking calls
        // closeAboutBox on this dialog.
        JButton closeButton = new JButton(ctx.getActionMap(IPWAS2PomagierAboutBox.class, this).get("closeAboutBox"));
        JPanel buttons = new JPanel();
        buttons.add(closeButton);

        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(top, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Enter also closes the dialog.
        getRootPane().setDefaultButton(closeButton);
        pack();
    }

    @Action
    public void closeAboutBox() {
        dispose();
    }
}
