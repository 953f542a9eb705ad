/*
 * Main application window: it shows the connector problem tree, a log pane and a toolbar, and
 * keeps them in step with the shared executor. The constructor builds the components, sends log
 * output to the text pane, loads the checkbox states and the countdown from the executor, and
 * wires the status bar to a TaskMonitor. When a background task starts, the listener shows a busy
 * animation and halts the countdown. When the task finishes, it restores the idle icon, refills
 * and restarts the countdown, and loads the executor's latest stats tree. The checkboxes write
 * their state to the executor, and each countdown tick reads that state back.
 */
package pl.fenvidor.ipwas2pomagier.desktopgui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

import pl.fenvidor.ipwas2pomagier.IPWAS2PomagierApp;
import pl.fenvidor.ipwas2pomagier.PomagierExecutor;
import pl.fenvidor.ipwas2pomagier.config.Config;
import pl.fenvidor.ipwas2pomagier.config.ConfigException;
import pl.fenvidor.util.log.JTextPaneLogConnector;

public class IPWAS2PomagierView extends FrameView {

    private static Logger logger = Logger.getLogger(IPWAS2PomagierView.class.getName());
    static Config cfg = Config.getInstance();
    /**
     * Executor shared by the whole view and fetched once at class initialization. The checkboxes,
     * the countdown and the stats tree all read or write its state.
     */
    static PomagierExecutor exec = IPWAS2PomagierApp.getApplication().getExecutor();
    TaskMonitor taskMonitor = null;
    /**
     * Stays null until initPomagier runs. The TaskMonitor listener calls it directly, so it must
     * exist before any task event arrives.
     */
    private Timer sleepTimer = null;

    public IPWAS2PomagierView(SingleFrameApplication app) throws ConfigException {
        super(app);

        // Must come first because every later step uses the fields it creates. initPomagier,
        // called next, must run before the TaskMonitor listener is added because that listener
        // uses sleepTimer.
        initComponents();
        // przekierowanie logow do okienka logu
        JTextPaneLogConnector.getInstance().setJTextPane(jTextPaneLog);

        // inicjalizuj obsluge POMAGIERA
        initPomagier();

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        // One-shot timer that blanks the status message after messageTimeout milliseconds.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // Fires only once per message. The "message" branch restarts it, so each new message gets
        // the full timeout.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Loads resource keys StatusBar.busyIcons[0] to StatusBar.busyIcons[14], one for each slot
        // of the 15-element array.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cycles through the frames, wrapping from index 14 back to 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        // Hidden until a task reports "started" or "progress".
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        taskMonitor = new TaskMonitor(getApplication().getContext());
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                // The animation is reset only when it is not already running, so an overlapping
                // task does not restart it. The countdown is stopped and emptied while a run is in
                // progress.
                if ("started".equals(propertyName)) {
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                    sleepTimer.stop();
                    sleepProgressBar.setValue(0);
                    // Shows the literal property name "started" in the countdown bar.
                    sleepProgressBar.setString(propertyName);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                    // The countdown restarts from the full interval. For example, a frequency of
                    // 300000 ms gives a maximum of 300, and the first tick shows "299s".
                    sleepProgressBar.setValue(sleepProgressBar.getMaximum());
                    sleepProgressBar.setString(propertyName);
                    sleepTimer.start();
                    // A new model collapses the tree, so every row is expanded again below.
                    connectorsStatsTree.setModel(exec.getStats());
                    // getRowCount is read on each pass and grows as rows are expanded, so children
                    // revealed by an earlier expansion are reached too.
                    for (int i = 0; i < connectorsStatsTree.getRowCount(); i++) {
                        connectorsStatsTree.expandRow(i);
                    }
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    // A null message clears the label instead of showing "null".
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // A numeric progress value switches the bar from indeterminate to determinate.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
    }

    /** inicjalizuje obsluge "pomagiera" */
    private void initPomagier() {
        // Starts the checkboxes from the executor's current state. Setting them fires their change
        // listeners, which write the same values back.
        jCheckBoxAktywne.setSelected(exec.isEnable());
        jCheckBoxTestConnections.setSelected(exec.isTestConnections());
        // The maximum is in whole seconds using integer division. For example, 90500 ms becomes
        // 90, and anything under 1000 ms becomes 0.
        sleepProgressBar.setMaximum(exec.getMsFrequency() / 1000);
        sleepProgressBar.setMinimum(0);
        sleepProgressBar.setValue(sleepProgressBar.getMaximum());
        // Ticks once per second. The first tick also comes after one second.
        sleepTimer = new Timer(1000, pomagierSleepTaskPerformer);
        sleepTimer.setInitialDelay(1000);
        sleepTimer.start();
    }

    /**
     * Obsluga timera informujacego ile sekund czeka
     * pomagier do startu kolejnego przebiegu.
     */
    private ActionListener pomagierSleepTaskPerformer = new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
            // Re-reads the executor on every tick so that changes made outside this window show up
            // in the checkboxes.
            jCheckBoxAktywne.setSelected(exec.isEnable());
            jCheckBoxTestConnections.setSelected(exec.isTestConnections());
            if (jCheckBoxAktywne.isSelected()) {
                // Counts down by one and stops at zero. For example, a value of 3 becomes 2 and
                // shows "2s", while 1 becomes 0 and shows an empty string.
                sleepProgressBar.setValue(Math.max(sleepProgressBar.getValue() - 1, 0));
                sleepProgressBar.setString(
                        (sleepProgressBar.getValue() > 0)
                        ? (sleepProgressBar.getValue() + "s")
                        : "");
            } else {
                // While monitoring is off, the countdown bar is kept empty and unlabelled.
                sleepProgressBar.setValue(0);
                sleepProgressBar.setString("");
            }
        }
    };
    
    @Action
    public void doNow() {
        // Bound to jButton1 through the "doNow" entry of the action map. It asks the executor to
        // run at once.
        exec.executeNow(true);
    }

    @Action
    public void showAboutBox() {
        // The dialog is created on first use and reused afterwards.
        if (aboutBox == null) {
            JFrame mainFrame = IPWAS2PomagierApp.getApplication().getMainFrame();
            aboutBox = new IPWAS2PomagierAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        IPWAS2PomagierApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new JPanel();
        jSplitPane1 = new JSplitPane();
        jScrollPane2 = new JScrollPane();
        jTextPaneLog = new JTextPane();
        jScrollPane1 = new JScrollPane();
        connectorsStatsTree = new JTree();
        jToolBar1 = new JToolBar();
        jCheckBoxAktywne = new JCheckBox();
        jCheckBoxTestConnections = new JCheckBox();
        jSeparator1 = new JToolBar.Separator();
        jButton1 = new JButton();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        JMenuItem exitMenuItem = new JMenuItem();
        JMenu helpMenu = new JMenu();
        JMenuItem aboutMenuItem = new JMenuItem();
        statusPanel = new JPanel();
        JSeparator statusPanelSeparator = new JSeparator();
        statusMessageLabel = new JLabel();
        statusAnimationLabel = new JLabel();
        progressBar = new JProgressBar();
        statusLabel = new JLabel();
        sleepProgressBar = new JProgressBar();

        mainPanel.setName("mainPanel"); // NOI18N

        jSplitPane1.setName("jSplitPane1"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        jTextPaneLog.setEditable(false);
        jTextPaneLog.setName("jTextPaneLog"); // NOI18N
        jScrollPane2.setViewportView(jTextPaneLog);

        jSplitPane1.setRightComponent(jScrollPane2);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Placeholder tree shown until the first "done" event loads real stats.
        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("...");
        connectorsStatsTree.setModel(new DefaultTreeModel(treeNode1));
        // Tree cells are drawn by StatsTreeRenderer rather than the default renderer.
        connectorsStatsTree.setCellRenderer(new StatsTreeRenderer());
        connectorsStatsTree.setName("connectorsStatsTree"); // NOI18N
        jScrollPane1.setViewportView(connectorsStatsTree);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setName("jToolBar1"); // NOI18N

        ResourceMap resourceMap = Application.getInstance(IPWAS2PomagierApp.class).getContext().getResourceMap(IPWAS2PomagierView.class);
        jCheckBoxAktywne.setText(resourceMap.getString("jCheckBoxAktywne.text")); // NOI18N
        jCheckBoxAktywne.setFocusable(false);
        jCheckBoxAktywne.setHorizontalTextPosition(SwingConstants.RIGHT);
        jCheckBoxAktywne.setName("jCheckBoxAktywne"); // NOI18N
        jCheckBoxAktywne.setVerticalTextPosition(SwingConstants.BOTTOM);
        jCheckBoxAktywne.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jCheckBoxAktywneStateChanged(evt);
            }
        });
        jToolBar1.add(jCheckBoxAktywne);

        jCheckBoxTestConnections.setText(resourceMap.getString("jCheckBoxTestConnections.text")); // NOI18N
        jCheckBoxTestConnections.setFocusable(false);
        jCheckBoxTestConnections.setName("jCheckBoxTestConnections"); // NOI18N
        jCheckBoxTestConnections.setVerticalTextPosition(SwingConstants.BOTTOM);
        jCheckBoxTestConnections.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jCheckBoxTestConnectionsStateChanged(evt);
            }
        });
        jToolBar1.add(jCheckBoxTestConnections);

        jSeparator1.setName("jSeparator1"); // NOI18N
        jToolBar1.add(jSeparator1);

        // The framework's action map links controls to @Action methods by name: "doNow" and
        // "showAboutBox" here, and "quit" from the Application framework.
        ActionMap actionMap = Application.getInstance(IPWAS2PomagierApp.class).getContext().getActionMap(IPWAS2PomagierView.class, this);
        jButton1.setAction(actionMap.get("doNow")); // NOI18N
        // Called after setAction so that the resource text replaces the text taken from the
        // action.
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setFocusable(false);
        jButton1.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton1.setName("jButton1"); // NOI18N
        jButton1.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton1);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 707, Short.MAX_VALUE)
            .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 707, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE))
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        statusPanel.setName("statusPanel"); // NOI18N
        statusPanel.setPreferredSize(new Dimension(705, 30));

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N
        progressBar.setPreferredSize(new Dimension(146, 17));

        statusLabel.setText(resourceMap.getString("statusLabel.text")); // NOI18N
        statusLabel.setName("statusLabel"); // NOI18N

        sleepProgressBar.setForeground(resourceMap.getColor("sleepProgressBar.foreground")); // NOI18N
        sleepProgressBar.setName("sleepProgressBar"); // NOI18N
        // Initial bar text comes from resources. Both sleepProgressBar branches of the listener
        // and every countdown tick overwrite it.
        sleepProgressBar.setString(resourceMap.getString("sleepProgressBar.string")); // NOI18N
        sleepProgressBar.setStringPainted(true);

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 705, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, 4, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(statusMessageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 177, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(sleepProgressBar, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(statusPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(statusPanelLayout.createSequentialGroup()
                        .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                        .addGroup(statusPanelLayout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(statusMessageLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 17, Short.MAX_VALUE)
                            .addComponent(statusLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 17, Short.MAX_VALUE)
                            .addComponent(sleepProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(statusAnimationLabel, GroupLayout.DEFAULT_SIZE, 17, Short.MAX_VALUE))
                        .addGap(30, 30, 30))))
        );

        statusLabel.getAccessibleContext().setAccessibleName(resourceMap.getString("statusLabel.AccessibleContext.accessibleName")); // NOI18N

        // Registers the main panel, menu bar and status bar with the FrameView.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A ChangeListener also fires on press and rollover, not only on selection, so this can run
     * several times per click. Only the run that turns the monitor on refills the countdown to its
     * maximum.
     */
    private void jCheckBoxAktywneStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jCheckBoxAktywneStateChanged
        // Captured before the write so that only an off-to-on change refills the countdown. For
        // example, repeated events while the box stays checked leave the bar alone.
        boolean wasEnabled = exec.isEnable();
        exec.setEnable(jCheckBoxAktywne.isSelected());
        if (exec.isEnable() && !wasEnabled) {
            sleepProgressBar.setValue(sleepProgressBar.getMaximum());
        }
    }//GEN-LAST:event_jCheckBoxAktywneStateChanged

    private void jCheckBoxTestConnectionsStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jCheckBoxTestConnectionsStateChanged
        // Writes the current selection on every change event, including press and rollover events
        // that leave the selection as it was.
        exec.setTestConnections(jCheckBoxTestConnections.isSelected());
    }//GEN-LAST:event_jCheckBoxTestConnectionsStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTree connectorsStatsTree;
    private JButton jButton1;
    private JCheckBox jCheckBoxAktywne;
    private JCheckBox jCheckBoxTestConnections;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JToolBar.Separator jSeparator1;
    private JSplitPane jSplitPane1;
    private JTextPane jTextPaneLog;
    private JToolBar jToolBar1;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    private JProgressBar progressBar;
    private JProgressBar sleepProgressBar;
    private JLabel statusAnimationLabel;
    private JLabel statusLabel;
    private JLabel statusMessageLabel;
    private JPanel statusPanel;
    // End of variables declaration//GEN-END:variables
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Fixed at 15 frames, which matches the resource keys loaded in the constructor.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Index of the frame currently shown. The "started" branch resets it to 0.
     */
    private int busyIconIndex = 0;
    private JDialog aboutBox;
}
