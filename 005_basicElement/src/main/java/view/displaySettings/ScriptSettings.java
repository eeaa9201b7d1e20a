/*
 * Lets the user pick which Python environment runs scripts and saves that choice only after
 * checking it. The three options are a built-in folder under the working directory, the python
 * found on the system PATH, or a custom directory. The radio buttons, path field, chooser and
 * toggle group are static, so every instance and the static getters share one live selection.
 * Saving calls testPython, which looks for python.exe and jep.dll in the chosen folder or, for the
 * system option, runs python to import jep. Only on success is a ScriptSettingsElem filled from
 * the buttons and passed to save; importValue reverses this by selecting the button named in a
 * stored ScriptSettingsElem.
 */
package view.displaySettings;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.BorderedTitledPane;
import com.galrolia.utils.fx.pane.DirectoryChooserPane;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.MainWindow;

import utils.Utilities;

/**
 * Script settings pane for choosing the Python environment
 */
public class ScriptSettings extends DisplaySettingsElem {

	private static final RadioButton builtInPythonCheck = new RadioButton("Use Built-In");
	/**
	 * Shown read-only; testPython rebuilds the same working-directory path itself instead of
	 * reading this field's text.
	 */
	private static final TextField pathToBuiltInPythonField = new TextField(System.getProperty("user.dir") + "\\python");
	
	private static final RadioButton systemPythonCheck = new RadioButton("Use System");
	
	private static final RadioButton customPythonCheck = new RadioButton("Use Custom");
	/**
	 * Its path is read by saveCurrentParameters and by getCustomPythonPath, whether or not the
	 * custom option is selected.
	 */
	private static DirectoryChooserPane chooseCustomPythonPath = new DirectoryChooserPane();
	
	/**
	 * Joins the three buttons so selecting one deselects the others; getPythonConfig relies on at
	 * most one being selected.
	 */
	private static final ToggleGroup toggleGroup = new ToggleGroup();
	
    public ScriptSettings() {
    	Text builtInInfo = new InscText(I18N.createStringBinding(864));
    	Text customInfo = new InscText(I18N.createStringBinding(860));
    	Text systemInfo = new InscText(I18N.createStringBinding(866));
    	Text restartInfo = new InscText(I18N.createStringBinding(640));

    	//====TOGGLE_GROUP===========================================
        // Radio Buttons
        builtInPythonCheck.setToggleGroup(toggleGroup);
        systemPythonCheck.setToggleGroup(toggleGroup);
        customPythonCheck.setToggleGroup(toggleGroup);

        // TextField (non-editable)
        pathToBuiltInPythonField.setEditable(false);

        // TextField and directory chooser
        pathToBuiltInPythonField.setMaxWidth(Double.MAX_VALUE);
        chooseCustomPythonPath.setMaxWidth(Double.MAX_VALUE);
        
        // Enables only the widgets that belong to the selected option and disables the rest; it is
        // registered before the default selection below so that setSelected(true) fires it and
        // sets the initial disabled states.
        toggleGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            if (toggleGroup.getSelectedToggle() == customPythonCheck) {
                chooseCustomPythonPath.setDisable(false);
                customInfo.setDisable(false);
            } else {
                chooseCustomPythonPath.setDisable(true);
                customInfo.setDisable(true);
            }

            if (toggleGroup.getSelectedToggle() == builtInPythonCheck) {
                pathToBuiltInPythonField.setDisable(false);
                builtInInfo.setDisable(false);
            } else {
            	pathToBuiltInPythonField.setDisable(true);
                builtInInfo.setDisable(true);
            }
            
            if (toggleGroup.getSelectedToggle() == systemPythonCheck) {
                systemInfo.setDisable(false);
            } else {
        	    systemInfo.setDisable(true);
            }
        });

        // Set default selection
        builtInPythonCheck.setSelected(true);
        
    	//====SAVE_BUTTON================================
    	Button saveBtn = new InscButton(I18N.createStringBinding(651));
    	saveBtn.getStyleClass().add("button-primary");
    	// Nothing is stored when testPython fails; the user only sees the error dialog it raised.
    	saveBtn.setOnAction(event -> {
    		saveCurrentParameters();
    	});
    	HBox saveBtnBox = new HBox(saveBtn);
    	saveBtnBox.setAlignment(Pos.CENTER_RIGHT);
    	
		//====PYTHON_UI===================================
    	HBox.setHgrow(chooseCustomPythonPath, Priority.ALWAYS);
    	HBox.setHgrow(pathToBuiltInPythonField, Priority.ALWAYS);
    	
    	HBox customPythonPane = new HBox(customPythonCheck, chooseCustomPythonPath);
    	customPythonPane.getStyleClass().add("paramHbox");
    	
    	HBox builtInPythonPane = new HBox(builtInPythonCheck, pathToBuiltInPythonField);
    	builtInPythonPane.getStyleClass().add("paramHbox");
    	
    	// Each option is stacked above its info text, which the listener above greys out together
    	// with the option's controls.
    	BorderedTitledPane imagePane = new BorderedTitledPane("Python", createTitledPaneContent(
    			builtInPythonPane, builtInInfo,
    			Utilities.generateVSpacer(), Utilities.generateVSpacer(),
    			customPythonPane, customInfo,
    			Utilities.generateVSpacer(), Utilities.generateVSpacer(),
    			systemPythonCheck, systemInfo
    		));

    	// The restart notice sits below the save button, outside the Python pane.
    	VBox node = new VBox(imagePane, Utilities.generateVSpacer(), saveBtnBox, restartInfo);
    	node.getStyleClass().add("ScriptSettings");
        setNode(node);
    }
    
    /**
     * Runs python -c "import jep" from PATH and reads its output to decide success. Lowercased
     * output containing "jep is not supported" counts as success, because that message means the
     * module was found and imported. Output containing "no module named" shows a pip install hint,
     * and any other text is shown as is. Both of those return false.
     */
    public static boolean isPythonInPath() {
        try {
            ProcessBuilder pb = new ProcessBuilder("python", "-c", "import jep");
            // Merges stderr into stdout, so the single reader below sees the import error messages
            // as well.
            pb.redirectErrorStream(true);
            Process process = pb.start();

            // Read the output once
            StringBuilder output = new StringBuilder();
            // The output is drained fully before waitFor, so the child never stalls on a full
            // output pipe.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append(System.lineSeparator());
                }
            }

            // Wait for the process to finish
            process.waitFor();

            // Analyze the output
            String outputString = output.toString().toLowerCase();
            System.out.println("Python check output: " + outputString);
            if (outputString.contains("jep is not supported")) {
                // JEP is installed
                return true;
            } else if (outputString.contains("no module named")) {
                // JEP is not installed
                DisplayError.display(MainWindow.getStage(), "The JEP package must be installed first with `pip install jep`.");
                return false;
            } else {
                // Other issues
                DisplayError.display(MainWindow.getStage(), outputString);
                return false;
            }
        } catch (Exception e) {
            System.out.println(e);
            DisplayError.display(MainWindow.getStage(), "Python is not available in your system PATH. Please install Python or add it to PATH.");
            return false;
        }
    }
    
    /**
     * For built-in or custom, checks only that files exist: a folder "envs\py" must contain
     * "envs\py\python.exe" and "envs\py\Lib\site-packages\jep\jep.dll". Any other config, which is
     * "system", delegates to isPythonInPath. Each failure shows a dialog and returns false.
     */
    public static boolean testPython() {
    	String pythonConfig = getPythonConfig();
    	if("built_in".equals(pythonConfig) || "custom".equals(pythonConfig)) {
        	System.out.println("Testing Python Installation...");
        	String pythonPath = "";
        	if("built_in".equals(pythonConfig)) {
        		pythonPath = System.getProperty("user.dir") + "\\python";
        	} else if("custom".equals(pythonConfig)) {
        		pythonPath = getCustomPythonPath();
        	}
        	String pythonExePath = pythonPath + "\\python.exe";
        	String jepPath = pythonPath + "\\Lib\\site-packages\\jep\\jep.dll";
        	//test for python executable in the python env.
        	if(!Files.exists(Paths.get(pythonExePath))){
            	DisplayError.display(MainWindow.getStage(), "The python executable cannot be located in the python environment.");
            	return false;
        	}
        	//test for jep package
        	if(!Files.exists(Paths.get(jepPath))){
            	DisplayError.display(MainWindow.getStage(), "The JEP library cannot be found in the Python library. Please install JEP first.");
    			return false;
        	}
    	} else {
        	//test for system python env.
        	//is python known to the system and can it import jep?
        	System.out.println("Testing main (system) Python...");
        	boolean isPythonOk = isPythonInPath(); 
        	if(!isPythonOk) {
        		return false;
        	}
        	
        	System.out.println("System python successfully tested.");
    	}
		return true;
    }
    
    /**
     * All three flags and the chooser path are written even when custom is not selected;
     * ScriptSettingsElem.getPythonConfig resolves them by priority.
     */
    private void saveCurrentParameters() {
    	boolean testPythonResult = testPython();
    	if(testPythonResult) {
			ScriptSettingsElem obj = new ScriptSettingsElem();
			obj.setBuiltInPython(builtInPythonCheck.isSelected());
			obj.setCustomPython(customPythonCheck.isSelected(), chooseCustomPythonPath.getPath());
			obj.setSystemPython(systemPythonCheck.isSelected());
			save(obj);
    	}
    }
    
    /**
     * Objects of any other type are ignored; a config other than built-in or custom selects the
     * system option, and the stored path is restored only for custom.
     */
    @Override
    void importValue(Object readObject) {
        if (readObject instanceof ScriptSettingsElem) {
        	ScriptSettingsElem params = (ScriptSettingsElem) readObject;
        	String pythonConfig = params.getPythonConfig(); 
        	if(pythonConfig == "built_in") {
	            builtInPythonCheck.setSelected(true);
        	} else if(pythonConfig == "custom") {
        		customPythonCheck.setSelected(true);
        		String path = params.getCustomPythonPath();
        		chooseCustomPythonPath.setPath(path);
        	} else {
        		systemPythonCheck.setSelected(true);
        	}
        }
    }
    
    /**
     * Return Python Folder Path
     * 
     * @return String
     */
    public static String getCustomPythonPath() {
    	return chooseCustomPythonPath.getPath();
    }
    
    /**
     * Return Python Config
     * 
     * @return String
     */
    public static String getPythonConfig() {
    	// Checks run in priority order, built-in then custom, and "system" is returned as the
    	// fallback, also when no button is selected.
    	if(builtInPythonCheck.isSelected()) {
    		return "built_in";
    	} else if(customPythonCheck.isSelected()) {
    		return "custom";
    	}
    	return "system";
    }
    
    @Override
    public String toString() {
        // The page label comes from I18N rather than a fixed string.
        return I18N.get(669);
    }
}
