/*
 * Keeps a Stack of parent ANode levels above the level now open. addItem appends a new
 * docID/docTypeID/docTypeName item to the open level. endLevel attaches the closed level's item
 * array, under its name, to the parent's latest item. Each startLevel needs a matching endLevel,
 * and getIData then returns the root's items.
 */
package com.wm.edi.standard.framework.util;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/*
 * Builds a tree of levels; each level collects IData items holding the
 * document id and its type, and a finished level is stored under its name
 * in the enclosing level's current item.
 */

public class DocumentTracker
{
    public static final String KEY_ID = "docID";
    public static final String KEY_DOC_TYPE_ID = "docTypeID";
    public static final String KEY_DOC_TYPE_NAME = "docTypeName";

    protected Stack things;
    protected ANode root;
    protected ANode current;
    protected IData[] lastIData;
    protected String lastLevel;

    public DocumentTracker(String name)
    {
        things = new Stack();
        root = new ANode(name);
        current = root;
    }

    public void startLevel(String name)
    {
        things.push(current);
        current = new ANode(name);
        lastLevel = null;
        lastIData = null;
    }

    public void addItem(String id, String bizDocTypeId, String bizDocTypeName)
    {
        current.add(id, bizDocTypeId, bizDocTypeName);
    }

    /**
     * Example: root R, addItem("1",..), startLevel("G"), addItem("2",..), endLevel() leaves item 1
     * holding key G mapped to [item 2]. A level with no items stores null. Without a prior
     * startLevel the pop hits an empty Stack and throws EmptyStackException.
     */
    public void endLevel()
    {
        lastIData = current.getThings();
        lastLevel = current.getName();
        current = (ANode) things.pop();
        current.add(lastLevel, lastIData);
    }

    public IData[] getIData()
    {
        return root.getThings();
    }

    /**
     * Gives the open level's name; after endLevel that is the parent's name, not lastLevel.
     */
    public String getLastName()
    {
        return current.getName();
    }

    public IData getLastIData()
    {
        return current.getCurrentThing();
    }

    protected class ANode
    {
        List things;
        IData currentThing;
        String name;

        public ANode(String name)
        {
            things = new ArrayList();
            this.name = name;
        }

        /**
         * If the level has no item yet, one is created and listed first, so the nested level still
         * has somewhere to go.
         */
        public void add(String key, Object o)
        {
            if (currentThing == null)
            {
                currentThing = IDataFactory.create();
                things.add(currentThing);
            }
            ValuesEmulator.put(currentThing, key, o);
        }

        /**
         * Each call makes a new current item, so later nested levels attach to the most recent
         * document.
         */
        public void add(String id, String bizDocTypeID, String bizDocTypeName)
        {
            currentThing = IDataFactory.create(new Object[][]
                                                           {
                    new Object[]
                    { KEY_ID, id }, new Object[]
                    { KEY_DOC_TYPE_ID, bizDocTypeID },
                            new Object[]
                            { KEY_DOC_TYPE_NAME, bizDocTypeName } });

            things.add(currentThing);
        }

        /**
         * Returns null rather than an empty array when no items exist.
         */
        public IData[] getThings()
        {
            IData[] retval = null;
            int size = things.size();
            if (size > 0)
            {
                retval = new IData[size];
                things.toArray(retval);
            }
            return retval;
        }

        public String getName()
        {
            return name;
        }

        public IData getCurrentThing()
        {
            return currentThing;
        }
    }
}
