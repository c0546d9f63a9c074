/*
 * Checks each incoming record key against the ordered usages of an OrderedNodeContainer through
 * its NodeUsageIterator and answers with one BuildResult. A key whose usage has children opens an
 * envelope and makes a child template through the subclass's createChildTemplate. The caller must
 * fetch that template with getChildTemplate before the next getBuildResults resets it. In a
 * non-root template the last usage closes the envelope. Start and end keys are computed once in
 * the constructor, and close reports pending structural errors plus mandatory usages the iterator
 * skipped or still holds.
 */
package com.wm.edi.standard.framework.util;

import com.wm.data.IData;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.Template;
import com.wm.ff.parse.ErrorTracker;
import com.wm.ff.parse.ExistanceCheck;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.StorageException;
import com.wm.ff.parse.interfaces;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class OrderedContainerTemplate extends BasicTemplate
{

    public static final boolean IS_ROOT = true;
    public static final boolean IS_NOT_ROOT = false;

    protected boolean _isRoot;
    protected interfaces.NodeUsageIterator _iterator;
    protected OrderedNodeContainer _container;
    protected Template _nextChildTemplate;
    protected Set _endEnvelopeKeys;
    protected Set _startEnvelopeKeys;
    protected boolean _undefDataAllowed;
    /**
     * Cleared on each getBuildResults, so close only passes on errors added since the latest
     * record.
     */
    protected List _structuralErrors;

    protected ErrorTracker _validationErrors;

    public OrderedContainerTemplate(OrderedNodeContainer root,
            boolean undefDataAllowed)
    {
        this(root, undefDataAllowed, IS_ROOT);
    }

    /**
     * _container must be assigned before the key loaders run, as both read it; a root gets no end
     * keys, so endsEnvelope is false for every key there.
     */
    protected OrderedContainerTemplate(OrderedNodeContainer root,
            boolean undefDataAllowed, boolean isRoot)
    {
        super();
        _structuralErrors = new ArrayList();

        _validationErrors = new ErrorTracker();

        _isRoot = isRoot;
        _container = root;
        _undefDataAllowed = undefDataAllowed;
        _iterator = _container.getNodeUsageIterator();
        _endEnvelopeKeys = new HashSet();
        _startEnvelopeKeys = new HashSet();
        loadStartKeys();
        if (!_isRoot)
        {
            loadEndKeys();
        }
    }

    public abstract Template createChildTemplate(String key,
            OrderedNodeContainer container, boolean undefDataAllowed);

    /**
     * Prints each usage with its mandatory flag, recursing into child containers with two more
     * spaces of indent per level.
     */
    public static final void print(String pad, interfaces.NodeContainerIterator it)
    {
        while (it.next())
        {
            NodeUsage usage = it.getNodeUsage();
            System.out.println(pad + usage.getName() + " "
                    + (usage.isManditory() ? "mandatory" : "optional"));
            interfaces.NodeUsageContainer kids = it.getChildContainer();
            if (kids != null)
            {
                print(pad + "  ", kids.getContainerIterator());
            }
        }
    }

    public boolean endsEnvelope(String name)
    {
        return _endEnvelopeKeys.contains(name);
    }

    /**
     * @see com.wm.edi.standard.framework.Template#getBuildResults(String, ParsedElement)
     */
    public BuildResult[] getBuildResults(String key, ParsedElement base)
    {
        // Checks run in order: children first, then end key, then plain data; unknown keys become
        // undefined data or an error. Example: if the last usage B of a non-root container has
        // children, key B yields a start result and a child template, not an end.
        BuildResult[] retval = null;
        _structuralErrors.clear();
        boolean isAllowed = _iterator.isAllowed(key);

        // Reset here so a result without children never returns the previous record's child
        // template.
        _nextChildTemplate = null;
        if (isAllowed)
        {
            interfaces.NodeUsageContainer children = _iterator.getChildContainer();
            NodeUsage usage = _iterator.getNodeUsage();

            if (children != null && children.size() > 0)
            {
                retval = new BuildResult[]
                { BuildResult.getStartResult(usage) };

                // The child inherits undefined-data permission from this usage, not from
                // _undefDataAllowed.
                _nextChildTemplate = createChildTemplate(key,
                        (OrderedNodeContainer) children, _iterator
                                .getNodeUsage().isUndefinedDataAllowed());
            }
            else if (endsEnvelope(key))
            {
                retval = new BuildResult[]
                { BuildResult.getEndResult(usage) };
            }
            else
            {
                retval = new BuildResult[]
                { BuildResult.ALLOWED_DATA_RESULT };
            }
        }
        else if (_undefDataAllowed)
        {
            retval = new BuildResult[]
            { BuildResult.UNDEFINED_DATA_RESULT };
        }
        else
        {
            retval = new BuildResult[]
            { BuildResult.ERROR_RESULT };
        }

        return retval;
    }

    public Template getChildTemplate()
    { return _nextChildTemplate; }

    public boolean startsEnvelope(String key)
    { return _startEnvelopeKeys.contains(key); }

    /**
     * Only this container's own usages are scanned; child containers are not entered.
     */
    protected void loadStartKeys()
    {
        interfaces.NodeContainerIterator it = _container.getContainerIterator();
        while (it.next())
        {
            interfaces.NodeUsageContainer children = it.getChildContainer();
            if (children != null && children.size() > 0)
            {
                _startEnvelopeKeys.add(it.getNodeUsage().getName());
            }
        }
    }

    /**
     * Only the name of the final usage is kept; an empty container adds no end key.
     */
    protected void loadEndKeys()
    {
        interfaces.NodeContainerIterator it = _container.getContainerIterator();
        NodeUsage lastUsage = null;
        while (it.next())
        {
            lastUsage = it.getNodeUsage();
        }
        if (lastUsage != null)
        {
            _endEnvelopeKeys.add(lastUsage.getName());
        }
    }

    public String toString()
    {
        return "startsOn = " + printSet(_startEnvelopeKeys) + " ends on "
                + printSet(_endEnvelopeKeys);
    }

    /**
     * Elements are cast to String, and HashSet iteration gives no fixed order, e.g. {A, B} may
     * print as {B, A}.
     */
    protected String printSet(Set set)
    {
        boolean started = false;
        StringBuffer buf = new StringBuffer();
        buf.append("{");
        Iterator it = set.iterator();
        while (it.hasNext())
        {
            if (started)
            {
                buf.append(", ");
            }
            else
            {
                started = true;
            }
            buf.append((String) it.next());
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * Reports in order: errors collected for the current record, then skipped mandatory usages,
     * then whatever nextManditory still returns; each loop drains the iterator until it returns
     * null.
     */
    public void close(DocumentInfo info)
    {
        // look for any unused manditory usages and mark error if found.
        info.addStructuralErrors(_structuralErrors);
        NodeUsage usage;
        while ((usage = _iterator.getSkippedNode()) != null)
        {
            info.addStructuralError("Missing mandatory segment: "
                    + usage.getName());
        }

        while ((usage = _iterator.nextManditory()) != null)
        {
            info.addStructuralError("Missing mandatory segment: "
                    + usage.getName());
        }
    }

    public void addStructuralError(Object errorMessage)
    {
        _structuralErrors.add(errorMessage);
    }

    public void performLogicalValidation(ParsedElement element,
            DocumentInfo info, List errors)
    {

    }

    protected IData parseRecord(NodeUsage usage, String id, ParsedElement base,
            DocumentInfo info, ParseStatus status) throws StorageException
    {
        // A throwaway ErrorTracker is passed, so the caller of this overload never sees the
        // element errors.
        return parseRecord(usage, id, base, info, status, new ErrorTracker());
    }

    /**
     * Returns null when usage is null; an id differing from the usage name throws a
     * RuntimeException before any extraction.
     */
    protected IData parseRecord(NodeUsage usage, String id, ParsedElement base,
            DocumentInfo info, ParseStatus status, ErrorTracker tracker)
            throws StorageException
    {

        IData retval = null;

        if (usage != null)
        {
            if (!id.equals(usage.getName()))
            {
                throw new RuntimeException(
                        "Assertion Failed: _usage.name = " + usage.getName()
                                + " id = " + id);
            }

            NodeDefinition def = usage.getRelatedNode();

            retval = status.extractElements(base, tracker, def,
                    new ExistanceCheck());
        }
        return retval;
    }

}
