/*
 * Contract for objects whose name can be read, written and observed through a JavaFX
 * StringProperty.
 */
package utils;

import javafx.beans.property.StringProperty;

public interface NameableParameter {


    public String getName();
    
    public void setName(String name);
    
    public StringProperty nameProperty();
}
