package com.zenvalin.camerastreamerlib.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 
 * Class for holding multiple values in list for each key.
 * 
 */
public class MultiValueMap {
	
	/**
	 * The backing map that keeps track of keys to lists of values.
	 */
    private HashMap map;
    
    /**
     * The capacity of list for a key.
     */
    private int listCapacity;
    
    /**
     * Number of values added.
     */
    private volatile int modCount;
    
    /**
     * Constructor.
     * 
     * @param mapCapacity The capacity of the internal map for holding keys.
     * @param listCapacity The capacity of the internal list for each key.
     */
    public MultiValueMap( int mapCapacity, int listCapacity ) {
        this.listCapacity = listCapacity;
        this.map = new HashMap(mapCapacity);
    }

    /**
     * Get all values associated with the specified key.
     * 
     * @param key The key for which to retrieve values.
     * @return All values associated with the specified key.
     */
	public List getValues( Object key ) {
		return (List) map.get(key);
	}
	
	/**
	 * Gets a set view of the backing map.
	 * 
	 * @return Set view of the backing map.
	 */
	public Set entries() {
		return this.map.entrySet();
	}

	/**
	 * Add a value for the specified key.
	 */
	public void add( Object key, Object value ) {
		List list = (List) this.map.get( key );
		if( list == null ) {
			list = new ArrayList( listCapacity );
			this.map.put( key, list );
		}
		list.add( value );
		modCount++;
	}
	
	/**
	 * Returns true if the map contains a key.
	 */
	public boolean containsKey( Object key ) {
		return this.map.containsKey( key );
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MultiValueMap other = (MultiValueMap) obj;
		if (listCapacity != other.listCapacity)
			return false;
		if (map == null) {
			if (other.map != null)
				return false;
		} else if (!map.equals(other.map))
			return false;
		if (modCount != other.modCount)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + listCapacity;
		result = prime * result + ((map == null) ? 0 : map.hashCode());
		result = prime * result + modCount;
		return result;
	}

	@Override
	public String toString() {
		return this.map.toString();
	}
}
