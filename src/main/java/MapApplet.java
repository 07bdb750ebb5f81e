/*
 * Runs an AWT/Swing editor that draws DNA maps, either as a straight line or as a circle. readMap
 * loads the maps from lib/res/mapdb.txt into maps, and init builds the form and the drawing
 * canvas. The elements of the selected map live in five parallel vectors in elementInfo, with
 * name, type, start, end and sequence in the same row. Form edits write into those vectors; go
 * reads name, length and shape from the form, sets scale and repaints GraphCanvas. The canvas
 * copies and reorders the rows through sort and draws each one, using the layers grid to keep
 * cut-site labels apart. Saving rebuilds a map from the vectors, asks for confirmation and writes
 * every map's string form back to the same file; printing reuses the canvas paint.
 */
import java.applet.Applet;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * One instance holds the form, the loaded maps, the element vectors and all drawing state. The
 * canvas and the print path read that state directly, so the fields here are shared between
 * editing and drawing.
 */
public class MapApplet extends Applet implements Printable {
    private JButton repaintButton = new JButton("Repaint");
    private JButton clear = new JButton("Clear");
    private JButton print = new JButton("Print");
    private JButton savem = new JButton("Save Map");
    private JButton deletem = new JButton("Delete Map");
    /**
     * Size of the applet panel, set again on the frame in main.
     */
    private static int appletW = 940;
    private static int appletH = 600;
    /**
     * Size of the offscreen image that paint draws into. The canvas component itself is sized 650
     * by 650 in init.
     */
    private int canvW = 600;
    private int canvH = 600;
    /**
     * Width that paint uses to centre the linear title and the header text.
     */
    private int ecanvW = 600;
    private DefaultComboBoxModel elementNameModel;
    private DefaultComboBoxModel mapNameModel;
    private Object[] elementNames;
    private JComboBox mapNameBox;
    private JComboBox mapTypeBox;
    private JTextField mapLengthField;
    private JComboBox elementNameBox;
    private JComboBox elementTypeBox;
    private JTextField elementStartField;
    private JTextField elementEndField;
    private TextArea elementSequenceArea;
    /**
     * Index 0 means linear and index 1 circular; go and getLayer test mapTypeBox by index, so this
     * order matters.
     */
    private String[] maptype = {"Linear", "Circular"};
    /**
     * These strings are stored in elementInfo[1] and upper-cased when drawn. paint matches "CUT
     * SITE", "ORF", "PROMOTER", "PRIMER" and "INTRON", and draw and drawC match the rest.
     */
    private String[] elementType = {"Cut Site", "Gene", "ORF", "MCS", "Exon", "Intron", "Primer", "Promoter", "Other 1", "Other 2", "Other 3", "Other 4", "Other 5"};
    /**
     * Same prompt text that removeFirstLine searches for and strips.
     */
    private final String start = "Paste (Ctrl-v/Apple-v) sequence:";
    /**
     * Occupancy grid for cut-site labels, rebuilt as 100 by 20 on every paint. The first index is
     * a column, the percentage of map length; the second is a row, with layer + 9 for labels above
     * the line and 9 - layer for labels below it.
     */
    private int[][] layers;
    private String mapName;
    private boolean isLinear;
    private double mapLength;
    /**
     * Five parallel vectors for the elements, filled by getInitialData and add. Row i of each
     * vector belongs to the same element, so every insert or removal must touch all five vectors
     * at the same index.
     */
    private Vector[] elementInfo = new Vector[5];
    /**
     * Copy of elementInfo that sort reorders for drawing, so reordering never changes the editing
     * rows.
     */
    private Vector[] elementInfo2 = new Vector[5];
    /**
     * Pixels per base pair, set by go and clear. Linear maps use it for every x position; circular
     * maps compute angles from mapLength directly.
     */
    private double scale = 1.0;
    /**
     * Unit tick length in pixels; a cut-site tick is layer times this long. getLayer sets it to 8
     * on circular maps and 12 on linear ones.
     */
    private int tickL = 12;
    private int margin = 40;
    /**
     * The integer division gives 300, the horizontal centre of the 600-pixel image.
     */
    private double xcenter = canvW / 2;
    /**
     * 300 + 20 = 320: the line's y on linear maps and the circle centre's y on circular ones.
     */
    private double ycenter = canvH / 2 + margin / 2;
    /**
     * Radius of the circular map in pixels. A full turn of 2π·200 ≈ 1257 px is what go divides by
     * the map length.
     */
    private double r = 200.0;
    /**
     * Pixel length of the linear backbone, 600 - 80 = 520, so a 10000 bp map gives scale 0.052
     * px/bp.
     */
    private double lL = canvW - 2 * margin;
    /**
     * Label row chosen by getLayer for the current cut site; it becomes the tick length multiplier
     * when the site is drawn.
     */
    private int layer;
    /**
     * Whether that row lies above the line (true) or below it.
     */
    private boolean isUp;
    static final BasicStroke stroke1 = new BasicStroke(1.0F);
    static final BasicStroke stroke2 = new BasicStroke(2.0F);
    static final BasicStroke stroke3 = new BasicStroke(3.0F);
    static final BasicStroke stroke4 = new BasicStroke(4.0F);
    static final BasicStroke stroke5 = new BasicStroke(5.0F);
    static final BasicStroke stroke6 = new BasicStroke(6.0F);
    static final BasicStroke stroke8 = new BasicStroke(8.0F);
    /**
     * Per-type strokes, colours and fonts; draw and drawC pick one triple by type name, with the
     * insert style as the default.
     */
    static final BasicStroke cutStroke = stroke1;
    static final BasicStroke insertStroke = stroke2;
    static final BasicStroke geneStroke = stroke4;
    static final BasicStroke orfStroke = stroke3;
    static final BasicStroke mcsStroke = stroke2;
    static final BasicStroke exonStroke = stroke4;
    static final BasicStroke intronStroke = stroke1;
    static final BasicStroke primerStroke = stroke1;
    static final BasicStroke promoterStroke = stroke2;
    static final BasicStroke annotationStroke = stroke1;
    static final BasicStroke other1Stroke = stroke1;
    static final BasicStroke other2Stroke = stroke2;
    static final BasicStroke other3Stroke = stroke2;
    static final BasicStroke other4Stroke = stroke2;
    static final BasicStroke other5Stroke = stroke2;
    static final Color cutColor = new Color(65, 105, 225);
    static final Color insertColor = new Color(255, 200, 200);
    static final Color geneColor = new Color(72, 61, 139);
    static final Color orfColor = new Color(205, 92, 92);
    static final Color mcsColor = new Color(119, 136, 153);
    static final Color exonColor = new Color(100, 149, 237);
    static final Color intronColor = new Color(0, 0, 0);
    static final Color primerColor = new Color(255, 160, 122);
    static final Color promoterColor = new Color(0, 0, 128);
    static final Color annotationColor = new Color(131, 139, 131);
    static final Color other1Color = new Color(255, 0, 0);
    static final Color other2Color = new Color(250, 128, 114);
    static final Color other3Color = new Color(165, 42, 42);
    static final Color other4Color = new Color(46, 139, 87);
    static final Color other5Color = new Color(95, 158, 160);
    static final Font cutFont = new Font("Serif", Font.ITALIC, 11);
    static final Font insertFont = new Font("Serif", Font.PLAIN, 11);
    static final Font geneFont = new Font("Dialog", Font.BOLD, 14);
    static final Font orfFont = new Font("Dialog", Font.BOLD, 14);
    static final Font mcsFont = new Font("Dialog", Font.BOLD, 12);
    static final Font exonFont = new Font("Monospaced", Font.PLAIN, 11);
    static final Font intronFont = new Font("Monospaced", Font.PLAIN, 11);
    static final Font primerFont = new Font("Serif", Font.PLAIN, 11);
    static final Font promoterFont = new Font("Monospaced", Font.PLAIN, 11);
    static final Font annotationFont = new Font("Serif", Font.PLAIN, 11);
    static final Font other1Font = new Font("Dialog", Font.BOLD, 14);
    static final Font other2Font = new Font("Serif", Font.PLAIN, 11);
    static final Font other3Font = new Font("Monospaced", Font.PLAIN, 11);
    static final Font other4Font = new Font("Dialog", Font.BOLD, 12);
    static final Font other5Font = new Font("Serif", Font.PLAIN, 11);
    /**
     * Colour of the backbone and the end ticks.
     */
    static final Color color1 = new Color(55, 55, 55);
    /**
     * Loaded maps in file order. The index of a name in mapNameModel is the index of its map here,
     * and the map-name listener, update_maps and delete_map all rely on that.
     */
    private Vector maps = new Vector(50);
    /**
     * Map shown in the form; its elements are copied into elementInfo by getInitialData.
     */
    private Map selectedMap = new Map();
    private GraphCanvas canv;

    private static MapApplet _instance;
    /**
     * Builds the instance on the first call and returns that same object on later calls.
     */
    public static MapApplet getMapApplet() {
        if (_instance == null) {
            _instance = new MapApplet();
        }
        return _instance;
    }


    public void init() {
        // readMap adds at least one Map even when the file cannot be read, so maps.get(0) below
        // has an entry.
        this.readMap();
        this.selectedMap = (Map)this.maps.get(0);
        // Parses the stored length text; a value that is not numeric throws here and stops init.
        this.mapLength = (new Double(this.selectedMap.get_mlength())).doubleValue();
        this.mapName = this.selectedMap.get_mname();
        if (this.selectedMap.get_mtype().equals("Linear")) {
            this.isLinear = true;
        } else {
            this.isLinear = false;
        }

        // Must run before the element name box is built at 228, because elementInfo starts as five
        // null slots and only getInitialData fills them.
        this.getInitialData();
        this.setSize(appletW, appletH);
        this.setLayout(new BorderLayout());
        this.repaintButton.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                MapApplet.this.go();
            }
        });
        this.clear.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                MapApplet.this.clear();
            }
        });
        this.print.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                MapApplet.this.printCanvas();
            }
        });
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        JPanel mapPanel = new JPanel();
        mapPanel.setLayout(new BorderLayout());
        JPanel namePanel = new JPanel();
        namePanel.add(new JLabel("Map Name:"));
        // Names are copied in maps order, so combo index i always names maps.get(i).
        String[] mapNames = new String[this.maps.size()];

        for(int i = 0; i < mapNames.length; ++i) {
            mapNames[i] = ((Map)this.maps.get(i)).get_mname();
        }

        this.mapNameModel = new DefaultComboBoxModel(mapNames);
        this.mapNameBox = new JComboBox(this.mapNameModel);
        this.mapNameBox.setBackground(Color.white);
        // Editable so a new name can be typed. A typed name has selected index -1, which sends the
        // map-name listener down its new-map branch.
        this.mapNameBox.setEditable(true);
        namePanel.add(this.mapNameBox);
        JPanel typePanel = new JPanel();
        typePanel.add(new JLabel("Map Type: "));
        this.mapTypeBox = new JComboBox(this.maptype);
        if (this.isLinear) {
            this.mapTypeBox.setSelectedIndex(0);
        } else {
            this.mapTypeBox.setSelectedIndex(1);
        }

        typePanel.add(this.mapTypeBox);
        JPanel lengthPanel = new JPanel();
        lengthPanel.add(new JLabel("DNA Length (bp):"));
        // Shows the double form, for example "10000.0"; go parses this text back with new Double.
        this.mapLengthField = new JTextField("" + this.mapLength, 6);
        lengthPanel.add(this.mapLengthField);
        mapPanel.add(namePanel, "North");
        mapPanel.add(typePanel, "Center");
        mapPanel.add(lengthPanel, "South");
        JPanel elementPanel = new JPanel();
        elementPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // Snapshot of the names at build time; set rebuilds the list whenever it runs.
        this.elementNames = this.elementInfo[0].toArray();
        this.elementNameModel = new DefaultComboBoxModel(this.elementNames);
        this.elementNameBox = new JComboBox(this.elementNameModel);
        this.elementNameBox.setEditable(true);
        // Each selection in the name box reloads the type, position and sequence fields from that
        // row. set ignores index -1, which the editable box reports for typed text.
        this.elementNameBox.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                MapApplet.this.set(MapApplet.this.elementNameBox.getSelectedIndex());
            }
        });
        this.elementTypeBox = new JComboBox(this.elementType);
        this.elementStartField = new JTextField(6);
        this.elementEndField = new JTextField(6);
        this.elementSequenceArea = new TextArea(6, 8);
        JButton addButton = new JButton("Add");
        JButton removeButton = new JButton("Remove");
        addButton.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                MapApplet.this.add();
            }
        });
        removeButton.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                MapApplet.this.delete();
            }
        });
        constraints.gridx = 0;
        constraints.gridy = 0;
        // gridwidth 0 is GridBagConstraints.REMAINDER, so the heading and the name box each take
        // the rest of their row; column layout only starts once it is set back to 1.
        constraints.gridwidth = 0;
        elementPanel.add(new JLabel("<html><font color=navy size=3><br>Add Map Element:</br> </font></html>"), constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        elementPanel.add(this.elementNameBox, constraints);
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        elementPanel.add(new JLabel("<html><font size=2>Element Type</font></html>"), constraints);
        constraints.gridx = 1;
        constraints.gridy = 2;
        elementPanel.add(this.elementTypeBox, constraints);
        constraints.gridx = 0;
        constraints.gridy = 3;
        elementPanel.add(new JLabel("<html><font size=2>Start at (bp)</font></html>"), constraints);
        constraints.gridx = 1;
        constraints.gridy = 3;
        elementPanel.add(this.elementStartField, constraints);
        constraints.gridx = 0;
        constraints.gridy = 4;
        elementPanel.add(new JLabel("<html><font size=2>End at (bp)</font></html>"), constraints);
        constraints.gridx = 1;
        constraints.gridy = 4;
        elementPanel.add(this.elementEndField, constraints);
        constraints.gridx = 0;
        constraints.gridy = 5;
        elementPanel.add(new JLabel("<html><font size=2>Sequence</font></html>"), constraints);
        constraints.gridx = 1;
        constraints.gridy = 5;
        elementPanel.add(this.elementSequenceArea, constraints);
        constraints.gridx = 0;
        constraints.gridy = 6;
        elementPanel.add(addButton, constraints);
        constraints.gridx = 1;
        constraints.gridy = 6;
        elementPanel.add(removeButton, constraints);
        constraints.gridx = 1;
        constraints.gridy = 7;
        elementPanel.add(new JLabel("<html><font size=2>Remove then Add to edit.</font></html>"), constraints);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        JPanel drawButtons = new JPanel();
        drawButtons.add(this.repaintButton);
        drawButtons.add(this.clear);
        drawButtons.add(this.print);
        JPanel mapButtons = new JPanel();
        mapButtons.add(this.savem);
        mapButtons.add(this.deletem);
        // The name "New Map" is the one clear sets, so a cleared form cannot be saved until it is
        // renamed. Otherwise the form is folded into maps and the confirm dialog opens.
        this.savem.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                if (((String)MapApplet.this.mapNameBox.getSelectedItem()).equals("New Map")) {
                    new Err("Please enter a different map name.").setVisible(true);
                } else {
                    MapApplet.this.update_maps();
                    MapApplet.this.save_map();
                }

            }
        });
        this.deletem.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                MapApplet.this.delete_map();
            }
        });
        buttonPanel.add(drawButtons, "North");
        buttonPanel.add(mapButtons, "South");
        mainPanel.add(mapPanel, "North");
        mainPanel.add(elementPanel, "Center");
        mainPanel.add(buttonPanel, "South");
        JPanel sidePanel = new JPanel();
        sidePanel.setLayout(new BorderLayout());
        sidePanel.add(mainPanel, "South");
        JPanel canvasPanel = new JPanel();
        // The canvas keeps a reference to this applet and reads its fields on every paint.
        this.canv = new GraphCanvas(this);
        this.canv.setBackground(Color.gray);
        this.canv.setSize(650, 650);
        canvasPanel.add(this.canv);
        this.add(canvasPanel, "West");
        this.add(sidePanel, "East");
        sidePanel.setBackground(new Color(180, 190, 180));
        canvasPanel.setBackground(new Color(180, 190, 180));
        mainPanel.setBackground(new Color(180, 190, 180));
        namePanel.setBackground(new Color(190, 200, 190));
        typePanel.setBackground(new Color(190, 200, 190));
        lengthPanel.setBackground(new Color(190, 200, 190));
        mapPanel.setBackground(new Color(180, 190, 180));
        elementPanel.setBackground(new Color(150, 160, 150));
        buttonPanel.setBackground(new Color(180, 190, 180));
        drawButtons.setBackground(new Color(180, 190, 180));
        mapButtons.setBackground(new Color(180, 190, 180));
        this.repaintButton.setBackground(Color.white);
        this.clear.setBackground(Color.white);
        removeButton.setBackground(Color.white);
        this.print.setBackground(Color.white);
        this.savem.setBackground(Color.white);
        this.deletem.setBackground(Color.white);
        addButton.setBackground(Color.white);
        this.elementTypeBox.setBackground(Color.white);
        this.mapTypeBox.setBackground(Color.white);
        this.setBackground(new Color(180, 190, 180));
        this.canv.setBackground(new Color(180, 190, 180));
        // Fills the element fields with the first row when the selected map has any elements.
        if (this.elementInfo[0].size() > 0) {
            this.set(0);
        }

        // First draw. It needs canv, created above, because go ends with canv.repaint.
        this.go();
        // Added after the initial setup, so filling the boxes above fires no reload. Both the
        // deselect and the select event of one change reach this listener, and each run reloads
        // from the current selection.
        this.mapNameBox.addItemListener(new ItemListener() {
        	@Override
            public void itemStateChanged(ItemEvent event) {
                // An index inside the list picks a stored map. A typed name has index -1 and
                // builds an unsaved Map from the form and the current element rows, so the
                // elements carry over to the new name.
                if (MapApplet.this.mapNameBox.getSelectedIndex() > -1 && MapApplet.this.mapNameBox.getSelectedIndex() < MapApplet.this.maps.size()) {
                    MapApplet.this.selectedMap = (Map)MapApplet.this.maps.get(MapApplet.this.mapNameBox.getSelectedIndex());
                } else {
                    MapApplet.this.selectedMap = new Map();
                    MapApplet.this.selectedMap.update_mname((String)MapApplet.this.mapNameBox.getSelectedItem());
                    MapApplet.this.selectedMap.update_mlength(MapApplet.this.mapLengthField.getText());
                    MapApplet.this.selectedMap.update_mtype((String)MapApplet.this.mapTypeBox.getSelectedItem());

                    for(int i = 0; i < MapApplet.this.elementInfo[0].size(); ++i) {
                        Element element = new Element((String)MapApplet.this.elementInfo[0].get(i), (String)MapApplet.this.elementInfo[1].get(i), (String)MapApplet.this.elementInfo[2].get(i), (String)MapApplet.this.elementInfo[3].get(i), (String)MapApplet.this.elementInfo[4].get(i));
                        MapApplet.this.selectedMap.add_element(element);
                    }
                }

                // Mirrors the map's fields into the drawing state and back into the form so that
                // go, which reads the form, sees the same values.
                MapApplet.this.mapLength = (new Double(MapApplet.this.selectedMap.get_mlength())).doubleValue();
                MapApplet.this.mapName = MapApplet.this.selectedMap.get_mname();
                if (MapApplet.this.selectedMap.get_mtype().equals("Linear")) {
                    MapApplet.this.isLinear = true;
                } else {
                    MapApplet.this.isLinear = false;
                }

                if (MapApplet.this.isLinear) {
                    MapApplet.this.mapTypeBox.setSelectedIndex(0);
                } else {
                    MapApplet.this.mapTypeBox.setSelectedIndex(1);
                }

                MapApplet.this.mapLengthField.setText("" + MapApplet.this.mapLength);
                // Elements are reloaded from the selected map before the element list is filled
                // from them, and go reads the map fields set above.
                MapApplet.this.getInitialData();
                // With no elements, the name list is emptied so it shows no row from the previous
                // map.
                if (MapApplet.this.elementInfo[0].size() > 0) {
                    MapApplet.this.set(0);
                } else {
                    MapApplet.this.elementNameModel.removeAllElements();
                }

                MapApplet.this.go();
            }
        });
        this.elementTypeBox.addItemListener(new ItemListener() {
        	@Override
            public void itemStateChanged(ItemEvent event) {
                // These listeners write edits straight into the row selected in elementNameBox, so
                // changes take effect without Add.
                if (MapApplet.this.elementNameBox.getSelectedIndex() > -1) {
                    // Stores the chosen type string in the row of the selected element name.
                    MapApplet.this.elementInfo[1].setElementAt(MapApplet.this.elementTypeBox.getSelectedItem(), MapApplet.this.elementNameBox.getSelectedIndex());
                }

            }
        });
        this.elementStartField.addKeyListener(new KeyListener() {
        	@Override
            public void keyTyped(KeyEvent event) {
            }

        	@Override
            public void keyPressed(KeyEvent event) {
            }

        	@Override
            public void keyReleased(KeyEvent event) {
                // keyReleased is used because the field's text already contains the typed
                // character by then; in keyPressed it would not. The whole field text replaces the
                // stored value on each release.
                if (MapApplet.this.elementNameBox.getSelectedIndex() > -1) {
                    MapApplet.this.elementInfo[2].setElementAt(MapApplet.this.elementStartField.getText(), MapApplet.this.elementNameBox.getSelectedIndex());
                }

            }
        });
        this.elementEndField.addKeyListener(new KeyListener() {
        	@Override
            public void keyTyped(KeyEvent event) {
            }

        	@Override
            public void keyPressed(KeyEvent event) {
            }

        	@Override
            public void keyReleased(KeyEvent event) {
                if (MapApplet.this.elementNameBox.getSelectedIndex() > -1) {
                    // Same per-key copy for the end position, into elementInfo[3].
                    MapApplet.this.elementInfo[3].setElementAt(MapApplet.this.elementEndField.getText(), MapApplet.this.elementNameBox.getSelectedIndex());
                }

            }
        });
        this.elementSequenceArea.addKeyListener(new KeyListener() {
        	@Override
            public void keyTyped(KeyEvent event) {
            }

        	@Override
            public void keyPressed(KeyEvent event) {
            }

        	@Override
            public void keyReleased(KeyEvent event) {
                if (MapApplet.this.elementNameBox.getSelectedIndex() > -1) {
                    // Same per-key copy for the sequence text, into elementInfo[4].
                    MapApplet.this.elementInfo[4].setElementAt(MapApplet.this.elementSequenceArea.getText(), MapApplet.this.elementNameBox.getSelectedIndex());
                }

            }
        });
    }

    /**
     * Cleans pasted sequence text: it cuts up to the prompt, keeps letter-like characters and
     * upper-cases them. For example, the prompt followed by " acg t-1" becomes "ACGT", since the
     * space, '-' and '1' are dropped.
     */
    public String getInput(String text) {
        text = this.removeFirstLine(text);
        text = this.removeAllNonLetters(text);
        text = text.toUpperCase();
        return text;
    }

    /**
     * Drops everything up to and including the first occurrence of the prompt, then trims. Text
     * without the prompt is only trimmed.
     */
    public String removeFirstLine(String text) {
        if (text.indexOf("Paste (Ctrl-v/Apple-v) sequence:") > -1) {
            text = text.substring(text.indexOf("Paste (Ctrl-v/Apple-v) sequence:") + "Paste (Ctrl-v/Apple-v) sequence:".length(), text.length());
        }

        return text.trim();
    }

    /**
     * Compacts the buffer in place. The first loop skips the leading run of kept characters; the
     * second copies each later kept character down to position kept; setLength cuts off the rest.
     * For "a1b", kept stops at 1, 'b' moves to index 1, and the result is "ab". Characters that
     * pass Character.isJavaIdentifierStart, such as '$' and '_', are kept as well as letters.
     */
    public String removeAllNonLetters(String text) {
        StringBuffer buffer = new StringBuffer(text);

        int kept;
        for(kept = 0; kept < buffer.length() && Character.isJavaIdentifierStart(buffer.charAt(kept)); ++kept) {
            ;
        }

        if (kept < buffer.length()) {
            for(int i = kept + 1; i < buffer.length(); ++i) {
                if (Character.isJavaIdentifierStart(buffer.charAt(i))) {
                    buffer.setCharAt(kept, buffer.charAt(i));
                    ++kept;
                }
            }
        }

        buffer.setLength(kept);
        return buffer.toString();
    }

    /**
     * Combo model that reads and writes the given vector directly. Its listener methods do
     * nothing, so a view is not told when items change.
     */
    public class MyComboBoxModel implements MutableComboBoxModel {
        Vector v = new Vector();
        int selected = 0;

        public MyComboBoxModel(Vector items) {
            this.v = items;
        }

    	@Override
        public void addElement(Object item) {
            this.v.add(item);
        }

    	@Override
        public void insertElementAt(Object item, int index) {
            this.v.add(index, item);
        }

    	@Override
        public void removeElement(Object item) {
            this.v.remove(item);
        }

    	@Override
        public void removeElementAt(int index) {
            this.v.remove(index);
        }

    	@Override
        public Object getSelectedItem() {
            return this.v.get(this.selected);
        }

    	@Override
        public void setSelectedItem(Object item) {
            // Stores the item's position; an item that is not in the vector gives -1, and
            // getSelectedItem then throws from Vector.get.
            this.selected = this.v.indexOf(item);
        }

    	@Override
        public void addListDataListener(ListDataListener listener) {
        }

    	@Override
        public Object getElementAt(int index) {
            return this.v.get(index);
        }

    	@Override
        public int getSize() {
            return this.v.size();
        }

    	@Override
        public void removeListDataListener(ListDataListener listener) {
        }
    }

    /**
     * Each pass deletes the single character at the match index and searches again. With a
     * one-character letter every occurrence goes, so "a-b-c" with "-" becomes "abc".
     */
    public String removeALetter(String text, String letter) {
        for(int index = text.indexOf(letter); index > -1; index = text.indexOf(letter)) {
            if (index == 0) {
                text = text.substring(1, text.length());
            } else if (index == text.length() - 1) {
                text = text.substring(0, text.length() - 1);
            } else {
                text = text.substring(0, index) + text.substring(index + 1, text.length());
            }
        }

        return text;
    }

    /**
     * Re-reads name, length and shape from the form, so any typed change takes effect here. A
     * length that does not parse throws before scale is changed, and no repaint happens. Circular
     * scale for 10000 bp is 2π·200/10000 ≈ 0.126.
     */
    public void go() {
        this.mapName = (String)this.mapNameBox.getSelectedItem();
        this.mapLength = (new Double(this.mapLengthField.getText())).doubleValue();
        if (this.mapTypeBox.getSelectedIndex() == 0) {
            this.isLinear = true;
        } else {
            this.isLinear = false;
        }

        if (this.isLinear) {
            this.scale = this.lL / this.mapLength;
        } else {
            this.scale = 6.283185307179586D * this.r / this.mapLength;
        }

        this.canv.repaint();
    }

    /**
     * Empties all five vectors and resets the form to a 10000 bp map named "New Map". That name is
     * not in the list, so the combo shows it as text with no matching map.
     */
    public void clear() {
        for(int i = 0; i < this.elementInfo.length; ++i) {
            this.elementInfo[i] = new Vector();
        }

        this.mapName = "New Map";
        this.mapNameModel.setSelectedItem(this.mapName);
        this.mapLength = 10000.0D;
        this.mapLengthField.setText("" + this.mapLength);
        // A single space in each field trims to empty, so add treats these fields as blank.
        this.elementStartField.setText(" ");
        this.elementEndField.setText(" ");
        this.elementSequenceArea.setText(" ");
        this.elementNameModel.removeAllElements();
        // Scale uses the shape already in isLinear; the type box is not re-read here.
        if (this.isLinear) {
            this.scale = this.lL / this.mapLength;
        } else {
            this.scale = 6.283185307179586D * this.r / this.mapLength;
        }

        this.canv.repaint();
    }

    /**
     * Appends one row to all five vectors from the form. Positions are stored with a leading
     * space, which new Double ignores when paint parses them later.
     */
    public void add() {
        String name = (String)this.elementNameBox.getSelectedItem();
        String type = (String)this.elementTypeBox.getSelectedItem();
        String from = this.elementStartField.getText();
        String to = this.elementEndField.getText();
        String sequence = this.elementSequenceArea.getText();
        // Single-point entries (start equals end, or one blank) copy the known value into the
        // blank one; a position that is blank or not a number is refused before any vector changes.
        if (from.trim().equals(to.trim()) || from.trim().length() == 0 || to.trim().length() == 0) {
            // For example, a start of "500" and a blank end give end "500"; a blank start and an
            // end of "500" give start "500".
            if (from.trim().length() == 0) {
                from = to;
            } else {
                to = from;
            }

            new Double(from);
            this.elementInfo[0].addElement(name);
            this.elementInfo[1].addElement(type);
            this.elementInfo[2].addElement(" " + from);
            this.elementInfo[3].addElement(" " + to);
            this.elementInfo[4].addElement(" " + sequence);
        } else {
            // In the range branch, a type whose upper case is "INSERT" adds no row.
            if (!type.toUpperCase().equals("INSERT")) {
                new Double(from);
                new Double(to);
                this.elementInfo[0].addElement(name);
                this.elementInfo[1].addElement(type);
                this.elementInfo[2].addElement(" " + from);
                this.elementInfo[3].addElement(" " + to);
                this.elementInfo[4].addElement(" " + sequence);
            }
        }

        // Adds the editor's current text to the end of the name list, matching the row just
        // appended to the vectors.
        this.elementNameModel.addElement(this.elementNameBox.getEditor().getItem());
        this.canv.repaint();
    }

    /**
     * Removes the selected row from the name list and from every vector at the same index, so rows
     * stay aligned. Nothing changes when no row is selected or the index is past the data.
     */
    public void delete() {
        String type = (String)this.elementTypeBox.getSelectedItem();
        int selectedIndex = this.elementNameBox.getSelectedIndex();
        if (selectedIndex > -1 && selectedIndex < this.elementInfo[0].size()) {
            if (!type.equals("Insert")) {
                this.elementNameModel.removeElementAt(selectedIndex);

                for(int i = 0; i < this.elementInfo.length; ++i) {
                    this.elementInfo[i].remove(selectedIndex);
                }
            }
        }

        this.canv.repaint();
    }

    /**
     * Rebuilds the name list from elementInfo[0], then loads row index into the type, start, end
     * and sequence fields. index must be below the row count, because each get throws otherwise.
     */
    public void set(int index) {
        if (index != -1 && this.maps.size() > 0) {
            this.elementNameModel.removeAllElements();
            this.elementNames = this.elementInfo[0].toArray();

            for(int i = 0; i < this.elementNames.length; ++i) {
                this.elementNameModel.addElement(this.elementNames[i]);
            }

            // Setting the selection here fires elementNameBox's action listener, which calls set
            // again with the selected index.
            this.elementNameBox.setSelectedItem(this.elementInfo[0].get(index));
            this.elementTypeBox.setSelectedItem(this.elementInfo[1].get(index));
            this.elementStartField.setText((String)this.elementInfo[2].get(index));
            this.elementEndField.setText((String)this.elementInfo[3].get(index));
            this.elementSequenceArea.setText((String)this.elementInfo[4].get(index));
        }

    }

    /**
     * Static nested canvas that reaches the applet through outer. Every paint redraws the whole
     * map into a new offscreen image and copies it to the screen.
     */
    public static class GraphCanvas extends Canvas {
        int fontSize;
        BufferedImage bimage;
        private final MapApplet outer;

        public GraphCanvas(MapApplet outer) {
            this.outer = outer;
            fontSize = 9;
        }

    	@Override
        public void update(Graphics graphics) {
            paint(graphics);
        }

    	@Override
        public void paint(Graphics graphics) {
            Graphics2D screen = (Graphics2D) graphics;
            int width = outer.ecanvW;
            // A fresh 600 by 600 image is made on every paint, so nothing from an earlier draw
            // remains.
            bimage = (BufferedImage)createImage(outer.canvW, outer.canvH);
            Graphics2D g = bimage.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, outer.canvW, outer.canvH);
            g.setColor(Color.gray);
            g.setFont(new Font("Dialog", Font.BOLD, 20));
            g.setColor(Color.black);
            // roundToKb turns 4361 bp into 4.36, so the title reads, for example, "pX (4.36 kb)".
            String title = outer.mapName + " (" + outer.roundToKb(outer.mapLength) + " kb)";
            if (outer.isLinear) {
                // Moves left 5 px per character from the centre; a 20-character title starts 100
                // px left of x = 300.
                g.drawString(title, width / 2 - 5 * title.length(), outer.margin + 10);
            } else {
                g.drawString(title, (int)outer.xcenter - 5 * title.length(), (int)outer.ycenter + 10);
            }

            g.setFont(MapApplet.primerFont);
            g.setColor(Color.gray);
            g.drawString("Res Map", width / 2 - 10, 10);
            g.drawString("plasmid-tools.example", width - 120, 10);
            // Must run first so that cut sites are drawn last, after the grid holds the cells
            // reserved by promoters, primers and MCS elements.
            outer.sort();
            // New empty grid each paint, and label search starts at layer 2 above the line.
            outer.layers = new int[100][20];
            outer.layer = 2;
            outer.isUp = true;
            if (outer.isLinear) {
                // Backbone from x = 40 to 40 + mapLength·scale, which is 560 for any length, since
                // scale is 520/mapLength.
                outer.drawLine(MapApplet.cutFont, MapApplet.color1, MapApplet.stroke1, 0.0D, outer.mapLength, g);
                outer.drawTick(MapApplet.cutFont, MapApplet.color1, MapApplet.stroke1, 0.0D, 1, true, "0", g);
                outer.drawTick(MapApplet.cutFont, MapApplet.color1, MapApplet.stroke1, outer.mapLength, 1, true, "" + outer.roundToKb(outer.mapLength) + " kb", g);

                for(int index = 0; index < outer.elementInfo2[0].size(); ++index) {
                    String type = ((String)outer.elementInfo2[1].get(index)).toUpperCase();
                    String label = (String)outer.elementInfo2[0].get(index);
                    double start;
                    double end;
                    // Each cut site restarts at layer 2 above, lets getLayer move it to a free
                    // row, draws a tick layer times tickL long, then marks its label cells taken.
                    if (type.equals("CUT SITE")) {
                        outer.layer = 2;
                        outer.isUp = true;
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        outer.getLayer(start, label, g);
                        outer.drawRS(start, outer.layer, outer.isUp, label, g);
                        outer.setLayer("CUT SITE", start, label, g);
                    } else if (type.equals("ORF")) {
                        // ORF and intron rows are drawn without marking any grid cells.
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.drawO(start, end, label, g);
                    } else if (type.equals("PROMOTER")) {
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.drawPromoter(start, end, label, g);
                        // The three-argument setLayer only marks cells for promoter, primer and
                        // MCS types.
                        outer.setLayer(type, start, end);
                    } else if (type.equals("PRIMER")) {
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.drawPrimer(start, end, label, g);
                        outer.setLayer(type, start, end);
                    } else if (type.equals("INTRON")) {
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.drawIntron(start, end, label, g);
                    } else {
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.draw(type, start, end, label, g);
                        outer.setLayer(type, start, end);
                    }
                }
            }

            if (!outer.isLinear) {
                // Circular version: the full ring, a tick out at 0, and the length label on an
                // inward tick at the same top position, because mapLength maps to a full turn.
                outer.drawLineC(MapApplet.cutFont, MapApplet.color1, MapApplet.stroke1, 0.0D, outer.mapLength, g);
                outer.drawTickC(MapApplet.cutFont, MapApplet.color1, MapApplet.stroke1, 0.0D, 1, true, "0", g);
                outer.drawTickC(MapApplet.cutFont, MapApplet.color1, MapApplet.stroke1, outer.mapLength, 1, false, outer.roundToKb(outer.mapLength) + " kb", g);

                for(int index = 0; index < outer.elementInfo2[0].size(); ++index) {
                    String type = ((String)outer.elementInfo2[1].get(index)).toUpperCase();
                    String label = (String)outer.elementInfo2[0].get(index);
                    double start;
                    double end;
                    if (type.equals("CUT SITE")) {
                        outer.layer = 2;
                        outer.isUp = true;
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        outer.getLayer(start, label, g);
                        outer.drawRSC(start, outer.layer, outer.isUp, label, g);
                        outer.setLayer("CUT SITE", start, label, g);
                    } else if (type.equals("ORF")) {
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.drawOC(start, end, label, g);
                    } else if (type.equals("PROMOTER")) {
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.drawPromoterC(start, end, label, g);
                        outer.setLayer(type, start, end);
                    } else if (type.equals("PRIMER")) {
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.drawPrimerC(start, end, label, g);
                        outer.setLayer(type, start, end);
                    } else if (type.equals("INTRON")) {
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.drawIntronC(start, end, label, g);
                    } else {
                        start = (new Double((String)outer.elementInfo2[2].get(index))).doubleValue();
                        end = (new Double((String)outer.elementInfo2[3].get(index))).doubleValue();
                        outer.drawC(type, start, end, label, g);
                        outer.setLayer(type, start, end);
                    }
                }
            }

            // Copies the finished image at 0,0, whether onto the screen or onto the printer's
            // graphics.
            screen.drawImage(bimage, null, 0, 0);
        }
    }

    // Finds a free label row for a cut site, first above the line, then below it.
    public void getLayer(double position, String label, Graphics2D g) {
        // Tick length depends on the shape: 8 px on circular maps, 12 px on linear ones.
        if (this.mapTypeBox.getSelectedIndex() == 1) {
            this.tickL = 8;
        } else {
            this.tickL = 12;
        }

        boolean blocked = true;
        // column is the site's percentage of the map; 2500 bp of 10000 gives 25. span is the label
        // width as a percentage of the 520-pixel line, so a 52 px label gives 10.
        int column = (int)(100.0D * position / this.mapLength);
        int span = (int)(100.0D * (double)getWidth(label, g.getFontMetrics()) / (double)(this.canvW - 2 * this.margin));

        // Tries layers upward while blocked; layers 2 to 10 above map to rows 11 to 19.
        while(this.layer < 11 && blocked) {
            blocked = false;

            // Checks span + 2 columns from column; columns past the right end are held at column 99.
            for(int i = 0; i < span + 2; ++i) {
                if (this.layers[Math.min(column + i, 99)][this.layer + 9] == 1) {
                    blocked = true;
                }
            }

            if (blocked) {
                ++this.layer;
            }
        }

        this.isUp = true;
        // The below-the-line search tries layers 3 to 9, rows 6 down to 0.
        if (blocked) {
            this.layer = 3;
            this.isUp = false;

            while(this.layer < 10 && blocked) {
                blocked = false;

                for(int i = 0; i < span + 2; ++i) {
                    if (this.layers[Math.min(column + i, 99)][9 - this.layer] == 1) {
                        blocked = true;
                    }
                }

                if (blocked) {
                    ++this.layer;
                }
            }
        }

        if (blocked) {
            // Fallback when every row is taken. At layer 11 setLayer marks nothing, since row 20
            // is outside the grid and 9 - 11 is negative.
            this.layer = 11;
            this.isUp = true;
        }

    }

    /**
     * Marks the span + 2 cells that getLayer checked, in the row chosen by layer and isUp, so
     * later cut sites avoid this label.
     */
    public void setLayer(String type, double position, String label, Graphics2D g) {
        int column = (int)(100.0D * position / this.mapLength);
        int span = (int)(100.0D * (double)getWidth(label, g.getFontMetrics()) / (double)(this.canvW - 2 * this.margin));
        if (this.isUp && this.layer + 9 < 20) {
            for(int i = 0; i < span + 2; ++i) {
                this.layers[Math.min(column + i, 99)][this.layer + 9] = 1;
            }
        } else if (9 - this.layer > -1) {
            for(int i = 0; i < span + 2; ++i) {
                this.layers[Math.min(column + i, 99)][9 - this.layer] = 1;
            }
        }

    }

    /**
     * Reserves rows 8 to 16 over a promoter, primer or MCS. That blocks up-layers 1 to 7 and
     * down-layers 0 and 1, so a cut site over a promoter has its label pushed to up-layer 8 or
     * higher.
     */
    public void setLayer(String type, double from, double to) {
        String upperType = type.toUpperCase();
        if (upperType.equals("PROMOTER") || upperType.equals("PRIMER") || upperType.equals("MCS")) {
            double swap = 0.0D;
            // Swapping lets reverse-direction elements use the same column range.
            if (from > to) {
                swap = from;
                from = to;
                to = swap;
            }

            int first = (int)(100.0D * from / this.mapLength);
            int last = (int)(100.0D * to / this.mapLength);

            // Covers one column before the start through the end column, clipped to 0 to 99. For
            // 1000 to 2000 on 10000 bp, first is 10 and last is 20, giving columns 9 to 20.
            for(int column = Math.max(0, first - 1); column < Math.min(100, last + 1); ++column) {
                this.layers[column][8] = 1;
                this.layers[column][9] = 1;
                this.layers[column][10] = 1;
                this.layers[column][11] = 1;
                this.layers[column][12] = 1;
                this.layers[column][13] = 1;
                this.layers[column][14] = 1;
                this.layers[column][15] = 1;
                this.layers[column][16] = 1;
            }
        }

    }

    /**
     * Draws in pixel coordinates with the given paint and stroke.
     */
    public void drawLine(Font font, Color color, BasicStroke stroke, double x1, double y1, double x2, double y2, Graphics2D g) {
        Line2D line = new Line2D.Double(x1, y1, x2, y2);
        g.setPaint(color);
        g.setStroke(stroke);
        g.draw(line);
    }

    /**
     * Converts base pairs to x as bp·scale + margin, so 5000 bp at 0.052 px/bp is x = 300, and
     * draws along y = ycenter.
     */
    public void drawLine(Font font, Color color, BasicStroke stroke, double from, double to, Graphics2D g) {
        double x1 = from * this.scale + (double)this.margin;
        double x2 = to * this.scale + (double)this.margin;
        this.drawLine(font, color, stroke, x1, this.ycenter, x2, this.ycenter, g);
    }

    /**
     * A tick length·tickL px long, upward (toward smaller y) when up is true and downward
     * otherwise. The label's baseline sits at the tick's far end.
     */
    public void drawTick(Font font, Color color, BasicStroke stroke, double position, int length, boolean up, String label, Graphics2D g) {
        int tick = length * this.tickL;
        if (!up) {
            tick = -tick;
        }

        Line2D line = new Line2D.Double(position * this.scale + (double)this.margin, this.ycenter, position * this.scale + (double)this.margin, this.ycenter - (double)tick);
        g.setPaint(color);
        g.setStroke(stroke);
        g.setFont(font);
        g.draw(line);
        g.drawString(label, (int)(position * this.scale + (double)this.margin), (int)(this.ycenter - (double)tick));
    }

    public void drawRS(double position, int length, boolean up, String label, Graphics2D g) {
        this.drawTick(cutFont, cutColor, cutStroke, position, length, up, label, g);
    }

    /**
     * Draws a 10-pixel arrow 40 px above the line at the end position, pointing right for from ≤
     * to and left otherwise. (direction - 1)/2 is 0 or -1 in integer division, so a left arrow's
     * label is shifted left by its own width.
     */
    public void drawPrimer(double from, double to, String label, Graphics2D g) {
        double x = to * this.scale + (double)this.margin;
        double arrowY = this.ycenter - 40.0D;
        g.setPaint(promoterColor);
        g.setFont(promoterFont);
        int direction = 1;
        if (from > to) {
            direction = -1;
        }

        g.drawLine((int)x, (int)arrowY, (int)x + direction * 10, (int)arrowY);
        g.drawLine((int)x + direction * 10, (int)arrowY, (int)x + direction * 6, (int)arrowY - 4);
        g.drawString(label, (int)(x + (double)((direction - 1) / 2) * (double)getWidth(label, g.getFontMetrics()) - (double)(direction * 3)), (int)arrowY - 10);
    }

    /**
     * Draws the span, a 20-pixel stem up at the end position, and a 10-pixel arrow with two head
     * strokes pointing in the element's direction.
     */
    public void drawPromoter(double from, double to, String label, Graphics2D g) {
        this.drawLine(promoterFont, promoterColor, promoterStroke, from, to, g);
        double x = to * this.scale + (double)this.margin;
        double lineY = this.ycenter;
        double arrowY = this.ycenter - 20.0D;
        g.setPaint(promoterColor);
        g.setFont(promoterFont);
        g.drawLine((int)x, (int)lineY, (int)x, (int)arrowY);
        int direction = 1;
        if (from > to) {
            direction = -1;
        }

        g.drawLine((int)x, (int)arrowY, (int)x + direction * 10, (int)arrowY);
        g.drawLine((int)x + direction * 10, (int)arrowY, (int)x + direction * 5, (int)arrowY - 5);
        g.drawLine((int)x + direction * 10, (int)arrowY, (int)x + direction * 5, (int)arrowY + 5);
        g.drawString(label, (int)(x + (double)((direction - 1) / 2) * (double)getWidth(label, g.getFontMetrics()) - (double)(direction * 3)), (int)arrowY - 10);
    }

    /**
     * Draws the span plus a caret from both ends down to a point 20 px below the line at the
     * middle.
     */
    public void drawIntron(double from, double to, String label, Graphics2D g) {
        this.drawLine(intronFont, intronColor, intronStroke, from, to, g);
        double x1 = from * this.scale + (double)this.margin;
        double x2 = to * this.scale + (double)this.margin;
        double lineY = this.ycenter;
        double peakY = this.ycenter + 20.0D;
        g.setPaint(intronColor);
        g.setFont(intronFont);
        g.drawLine((int)x1, (int)lineY, (int)(x1 + x2) / 2, (int)peakY);
        g.drawLine((int)x2, (int)lineY, (int)(x1 + x2) / 2, (int)peakY);
    }

    /**
     * Draws the span, centres the label 15 px below the line, and fills a triangle whose tip is at
     * the end position, with a 20-pixel base 10 px behind it in the direction of travel.
     */
    public void drawO(double from, double to, String label, Graphics2D g) {
        this.drawLine(orfFont, orfColor, orfStroke, from, to, g);
        g.drawString(label, (int)((from + to) / 2.0D * this.scale + (double)this.margin - (double)(getWidth(label, g.getFontMetrics()) / 2)), (int)this.ycenter + 15);
        int[] xs = new int[3];
        int[] ys = new int[3];
        xs[0] = (int)(to * this.scale + (double)this.margin);
        ys[0] = (int)this.ycenter;
        int direction = 1;
        if (from > to) {
            direction = -1;
        }

        xs[1] = xs[0] - direction * 10;
        xs[2] = xs[0] - direction * 10;
        ys[1] = ys[0] + 10;
        ys[2] = ys[0] - 10;
        g.setStroke(stroke2);
        g.fillPolygon(xs, ys, 3);
    }

    /**
     * Picks the style by upper-cased type, keeping the insert style for unmatched types, then
     * draws the span and centres the label 15 px below.
     */
    public void draw(String type, double from, double to, String label, Graphics2D g) {
        String upperType = type.toUpperCase();
        Font font = insertFont;
        Color color = insertColor;
        BasicStroke stroke = insertStroke;
        if (upperType.equals("GENE")) {
            font = geneFont;
            color = geneColor;
            stroke = geneStroke;
        } else if (upperType.equals("MCS")) {
            font = mcsFont;
            color = mcsColor;
            stroke = mcsStroke;
        } else if (upperType.equals("EXON")) {
            font = exonFont;
            color = exonColor;
            stroke = exonStroke;
        } else if (upperType.equals("OTHER 1")) {
            font = other1Font;
            color = other1Color;
            stroke = other1Stroke;
        } else if (upperType.equals("OTHER 2")) {
            font = other2Font;
            color = other2Color;
            stroke = other2Stroke;
        } else if (upperType.equals("OTHER 3")) {
            font = other3Font;
            color = other3Color;
            stroke = other3Stroke;
        } else if (upperType.equals("OTHER 4")) {
            font = other4Font;
            color = other4Color;
            stroke = other4Stroke;
        } else if (upperType.equals("OTHER 5")) {
            font = other5Font;
            color = other5Color;
            stroke = other5Stroke;
        }

        this.drawLine(font, color, stroke, from, to, g);
        g.drawString(label, (int)((from + to) / 2.0D * this.scale + (double)this.margin - (double)(getWidth(label, g.getFontMetrics()) / 2)), (int)this.ycenter + 15);
    }

    public void drawLineC(Font font, Color color, BasicStroke stroke, double left, double top, double right, double bottom, int startAngle, int extent, Graphics2D g) {
        g.setPaint(color);
        g.setStroke(stroke);
        g.setFont(font);
        // drawArc takes a bounding box and angles in degrees, counted from 3 o'clock with positive
        // values going counterclockwise.
        g.drawArc((int)left, (int)top, (int)(right - left), (int)(bottom - top), startAngle, extent);
    }

    /**
     * Positions become degrees clockwise from the top. Starting from the larger of from and to, 90
     * - startAngle converts to drawArc's frame, and the positive extent sweeps back toward the
     * smaller position. For 0 to 2500 of 10000 this gives start 0° and extent 90°, the quarter
     * from the top round to the right.
     */
    public void drawLineC(Font font, Color color, BasicStroke stroke, double from, double to, Graphics2D g) {
        int startAngle = (int)(360.0D * from / this.mapLength);
        int extent = (int)(360.0D * Math.abs(to - from) / this.mapLength);
        if (to > from) {
            startAngle = (int)(360.0D * to / this.mapLength);
        }

        double left = this.xcenter - this.r;
        double right = this.xcenter + this.r;
        double top = this.ycenter - this.r;
        double bottom = this.ycenter + this.r;
        double lastX = 0.0D;
        double lastY = 0.0D;

        // Samples 1201 points over the extent (step/1200 of it each) and widens the box to include
        // any that fall outside it; the box starts as the circle's square, 2·r on a side.
        for(int step = 0; step < 1201; ++step) {
            double x = this.xcenter + this.r * Math.sin(0.017453292519943295D * ((double)startAngle + (double)(step * extent) / 1200.0D));
            if (x < left) {
                left = x;
            }

            if (x > right) {
                right = x;
            }
        }

        for(int step = 0; step < 1201; ++step) {
            double y = this.ycenter + this.r * Math.cos(0.017453292519943295D * ((double)startAngle + (double)(step * extent) / 1200.0D));
            if (y < top) {
                top = y;
            }

            if (y > bottom) {
                bottom = y;
            }
        }

        this.drawLineC(font, color, stroke, left, top, right, bottom, 90 - startAngle, extent, g);
    }

    /**
     * Position p maps to angle 2πp/mapLength clockwise from the top, at x = xcenter + R·sin and y
     * = ycenter - R·cos. The tick runs from radius r to r + tick, inward when out is false. The
     * label sits one more tickL out, or, because sign gives -3, three tickL further in; an inward
     * 8-pixel tick puts the label at radius 200 - 8 - 24 = 168.
     */
    public void drawTickC(Font font, Color color, BasicStroke stroke, double position, int length, boolean out, String label, Graphics2D g) {
        int tick = length * this.tickL;
        if (!out) {
            tick = -tick;
        }

        g.setPaint(color);
        g.setStroke(stroke);
        g.setFont(font);
        double x1 = this.xcenter + this.r * Math.sin(6.283185307179586D * position / this.mapLength);
        double y1 = this.ycenter - this.r * Math.cos(6.283185307179586D * position / this.mapLength);
        double x2 = this.xcenter + (this.r + (double)tick) * Math.sin(6.283185307179586D * position / this.mapLength);
        double y2 = this.ycenter - (this.r + (double)tick) * Math.cos(6.283185307179586D * position / this.mapLength);
        double labelX = this.xcenter + (this.r + (double)tick + (double)this.sign((double)tick) * (double)this.tickL) * Math.sin(6.283185307179586D * position / this.mapLength);
        double labelY = this.ycenter - (this.r + (double)tick + (double)this.sign((double)tick) * (double)this.tickL) * Math.cos(6.283185307179586D * position / this.mapLength);
        Line2D line = new Line2D.Double(x1, y1, x2, y2);
        g.draw(line);
        // Labels on the left half are moved left by their width so that they end at the anchor
        // point instead of running over the circle.
        if (labelX < this.xcenter) {
            labelX -= (double)getWidth(label, g.getFontMetrics());
        }

        g.drawString(label, (int)labelX, (int)labelY);
    }

    public void drawRSC(double position, int length, boolean out, String label, Graphics2D g) {
        this.drawTickC(cutFont, cutColor, cutStroke, position, length, out, label, g);
    }

    /**
     * Draws a primer arrow at radius r + 40 at the end position. The tip is the point 10 px along
     * the tangent, at angle offset atan(10/(r + 40)) and radius √((r + 40)² + 100).
     */
    public void drawPrimerC(double from, double to, String label, Graphics2D g) {
        g.setPaint(promoterColor);
        g.setFont(promoterFont);
        double angle = to / this.mapLength * 2.0D * 3.141592653589793D;
        double stemX = this.xcenter + (this.r + 40.0D) * Math.sin(angle);
        double stemY = this.ycenter - (this.r + 40.0D) * Math.cos(angle);
        int direction = 1;
        if (from > to) {
            direction = -1;
        }

        double tipAngle = angle + (double)direction * Math.atan(10.0D / (this.r + 40.0D));
        double tipRadius = Math.sqrt((this.r + 40.0D) * (this.r + 40.0D) + 100.0D);
        double tipX = this.xcenter + tipRadius * Math.sin(tipAngle);
        double tipY = this.ycenter - tipRadius * Math.cos(tipAngle);
        g.drawLine((int)stemX, (int)stemY, (int)tipX, (int)tipY);
        double head = 4.0D;
        double headRadius = Math.sqrt(tipRadius * tipRadius + head * head);
        double headAngle = Math.atan(head / tipRadius);
        g.drawLine((int)tipX, (int)tipY, (int)(this.xcenter + (headRadius + head) * Math.sin(tipAngle - (double)direction * headAngle)), (int)(this.ycenter - (headRadius + head) * Math.cos(tipAngle - (double)direction * headAngle)));
        // Text goes on radius r + 45. For a reverse primer the start angle moves back by the
        // label's arc length, (width - 5)/(r + 45) radians, so the text ends at the arrow.
        double textAngle = to / this.mapLength * 2.0D * 3.141592653589793D;
        double textSpan = (double)(getWidth(label, g.getFontMetrics()) - 5) / (this.r + 45.0D);
        if (to - from < 0.0D) {
            textAngle -= textSpan;
        }

        drawCircleText(g, label, new Point((int)this.xcenter, (int)this.ycenter), this.r + 45.0D, textAngle, 1.0D);
    }

    /**
     * Draws the arc, a radial stem from r to r + 20 at the end position, then a tangential
     * 10-pixel arrow with two 5-pixel head strokes, one pointing outward and one inward.
     */
    public void drawPromoterC(double from, double to, String label, Graphics2D g) {
        this.drawLineC(promoterFont, promoterColor, promoterStroke, from, to, g);
        g.setPaint(promoterColor);
        g.setFont(promoterFont);
        double angle = to / this.mapLength * 2.0D * 3.141592653589793D;
        double baseX = this.xcenter + this.r * Math.sin(angle);
        double baseY = this.ycenter - this.r * Math.cos(angle);
        double stemX = this.xcenter + (this.r + 20.0D) * Math.sin(angle);
        double stemY = this.ycenter - (this.r + 20.0D) * Math.cos(angle);
        g.drawLine((int)baseX, (int)baseY, (int)stemX, (int)stemY);
        int direction = 1;
        if (from > to) {
            direction = -1;
        }

        double tipAngle = angle + (double)direction * Math.atan(10.0D / (this.r + 20.0D));
        double tipRadius = Math.sqrt((this.r + 20.0D) * (this.r + 20.0D) + 100.0D);
        double tipX = this.xcenter + tipRadius * Math.sin(tipAngle);
        double tipY = this.ycenter - tipRadius * Math.cos(tipAngle);
        g.drawLine((int)stemX, (int)stemY, (int)tipX, (int)tipY);
        double head = 5.0D;
        double headRadius = Math.sqrt(tipRadius * tipRadius + head * head);
        double headAngle = Math.atan(head / tipRadius);
        g.drawLine((int)tipX, (int)tipY, (int)(this.xcenter + (headRadius + head) * Math.sin(tipAngle - (double)direction * headAngle)), (int)(this.ycenter - (headRadius + head) * Math.cos(tipAngle - (double)direction * headAngle)));
        g.drawLine((int)tipX, (int)tipY, (int)(this.xcenter + (headRadius - head) * Math.sin(tipAngle - (double)direction * headAngle)), (int)(this.ycenter - (headRadius - head) * Math.cos(tipAngle - (double)direction * headAngle)));
        // Label on radius r + 25, pulled back by its arc length when the promoter runs backward.
        double textAngle = to / this.mapLength * 2.0D * 3.141592653589793D;
        double textSpan = (double)getWidth(label, g.getFontMetrics()) / (this.r + 25.0D);
        if (to - from < 0.0D) {
            textAngle -= textSpan;
        }

        drawCircleText(g, label, new Point((int)this.xcenter, (int)this.ycenter), this.r + 25.0D, textAngle, 1.0D);
    }

    /**
     * Draws the arc and a caret from both ends to a point 10 px inside the circle at the mean of
     * the two angles.
     */
    public void drawIntronC(double from, double to, String label, Graphics2D g) {
        this.drawLineC(intronFont, intronColor, intronStroke, from, to, g);
        double angle1 = from / this.mapLength * 2.0D * 3.141592653589793D;
        double angle2 = to / this.mapLength * 2.0D * 3.141592653589793D;
        double x1 = this.xcenter + this.r * Math.sin(angle1);
        double x2 = this.xcenter + this.r * Math.sin(angle2);
        double peakX = this.xcenter + (this.r - 10.0D) * Math.sin((angle1 + angle2) / 2.0D);
        double y1 = this.ycenter - this.r * Math.cos(angle1);
        double y2 = this.ycenter - this.r * Math.cos(angle2);
        double peakY = this.ycenter - (this.r - 10.0D) * Math.cos((angle1 + angle2) / 2.0D);
        g.setPaint(intronColor);
        g.setFont(intronFont);
        g.drawLine((int)x1, (int)y1, (int)peakX, (int)peakY);
        g.drawLine((int)x2, (int)y2, (int)peakX, (int)peakY);
    }

    public void drawOC(double from, double to, String label, Graphics2D g) {
        this.drawLineC(orfFont, orfColor, orfStroke, from, to, g);
        // The label starts at the smaller position. slack is half the span's angle minus half the
        // label's angle (width/r/2); when positive, adding it centres the label within the span.
        // Otherwise the label starts at the span's start.
        double textAngle = 1.0D * Math.min(from, to) / this.mapLength * 3.141592653589793D * 2.0D;
        int width = getWidth(label, g.getFontMetrics());
        double slack = 1.0D * Math.abs(to - from) / this.mapLength * 3.141592653589793D - (double)width / this.r / 2.0D;
        if (slack > 0.0D) {
            textAngle += slack;
        }

        drawCircleText(g, label, new Point((int)this.xcenter, (int)this.ycenter), this.r - 18.0D, textAngle, 1.0D);
        int[] xs = new int[3];
        int[] ys = new int[3];
        // The arrowhead tip is on the circle at the end position. The other two corners sit 10 px
        // out and 10 px in, at an angle atan(10/r) behind the tip in the direction of travel.
        xs[0] = (int)(this.xcenter + this.r * Math.sin(to / this.mapLength * 2.0D * 3.141592653589793D));
        ys[0] = (int)(this.ycenter - this.r * Math.cos(to / this.mapLength * 2.0D * 3.141592653589793D));
        int direction = 1;
        if (from > to) {
            direction = -1;
        }

        double head = 10.0D;
        double headRadius = Math.sqrt(this.r * this.r + head * head);
        double headAngle = Math.atan(head / this.r);
        xs[1] = (int)(this.xcenter + (headRadius + head) * Math.sin(to / this.mapLength * 2.0D * 3.141592653589793D - (double)direction * headAngle));
        xs[2] = (int)(this.xcenter + (headRadius - head) * Math.sin(to / this.mapLength * 2.0D * 3.141592653589793D - (double)direction * headAngle));
        ys[1] = (int)(this.ycenter - (headRadius + head) * Math.cos(to / this.mapLength * 2.0D * 3.141592653589793D - (double)direction * headAngle));
        ys[2] = (int)(this.ycenter - (headRadius - head) * Math.cos(to / this.mapLength * 2.0D * 3.141592653589793D - (double)direction * headAngle));
        g.setStroke(stroke2);
        g.fillPolygon(xs, ys, 3);
    }

    /**
     * Same style choice as draw, then draws the arc and places the label inside the circle at
     * radius r - 18, centred when it fits.
     */
    public void drawC(String type, double from, double to, String label, Graphics2D g) {
        String upperType = type.toUpperCase();
        Font font = insertFont;
        Color color = insertColor;
        BasicStroke stroke = insertStroke;
        if (upperType.equals("GENE")) {
            font = geneFont;
            color = geneColor;
            stroke = geneStroke;
        } else if (upperType.equals("MCS")) {
            font = mcsFont;
            color = mcsColor;
            stroke = mcsStroke;
        } else if (upperType.equals("EXON")) {
            font = exonFont;
            color = exonColor;
            stroke = exonStroke;
        } else if (upperType.equals("OTHER 1")) {
            font = other1Font;
            color = other1Color;
            stroke = other1Stroke;
        } else if (upperType.equals("OTHER 2")) {
            font = other2Font;
            color = other2Color;
            stroke = other2Stroke;
        } else if (upperType.equals("OTHER 3")) {
            font = other3Font;
            color = other3Color;
            stroke = other3Stroke;
        } else if (upperType.equals("OTHER 4")) {
            font = other4Font;
            color = other4Color;
            stroke = other4Stroke;
        } else if (upperType.equals("OTHER 5")) {
            font = other5Font;
            color = other5Color;
            stroke = other5Stroke;
        }

        this.drawLineC(font, color, stroke, from, to, g);
        double textAngle = 1.0D * Math.min(from, to) / this.mapLength * 3.141592653589793D * 2.0D;
        int width = getWidth(label, g.getFontMetrics());
        double slack = 1.0D * Math.abs(to - from) / this.mapLength * 3.141592653589793D - (double)width / this.r / 2.0D;
        if (slack > 0.0D) {
            textAngle += slack;
        }

        drawCircleText(g, label, new Point((int)this.xcenter, (int)this.ycenter), this.r - 18.0D, textAngle, 1.0D);
    }

    /**
     * Gives 1 for positive values and -3 for zero or negative; drawTickC uses it to place inward
     * labels three tick units further in.
     */
    public int sign(double value) {
        return value > 0.0D ? 1 : -3;
    }

    /**
     * Replaces all five vectors and fills column j from element.get(j) for each stored element.
     * element.size() must not exceed five, and the rows stay aligned only when each element has a
     * value for every column.
     */
    public void getInitialData() {
        for(int i = 0; i < this.elementInfo.length; ++i) {
            this.elementInfo[i] = new Vector();
        }

        Vector elements = this.selectedMap.get_elements();

        for(int i = 0; i < elements.size(); ++i) {
            Element element = (Element)elements.get(i);

            for(int column = 0; column < element.size(); ++column) {
                this.elementInfo[column].addElement(element.get(column));
            }
        }

    }

    // Moves cut sites to the end so they are drawn after the other elements.
    public void sort() {
        // Works on copies, so the editing rows keep their order.
        for(int i = 0; i < this.elementInfo2.length; ++i) {
            this.elementInfo2[i] = new Vector(this.elementInfo[i]);
        }

        int index = 0;
        // Runs once per row. A cut site is appended to the end of all five vectors and removed at
        // index, without advancing index, so the row that slides into its place is checked next.
        // Other rows keep their order, and so do cut sites: [cut a, gene b, cut c] becomes [b, a,
        // c].
        for(int count = 0; count < this.elementInfo2[0].size(); ++count) {
            if (this.elementInfo2[1].get(index).toString().toUpperCase().equals("CUT SITE")) {
                for(int column = 0; column < this.elementInfo2.length; ++column) {
                    this.elementInfo2[column].add(this.elementInfo2[column].get(index));
                    this.elementInfo2[column].remove(index);
                }
            } else {
                ++index;
            }
        }

    }

    /**
     * Draws each character rotated about center by the running angle, radius pixels out from it. A
     * positive rotation turns clockwise on screen, so angle 0 is the top, matching the map's
     * position angles.
     */
    static void drawCircleText(Graphics2D g, String text, Point center, double radius, double angle, double factor) {
        double currentAngle = angle;
        Point2D origin = new Point2D.Double((double)center.x, (double)center.y);
        char[] chars = text.toCharArray();
        FontMetrics metrics = g.getFontMetrics();
        AffineTransform translate = AffineTransform.getTranslateInstance(origin.getX(), origin.getY());

        for(int i = 0; i < chars.length; ++i) {
            double charWidth = (double)getWidth(chars[i], metrics);
            // Space-like characters are not drawn but still advance the angle by the width of 'n'.
            if (chars[i] != ' ' && !Character.isSpaceChar(chars[i])) {
                charWidth = (double)metrics.charWidth(chars[i]);
                AffineTransform transform = new AffineTransform(translate);
                transform.rotate(currentAngle, 0.0D, 0.0D);
                String letter = new String(chars, i, 1);
                g.setTransform(transform);
                g.drawString(letter, (float)(-charWidth / 2.0D), (float)(-radius));
            }

            if (i < chars.length - 1) {
                double nextWidth = (double)getWidth(chars[i + 1], metrics);
                // The next step is the angle subtended by half this character, the font's leading
                // and half the next character, all at this radius.
                currentAngle += Math.atan((charWidth / 2.0D + (double)metrics.getLeading() + nextWidth / 2.0D) / radius);
            }
        }

        // Sets the transform to the identity afterwards so later drawing is not rotated.
        AffineTransform identity = AffineTransform.getTranslateInstance(0.0D, 0.0D);
        g.setTransform(new AffineTransform(identity));
    }

    /**
     * Space-like characters are measured as 'n', so gaps in labels keep a visible width.
     */
    static int getWidth(char c, FontMetrics metrics) {
        return c != ' ' && !Character.isSpaceChar(c) ? metrics.charWidth(c) : metrics.charWidth('n');
    }

    /**
     * Sum of per-character widths, using the same space rule as drawCircleText.
     */
    static int getWidth(String text, FontMetrics metrics) {
        char[] chars = text.toCharArray();
        int width = 0;

        for(int i = 0; i < chars.length; ++i) {
            width += getWidth(chars[i], metrics);
        }

        return width;
    }

    public float round(double value) {
        return Math.round(value);
    }

    /**
     * Converts base pairs to kilobases with two decimals: 4361 becomes round(436.1) = 436, then
     * 4.36.
     */
    public float roundToKb(double value) {
        return (float)(1.0D * Math.round(value / 10.0D) / 100.0D);
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        // Only one page; returning NO_SUCH_PAGE ends the job.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        } else {
            Graphics2D g = (Graphics2D)graphics;
            // Reuses the canvas paint, which draws its 600 by 600 image at 0,0 on the printer's
            // graphics.
            this.canv.paint(g);
            return PAGE_EXISTS;
        }
    }

    /**
     * Sets a 600 by 600 point printable area at 10,10, matching the image size, and lets the page
     * dialog adjust the format. It then prints without a print dialog; a PrinterException is only
     * written to standard error.
     */
    public void printCanvas() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        Paper paper = new Paper();
        PageFormat format = printerJob.defaultPage();
        paper.setSize(format.getWidth(), format.getHeight());
        paper.setImageableArea(10.0D, 10.0D, 600.0D, 600.0D);
        format.setPaper(paper);
        printerJob.setPrintable(this, printerJob.pageDialog(format));

        try {
            printerJob.print();
        } catch (PrinterException e) {
        	System.err.println(e);
        }

    }

    // Each map starts with vp2VName, vp2VLength and vp2VType lines, followed by tab-separated element lines.
    public void readMap() {
        // Relative path, resolved against the working directory; savem_final writes to the same
        // path.
        File file = new File("lib/res/mapdb.txt");
        String[] fields = new String[5];
        int mapCount = 0;
        Map map = new Map();

        try (FileReader reader = new FileReader(file)) {
            LineNumberReader lineReader = new LineNumberReader(reader);

            for(String line = lineReader.readLine(); line != null; line = lineReader.readLine()) {
                // The prefixes are 8, 10 and 8 characters long, and each substring also skips one
                // separator character after its prefix. Every name line after the first stores the
                // map built so far before starting a new one.
                if (line.indexOf("vp2VName") == 0) {
                    if (mapCount == 0) {
                        String mapTitle = line.substring(9, line.length());
                        map = new Map(mapTitle);
                        ++mapCount;
                    } else {
                        this.maps.add(map);
                        String mapTitle = line.substring(9, line.length());
                        map = new Map(mapTitle);
                        ++mapCount;
                    }
                } else if (line.indexOf("vp2VLength") == 0) {
                    map.update_mlength(line.substring(11, line.length()));
                } else if (line.indexOf("vp2VType") == 0) {
                    map.update_mtype(line.substring(9, line.length()));
                } else if (line.length() > 0) {
                    // StringTokenizer skips empty tokens, so two adjacent tabs shift the later
                    // fields left. Missing trailing fields stay "", and a line with more than five
                    // fields throws.
                    StringTokenizer tokenizer = new StringTokenizer(line, "\t");
                    int field = 0;

                    for(int i = 0; i < fields.length; ++i) {
                        fields[i] = "";
                    }

                    while(tokenizer.hasMoreTokens()) {
                        fields[field] = tokenizer.nextToken();
                        ++field;
                    }

                    map.add_element(new Element(fields));
                }
            }
        }
        catch (IOException e) {
        }

        // The last map is only added here, after the loop. When the file is missing or unreadable
        // the IOException is ignored and this adds one empty Map.
        this.maps.add(map);
    }

    /**
     * Refuses when two or fewer maps remain. A selection of "New Map" just clears the form.
     * Otherwise the map is removed only when the combo text matches the selected map's name, and
     * the confirm dialog then offers to write the file.
     */
    public void delete_map() {
        if (this.maps.size() > 2) {
            String selectedName = (String)this.mapNameBox.getSelectedItem();
            if (selectedName.equals("New Map")) {
                this.clear();
            } else {
                if (selectedName.equals(this.selectedMap.get_mname())) {
                    // The name leaves the list first, while maps still matches the indices its
                    // listener reads.
                    Map deleted = this.selectedMap;
                    this.mapNameModel.removeElement(selectedName);
                    this.maps.remove(deleted);
                    // The first map becomes current. Selecting its name fires the map-name
                    // listener when the selection changes, and that listener reloads elementInfo
                    // before set and go run.
                    this.selectedMap = (Map)this.maps.get(0);
                    this.mapNameModel.setSelectedItem(this.selectedMap.get_mname());
                    if (this.elementInfo[0].size() > 0) {
                        this.set(0);
                    }
                    this.go();
                }

                this.save_map();
            }
        } else {
            new Err("Error: last maps. Map database can not be empty.").setVisible(true);
        }

    }

    /**
     * Opens a non-modal AWT window and returns at once, so callers continue before the user
     * answers. Only Yes writes the file; No and closing the window just dispose it.
     */
    public void save_map() {
        Frame qframe = new Frame();
        qframe.addWindowListener(new WindowAdapter() {
        	@Override
            public void windowClosing(WindowEvent event) {
                qframe.dispose();
            }
        });
        qframe.setLayout(new BorderLayout());
        JLabel label = new JLabel("Save the changes to the database?");
        JPanel panel = new JPanel();
        JButton yesButton = new JButton("Yes");
        JButton noButton = new JButton("No");
        panel.add(yesButton);
        panel.add(noButton);
        qframe.add(label, "North");
        qframe.add(panel, "South");
        label.setBackground(Color.white);
        panel.setBackground(Color.white);
        yesButton.setBackground(Color.white);
        noButton.setBackground(Color.white);
        yesButton.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                MapApplet.this.savem_final();
                qframe.dispose();
            }
        });
        noButton.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent event) {
                qframe.dispose();
            }
        });
        qframe.setLocation(400, 400);
        qframe.setVisible(true);
        qframe.pack();
    }

    public void savem_final() {
        // Concatenates each map's string form in list order and overwrites the whole file with it.
        String content = "";

        for(int i = 0; i < this.maps.size(); ++i) {
            content = content + this.maps.get(i);
        }

        File file = new File(new File("lib", "res"), "mapdb.txt");
        // Both writers are closed by try-with-resources. On failure an Err window is shown and the
        // method still goes on to reselect the first map.
        try (FileWriter fileWriter = new FileWriter(file); BufferedWriter writer = new BufferedWriter(fileWriter)) {
            writer.write(content, 0, content.length());
        }
        catch (IOException e) {
            new Err("Error: map database can not be saved.").setVisible(true);
        }

        // After saving, the first map is shown again, and set and go refresh the form and drawing.
        this.selectedMap = (Map)this.maps.get(0);
        this.mapNameModel.setSelectedItem(this.selectedMap.get_mname());
        if (this.elementInfo[0].size() > 0) {
            this.set(0);
        }
        this.go();
    }

    /**
     * Builds a new Map from the form and the element rows. It replaces the list entry when the
     * combo index is in range and that entry's name equals the current map's name; otherwise it is
     * appended as another map.
     */
    public void update_maps() {
        boolean exists = false;
        String currentName = this.selectedMap.get_mname();
        String text = "";
        if (this.mapNameBox.getSelectedIndex() > -1 && this.mapNameBox.getSelectedIndex() < this.maps.size()) {
            if (currentName.equals(((Map)this.maps.get(this.mapNameBox.getSelectedIndex())).get_mname())) {
                exists = true;
            }
        } else {
            exists = false;
        }

        this.selectedMap = new Map();
        this.selectedMap.update_mname((String)this.mapNameBox.getSelectedItem());
        this.selectedMap.update_mlength(this.mapLengthField.getText());
        this.selectedMap.update_mtype((String)this.mapTypeBox.getSelectedItem());

        for(int i = 0; i < this.elementInfo[0].size(); ++i) {
            Element element = new Element((String)this.elementInfo[0].get(i), (String)this.elementInfo[1].get(i), (String)this.elementInfo[2].get(i), (String)this.elementInfo[3].get(i), (String)this.elementInfo[4].get(i));
            this.selectedMap.add_element(element);
        }

        if (!exists) {
            // Appending to maps and to the name list together keeps their indices aligned.
            this.maps.add(this.selectedMap);
            this.mapNameModel.addElement(this.mapNameBox.getSelectedItem());
            this.mapNameModel.setSelectedItem(this.mapNameBox.getSelectedItem());
        } else {
            this.maps.setElementAt(this.selectedMap, this.mapNameBox.getSelectedIndex());
        }

    }

    /**
     * Runs the applet outside a browser: it places it in a Frame, calls init directly, and centres
     * the window on the screen. Closing the window disposes the frame.
     */
    public static void main(String[] args) {
        MapApplet applet = new MapApplet();
        Frame frame = new Frame();
        frame.addWindowListener(new WindowAdapter() {

        	@Override
            public void windowClosing(WindowEvent event) {
                frame.dispose();
            }
        });
        frame.setTitle("Res Map 1.2");
        frame.add(applet, "Center");
        applet.init();
        frame.setSize(appletW, appletH);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setLocation((screenSize.width - frame.getSize().width) / 2, (screenSize.height - frame.getSize().height) / 2);
        frame.setVisible(true);
    }
}
