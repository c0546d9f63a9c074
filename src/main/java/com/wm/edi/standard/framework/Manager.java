/*
 * Keeps a registry of standard factories (one process-wide instance from getManager and a separate
 * one from getBatchManager) and picks the factory that recognises the first characters of a data
 * source. _bufferLength tracks the largest getCharsToRead of the registered factories, so
 * identifyStandard reads enough characters for every one of them, and registering or unregistering
 * keeps it current. Every method that touches the registry is synchronized on the instance.
 */
package com.wm.edi.standard.framework;

import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.Util;
import com.wm.ff.parse.io.FFDataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Manager {
	private static Manager _singleton;
	private static Manager _batchManager;
	private List _registeredStandards;
	/**
	 * Largest number of characters any registered factory needs in order to recognise its
	 * standard.
	 */
	private int _bufferLength;
	
	private Manager(){
		_registeredStandards = new ArrayList();
	}
	
	public static synchronized Manager getManager(){
		if (_singleton == null){
			_singleton = new Manager();
		}
		return _singleton;
	}

	public static synchronized Manager getBatchManager(){
		if (_batchManager == null){
			_batchManager = new Manager();
		}
		return _batchManager;
	}
	
	public void startup(){
	}
	
	public void shutdown(){
	}
	
	/**
	 * Registering a name that is already present replaces the old factory; the new one goes to the
	 * end, so identification tries factories in registration order. A null factory or a null name
	 * is ignored.
	 */
	public synchronized void registerStandard(Factory factory){
		if(factory != null){
			String name = factory.getStandardName();
			if (name != null){
				int toRead = factory.getCharsToRead();
				unregisterStandard(name);
				if (toRead > _bufferLength){
					_bufferLength = toRead;
				}
				_registeredStandards.add(factory);
			}
		}
	}

	/**
	 * The buffer length is recomputed from the remaining factories only when something was
	 * removed; for example, with factories needing 100 and 300 characters, removing the 300 one
	 * leaves 100.
	 */
	public synchronized Factory unregisterStandard(String standardName){
		Factory retval = null;
		int newBufferSize = 0;
		Iterator it = _registeredStandards.iterator();
		while (it.hasNext()){
			Factory factory = (Factory)it.next();
			if (factory.getStandardName().equals(standardName)){
				it.remove();
				retval = factory;
			} else {
				int toRead = factory.getCharsToRead();
				if (toRead > newBufferSize){
					newBufferSize = toRead;
				}
			}
		}
		if (retval != null){
			_bufferLength = newBufferSize;
		}
		return retval;
	}
	
	/**
	 * Reads up to _bufferLength characters and then resets the source, so parsing starts at the
	 * same place, and the first factory that recognises the text wins. When nothing is read, it
	 * returns null without resetting or throwing; this also happens when no standard is
	 * registered.
	 */
	public synchronized Factory identifyStandard(FFDataSource source) throws IOException, UnknownStandardException {
		Factory retval = null;
		source.mark(_bufferLength + 2048);
		char[] buf = new char[_bufferLength];
		int charsRead = Util.fillBuffer(source,buf,true);
		if (charsRead > 0){
			String s = new String(buf,0,charsRead);
			source.reset();
			Iterator it = _registeredStandards.iterator();
			while (it.hasNext() && retval == null){
				Factory factory = (Factory)it.next();
				if (factory.isStandardRecognized(s)){
					retval = factory;
				}
			}
			if (retval == null){
				throw new UnknownStandardException();
			}
		}
		return retval;
	}

	/**
	 * Returns null rather than an empty array when nothing is registered.
	 */
	public synchronized Factory[] getRegisteredStandards(){
		Factory[] retval = null;
		int size = _registeredStandards.size();
		if (size > 0){
			retval = new Factory[size];
			_registeredStandards.toArray(retval);
		}
		return retval;
	}
	
	public synchronized String[] getRegisteredStandardNames(){
		String[] retval = null;
		int size = _registeredStandards.size();
		if (size > 0){
			int index = 0;
			retval = new String[size];
			Iterator it = _registeredStandards.iterator();
			while (it.hasNext()){
				Factory f = (Factory)it.next();
				retval[index] = f.getStandardName();
				index++;
			}
		}
		return retval;
	}

	/**
	 * True when any registered factory recognises the record as the start of its standard.
	 */
	public synchronized boolean startsStandard(ParsedElement record){
		boolean retval = false;
		Iterator it = _registeredStandards.iterator();
		while (it.hasNext() && !retval){
			Factory factory = (Factory)it.next();
			if (factory.startsStandard(record)){
				retval = true;
			}
		}
		return retval;
	}

	/**
	 * Returns the first factory with that name, or null.
	 */
	public synchronized Factory getStandard(String standard){
		Factory retval = null;
		Iterator it = _registeredStandards.iterator();
		while(it.hasNext()){
			Factory f = (Factory)it.next();
			if (f.getStandardName().equals(standard)){
				retval = f;
				break;
			}
		}		
		return retval;
	}
}
