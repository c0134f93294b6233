/*
 * Builds a two-column editor for an extension function's mutable parameters. Each parameter gets a
 * name button in PropertyEditorView's left panel and a value editor in its right panel, and the
 * editor type depends on the parameter's class. A null function leaves the panel empty, and
 * countParameters then returns 0.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.MutableParameter;
import com.aldetec.xbotts.Mapping.macro.SelectableParameter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ExtensionPropertiesEditor extends JPanel
{

    public ExtensionPropertiesEditor(ExtensionFunction extensionfunction)
    {
        ext = extensionfunction;
        init();
    }

    private void init()
    {
        // With a null function, no layout or view is created and mp stays null, which is the case
        // countParameters checks for.
        if(ext == null)
            return;
        mp = ext.getMutableParameters();
        propertyEditor = new PropertyEditorView();
        setLayout(new BorderLayout());
        for(int i = 0; i < mp.length; i++)
            addPropertyEditorRow(mp[i]);

        add(propertyEditor);
        setVisible(true);
    }

    public int countParameters()
    {
        if(mp == null)
            return 0;
        else
            return mp.length;
    }

    public void addPropertyEditorRow(MutableParameter mutableparameter)
    {
        JButton jbutton = new JButton(mutableparameter.getName(), new ImageIcon(ClassLoader.getSystemResource("images/attribute.gif")));
        JPanel jpanel = new JPanel();
        // Both the button row and the editor are held at height 20. Rows added in the same order
        // then line up across the left and right panels.
        jpanel.setMinimumSize(new Dimension(40, 20));
        jpanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        jpanel.setLayout(new BorderLayout(0, 0));
        jpanel.add(jbutton);
        propertyEditor.leftPanel.add(jpanel);
        String s;
        Object obj = mutableparameter.getValue();
        if(obj == null)
            s = "";
        else
            s = obj.toString();
        // The cast needs both editor classes returned by getMutableParameterEditor to be JPanels.
        JPanel editor = (JPanel)getMutableParameterEditor(mutableparameter);
        editor.setMinimumSize(new Dimension(40, 20));
        editor.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        propertyEditor.rightPanel.add(editor);
    }

    public Component getMutableParameterEditor(MutableParameter mutableparameter)
    {
        // SelectableParameter gets the list editor, and every other parameter gets the default
        // editor.
        if(mutableparameter instanceof SelectableParameter)
            return new DefaultListParameterEditorComponent((SelectableParameter)mutableparameter);
        else
            return new DefaultParameterEditorComponent(mutableparameter);
    }

    ExtensionFunction ext;
    PropertyEditorView propertyEditor;
    MutableParameter mp[];
}
