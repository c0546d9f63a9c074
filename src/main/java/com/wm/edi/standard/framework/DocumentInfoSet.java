package com.wm.edi.standard.framework;

import com.wm.edi.base.standard.framework.util.CountingOutputStream;
import com.wm.edi.base.standard.framework.util.ReservationOutStream;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

/**
 * Encapsulates a collection of DocumentInfo objects.  When enabled it can
 * swtich to a large mode, moving objects out of memory in order to avoid memory pressure
 * and will have child sets to handle situations like tracking documents inside a 
 * functional group.
 */
public class DocumentInfoSet
{   
    private static final int SMALL_MODE = 0;
    
    private static final int LARGE_MODE = 1;
        
    private int _mode=SMALL_MODE;
    
    private DataStore _dataStore;
        
    private DocumentInfoSet _parent, _child;
    
    private DocumentInfo _workingInfo;
    
    private String _id;
    
    private Iterator _currentIterator;
    
    private Template _template;

    private String type;
    
    /**
     * Create child info set.
     * 
     * @param parent The parent set
     * @param id An id for identification purposes
     * @throws IOException
     */
    public DocumentInfoSet(DocumentInfoSet parent, String id) throws IOException
    {
    	// Delegates first so the data store exists before the parent can reach this set.
    	this(id);
       _parent = parent;
       // A set has one child; registering replaces any earlier child.
       _parent.setChild(this);
    }

    public DocumentInfoSet(String id) throws IOException
    {
       _dataStore=new InMemoryDataStore();
    	
    	_id=id;
    }
    
    /**
     * Write a DocumentInfo instance out to the DocumentInfoSet.  If the space used has reached a threshold and
     * large document handling is enabled, the set switches to large mode.
     * 
     * @param docInfo
     * @throws IOException
     */
    public void writeDocumentInfo(DocumentInfo docInfo) throws IOException
    {
        // Only closed infos may be stored. A null docInfo fails here, so a null object is never
        // written through this method.
        if(!docInfo.isClosed()) throw new RuntimeException("Tring to write open doc info: " + docInfo.getKey() +  " to info set");
        
        _dataStore.writeDocumentInfo(docInfo);
        
        if(_parent!=null) 
        {
            // Each stored child counts toward the parent's working info, if the parent has one.
            _parent.incrementWorkingInfoSetChildCount();
            
            if(_parent._workingInfo!=null && (docInfo.getErrorCount() > 0 || docInfo.hasChildStructuralError()))
            {
                _parent._workingInfo.setHasChildStructuralError();    
                _parent._workingInfo.addStructuralErrors(docInfo.getStructuralErrors());
            }
        }
        
        //Do I need to switch to a large mode
        if(_mode==SMALL_MODE && largeDocHandlingEnabled() && _dataStore.getSpaceUsed() > getLargeDocThreshold())
        {
            switchToLargeMode();
        }       
    }
    
    /**
     * Returns an iterator ovre the DocumentInfo objects
     * 
     * @return The iterator
     * @throws IOException
     */
    public Iterator getIterator() throws IOException
    {
        // Each call starts a new pass from the first object; use getCurrentIterator to share one
        // pass.
        return _dataStore.getIterator();
    }
    
    public void resetIterator()
    {
    	_currentIterator = null;
    	// Children are reset too, so the next pass starts fresh at every level.
    	if(_child!=null) _child.resetIterator();
    }
    
    /**
     * Returns the current iterator, creating it on first use.
     * 
     * @return The iterator for all the docs
     * @throws IOException 
     */
    public Iterator getCurrentIterator() throws IOException
    {
    	if(_currentIterator==null) _currentIterator=getIterator();
    	    	
    	return _currentIterator;
    }
    /**
     * Close the instance's data store
     * 
     * @throws IOException
     */
    public void close() throws IOException
    {
        _dataStore.close();
    }
    
    /**
     * Get the parent info set
     * 
     * @return The parent set
     */
    public DocumentInfoSet getParentInfoSet()
    {
        return _parent;
    }
    
    /**
     * Return the child set.  If the set does not exist and createIfNotFound
     * is true it is created and returned.
     * 
     * @return the child set, or null
     * @throws IOException
     */
    public DocumentInfoSet getChildinfoSet(String id, boolean createIfNotFound) throws IOException
    {
        if(_child==null && createIfNotFound)
        {
            // The constructor already registers the new set as _child. An existing child is
            // returned whatever id is passed.
            _child = new DocumentInfoSet(this, id);
        }
        
        return _child;
    }
    
    /**
     * Get the child info set
     * 
     * @return The child info set
     */
    public DocumentInfoSet getChildInfoSet()
    {
        return _child;
    }
        
    /**
     * Returns DocumentInfo being worked on or null if not available
     * 
     * @return working DocumentInfo being worked on
     */
    public DocumentInfo getWorkingDocumentInfo()
    {
        return _workingInfo;
    }

    /**
     * Set the working DocumentInfo instance
     * 
     * @param docInfo The working DocumentInfo
     */
    public void setWorkingDocumentInfo(DocumentInfo docInfo)
    {
        _workingInfo = docInfo;
    }
    
    /**
     * Only increment if there's a working info
     */
    protected void incrementWorkingInfoSetChildCount() // increment if there's a working info
    {
        if(_workingInfo!=null)
        {
            _workingInfo.incrementChildCount();
        }
    }    
    
    /**
     * Returns true if large document handling is enabled
     * 
     * @return true if enabled, otherwise false
     */
    protected boolean largeDocHandlingEnabled()
    {
        return false;
    }
    
    /**
     * Return the threshold in bytes used at which to switch to large mode
     * 
     * @return the threshold in bytes used
     */
    protected long getLargeDocThreshold()
    {
    	return 200;
    }
    
    /**
     * Set the child DocumentInfoSet instance
     * 
     * @param set The child info set
     */
    protected void setChild(DocumentInfoSet set)
    {
        _child = set;
    }

    /**
     * Switch to a mode that writes objects out to a reservation
     * 
     * @throws IOException 
     */
    protected void switchToLargeMode() throws IOException
    {
        // Repeat calls do nothing; the new store copies in everything already written.
        if(_mode==SMALL_MODE)
        {
            _mode = LARGE_MODE;
            
            _dataStore=new TSpaceDataStore(_dataStore);
        }
    }
       
    /**
     * An object that writes objects out.  Implemented by InMemoryDataStore and TSpaceDataStore
     * 
     */
    interface DataStore
    {
        public long getSpaceUsed();
        
        public void writeDocumentInfo(DocumentInfo docInfo) throws IOException;
        
        public void close() throws IOException;
        
        public Iterator getIterator() throws IOException;
        
        public InputStream getInputStream() throws IOException;        
    }

    class TSpaceDataStore extends InMemoryDataStore
    {
    	private Reservation _reservation;
    	
    	public TSpaceDataStore(DataStore toWrite) throws IOException
    	{
    		super();
    		
    		ReservationAgent agent = ReservationAgent.current();
    		
    		try {
				// Sized from the bytes counted so far in the store being replaced.
				_reservation = agent.createReservation(toWrite.getSpaceUsed());
				
	    		// Has to be set before load, which copies the old bytes through it; super() left
	    		// an in-memory stream here that is now dropped.
	    		_countOutStream = new ReservationOutStream(_reservation);
	    		
	    		load(toWrite);
	    		
	    		// Replaces the usual header with reset(), so the reservation holds one unbroken
	    		// stream and a single ObjectInputStream reads the copied objects and the new ones
	    		// alike.
	    		_objectStream = new ObjectOutputStream(_countOutStream) {
	    			// the copied data holds the stream header: carry on after it with fresh handles
	    			protected void writeStreamHeader() throws IOException
	    			{
	    				reset();
	    			}
	    		};
			}
    		catch (ReservationException e)
    		{
    			throw new IOException();
    		}
    	}
    	
        /**
         * close the object stream
         */
        public void close() throws IOException
        {
            _objectStream.close();
        }
        
        public InputStream getInputStream() throws IOException
        {
        	return _reservation.getInputStream();
        }
        
        protected void load(DataStore toLoad) throws IOException
        {
        	byte[] buf = new byte[2048];
        	int read = 0;
        	
        	// Must come first: an InMemoryDataStore only fills its byte array on close, and
        	// closing also flushes the bytes the object stream still buffers.
        	toLoad.close();
        	
        	InputStream in = toLoad.getInputStream();
        	
        	// read returns -1 at end of data, which ends the copy.
        	while((read=in.read(buf))>0)
        		_countOutStream.write(buf, 0, read);
        }
    }
    
    class InMemoryDataStore implements DataStore
    {
        protected CountingOutputStream _countOutStream;
        
        protected ObjectOutputStream _objectStream;
        
        private ByteArrayOutputStream _backingByteStream;
        
        private byte[] _data;
        
        public InMemoryDataStore() throws IOException
        {
        	_backingByteStream = new ByteArrayOutputStream();
        	
            _countOutStream = new CountingOutputStream(_backingByteStream);
            
            _objectStream = new ObjectOutputStream(_countOutStream);
        }
        
        /**
         * return the space used in memory
         */
        public long getSpaceUsed()
        {
            return _countOutStream.getBytesWritten();
        }
        
        /**
         * Write the object out to the object stream
         * 
         * @param docInfo The object to write
         */
        public void writeDocumentInfo(DocumentInfo docInfo) throws IOException
        {
            _objectStream.writeObject(docInfo);
        }
  
        /**
         * close the streams
         */
        public void close() throws IOException
        {
            // The snapshot is taken only here; getInputStream before close wraps a null array.
            _objectStream.close();
            _data=_backingByteStream.toByteArray();
        }
        
        /**
         * Return an iterator over InMemory DataStore
         */
        public Iterator getIterator() throws IOException
        {
            return new DataStoreIterator(getInputStream());
        }

        public InputStream getInputStream() throws IOException 
        {
        	return new ByteArrayInputStream(_data);	        
        }        
    }
       
    /**
     * iterator over an object store
     */
    class DataStoreIterator implements Iterator
    {
        private ObjectInputStream _objectInputStream;
        
        private Object _next;
        
        private boolean _done;
        
        public DataStoreIterator(InputStream dataStream) throws IOException
        {
            // Reads the stream header at once, so the store must be closed before an iterator is
            // made.
            _objectInputStream = new ObjectInputStream(dataStream); 
            prefetchNext();
        }
        
        protected void prefetchNext() 
        {
            if(!_done)
            {
                try 
                {
                    // At the end of data readObject throws EOFException, which lands below and
                    // ends the iteration. _done is set only when a null object is actually read.
                    _next = _objectInputStream.readObject();
                    
                    if(_next == null) 
                    {
                        _objectInputStream.close();
                        _done = true;
                    }
                } 
                catch (ClassNotFoundException e) 
                {                
                    _next = null;
                } 
                catch (IOException e) 
                {
                    _next = null;
                }
            }
        }
        
        /**
         * Unsupported operation
         */
        public void remove() 
        {
            throw new UnsupportedOperationException();
        }
        
        /**
         * Returns true if the iteration has more elements
         */
        public boolean hasNext() 
        {
            return _next != null;
        }
        
        /**
         * Returns the next element in the iteration
         */
        public Object next() 
        {            
            Object retval = _next;
            prefetchNext();
            
            return retval;
        }
    }

    /**
     * close doc info set and any children
     */
    public void closeAll() throws IOException
    {
    	close();
    	
    	// The parent is closed before its children.
    	if(_child!=null) _child.closeAll();
    }
    
    public String toString()
    {
    	// The hash code tells apart sets that share an id.
    	return _id + " (" + this.hashCode() + ")";
    }

	public Template getTemplate() 
	{
		return _template;
	}

	public void setTemplate(Template thisTemplate) 
	{
		this._template=thisTemplate;		
	}
	
	public String getID() {return _id;}

	public void setDocType(String type) 
	{
		this.type=type;
		
	}

	public String getDocType()
	{
		return type;
	}
	
}
