/*
 * Serializable record of the Python choice: ScriptSettings.saveCurrentParameters writes it and
 * importValue reads it back through getPythonConfig and getCustomPythonPath. A fresh object
 * resolves to "built_in" through the defaults.
 */
package view.displaySettings;

import java.io.Serializable;

/**
 * ScriptSettingsElem class to save ScriptSettings parameters
 */
public class ScriptSettingsElem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously stored objects readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -8506790580848159127L;
	
	public static final boolean PYTHON_BUILT_IN_DEFAULT = true;
	public static final boolean PYTHON_CUSTOM_DEFAULT = false;
	public static final boolean PYTHON_SYSTEM_DEFAULT = false;
 
	private boolean builtInPythonCheck = PYTHON_BUILT_IN_DEFAULT;
	private boolean customPythonCheck = PYTHON_CUSTOM_DEFAULT;
	private boolean systemPythonCheck = PYTHON_SYSTEM_DEFAULT;
	private String customPath = "";

	public ScriptSettingsElem() { }
	
	public void setBuiltInPython(boolean builtInPythonCheck) {
		this.builtInPythonCheck = builtInPythonCheck;
	}
	
	public void setCustomPython(boolean customPythonCheck, String customPath) {
		this.customPythonCheck = customPythonCheck;
		// The path is kept even when the custom flag is false.
		this.customPath = customPath;
	}
	
	public void setSystemPython(boolean systemPythonCheck) {
		this.systemPythonCheck = systemPythonCheck;
	}
	
	public String getCustomPythonPath() {
		return this.customPath;
	}
	
	/**
	 * Uses the same priority as ScriptSettings.getPythonConfig; the system flag itself is never
	 * read, because "system" is only the fallback.
	 */
	public String getPythonConfig() {
    	if(builtInPythonCheck) {
    		return "built_in";
    	} else if(customPythonCheck) {
    		return "custom";
    	}
    	return "system";
	}
	

}
