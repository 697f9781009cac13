// The project's HTML editor (obnotia.administration.editors): a small Swing HTML
// editor on the JDK's HTMLEditorKit, with the members the desktop client calls.
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.extensions.BrowsableComponent;
import obnotia.administration.editors.parser.CustomParser;

/**
 * HTML editor panel: a menu bar and two toolbars on top, then tabs for the visual editor, the HTML
 * source and a preview, and a status line. Menus, toolbar buttons and popup items carry names
 * (menuFile, newFileButton, ...) so that callers can remove them by name.
 */
public class HTMLEditor extends JPanel {

    /**
     * The visual pane is edited as a styled document, the source pane holds raw HTML text, and the
     * preview pane shows the same HTML read-only.
     */
    private final JEditorPane visualPane = new JEditorPane();
    private final JTextArea sourcePane = new JTextArea();
    private final JEditorPane previewPane = new JEditorPane();
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
    private final JScrollPane visualScroll = new JScrollPane(visualPane);
    private final JScrollPane sourceScroll = new JScrollPane(sourcePane);
    private final JScrollPane previewScroll = new JScrollPane(previewPane);
    private final JMenuBar menuBar = new JMenuBar();
    private final JToolBar toolBar = new JToolBar();
    private final JToolBar formattingToolBar = new JToolBar();
    private final JPanel north = new JPanel(new BorderLayout());
    private final JLabel statusBar = new JLabel(" ");
    private final JPopupMenu visualPopup = new JPopupMenu();
    private final JPopupMenu sourcePopup = new JPopupMenu();
    /**
     * Name to label text, seeded by label() with each control's initial text and overwritten by
     * loadInterfaceLanguageFile.
     */
    private final Map<String, String> labels = new HashMap<>();
    /**
     * Every control registered through label(), in creation order; the two popups reuse item
     * names, so several controls can share one labels entry.
     */
    private final List<AbstractButton> labelled = new ArrayList<>();
    private BrowsableComponent imageBrowser;
    /**
     * Read through charset(null): used for opened files whose text names no charset, and for every
     * save.
     */
    private String defaultCharset = "utf-8";
    private boolean discardWordMarkup;
    private boolean smartWordContent;
    /**
     * When false the Preview tab is gone and View > Preview does nothing.
     */
    private boolean previewVisible = true;
    /**
     * Null until a file is opened from disk or saved; Save with null behaves as Save as.
     */
    private File currentFile;

    /**
     * Each HTML pane gets its own Kit, so both documents are EditorHTMLDocuments that setPaneText
     * and openFile can cast. The formatting toolbar starts hidden until
     * setFormattingToolbarVisible(true).
     */
    public HTMLEditor() {
        super(new BorderLayout());
        visualPane.setEditorKit(new Kit());
        previewPane.setEditorKit(new Kit());
        previewPane.setEditable(false);
        sourcePane.setLineWrap(true);
        visualPane.setComponentPopupMenu(visualPopup);
        sourcePane.setComponentPopupMenu(sourcePopup);
        tabs.addTab("Normal", visualScroll);
        tabs.addTab("HTML", sourceScroll);
        tabs.addTab("Preview", previewScroll);
        // The tab being left hands its text to the others, so each tab opens on the latest text.
        tabs.addChangeListener(e -> syncFrom(tabs.getSelectedComponent()));
        buildMenus();
        buildToolBars();
        north.add(menuBar, BorderLayout.NORTH);
        north.add(toolBar, BorderLayout.CENTER);
        north.add(formattingToolBar, BorderLayout.SOUTH);
        add(north, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
        // Shows document length and caret offset, e.g. "120 / 37" with the caret 37 characters in.
        visualPane.addCaretListener(e -> statusBar.setText(visualPane.getDocument().getLength() + " / " + e.getDot()));
        formattingToolBar.setVisible(false);
    }

    /**
     * Starts on the Normal tab, the first added and so the first shown.
     */
    private Component lastTab = visualScroll;

    /**
     * Only the Normal and HTML tabs are edited, so only they hand text on. HTML to Preview
     * reparses the source into the visual pane and shows the source in the preview. Normal to HTML
     * writes the visual document out as HTML into the source pane. Leaving the Preview copies
     * nothing.
     */
    private void syncFrom(Component selected) {
        if (lastTab == sourceScroll && selected != sourceScroll) {
            setVisualText(sourcePane.getText());
        } else if (lastTab == visualScroll) {
            sourcePane.setText(visualPane.getText());
        }
        if (selected == previewScroll) {
            setPaneText(previewPane, lastTab == sourceScroll ? sourcePane.getText() : visualPane.getText());
        }
        lastTab = selected;
    }

    /** Editor kit whose documents are EditorHTMLDocuments read with CustomParser. */
    private static class Kit extends HTMLEditorKit {

        @Override
        public Document createDefaultDocument() {
            // The kit's shared sheet is linked, not copied, so saved pages carry only their own styles.
            StyleSheet styles = new StyleSheet();
            styles.addStyleSheet(getStyleSheet());
            EditorHTMLDocument doc = new EditorHTMLDocument(styles);
            doc.setParser(getParser());
            // A negative priority asks for synchronous loading;
            // setLoadDocumentImagesInASeparateThread changes it later.
            doc.setAsynchronousLoadPriority(-1);
            // The document inserts the parser's tokens in batches of this many.
            doc.setTokenThreshold(100);
            return doc;
        }

        @Override
        protected Parser getParser() {
            // A new CustomParser per call, so no parser is shared between documents.
            return new CustomParser();
        }
    }

    // ----- menus and toolbars

    private JMenu menu(String name, String text) {
        // The name identifies the menu to setRemovedMenus and to the language file; menus join the
        // bar in call order.
        JMenu menu = new JMenu(text);
        menu.setName(name);
        label(menu, name);
        menuBar.add(menu);
        return menu;
    }

    /**
     * The text set after construction replaces the action's own name, which for the
     * DefaultEditorKit actions is an internal one such as cut-to-clipboard.
     */
    private JMenuItem item(JMenu menu, String name, String text, Action action) {
        JMenuItem item = new JMenuItem(action);
        item.setName(name);
        item.setText(text);
        label(item, name);
        menu.add(item);
        return item;
    }

    /**
     * Called after setText, so the text recorded is the visible label that a language file can
     * later replace.
     */
    private void label(AbstractButton button, String name) {
        labels.put(name, button.getText());
        labelled.add(button);
    }

    private static Action action(String text, Runnable run) {
        return new AbstractAction(text) {
            @Override
            public void actionPerformed(ActionEvent e) {
                run.run();
            }
        };
    }

    private Action insertHtml(String name, String html, HTML.Tag parent, HTML.Tag added) {
        return new HTMLEditorKit.InsertHTMLTextAction(name, html, parent, added);
    }

    private void buildMenus() {
        JMenu file = menu("menuFile", "File");
        // Forgetting the file makes the next Save ask for a name.
        item(file, "menuFileNew", "New", action("New", () -> { currentFile = null; setContent_(""); }));
        item(file, "menuFileOpen", "Open...", action("Open", this::chooseAndOpen));
        item(file, "menuFileSave", "Save", action("Save", () -> save(currentFile)));
        item(file, "menuFileSaveAs", "Save as...", action("Save as", () -> save(null)));

        JMenu edit = menu("menuEdit", "Edit");
        item(edit, "menuEditCut", "Cut", new DefaultEditorKit.CutAction());
        item(edit, "menuEditCopy", "Copy", new DefaultEditorKit.CopyAction());
        item(edit, "menuEditPaste", "Paste", new DefaultEditorKit.PasteAction());
        item(edit, "menuEditSelectAll", "Select all", action("Select all", () -> activePane().selectAll()));

        JMenu view = menu("menuView", "View");
        item(view, "menuViewNormal", "Normal", action("Normal", () -> tabs.setSelectedComponent(visualScroll)));
        item(view, "menuViewSource", "HTML", action("HTML", () -> tabs.setSelectedComponent(sourceScroll)));
        // Once setPreviewVisible(false) has removed the tab, the item does nothing.
        item(view, "menuViewPreview", "Preview", action("Preview", () -> {
            if (previewVisible) {
                tabs.setSelectedComponent(previewScroll);
            }
        }));

        JMenu format = menu("menuFormat", "Format");
        item(format, "menuFormatBold", "Bold", new StyledEditorKit.BoldAction());
        item(format, "menuFormatItalic", "Italic", new StyledEditorKit.ItalicAction());
        item(format, "menuFormatUnderline", "Underline", new StyledEditorKit.UnderlineAction());
        item(format, "menuFormatColor", "Red", new StyledEditorKit.ForegroundAction("Red", Color.RED));

        JMenu paragraph = menu("menuParagraph", "Paragraph");
        // AlignmentAction takes StyleConstants values: 0 left, 1 center, 2 right.
        item(paragraph, "menuAlignLeft", "Left", new StyledEditorKit.AlignmentAction("Left", 0));
        item(paragraph, "menuAlignCenter", "Center", new StyledEditorKit.AlignmentAction("Center", 1));
        item(paragraph, "menuAlignRight", "Right", new StyledEditorKit.AlignmentAction("Right", 2));

        // Item 8 of this menu is the image item; callers take its icon by position.
        JMenu insert = menu("menuInsert", "Insert");
        item(insert, "menuInsertLink", "Link...", action("Link", this::insertLink));
        item(insert, "menuInsertRule", "Horizontal line", insertHtml("Line", "<hr>", HTML.Tag.BODY, HTML.Tag.HR));
        item(insert, "menuInsertBreak", "Line break", insertHtml("Break", "<br>", HTML.Tag.P, HTML.Tag.BR));
        item(insert, "menuInsertParagraph", "Paragraph", insertHtml("Paragraph", "<p></p>", HTML.Tag.BODY, HTML.Tag.P));
        item(insert, "menuInsertBullets", "Bulleted list", insertHtml("Bullets", "<ul><li></li></ul>", HTML.Tag.BODY, HTML.Tag.UL));
        item(insert, "menuInsertNumbers", "Numbered list", insertHtml("Numbers", "<ol><li></li></ol>", HTML.Tag.BODY, HTML.Tag.OL));
        item(insert, "menuInsertTable", "Table 2 x 2", insertHtml("Table",
                "<table border=1><tr><td> </td><td> </td></tr><tr><td> </td><td> </td></tr></table>", HTML.Tag.BODY, HTML.Tag.TABLE));
        item(insert, "menuInsertPre", "Preformatted text", insertHtml("Pre", "<pre></pre>", HTML.Tag.BODY, HTML.Tag.PRE));
        item(insert, "menuInsertImage", "Image...", action("Image", this::showInsertImageDialog)).setIcon(imageIcon());

        JMenu tools = menu("menuTools", "Tools");
        // Cleans the HTML of the tab shown, then loads the result into every tab.
        item(tools, "menuToolsCleanWord", "Remove Word markup", action("Clean", () -> setContent_(removeWordMarkup(getContent()))));

        JMenu help = menu("menuHelp", "Help");
        item(help, "menuHelpAbout", "About", action("About",
                () -> JOptionPane.showMessageDialog(this, "HTML editor (Swing HTMLEditorKit)")));

        popupItem(visualPopup, "Cut", new DefaultEditorKit.CutAction());
        popupItem(visualPopup, "Copy", new DefaultEditorKit.CopyAction());
        popupItem(visualPopup, "Paste", new DefaultEditorKit.PasteAction());
        popupItem(sourcePopup, "Cut", new DefaultEditorKit.CutAction());
        popupItem(sourcePopup, "Copy", new DefaultEditorKit.CopyAction());
        popupItem(sourcePopup, "Paste", new DefaultEditorKit.PasteAction());
    }

    private void popupItem(JPopupMenu popup, String text, Action action) {
        JMenuItem item = popup.add(action);
        item.setText(text);
        // Names are "popup" plus the text, so items of both popups share a name and one
        // language-file line, e.g. popupCut=Couper, relabels both.
        item.setName("popup" + text);
        label(item, item.getName());
    }

    private void toolButton(JToolBar bar, String name, String text, Action action) {
        AbstractButton button = bar.add(action);
        button.setName(name);
        button.setText(text);
        // Not focusable, so a click leaves keyboard focus, and the text the editing actions work
        // on, in the editor pane.
        button.setFocusable(false);
        label(button, name);
    }

    private void buildToolBars() {
        toolBar.setFloatable(false);
        toolButton(toolBar, "newFileButton", "New", action("New", () -> { currentFile = null; setContent_(""); }));
        toolButton(toolBar, "openFileButton", "Open", action("Open", this::chooseAndOpen));
        toolButton(toolBar, "saveFileButton", "Save", action("Save", () -> save(currentFile)));
        JToolBar.Separator separator = new JToolBar.Separator();
        // Named so setRemovedToolbarItems can remove it; it is no button, so it is never
        // relabelled.
        separator.setName("saveToolbarSeparator");
        toolBar.add(separator);
        toolButton(toolBar, "cutButton", "Cut", new DefaultEditorKit.CutAction());
        toolButton(toolBar, "copyButton", "Copy", new DefaultEditorKit.CopyAction());
        toolButton(toolBar, "pasteButton", "Paste", new DefaultEditorKit.PasteAction());
        toolButton(toolBar, "insertImageButton", "Image", action("Image", this::showInsertImageDialog));

        formattingToolBar.setFloatable(false);
        toolButton(formattingToolBar, "boldButton", "B", new StyledEditorKit.BoldAction());
        toolButton(formattingToolBar, "italicButton", "I", new StyledEditorKit.ItalicAction());
        toolButton(formattingToolBar, "underlineButton", "U", new StyledEditorKit.UnderlineAction());
        toolButton(formattingToolBar, "alignLeftButton", "Left", new StyledEditorKit.AlignmentAction("Left", 0));
        toolButton(formattingToolBar, "alignCenterButton", "Center", new StyledEditorKit.AlignmentAction("Center", 1));
        toolButton(formattingToolBar, "alignRightButton", "Right", new StyledEditorKit.AlignmentAction("Right", 2));
    }

    /** A 16 x 16 picture icon drawn here, since the component ships no image files. */
    private static ImageIcon imageIcon() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(1, 2, 14, 12);
        g.setColor(new Color(0x3A7D3A));
        g.fillPolygon(new int[] {2, 7, 11, 14}, new int[] {13, 7, 11, 13}, 4);
        g.setColor(Color.ORANGE);
        g.fillOval(10, 4, 3, 3);
        g.setColor(Color.DARK_GRAY);
        // drawRect spans width + 1 pixels, so 13 x 11 outlines exactly the white area filled at 14
        // x 12, from (1, 2) to (14, 13).
        g.drawRect(1, 2, 13, 11);
        g.dispose();
        return new ImageIcon(img);
    }

    // ----- actions

    private javax.swing.text.JTextComponent activePane() {
        // The Preview tab falls back to the visual pane, so Select all and inserted text act on
        // the visual document there.
        return tabs.getSelectedComponent() == sourceScroll ? sourcePane : visualPane;
    }

    private void insertLink() {
        String url = JOptionPane.showInputDialog(this, "URL");
        if (url != null && !url.isEmpty()) {
            // Read before insertHtmlAtCaret deletes the selection, so a selected word becomes the
            // link text; with none the URL itself is shown.
            String text = activePane().getSelectedText();
            if (text == null || text.isEmpty()) {
                text = url;
            }
            insertHtmlAtCaret("<a href=\"" + url + "\">" + text + "</a>", HTML.Tag.A);
        }
    }

    /**
     * With a browser set its result is used unless it was cancelled; otherwise the URL is typed
     * in. A cancelled or empty answer inserts nothing.
     */
    public void showInsertImageDialog() {
        String url = null;
        if (imageBrowser != null) {
            imageBrowser.show();
            if (!imageBrowser.isActionCancelled()) {
                url = imageBrowser.getResultingURL();
            }
        } else {
            url = JOptionPane.showInputDialog(this, "Image URL");
        }
        if (url != null && !url.isEmpty()) {
            insertHtmlAtCaret("<img src=\"" + url + "\">", HTML.Tag.IMG);
        }
    }

    private void insertHtmlAtCaret(String html, HTML.Tag tag) {
        // In the source tab the markup goes in as plain text over the selection. Elsewhere the
        // selection is removed first and the markup is parsed into the visual document at the
        // caret, with pop and push depth 0.
        if (tabs.getSelectedComponent() == sourceScroll) {
            sourcePane.replaceSelection(html);
        } else {
            try {
                visualPane.replaceSelection("");
                ((HTMLEditorKit) visualPane.getEditorKit()).insertHTML((EditorHTMLDocument) visualPane.getDocument(),
                        visualPane.getCaretPosition(), html, 0, 0, tag);
            } catch (Exception ex) {
                // Failures go to the status line instead of out of the action.
                statusBar.setText(ex.toString());
            }
        }
    }

    private void chooseAndOpen() {
        // With currentFile null the chooser opens in its default directory.
        JFileChooser chooser = new JFileChooser(currentFile);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                // Opened as a file: URL, so openFile also makes it the current file and the
                // document base.
                openFile(chooser.getSelectedFile().toURI().toURL());
            } catch (IOException ex) {
                statusBar.setText(ex.toString());
            }
        }
    }

    private void save(File file) {
        // Null means Save as, or Save with no current file: the chooser asks, and cancelling
        // writes nothing.
        if (file == null) {
            JFileChooser chooser = new JFileChooser(currentFile);
            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            file = chooser.getSelectedFile();
        }
        try {
            // Encoded in the default charset whatever charset the page's meta tag names;
            // currentFile changes only after a successful write.
            Files.write(file.toPath(), getContent().getBytes(charset(null)));
            currentFile = file;
        } catch (IOException ex) {
            statusBar.setText(ex.toString());
        }
    }

    // ----- content

    /** The current HTML, from the source tab when it is the one shown. */
    public String getContent() {
        // On the Normal and Preview tabs the text is the visual document written out as HTML, so
        // source edits count only while the HTML tab is shown or after leaving it.
        if (tabs.getSelectedComponent() == sourceScroll) {
            return sourcePane.getText();
        }
        return visualPane.getText();
    }

    /** Replaces the content of every tab; the document and its base are kept. */
    public void setContent_(String content) {
        // With discarding on every non-null content is cleaned; with smart handling only text
        // containing Word's Office namespace is.
        if (content != null && (discardWordMarkup || (smartWordContent && content.contains("urn:schemas-microsoft-com:office")))) {
            content = removeWordMarkup(content);
        }
        setVisualText(content);
        sourcePane.setText(content);
        setPaneText(previewPane, content);
    }

    private void setVisualText(String content) {
        setPaneText(visualPane, content);
        // The caret goes to the start of the body: text typed in the head is not saved.
        javax.swing.text.Element root = visualPane.getDocument().getDefaultRootElement();
        // Only direct children of the root are checked, and the last one named body wins; with
        // none the caret stays where setText left it.
        for (int i = 0; i < root.getElementCount(); i++) {
            if ("body".equals(root.getElement(i).getName())) {
                visualPane.setCaretPosition(root.getElement(i).getStartOffset());
            }
        }
    }

    private void setPaneText(JEditorPane pane, String content) {
        // The preview takes the visual document's base first, so relative images and links resolve
        // as they do in the editor.
        if (pane == previewPane) {
            ((EditorHTMLDocument) previewPane.getDocument()).setBase(((EditorHTMLDocument) visualPane.getDocument()).getBase());
        }
        pane.setText(content);
    }

    /** Comments, conditional comments, o:/w:/v: tags and mso- styles that Word puts in its HTML. */
    static String removeWordMarkup(String html) {
        // Plain comments go first; they also cover conditional comments written as <!--[if
        // ...]>...<![endif]-->. In a style such as "mso-bidi-font-family:Arial;color:red" the
        // property and its semicolon go, leaving "color:red".
        return html.replaceAll("(?s)<!--.*?-->", "")
                .replaceAll("(?s)<!\\[if[^>]*>.*?<!\\[endif\\]>", "")
                .replaceAll("(?i)</?[ovw]:[^>]*>", "")
                .replaceAll("(?i)mso-[a-z-]+:[^;\"']*;?", "");
    }

    /** Reads the file in the charset its meta tag names, or in the default charset, and shows it. */
    public void openFile(URL url) throws IOException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        }
        // ISO-8859-1 maps each byte to one char, so the tag can be searched before the real
        // charset is known; content="text/html; charset=windows-1252" gives windows-1252.
        String head = new String(bytes, StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("(?i)charset=[\"']?([\\w.:-]+)").matcher(head);
        ((EditorHTMLDocument) visualPane.getDocument()).setBase(url);
        setContent_(new String(bytes, charset(m.find() ? m.group(1) : null)));
        // Only file: URLs become the current file; any other URL, or one whose URI cannot be
        // converted, leaves none, so Save asks for a name.
        if ("file".equals(url.getProtocol())) {
            try {
                currentFile = new File(url.toURI());
            } catch (Exception ex) {
                currentFile = null;
            }
        } else {
            currentFile = null;
        }
    }

    private Charset charset(String name) {
        try {
            // A null default, an illegal name or an unsupported one all end in UTF-8; a page
            // naming "foo" reads as UTF-8.
            return Charset.forName(name != null ? name : defaultCharset);
        } catch (RuntimeException ex) {
            return StandardCharsets.UTF_8;
        }
    }

    /** Inserts plain text at the caret of the tab shown. */
    public void insertContent(String text) {
        // The text goes in as typed text, not parsed markup; on the Preview tab it lands in the
        // visual pane.
        activePane().replaceSelection(text);
    }

    // ----- panes and menus

    public JEditorPane getInternalJEditorPane() {
        return visualPane;
    }

    public JEditorPane getPreviewJEditorPane() {
        return previewPane;
    }

    public JMenuBar getJMenuBar() {
        return menuBar;
    }

    public JPopupMenu getVisualEditorPopupMenu() {
        return visualPopup;
    }

    public JPopupMenu getSourceEditorPopupMenu() {
        return sourcePopup;
    }

    public void setImageCustomBrowsableComponent(BrowsableComponent browser) {
        this.imageBrowser = browser;
    }

    // ----- settings

    /** Comma-separated menu names (menuFile, menuView, ...) to take off the menu bar. */
    public void setRemovedMenus(String names) {
        // Names are trimmed, so "menuFile, menuHelp" works; names with no match are ignored, and
        // only the bar's own menus are searched, not their items.
        for (String name : names.split(",")) {
            for (Component c : menuBar.getComponents()) {
                if (name.trim().equals(c.getName())) {
                    menuBar.remove(c);
                }
            }
        }
        menuBar.revalidate();
    }

    /** Comma-separated toolbar item names (newFileButton, saveToolbarSeparator, ...) to take off. */
    public void setRemovedToolbarItems(String names) {
        for (String name : names.split(",")) {
            // Each name is looked for in both toolbars, so one list covers file buttons and
            // formatting buttons.
            for (JToolBar bar : new JToolBar[] {toolBar, formattingToolBar}) {
                for (Component c : bar.getComponents()) {
                    if (name.trim().equals(c.getName())) {
                        bar.remove(c);
                    }
                }
            }
        }
        toolBar.revalidate();
    }

    public void setPreviewVisible(boolean visible) {
        previewVisible = visible;
        if (!visible) {
            tabs.remove(previewScroll);
        } else if (tabs.indexOfComponent(previewScroll) < 0) {
            tabs.addTab("Preview", previewScroll);
        }
    }

    /** Shows the preview alone, with no tabs; used for read-only viewing. */
    public void setPreviewModeOnly(boolean only) {
        // A component has one parent, so both are removed first: adding previewScroll to the panel
        // takes it out of the tabs, and leaving the mode puts it back unless the preview is
        // hidden.
        remove(tabs);
        remove(previewScroll);
        if (only) {
            add(previewScroll, BorderLayout.CENTER);
        } else {
            if (tabs.indexOfComponent(previewScroll) < 0 && previewVisible) {
                tabs.addTab("Preview", previewScroll);
            }
            add(tabs, BorderLayout.CENTER);
        }
        revalidate();
    }

    public void setMainMenuVisible(boolean visible) {
        menuBar.setVisible(visible);
    }

    public void setToolBarVisible(boolean visible) {
        toolBar.setVisible(visible);
    }

    public void setFormattingToolbarVisible(boolean visible) {
        formattingToolBar.setVisible(visible);
    }

    public void setStatusBarVisible(boolean visible) {
        statusBar.setVisible(visible);
    }

    /** With true, images are loaded by the document on a background thread. */
    public void setLoadDocumentImagesInASeparateThread(boolean separate) {
        ((EditorHTMLDocument) visualPane.getDocument()).setAsynchronousLoadPriority(separate ? 4 : -1);
        ((EditorHTMLDocument) previewPane.getDocument()).setAsynchronousLoadPriority(separate ? 4 : -1);
    }

    /** With true, Word comments, o:/v:/w: tags and mso- styles are dropped from any content set. */
    public void setDiscardAllProprietaryMSWordTagsAndComments(boolean discard) {
        discardWordMarkup = discard;
    }

    /** With true, content recognised as Word's HTML is cleaned as above. */
    public void setSmartWordContentHanldingEnabled(boolean enabled) {
        smartWordContent = enabled;
    }

    /** Charset of files with no charset of their own, and of saved files. */
    public void setDefaultCharset(String charset) {
        defaultCharset = charset;
    }

    /** A disabled editor shows its content read-only. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The preview pane stays read-only whatever the state; the constructor made it
        // non-editable.
        visualPane.setEditable(enabled);
        sourcePane.setEditable(enabled);
    }

    /**
     * Relabels menus, items and buttons from a UTF-8 file of name=label lines (name as in
     * setRemovedMenus, e.g. menuFile=Fichier); lines starting with # are skipped.
     */
    public void loadInterfaceLanguageFile(String url) throws IOException {
        String text;
        try (InputStream in = new URL(url).openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // \R matches any line break, so files with LF or CRLF endings read alike.
        for (String line : text.split("\\R")) {
            int eq = line.indexOf('=');
            // eq > 0 also skips lines starting with '='; a later line for the same name overwrites
            // an earlier one.
            if (eq > 0 && !line.startsWith("#")) {
                labels.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        // labels holds the initial text of every registered control, so a control not named in the
        // file gets its original label back.
        for (AbstractButton button : labelled) {
            String label = labels.get(button.getName());
            if (label != null) {
                button.setText(label);
            }
        }
    }
}
