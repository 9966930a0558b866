/*
 * Holds Requeridor objects in memory, keyed by their user value, behind one shared instance
 * created on the first getInstance call; every put, get and remove goes through that instance's
 * map.
 */
package cat.gencat.pica.api.peticio.util;

import cat.gencat.pica.api.peticio.beans.Requeridor;

import java.util.HashMap;
import java.util.Map;

public class RequeridorWarehouse {

	private Map<String, Requeridor> 	mapRequeridor = new HashMap<String, Requeridor>();
		
	private static 	RequeridorWarehouse requeridorWarehouse = null;
	
	private RequeridorWarehouse(){
	}
	
	public static RequeridorWarehouse getInstance(){
		if(requeridorWarehouse == null){
			requeridorWarehouse = new RequeridorWarehouse();
		}
		return requeridorWarehouse;
	}
	
	public void putRequeridor(Requeridor requeridor){
		// A later Requeridor with the same user replaces the earlier one.
		mapRequeridor.put(requeridor.getUser(), requeridor);
	}
	
	public Requeridor getRequeridor(String user){
		return mapRequeridor.get(user);
	}
	
	public void removeRequeridor(String user){
		mapRequeridor.remove(user);
	}	
	
	public void clear(){
		mapRequeridor.clear();
	}	
}
