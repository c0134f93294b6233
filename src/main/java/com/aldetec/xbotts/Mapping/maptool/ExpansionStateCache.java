/*
 * Keeps track of which tree paths are expanded, stored as TreePath.toString() strings, and saves
 * them to a text file with one path per line. The list is loaded from the file on the first
 * expand, collapse, query or save, so a file that is missing at that moment gives an empty list.
 * Expand events add a path string once, collapse events remove it, and save rewrites the whole
 * file from the list. getExpandedPaths returns the same list object that later events change.
 */
package com.aldetec.xbotts.Mapping.maptool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

class ExpansionStateCache
    implements TreeExpansionListener
{

    public ExpansionStateCache(File state)
    {
        this.state = null;
        expanded = null;
        this.state = state;
    }

    public void treeCollapsed(TreeExpansionEvent treeexpansionevent)
    {
        if(expanded == null)
            loadState();
        TreePath treepath = treeexpansionevent.getPath();
        String s = treepath.toString();
        // The contains test on expand and this removal on collapse keep each path string in the
        // list at most once.
        if(expanded.contains(s))
            expanded.remove(s);
    }

    public void treeExpanded(TreeExpansionEvent treeexpansionevent)
    {
        if(expanded == null)
            loadState();
        TreePath treepath = treeexpansionevent.getPath();
        String s = treepath.toString();
        if(!expanded.contains(s))
            expanded.add(s);
    }

    public List getExpandedPaths()
    {
        if(expanded == null)
            loadState();
        return expanded;
    }

    private void loadState()
    {
        expanded = new ArrayList();
        FileReader filereader = null;
        // A missing file returns early with the empty list already in place, so later calls do not
        // try to load again.
        if(!state.exists())
            return;
        try
        {
            filereader = new FileReader(state);
            BufferedReader bufferedreader = new BufferedReader(filereader);
            String s;
            while((s = bufferedreader.readLine()) != null)
                expanded.add(s);
        }
        catch(Exception exception)
        {
            // an unreadable state file leaves the paths read so far
        }
        finally
        {
            try
            {
                if(filereader != null)
                {
                    filereader.close();
                    filereader = null;
                }
            }
            catch(Exception _ex)
            {
            }
        }
    }

    public void save()
    {
        FileWriter filewriter = null;
        if(expanded == null)
            loadState();
        try
        {
            // FileWriter replaces the file's contents, so paths that are no longer expanded drop
            // out of it. Each string is followed by "\n", which matches the line-by-line reading
            // in loadState.
            filewriter = new FileWriter(state);
            for(Iterator iterator = expanded.iterator(); iterator.hasNext();)
            {
                String s = (String)iterator.next();
                filewriter.write(s);
                filewriter.write("\n");
                filewriter.flush();
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                if(filewriter != null)
                {
                    filewriter.close();
                    filewriter = null;
                }
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
        }
    }

    File state;
    List expanded;
}
