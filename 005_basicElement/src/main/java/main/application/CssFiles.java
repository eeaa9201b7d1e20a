/*
 * Holds the classpath stylesheet URLs and the current theme stylesheet URL in an observable
 * property. The static block selects the night theme as soon as the class is loaded and shows any
 * failure in an error dialog over the application stage. setTheme is the only writer of the
 * property; listeners bound to it see each change.
 */
package main.application;

import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.widgets.DisplayError;

import java.io.File;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CssFiles {

	/**
	 * Resolved against the working directory, not the classpath.
	 */
	public static final File themeFolder = new File(System.getProperty("user.dir") + "/resources/themes");
	private static final StringProperty theme = new SimpleStringProperty();

	/**
	 * Each resource is resolved once at class load and stored as an external URL string, the form
	 * JavaFX stylesheet lists take.
	 */
	public static final String INTERFACE = CssFiles.class.getClassLoader().getResource("interface.css").toExternalForm();
	public static final String MDA = CssFiles.class.getClassLoader().getResource("mda.css").toExternalForm();
	public static final String FLIM = CssFiles.class.getClassLoader().getResource("flim.css").toExternalForm();
	public static final String CALCIUM = CssFiles.class.getClassLoader().getResource("calcium.css").toExternalForm();
	public static final String POST_ACQUISITION = CssFiles.class.getClassLoader().getResource("postAcquisition.css").toExternalForm();
	public static final String CHARTS = CssFiles.class.getClassLoader().getResource("charts.css").toExternalForm();
	public static final String FRAP = CssFiles.class.getClassLoader().getResource("frap.css").toExternalForm();
	public static final String GRAPH = CssFiles.class.getClassLoader().getResource("smartgraph.css").toExternalForm();
	public static final String ERGONOMIE = CssFiles.class.getClassLoader().getResource("PrototypeStyle.css").toExternalForm();
	public static final String COMPLEX_ACQUISITION = CssFiles.class.getClassLoader().getResource("veltaLio.css").toExternalForm();
	public static final String CONSOLE = CssFiles.class.getClassLoader().getResource("console.css").toExternalForm();
	/**
	 * Main styles come first and the OEM sheet last; when applied in this order, JavaFX lets a
	 * later sheet win over earlier ones for selectors of equal specificity.
	 */
	public static final String[] ALL_FILES = new String[] {
			CSSConstants.MAIN_CSS,
			INTERFACE,
			MDA,
			FLIM,
			CALCIUM,
			POST_ACQUISITION,
			CHARTS,
			FRAP,
			GRAPH,
			ERGONOMIE,
			COMPLEX_ACQUISITION,
			CSSConstants.OEM_CSS
	};

	public static final String NIGHT_MODE = "nightMode.css";
	public static final String DAY_MODE = "dayMode.css";

	static {
		try {
			// Night mode is the default until setTheme is called again.
			setTheme(true);
		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), e);
		}
	}

	private CssFiles() { }

	public static StringProperty getThemeProperty() {
		return theme;
	}

	public static String getTheme() {
		return theme.get();
	}

	/**
	 * Builds themeFolder plus "nightMode.css" or "dayMode.css", turns backslashes into '/', then
	 * stores the file URI string. Listeners run only when the value actually changes.
	 */
	public static void setTheme(boolean isNightMode) {
		theme.set(new File((themeFolder + File.separator + (isNightMode ? NIGHT_MODE : DAY_MODE))
				.replaceAll("\\\\","/"))
				.toURI().toString());
	}
}
