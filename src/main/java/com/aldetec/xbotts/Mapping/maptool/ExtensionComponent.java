/*
 * Shows one extension function as a draggable box inside a parent container and sends its edits
 * through MapToolController. Both constructors build the toggle adapter, the actions and the popup
 * menu. init then uses the function's class name, id and parameters to build the title bar, one
 * OSXParameterComponent per parameter (recorded in parameterMap) and a ResultPanel. The nested
 * MouseHandler raises the box on a press and keeps it inside the parent while it is dragged. On
 * release it turns a changed position into a MoveExtensionFunction command, which is executed and
 * added to the undo manager. The no-argument constructor does not call init, so
 * setExtensionFunction must be called before the box is sized or painted, because getHeight reads
 * the function.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.AbstractExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.commands.DeleteExtensionFunction;
import com.aldetec.xbotts.Mapping.maptool.commands.MoveExtensionFunction;
import com.aldetec.xbotts.Mapping.structures.Command;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.undo.UndoableEdit;

/**
 * Box for one extension function. A title bar holds the collapse toggle and name. Below it, an
 * inputs column has one parameter row per parameter and an outputs column holds the
 * ResultPanel. Left-dragging moves the box within its parent, and right-clicking opens the Delete
 * menu.
 */
public class ExtensionComponent extends JPanel
{

    /**
     * Listeners are kept in insertion order, and adding the same listener twice makes it get two
     * calls.
     */
    public void addHighlightingListener(ActionListener listener)
    {
        m_highlightingListener.add(listener);
    }

    public void removeHighlightingListener(ActionListener listener)
    {
        m_highlightingListener.remove(listener);
    }

    private void fireHighlightingChanged()
    {
        for(int i = 0; i < m_highlightingListener.size(); i++)
        {
            ActionListener actionlistener = (ActionListener)m_highlightingListener.get(i);
            // Each listener gets a new ActionEvent whose source is this box and whose command
            // string is "HighlightingChanged".
            actionlistener.actionPerformed(new ActionEvent(this, 42, "HighlightingChanged"));
        }

    }

    /**
     * Only a real change goes on. Listeners are told when the box becomes highlighted, not when
     * the highlight is cleared.
     */
    public void showHighlighted(boolean highlighted)
    {
        if(m_highlighted == highlighted)
            return;
        if(highlighted)
        {
            namePanel.setBorder(BorderFactory.createLineBorder(Color.GREEN));
            fireHighlightingChanged();
        } else
        {
            namePanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
        m_highlighted = highlighted;
    }

    public ExtensionComponent()
    {
        iAmVisible = true;
        m_highlightingListener = new ArrayList();
        m_highlighted = false;
        collapsedIcon = new ImageIcon(ClassLoader.getSystemResource("images/collapsed.gif"));
        expandedIcon = new ImageIcon(ClassLoader.getSystemResource("images/expanded.gif"));
        // Clicking the toggle switches the box between collapsed and expanded. Collapsing removes
        // topPanel and shrinks the box to 20x20, and expanding restores the saved size. isExpanded
        // starts true, so the first click always collapses and sets expandedDimension before the
        // expand branch reads it.
        HideIOMouseAdapter = new MouseAdapter() {

            public void mousePressed(MouseEvent mouseevent)
            {
                getParent().invalidate();
            }

            public void mouseReleased(MouseEvent mouseevent)
            {
                if(isExpanded)
                {
                    expandedDimension = new Dimension(getBounds().width, getBounds().height);
                    remove(topPanel);
                    setBounds(getBounds().x, getBounds().y, 20, 20);
                    toggleLabel.setText(">");
                    isExpanded = false;
                } else
                {
                    // add appends, so topPanel goes back below titlePanel in the vertical
                    // BoxLayout.
                    add(topPanel);
                    setBounds(getBounds().x, getBounds().y, expandedDimension.width, expandedDimension.height);
                    toggleLabel.setText("v");
                    isExpanded = true;
                }
                invalidate();
                repaint();
                getParent().repaint();
            }

        }
;
        parameterMap = new HashMap();
        EditSourceAction = new AbstractAction("Edit Source", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Edit16.gif"))) {

            public void actionPerformed(ActionEvent actionevent)
            {
            }

        }
;
        EditParamsAction = new AbstractAction("Configure Parameters", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Edit16.gif"))) {

            public void actionPerformed(ActionEvent actionevent)
            {
                // Reads function when clicked, so the editor opens on whatever function
                // setExtensionFunction last set.
                new ParameterEditorController(function.getMutableParameters());
            }

        }
;
        DeleteExtensionAction = new AbstractAction("Delete", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Delete16.gif"))) {

            public void actionPerformed(ActionEvent actionevent)
            {
                // Deletion goes through the controller's execute, whereas a move runs its command
                // here and registers the undo edit itself.
                Command command = new DeleteExtensionFunction(function);
                MapToolController.getInstance().execute(command);
            }

        }
;
        popupMenu = new JPopupMenu();
    }

    public ExtensionComponent(ExtensionFunction extensionfunction)
    {
        iAmVisible = true;
        m_highlightingListener = new ArrayList();
        m_highlighted = false;
        collapsedIcon = new ImageIcon(ClassLoader.getSystemResource("images/collapsed.gif"));
        expandedIcon = new ImageIcon(ClassLoader.getSystemResource("images/expanded.gif"));
        HideIOMouseAdapter = new MouseAdapter() {

            public void mousePressed(MouseEvent mouseevent)
            {
                getParent().invalidate();
            }

            public void mouseReleased(MouseEvent mouseevent)
            {
                if(isExpanded)
                {
                    expandedDimension = new Dimension(getBounds().width, getBounds().height);
                    remove(topPanel);
                    setBounds(getBounds().x, getBounds().y, 20, 20);
                    toggleLabel.setText(">");
                    isExpanded = false;
                } else
                {
                    add(topPanel);
                    setBounds(getBounds().x, getBounds().y, expandedDimension.width, expandedDimension.height);
                    toggleLabel.setText("v");
                    isExpanded = true;
                }
                invalidate();
                repaint();
                getParent().repaint();
            }

        }
;
        parameterMap = new HashMap();
        EditSourceAction = new AbstractAction("Edit Source", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Edit16.gif"))) {

            public void actionPerformed(ActionEvent actionevent)
            {
            }

        }
;
        EditParamsAction = new AbstractAction("Configure Parameters", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Edit16.gif"))) {

            public void actionPerformed(ActionEvent actionevent)
            {
                new ParameterEditorController(function.getMutableParameters());
            }

        }
;
        DeleteExtensionAction = new AbstractAction("Delete", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Delete16.gif"))) {

            public void actionPerformed(ActionEvent actionevent)
            {
                Command command = new DeleteExtensionFunction(function);
                MapToolController.getInstance().execute(command);
            }

        }
;
        popupMenu = new JPopupMenu();
        function = extensionfunction;
        init();
    }

    /**
     * Swaps in a new function and rebuilds the box with init. The no-argument constructor depends
     * on this call.
     */
    public void setExtensionFunction(ExtensionFunction extensionfunction)
    {
        function = extensionfunction;
        init();
    }

    /**
     * init passes the same box as both owner and c. x and y hold the press point in the box's own
     * coordinates, and startBounds holds the bounds at the start of the drag.
     */
    static class MouseHandler extends MouseAdapter
        implements MouseMotionListener
    {

        public MouseHandler(ExtensionComponent owner, ExtensionComponent c)
        {
            this.owner = owner;
            this.c = c;
        }

        public void mousePressed(MouseEvent event)
        {
            // Every press, whatever the button, shows this function's properties before the drag
            // or menu branch runs.
            MapToolController.getInstance().showExtensionProperties(owner.function);
            // a popup trigger or a right-button press opens the context menu, anything else starts a drag
            if(!event.isPopupTrigger() && event.getButton() != MouseEvent.BUTTON3)
            {
                // Removing the box and adding it back at index 0 puts it first in the parent's
                // child order, which Swing paints on top of its siblings.
                Container parent = owner.getParent();
                parent.remove(owner);
                parent.add(owner, 0);
                x = event.getX();
                y = event.getY();
                startBounds = owner.getBounds();
                // While dragging, the box and all its children are drawn at alpha 150. Release
                // sets them back to 255.
                owner.setComponentAlpha(owner, 150, true);
            } else
            {
                // A null startBounds marks a menu press, so the following release records no move.
                startBounds = null;
                owner.popupMenu.show(owner, event.getX(), event.getY());
            }
        }

        public void mouseDragged(MouseEvent mouseevent)
        {
            current = c.getBounds();
            parentBounds = c.getParent().getBounds();
            // During a drag the title shows the live position. mouseReleased puts back the "name
            // [id]" text.
            owner.nameLabel.setText((new StringBuilder()).append("x[").append(current.x).append("], y[").append(current.y).append("]").toString());
            // Mouse coordinates are relative to the box, which moves with the pointer, so this is
            // the offset from the press point. Press at x=10 with the pointer now at x=14 gives
            // changeX = 4.
            changeX = mouseevent.getX() - x;
            changeY = mouseevent.getY() - y;
            int newX;
            // Keeps a 7 px margin on the left and right. With parent width 500, box width 120, x =
            // 370 and changeX = 10: 370+10+120 = 500, which is more than 493, so newX = 373.
            if(current.x + changeX + current.width > parentBounds.width - 7)
                newX = parentBounds.width - 7 - current.width;
            else
            if(current.x + changeX < 7)
                newX = 7;
            else
                newX = current.x + changeX;
            int newY;
            // The bottom edge is tested against the parent height. Once it passes the bottom, the
            // box is placed with its bottom 1 px inside. Parent height 400 with box height 80
            // gives y = 319.
            if(current.y + changeY + current.height > parentBounds.height)
                newY = parentBounds.height - 1 - current.height;
            else
            if(current.y + changeY < 1)
                newY = 1;
            else
                newY = current.y + changeY;
            c.setBounds(newX, newY, current.width, current.height);
            owner.getParent().repaint();
        }

        public void mouseMoved(MouseEvent mouseevent)
        {
        }

        public void mouseReleased(MouseEvent mouseevent)
        {
            // Alpha is restored on every release, including after a menu press.
            owner.setComponentAlpha(owner, 255, true);
            endBounds = owner.getBounds();
            owner.nameLabel.setText((new StringBuilder()).append(owner.displayName).append(" [").append(owner.function.getId()).append("]").toString());
            if(startBounds == null)
                return;
            // A release at the starting x and y adds nothing, so only real moves reach the undo
            // history.
            if(endBounds.x == startBounds.x && endBounds.y == startBounds.y)
                return;
            // The new bounds come first and the old bounds second. The cast to UndoableEdit
            // succeeds only if MoveExtensionFunction implements that interface.
            Command command = new MoveExtensionFunction(owner.function, endBounds, startBounds);
            command.execute();
            MapToolController.getInstance().getUndoManager().addEdit((UndoableEdit)command);
            owner.getParent().repaint();
        }

        ExtensionComponent c;
        Rectangle startBounds;
        Rectangle endBounds;
        Rectangle current;
        Rectangle parentBounds;
        int x;
        int y;
        int changeX;
        int changeY;
        private final ExtensionComponent owner;
    }

    /**
     * Before each paint, moves the box left if its right edge plus a 7 px margin passes the
     * parent's width. With parent width 400, x = 300 and width 120: 300+120+7 = 427, which is more
     * than 400, so x becomes 273.
     */
    public void paint(Graphics g)
    {
        Rectangle parentBounds = getParent().getBounds();
        Rectangle bounds = getBounds();
        int x = bounds.x;
        int y = bounds.y;
        if(bounds.x + bounds.width + 7 > parentBounds.width)
            x = (parentBounds.width - 7 - bounds.width);
        setBounds(x, y, bounds.width, bounds.height);
        super.paint(g);
    }

    /**
     * White backgrounds become fully transparent whatever alpha is given; other colours take alpha
     * alpha. With traverse set, every child is cast to JComponent.
     */
    public void setComponentAlpha(JComponent c, int alpha, boolean traverse)
    {
        Color bg = c.getBackground();
        Color fg = c.getForeground();
        // Color.equals also compares alpha. A background already made transparent therefore takes
        // the else branch and gets the new alpha, which is how the release call with 255 makes it
        // opaque white again.
        if(bg.equals(Color.white))
            c.setBackground(new Color(255, 255, 255, 0));
        else
            c.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), alpha));
        c.setForeground(new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), alpha));
        if(traverse)
        {
            Component children[] = c.getComponents();
            for(int j = 0; j < children.length; j++)
                setComponentAlpha((JComponent)children[j], alpha, traverse);

        }
    }

    public void init()
    {
        // displayName is the simple class name after the last dot, so "a.b.Foo" gives "Foo". With
        // no dot, lastIndexOf gives -1 and the whole name is kept.
        String className = function.getClass().getName();
        displayName = className.substring(className.lastIndexOf(".") + 1, className.length());
        try
        {
            // If the method-name lookup throws, the exception goes to the controller and init
            // stops before any panels, menu items or mouse handlers are added.
            methodName = AbstractExtensionFunction.getExtensionMethodName(function);
        }
        catch(Exception exception)
        {
            MapToolController.getInstance().postException(exception);
            return;
        }
        function.getIcon();
        new JMenuItem(EditSourceAction);
        JMenuItem deleteItem = new JMenuItem(DeleteExtensionAction);
        popupMenu.add(deleteItem);
        // One handler object receives both press/release and drag events, so its drag fields carry
        // over from mousePressed to mouseReleased.
        MouseHandler mousehandler = new MouseHandler(this, this);
        addMouseMotionListener(mousehandler);
        addMouseListener(mousehandler);
        topPanel = new JPanel();
        topPanel.setOpaque(false);
        inputsPanel = new JPanel();
        outputsPanel = new JPanel();
        titlePanel = new JPanel();
        nameLabel = new JLabel((new StringBuilder()).append(displayName).append(" [").append(function.getId()).append("]").toString());
        headerPanel = new JPanel();
        inputsLabel = new JLabel();
        outputsLabel = new JLabel();
        nameLabel.setBackground(Color.white);
        inputsPanel.setBackground(Color.white);
        outputsPanel.setBackground(Color.white);
        namePanel = new JPanel();
        toggleLabel = new JLabel("v");
        toggleLabel.setForeground(Color.black);
        toggleLabel.setBackground(Color.white);
        toggleLabel.setOpaque(true);
        toggleLabel.setFont(MacroFont);
        toggleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        toggleLabel.setVerticalAlignment(SwingConstants.CENTER);
        toggleLabel.setVerticalTextPosition(SwingConstants.CENTER);
        toggleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        toggleLabel.setMinimumSize(new Dimension(9, 9));
        toggleLabel.setPreferredSize(new Dimension(9, 9));
        toggleLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        // titlePanel sits above topPanel. Inside topPanel, inputs are to the left of outputs. Each
        // GridLayout(0, 1) column stacks its children one per row.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        inputsPanel.setLayout(new GridLayout(0, 1));
        inputsPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray));
        topPanel.add(inputsPanel);
        outputsPanel.setLayout(new GridLayout(0, 1));
        outputsPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.lightGray));
        topPanel.add(outputsPanel);
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        // The 120 px maximum title width matches the fixed width from getWidth.
        titlePanel.setMaximumSize(new Dimension(120, 15));
        nameLabel.setFont(MacroFont);
        namePanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        namePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        namePanel.add(toggleLabel);
        namePanel.add(nameLabel);
        titlePanel.add(namePanel);
        toggleLabel.addMouseListener(HideIOMouseAdapter);
        add(titlePanel);
        add(topPanel);
        // getWidth and getHeight are overridden, so the size is 120 wide and as tall as the
        // parameter count requires.
        setSize(getWidth(), getHeight());
        Parameter params[] = function.getParameters();
        if(params != null)
        {
            for(int i = 0; i < params.length; i++)
            {
                OSXParameterComponent parametercomponent = new OSXParameterComponent(params[i], this);
                // Keyed by the Parameter object. getParameterComponent returns null for a
                // parameter that is not in the map.
                parameterMap.put(params[i], parametercomponent);
                inputsPanel.add(parametercomponent);
            }

        }
        resultPanel = new ResultPanel(function, this);
        outputsPanel.add(resultPanel);
        setOpaque(false);
        setPreferredSize(new Dimension(30, 30));
        setVisible(true);
    }

    public Component getOutputsPanel()
    {
        return outputsPanel;
    }

    public Component getParameterComponent(Parameter parameter)
    {
        return (Component)parameterMap.get(parameter);
    }

    public boolean isExpanded()
    {
        return isExpanded;
    }

    public JPanel getInputsPanel()
    {
        return inputsPanel;
    }

    public ExtensionFunction getExtensionFunction()
    {
        return function;
    }

    public int getWidth()
    {
        return 120;
    }

    /**
     * No parameters gives 40, and n parameters give 20 + 18n. Three parameters give 20+54 = 74,
     * and one gives 38.
     */
    public int getHeight()
    {
        if(function.getParameters().length == 0)
            return 40;
        else
            return 20 + 18 * function.getParameters().length;
    }

    public Component getResultComponent()
    {
        return resultPanel;
    }

    public boolean iAmVisible;
    private List m_highlightingListener;
    private boolean m_highlighted;
    ExtensionFunction function;
    String displayName;
    /**
     * A 9 pt plain Dialog font, used for both the name label and the toggle.
     */
    Font MacroFont = new Font("Dialog", Font.PLAIN, 9);
    ResultPanel resultPanel;
    JPanel headerPanel;
    JPanel topPanel;
    JPanel IOPanel;
    JLabel nameLabel;
    JPanel inputsPanel;
    JPanel outputsPanel;
    JPanel titlePanel;
    JPanel namePanel;
    JLabel inputsLabel;
    JLabel outputsLabel;
    JLabel toggleLabel;
    Icon collapsedIcon;
    Icon expandedIcon;
    MouseAdapter HideIOMouseAdapter;
    HashMap parameterMap;
    /**
     * Starts true because init adds topPanel, and only the toggle adapter changes it.
     */
    boolean isExpanded = true;
    Dimension expandedDimension;
    String methodName;
    AbstractAction EditSourceAction;
    AbstractAction EditParamsAction;
    AbstractAction DeleteExtensionAction;
    JPopupMenu popupMenu;
}
