/*
 * Exposes a single script-callable method, isDeviceRooted, to the scripting VM. getMethods
 * publishes the name, and execute routes index 0 to a wrapper that passes the script's callback to
 * Root.isDeviceRooted. The outcome of each call is reported back as a status array.
 */
package com.solvavo.ffi;

import com.wellato.ffi.Root;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class N_AndroidCheckRootedDevice extends JSLibrary {

 public static final String isDeviceRooted = "isDeviceRooted";
 
 String methods[] = {isDeviceRooted};
 Library libs[] = null;
 
public Library[] getClasses(){
 libs = new Library[0];
 return libs;
}

 public Object[] execute(int index, Object[] params) {
     Object ret[];
     try{
      ret = null;
      int paramLen = params.length;
    switch (index){
    case 0:
     {
        Function KonyCheckRootedDeviceFFiCallBack0 = null; 	
        
        // Any argument count other than one gives code 100, and Root is never called.
        if(paramLen != 1){
        	ret = new Object[]{new Double(100.0), "Invalid Params"};
        }else{
          if(params[0] != null && params[0] != LuaNil.nil){
        	  KonyCheckRootedDeviceFFiCallBack0 = (Function)params[0];
          }
          ret = isDeviceRooted(KonyCheckRootedDeviceFFiCallBack0);	
        }
        break;
     }
    }
     }
     catch(Exception e){
      // Any Exception lands here. For example, a non-Function argument fails the cast on the
      // callback. The array then holds the message, code 101, and the message again.
      ret = new Object[3];
      ret[0] = e.getMessage();
      ret[1] = new Double(101);
      ret[2] = e.getMessage();
     }
     return ret;
 }

public String[] getMethods() {
 return methods;
}

 public String getNameSpace(){
  return "AndroidCheckRootedDevice";
 }

public final Object[] isDeviceRooted(Function KonyCheckRootedDeviceFFiCallBack) {
		Root.isDeviceRooted(KonyCheckRootedDeviceFFiCallBack);
		// This pair carries nothing from Root, and Root receives only the callback.
		Object ret[] = { LuaNil.nil,new Double(0)};
		return ret;
  }
}
